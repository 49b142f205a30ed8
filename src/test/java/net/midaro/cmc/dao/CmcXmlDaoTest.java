/*
 * Round-trips a project through CmcXmlDao. It loads the default template, sets values on several
 * detail objects, saves the project to a JUnit temporary folder and loads it back, then compares
 * the values. init() is called after each load and before any lookup by id or key is used.
 */
package net.midaro.cmc.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.domain.details.Invoice;
import net.midaro.cmc.domain.details.scope.SpotLanguage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmcXmlDaoTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so saved files never
	 * pile up.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A project from the default template, saved and loaded again, keeps the values held by the
	 * commission, additional costs, field info, invoice and spot language classes.
	 */
	@Test
	public void savedProjectLoadsWithItsDetails() throws Exception {
		CmcDao dao = new CmcXmlDao();
		// A relative path, so the test must run from the directory that holds templates/.
		CalculationProject project = dao.loadProject("./templates/default.cmcx");
		project.init();
		// The rate is set on the first agency commission but later read back by the key "AGP 15",
		// so the assertion relies on that commission being first in the template's list.
		project.getGenericSettings().getLocalCollections().getAgencyCommissions().get(0).setRate(new BigDecimal("12.5"));
		AdditionalCosts costs = project.getAdditionalCosts().get(0);
		costs.setDescription("Extra");
		costs.setValue(new BigDecimal("250"));
		costs.setColor(Color.RED);
		CalculationEntry entry = project.getGroupById(41).getInternalEntries().get(0);
		entry.setFieldMemo("rate", "ask again");
		entry.setFieldColor("rate", Color.BLUE);
		project.addInvoice();
		Invoice invoice = project.getInvoices().get(0);
		invoice.setNumber("R-1");
		invoice.setAmount(new BigDecimal("100"));
		project.getProjectSettings().getAvailableLanguages().add(new SpotLanguage("FR"));
		String file = new File(folder.getRoot(), "saved.cmcx").getPath();

		// Asserting the boolean result makes a failed write show up here rather than as a
		// confusing load error.
		assertTrue(dao.saveProject(project, file));
		CalculationProject loaded = dao.loadProject(file);
		loaded.init();

		assertEquals(new BigDecimal("12.5"), loaded.getInternalCommission("AGP 15").getRate());
		AdditionalCosts loadedCosts = loaded.getAdditionalCosts().get(0);
		assertEquals("Extra", loadedCosts.getDescription());
		assertEquals(new BigDecimal("250"), loadedCosts.getValue());
		assertEquals(Color.RED, loadedCosts.getColor());
		CalculationEntry loadedEntry = loaded.getGroupById(41).getInternalEntries().get(0);
		assertEquals("ask again", loadedEntry.getFieldMemo("rate"));
		assertEquals(Color.BLUE, loadedEntry.getFieldColor("rate"));
		Invoice loadedInvoice = loaded.getInvoices().get(0);
		assertEquals("R-1", loadedInvoice.getNumber());
		// The invoice's amount is checked through amountDue(): with the one invoice of 100, the
		// test expects −100.
		assertEquals(new BigDecimal("-100"), loaded.amountDue());
		// The added language is looked up by its code, because the loaded list holds new
		// SpotLanguage objects.
		assertTrue(loaded.getProjectSettings().getAvailableLanguages().stream().anyMatch(l -> "FR".equals(l.getCode())));
	}
}
