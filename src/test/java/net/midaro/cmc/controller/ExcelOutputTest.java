/*
 * Each test builds a fresh project from OutputFixture and a new temporary .xls path, sets a few
 * entry values where needed, calls one GuiController export, and reads the workbook back through
 * OutputFixture.sheet. It then compares cells with the project's own totals or with fixed numbers.
 * Rows are found either by index or by the label they hold through OutputFixture.row, and cells by
 * fixed column indexes, so any change to an export's layout shows up here.
 */
package net.midaro.cmc.controller;

import static net.midaro.cmc.controller.OutputFixture.row;
import static net.midaro.cmc.controller.OutputFixture.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationProject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;

/**
 * The Excel exports, from their GuiController methods, on a new project with a few figures. Needs
 * a display: run under xvfb-run.
 */
public class ExcelOutputTest {
	private CalculationProject project;
	private String file;

	/**
	 * Runs before each test, so no test sees another test's project or file.
	 */
	@Before
	public void newProject() throws Exception {
		project = OutputFixture.newProject();
		// A new temporary directory for each test, so exports never overwrite each other.
		file = new File(Files.createTempDirectory("cmc-xls").toFile(), "export.xls").getPath();
	}

	private String handlingFee() {
		return project.getGenericSettings().getHandlingFeeName();
	}

	private String productionFee() {
		return project.getGenericSettings().getProductionFeeName();
	}

	private double total() {
		return project.getGrandGrandTotal().doubleValue();
	}

	/**
	 * Reads a cell as a number; a missing cell fails with a null pointer, and a text cell makes
	 * POI throw.
	 */
	private static double value(Row row, int column) {
		return row.getCell(column).getNumericCellValue();
	}

	/** An insurance entry puts its percentage in the quantity column and its base in the price column. */
	@Test
	public void detailsHoldOneRowPerEntry() throws Exception {
		// Quantity 10000, no second value, and 2 as the rate: the entry's total is 10000 × 2 / 100
		// = 200, which the assertions below find in column 23.
		project.getCalculationGroups().get(6).getSubGroups().get(0).getInternalEntries().get(0)
				.setValues(new BigDecimal(10000), null, new BigDecimal(2));
		GuiController.saveDetails(file, false);

		Sheet sheet = sheet(file, 0);
		Row regie = sheet.getRow(7), insurance = sheet.getRow(9);
		assertEquals(OutputFixture.entry(project, 0).getName(Localization.getLanguage()), regie.getCell(9).toString());
		// Fixture entry 0 has 1000 in column 12 and a total of 1250 in column 23.
		assertEquals(1000, value(regie, 12), 0);
		assertEquals(1250, value(regie, 23), 0);
		assertEquals(2, value(insurance, 10), 0);
		assertEquals(10000, value(insurance, 12), 0);
		assertEquals(200, value(insurance, 23), 0);
	}

	@Test
	public void summaryHoldsFeesAndTotal() throws Exception {
		GuiController.saveSummaryXls(file);

		Sheet sheet = sheet(file, 0);
		assertEquals(project.getHandlingFeeTotal().doubleValue(), value(row(sheet, handlingFee()), 2), 0);
		// In the total costs row, column 4 holds the actual total and column 2 the grand total.
		assertEquals(project.getActualTotal().doubleValue(), value(row(sheet, Localization.getCaption("totalcosts")), 4), 0);
		assertEquals(total(), value(row(sheet, Localization.getCaption("totalcosts")), 2), 0);
	}

	@Test
	public void cmxSummaryHoldsFeesAndTotal() throws Exception {
		// The cmx summary puts both the production fee and the grand total in column 3.
		GuiController.saveCmxSummaryXls(file);

		Sheet sheet = sheet(file, 0);
		assertEquals(project.getProductionFeeTotal().doubleValue(), value(row(sheet, productionFee()), 3), 0);
		assertEquals(total(), value(row(sheet, Localization.getCaption("totalcosts")), 3), 0);
	}

	/** The second fee row is the production fee, and the total costs include both fees. */
	@Test
	public void clientSummaryHoldsBothFeesInTotal() throws Exception {
		GuiController.saveClientSummaryXls(file);

		Sheet sheet = sheet(file, 0);
		assertEquals(project.getHandlingFeeTotal().doubleValue(), value(row(sheet, handlingFee()), 4), 0);
		assertEquals(project.getProductionFeeTotal().doubleValue(), value(row(sheet, productionFee()), 4), 0);
		assertEquals(total(), value(row(sheet, Localization.getCaption("totalcosts")), 4), 0);
	}

	/** The handling fee's actual and balance sit under the actual (6) and balance (8) headers. */
	@Test
	public void actualsHoldPlanActualAndBalance() throws Exception {
		GuiController.saveActualsXls(file);

		Sheet summary = sheet(file, 0);
		Row fee = row(summary, handlingFee());
		// The fee's actual is 0, so its balance in column 8 equals the whole handling fee total.
		assertEquals(0, value(fee, 6), 0);
		assertEquals(project.getHandlingFeeTotal().doubleValue(), value(fee, 8), 0);
		// 400 is the actual total of the fixture's figures, in the actual column 6 of the total
		// costs row.
		assertEquals(400, value(row(summary, Localization.getCaption("totalcosts")), 6), 0);
		// On the second sheet, row 12 holds fixture entry 1 with its name in column 1 and an
		// actual of 300 in column 4.
		Row actor = sheet(file, 1).getRow(12);
		assertEquals(OutputFixture.entry(project, 1).getName(Localization.getLanguage()), actor.getCell(1).toString());
		assertEquals(300, value(actor, 4), 0);
	}

	/** The prep, shoot and wrap days of a crew entry give one row with their days and total. */
	@Test
	public void mergedDetailsHoldOneRowPerEntryOverItsDays() throws Exception {
		CalculationEntry crew = project.getCalculationGroups().get(2).getSubGroups().get(0).getInternalEntries().get(0);
		// Quantity 1, 2 shoot days and rate 100, plus 1 prep day and 1 wrap day: column 11 must
		// show 1 + 2 + 1 = 4 days.
		crew.setValues(BigDecimal.ONE, new BigDecimal(2), new BigDecimal(100));
		crew.setPrep(BigDecimal.ONE);
		crew.setWrap(BigDecimal.ONE);
		GuiController.saveDetails(file, true);

		Sheet sheet = sheet(file, 0);
		Row row = sheet.getRow(9);
		assertEquals(crew.getName(Localization.getLanguage()), row.getCell(9).toString());
		assertEquals(4, value(row, 11), 0);
		assertEquals(crew.getTotal().doubleValue(), value(row, 23), 0);
		// No row 10 shows that the prep, shoot and wrap days were merged into row 9 instead of
		// being written as separate rows.
		assertNull(sheet.getRow(10));
	}
}
