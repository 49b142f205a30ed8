package net.midaro.cmc.dao;

import junit.framework.TestCase;

import net.midaro.cmc.domain.CalculationProject;

/**
 * The leading underscores keep JUnit 3 from running these methods as tests, because it only picks
 * up methods named test*.
 */
public class TestXmlDao extends TestCase {

	public void _testLoadProject() throws CmcFileLockException {
		CmcDao dao = new CmcXmlDao();
		dao.loadProject("./templates/default.cmcx");
	}
	
	public void _testSaveNull() {
		CmcDao dao = new CmcXmlDao();
		dao.saveProject(new CalculationProject(), "c:/temp/test.cmcx");
	}
}
