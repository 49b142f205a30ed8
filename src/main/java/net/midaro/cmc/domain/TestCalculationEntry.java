package net.midaro.cmc.domain;

import java.math.BigDecimal;

import junit.framework.TestCase;

public class TestCalculationEntry extends TestCase {

	/**
	 * Checks that the total is rate × quantity × days, e.g. 10×2×3 = 60, and that a zero quantity
	 * is ignored rather than zeroing the total, giving 10×3 = 30.
	 */
	public void testCalculationEntry() {
		CalculationEntry ce = new CalculationEntry("DE", "test");
		ce.setRateValue(new BigDecimal(10));
		ce.setQuantity(new BigDecimal(2));
		assertEquals(ce.getTotal().intValue(), 20);

		ce.setDays(new BigDecimal(3));
		assertEquals(ce.getTotal().intValue(), 60);

		ce.setQuantity(new BigDecimal(0));
		assertEquals(ce.getTotal().intValue(), 30);

	}

	/**
	 * Round-trips the default cost type through its name to check that valueOf accepts the value
	 * toString produces.
	 */
	public void testCostType() {
		CalculationEntry e = new CalculationEntry();
		String ctString = e.getCostType().toString();
		System.out.println("cost type: " + ctString);
		CalculationEntry.CostType ct = CalculationEntry.CostType.valueOf(ctString);
		assertEquals(e.getCostType(), ct);
	}
}
