package net.midaro.cmc.domain.details;

import java.math.BigDecimal;

/**
 * Agency commission ("AGP"): a percentage under a string id, which calculation entries refer to.
 */
public class AgencyCommission extends GenericIdRateClass {
	private static final long serialVersionUID = -4518230967120376495L;

	public AgencyCommission(String id, BigDecimal rate) {
		super(id, rate);
	}

	@Override
	public AgencyCommission clone() {
		// A new instance with the same id and rate. The shared BigDecimal is immutable.
		return new AgencyCommission(getId(), getRate());
	}
}
