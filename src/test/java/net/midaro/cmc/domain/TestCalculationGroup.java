/*
 * Tests calculation groups: adding a child node, and fee totals on the default template. Each
 * template test loads and inits a fresh project, so settings changed in one test do not reach
 * another.
 */
package net.midaro.cmc.domain;

import java.math.BigDecimal;

import junit.framework.TestCase;

import net.midaro.cmc.dao.CmcFileLockException;
import net.midaro.cmc.dao.CmcXmlDao;

public class TestCalculationGroup extends TestCase {

	public void testContructor() {

		// Names are stored per language key, and the child is read back by the same key.
		CalculationGroup cn = new CalculationGroup("DE", "root");
		CalculationGroup sn = new CalculationGroup("DE", "branch");
		cn.addNode(sn);
		assertEquals(cn.getSubGroups().get(0).getName("DE"), "branch");
	}

	/**
	 * Each abroad service fee entry adds its fee: two entries of 1000 at 10 % give 200 more
	 * production fee and 200 more handling fee.
	 */
	public void testServiceFeeEntriesAddUp() throws CmcFileLockException {
		CalculationProject project = new CmcXmlDao().loadProject("./templates/default.cmcx");
		project.init();
		// All four fee rates of fee group 3 are set to 10, so the expected 10 % holds whichever of
		// the internal or external rates applies.
		project.getGenericSettings().getFeeGroupById(3).setProductionFee(BigDecimal.TEN);
		project.getGenericSettings().getFeeGroupById(3).setExternalAgencyProvision(BigDecimal.TEN);
		project.getGenericSettings().getFeeGroupById(3).setHandlingFee(BigDecimal.TEN);
		project.getGenericSettings().getFeeGroupById(3).setExternalHandlingFee(BigDecimal.TEN);
		CalculationGroup group = project.getGroupById(41);
		// Baselines are taken first, so the assertions measure only what the two new entries add,
		// whatever the template's own entries contribute.
		BigDecimal productionFee = group.getProductionFeeTotal(false);
		BigDecimal handlingFee = group.getHandlingFeeTotal(false);
		for (int i = 0; i < 2; i++) {
			CalculationEntry entry = new CalculationEntry("DE", "fee " + i);
			group.addExternalEntry(entry);
			entry.setParentGroup(group);
			entry.setDomestic(false);
			entry.setIsServiceFee(true);
			entry.setCurrency(project.getProjectSettings().getInternalCurrency());
			entry.setValues(BigDecimal.ONE, BigDecimal.ONE, new BigDecimal(1000));
		}
		// 2 entries × 1000 × 10 % = 200, for each of the two fees.
		assertEquals(200, group.getProductionFeeTotal(false).subtract(productionFee).intValue());
		assertEquals(200, group.getHandlingFeeTotal(false).subtract(handlingFee).intValue());
	}

	/**
	 * The production fee added to the insurance base takes each entry's production fee values, not
	 * its handling fee values: at 10 % against 5 % it is twice the handling fee.
	 */
	public void testInsuranceProductionFeeUsesTheProductionFeeValues() throws CmcFileLockException {
		CalculationProject project = new CmcXmlDao().loadProject("./templates/default.cmcx");
		project.init();
		CalculationEntry entry = project.getGroupById(41).getInternalEntries().get(0);
		entry.setValues(BigDecimal.ONE, BigDecimal.ONE, new BigDecimal(1000));
		entry.setIndividualMarkups(true);
		// Regular and payroll-cost values are set alike, so the 5 % against 10 % ratio holds
		// whichever base an amount falls into.
		entry.setHandlingFeeValue(new BigDecimal(5));
		entry.setPayrollCostsHandlingFeeValue(new BigDecimal(5));
		entry.setProductionFeeValue(BigDecimal.TEN);
		entry.setPayrollCostsProductionFeeValue(BigDecimal.TEN);
		CalculationGroup group = project.getGroupById(41);
		assertTrue(group.getInsuranceHandlingFee(false).signum() > 0);
		// compareTo ignores scale, unlike BigDecimal.equals, so for example 200 and 200.00 count
		// as equal here.
		assertEquals(0, group.getInsuranceHandlingFee(false).multiply(new BigDecimal(2)).compareTo(group.getInsuranceProductionFee(false)));
	}

}
