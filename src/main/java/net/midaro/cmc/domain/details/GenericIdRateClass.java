package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Base class for a percentage rate kept under a string id, e.g. agency commissions and payroll
 * categories. XStream writes the id and the rate as attributes.
 */
public abstract class GenericIdRateClass implements Serializable {
	private static final long serialVersionUID = 3629488512096731504L;
	private String id;
	private BigDecimal rate;

	/**
	 * Leaves both id and rate null.
	 */
	public GenericIdRateClass() {
	}

	/**
	 * Id and rate are kept as given. Null is not rejected here.
	 */
	public GenericIdRateClass(String id, BigDecimal rate) {
		this.id = id;
		this.rate = rate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The rate in percent, e.g. 15 for 15 %.
	 */
	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
}
