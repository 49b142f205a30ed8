/*
 * Checks that a clone of the loaded default template keeps the same collection sizes and currency
 * codes, with its own internal currency object. Also checks that a version info set early survives
 * a later getter call.
 */
package net.midaro.cmc.domain;

import junit.framework.TestCase;

import net.midaro.cmc.dao.CmcDao;
import net.midaro.cmc.dao.CmcFileLockException;
import net.midaro.cmc.dao.CmcXmlDao;
import net.midaro.cmc.domain.details.ProjectSettings;

public class TestCalculationProject extends TestCase {

	public void testClone() throws CmcFileLockException {

		CmcDao dao = new CmcXmlDao();
		CalculationProject project = dao.loadProject("./templates/default.cmcx");
		project.init();

		CalculationProject clone = project.clone(true);

		assertEquals(project.getGenericSettings().getLocalCollections().getAgencyCommissions()
				.size(), clone.getGenericSettings().getLocalCollections().getAgencyCommissions()
				.size());
		assertEquals(project.getGenericSettings().getCurrencies().size(), clone
				.getGenericSettings().getCurrencies().size());
		assertEquals(project.getGenericSettings().getCurrencies().get(0).getCurrencyCode(), clone
				.getGenericSettings().getCurrencies().get(0).getCurrencyCode());
		// A distinct object shows the internal currency was copied for the clone rather than
		// shared with the original.
		assertNotSame(project.getProjectSettings().getInternalCurrency(), clone
				.getProjectSettings().getInternalCurrency());

	}

	/**
	 * A version date set before the project has descriptions is still shown once another
	 * description creates the list.
	 */
	public void testVersionInfoSetBeforeTheDescriptions() {
		ProjectSettings settings = new ProjectSettings();
		settings.setVersionInfo("05.03.2021");
		// Called only for its side effect; the returned value is ignored.
		settings.getJobNumber();
		assertEquals("05.03.2021", settings.getVersionInfo());
	}

}
