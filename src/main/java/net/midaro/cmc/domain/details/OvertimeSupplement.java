/*
 * Pairs a number of overtime hours with a percentage; both getters read a null field as zero.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;

public class OvertimeSupplement implements Serializable{
	private static final long serialVersionUID = 5128974699666485320L;
	private BigDecimal hours;
	private BigDecimal percentage;

	public OvertimeSupplement(BigDecimal hours, BigDecimal percentage){
		this.hours=hours;
		this.percentage=percentage;
	}

	@Override
	public OvertimeSupplement clone(){
		// Passes the raw fields, so a null stays null in the copy, and shares the immutable
		// BigDecimal values.
		return new OvertimeSupplement(hours, percentage);
	}

	public BigDecimal getHours() {
		if(hours==null)
			return BigDecimal.ZERO;

		return hours;
	}

	public void setHours(BigDecimal hours) {
		this.hours = hours;
	}

	public BigDecimal getPercentage() {
		if(percentage==null)
			return BigDecimal.ZERO;

		return percentage;
	}

	public void setPercentage(BigDecimal percentage) {
		this.percentage = percentage;
	}
}
