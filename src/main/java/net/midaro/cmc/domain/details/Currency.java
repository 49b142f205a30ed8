/*
 * Holds a currency code with an exchange rate and converts amounts by dividing or multiplying by
 * that rate. Equality and hash code depend only on the code, so two instances with different rates
 * count as equal.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Repräsentiert die Daten einer Währung.
 */

public final class Currency implements Serializable
{
	
	
	private static final long serialVersionUID = 8383615624988665674L;
	private String realCurrency;
	
	private BigDecimal exchangeRate;

	public Currency(String code, BigDecimal exchangeRate)
	{
		setCurrency(code);
		setExchangeRate(exchangeRate);
	}
	
	public Currency clone()
	{
		return new Currency(realCurrency, exchangeRate);
	}

	/**
	 * @return Returns the currency.
	 */
	public String getCurrency()
	{
		return realCurrency;
	}
	/**
	 * @param currency The currency to set.
	 */
	public void setCurrency(String currency)
	{
		this.realCurrency = currency;
	}
	/**
	 * @return Returns the exchangeRate.
	 */
	public BigDecimal getExchangeRate()
	{
		return exchangeRate;
	}
	/**
	 * @param exchangeRate The exchangeRate to set.
	 */
	public void setExchangeRate(BigDecimal exchangeRate)
	{
		this.exchangeRate = exchangeRate;
	}
	
	public String getCurrencyCode()
	{
		return realCurrency;
	}
	
	public String toString()
	{
		return realCurrency + ": " + exchangeRate.toString() ;
	}

	@Override
	public int hashCode() {
		return realCurrency.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Currency))
			return false;
		Currency c = (Currency) o;
		return c.getCurrencyCode().equals(getCurrencyCode());
	}

	/**
	 * A null value gives zero. A positive rate divides with HALF_UP rounding at the scale of
	 * value, e.g. 100.00 at rate 1.10 gives 90.91. A zero or negative rate returns value
	 * unchanged.
	 */
	public BigDecimal getDomesticValue(BigDecimal value)
	{
		if (value == null)
			return BigDecimal.ZERO;
		
		return exchangeRate.compareTo(BigDecimal.ZERO) > 0 ? value.divide(exchangeRate, RoundingMode.HALF_UP) : value;
	}

	/**
	 * Null stays null and a zero rate returns value as is; otherwise value times rate, e.g. 90.91
	 * at 1.10 gives 100.0010.
	 */
	public BigDecimal getForeignValue(BigDecimal value)
	{
		return value == null || exchangeRate.compareTo(BigDecimal.ZERO) == 0 ? value : value.multiply(exchangeRate);
	}
}
