package net.midaro.cmc.dao;

import junit.framework.TestCase;

import net.midaro.cmc.domain.CalculationProject;

/**
 * The leading underscore keeps JUnit 3 from running _testSaveNull, because it only picks up
 * methods named test*; it writes to a Windows path.
 */
public class TestXmlDao extends TestCase {

	public void testLoadProject() throws CmcFileLockException {
		CmcDao dao = new CmcXmlDao();
		assertNotNull(dao.loadProject("./templates/default.cmcx"));
	}
	
	public void _testSaveNull() {
		CmcDao dao = new CmcXmlDao();
		dao.saveProject(new CalculationProject(), "c:/temp/test.cmcx");
	}
}
