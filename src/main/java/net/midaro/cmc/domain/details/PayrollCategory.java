package net.midaro.cmc.domain.details;

import java.math.BigDecimal;

/**
 * Payroll surcharge ("LNK"): a percentage under a string id, which calculation entries refer to.
 */
public class PayrollCategory extends GenericIdRateClass {
	private static final long serialVersionUID = 2291840517465862803L;

	public PayrollCategory(String id, BigDecimal rate) {
		super(id, rate);
	}

	@Override
	public PayrollCategory clone() {
		// A new instance with the same id and rate. The shared BigDecimal is immutable.
		return new PayrollCategory(getId(), getRate());
	}
}
