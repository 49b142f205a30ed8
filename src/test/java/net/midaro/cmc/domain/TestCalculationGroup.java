package net.midaro.cmc.domain;

import junit.framework.TestCase;

public class TestCalculationGroup extends TestCase {

	/**
	 * A subgroup added with addNode becomes the first entry of getSubGroups.
	 */
	public void testContructor() {

		CalculationGroup cn = new CalculationGroup("DE", "root");
		CalculationGroup sn = new CalculationGroup("DE", "branch");
		cn.addNode(sn);
		assertEquals(cn.getSubGroups().get(0).getName("DE"), "branch");
	}

}
