package net.midaro.cmc.domain;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import junit.framework.TestCase;

import net.midaro.cmc.dao.CmcFileLockException;
import net.midaro.cmc.dao.CmcXmlDao;
import net.midaro.cmc.util.DefaultProjectImporter;

public class TestCalculationEntry extends TestCase {

	/**
	 * Checks that the total is rate × quantity × days, e.g. 10×2×3 = 60, and that it stays zero
	 * while the days or the quantity are missing or zero; a half unit counts on the shoot days too.
	 * The entry is put into a group of the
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

		ce.setQuantity(new BigDecimal("0.5"));
		ce.setShoot(new BigDecimal(3));
		assertEquals(15, ce.getShootTotal().intValue());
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

	/**
	 * An abroad entry on the external overtime default (1 day, 2 h at 100 % of a 10 hour day) has
	 * that overtime in its total: 1 × 1 day at 600 USD gives 120 USD overtime and 720 USD in all.
	 */
	public void testExternalOvertimeDefaultCountsInTheTotal() throws CmcFileLockException {
		CalculationProject project = new CmcXmlDao().loadProject("./templates/default.cmcx");
		project.init();
		project.getProjectSettings().setExternalOvertimeDaysDefault(BigDecimal.ONE);
		project.getProjectSettings().setExternalOvertimeDefault(100, new BigDecimal(2));
		CalculationGroup group = project.getGroupById(41);
		CalculationEntry ce = new CalculationEntry("DE", "test");
		group.addExternalEntry(ce);
		ce.setParentGroup(group);
		ce.setDomestic(false);
		ce.setQuantity(BigDecimal.ONE);
		ce.setDays(BigDecimal.ONE);
		ce.setRateValue(new BigDecimal(600));
		ce.setUseExternalOvertimeDefault(true);
		assertEquals(120, ce.getCurrency().getForeignValue(ce.getOvertimeResult()).doubleValue(), 0.5);
		assertEquals(720, ce.getForeignTotal().intValue());
	}

	/**
	 * The importer, run on its own with the id counter at its start, gives an entry new in the CSV
	 * an id past the template's, so it is never taken for a loaded entry.
	 */
	public void testImporterGivesNewEntriesUnusedIds() throws Exception {
		CalculationEntry.setNextId(1);
		File csv = File.createTempFile("import", ".csv");
		Files.write(csv.toPath(), "40;ORDNER;Besetzung;;;;\n41;Unterordner;Darsteller;;;;\n24;;Hauptrolle;;;;\n;;Zusatzposten;;;;\n".getBytes());
		new DefaultProjectImporter(csv.getPath()).process();

		CalculationProject output = new CmcXmlDao().loadProject("target/new_default.xml");
		output.init();
		long templateMax = new CmcXmlDao().loadProject("./templates/default.cmcx").getMaxEntryId();
		assertTrue(output.getGroupById(41).getInternalEntries().get(1).getEntryId() > templateMax);
	}
}
