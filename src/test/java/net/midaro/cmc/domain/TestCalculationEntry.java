package net.midaro.cmc.domain;

import java.math.BigDecimal;

import junit.framework.TestCase;

import net.midaro.cmc.dao.CmcFileLockException;
import net.midaro.cmc.dao.CmcXmlDao;

public class TestCalculationEntry extends TestCase {

	/**
	 * Checks that the total is rate × quantity × days, e.g. 10×2×3 = 60, and that it stays zero
	 * while the days or the quantity are missing or zero. The entry is put into a group of the
	 * default template, because the total reads the project's commissions and settings.
	 */
	public void testCalculationEntry() throws CmcFileLockException {
		CalculationProject project = new CmcXmlDao().loadProject("./templates/default.cmcx");
		project.init();
		CalculationGroup group = project.getGroupById(41);
		CalculationEntry ce = new CalculationEntry("DE", "test");
		group.addInternalEntry(ce);
		ce.setParentGroup(group);
		ce.setDomestic(true);
		ce.setRateValue(new BigDecimal(10));
		ce.setQuantity(new BigDecimal(2));
		assertEquals(ce.getTotal().intValue(), 0);

		ce.setDays(new BigDecimal(3));
		assertEquals(ce.getTotal().intValue(), 60);

		ce.setQuantity(new BigDecimal(0));
		assertEquals(ce.getTotal().intValue(), 0);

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
