/*
 * Checks the PDF prints of GuiController by running each print job through OutputFixture on a
 * freshly built project and reading back the text of the newest PDF written since the test began.
 * The @Before method builds the project and then stamps the start time, so each test sees only
 * files newer than that second. Expected lines are rebuilt from the project's own names and
 * totals, formatted through Localization, so they follow whatever locale is in force. All tests
 * share GuiController's static state, which is why scopeHeaderTextIsPrinted puts back the two
 * AppSettings texts it changes.
 */
package net.midaro.cmc.controller;

import static net.midaro.cmc.controller.OutputFixture.currency;
import static net.midaro.cmc.controller.OutputFixture.now;
import static net.midaro.cmc.controller.OutputFixture.pdfPages;
import static net.midaro.cmc.controller.OutputFixture.run;
import static net.midaro.cmc.controller.OutputFixture.userDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import net.midaro.cmc.controller.pdf.Include;
import net.midaro.cmc.domain.CalculationProject;

import org.junit.Before;
import org.junit.Test;

/**
 * The PDF prints, from their GuiController methods, on a new project with a few figures. Needs a
 * display: run under xvfb-run.
 */
public class PdfOutputTest {
	/**
	 * Replaced before every test; name() and the assertions read their figures from it.
	 */
	private CalculationProject project;
	/**
	 * Whole seconds, as returned by now(), so that a PDF written within the same second as the
	 * stamp still passes the lastModified() >= since check in newestPdf.
	 */
	private long since;

	@Before
	public void newProject() throws Exception {
		project = OutputFixture.newProject();
		// Stamped after the project is built, so only files written by the test's own print job
		// count.
		since = now();
	}

	/**
	 * True gives the first sub-group of the group, false the group itself; either way the name is
	 * taken in the current language, as the PDF prints it.
	 */
	private String name(int group, boolean subGroup) {
		return (subGroup ? project.getCalculationGroups().get(group).getSubGroups().get(0) : project
				.getCalculationGroups().get(group)).getName(Localization.getLanguage());
	}

	@Test
	public void projectPdfHoldsSummaryPbsDetailsAndPageNumbers() throws Exception {
		project.getPdfSettings().setPrintPbs(true);
		// a description the project lacks is added under its caption
		project.getProjectSettings().getDescriptions().removeIf(d -> "agency".equals(d.getKey()));
		run(() -> GuiController.printAsPdf(Include.ENTRY_IF_NOT_EMPTY));

		List<String> pages = pdfPages(userDir(), since);
		String text = String.join("\n", pages);
		// The sub-group's name followed by one space and its group's grand total, both on a single
		// extracted line.
		assertTrue(text.contains(name(1, true) + " " + currency(project.getCalculationGroups().get(1).getGrandTotal())));
		assertTrue(text.contains(currency(project.getGrandTotal())));
		assertTrue(text.contains(currency(project.getGrandGrandTotal())));
		assertTrue(text.contains(OutputFixture.entry(project, 0).getName(Localization.getLanguage())));
		// The description removed above must still appear as its caption followed by a colon.
		assertTrue(text.contains(Localization.getCaption("descriptions.agency") + ":"));
		assertTrue(text.contains(project.getPbsSettings().getBuyoutInfos().get(0).getName(Localization.getLanguage())));
		// Each page's trimmed text ends with its number on a line of its own; for example, page 2
		// must end with a newline followed by 2.
		for (int i = 1; i <= pages.size(); i++)
			assertTrue(pages.get(i - 1).trim().endsWith("\n" + i));
	}

	@Test
	public void summaryPdfShowsPlanActualAndBalance() throws Exception {
		run(GuiController::printSummary);

		String text = String.join("\n", pdfPages(userDir(), since));
		// The columns are plan, actual and balance; the balance is plan minus actual, so 700 − 400
		// = 300.
		assertTrue(text.contains(name(1, true) + " 700 400 300"));
		assertTrue(text.contains(currency(project.getGrandTotal()) + " 400 " + currency(project.getGrandTotal().subtract(project.getActualTotal()))));
	}

	@Test
	public void actualsPdfShowsEachEntry() throws Exception {
		// OutputFixture.run uses invokeAndWait, which wraps what the job throws, so getCause() is
		// the exception printActuals itself threw.
		try {
			run(GuiController::printActuals);
		} catch (Exception e) {
			// Without a PDF viewer to hand the file to (Linux) printActuals throws after writing it.
			assertEquals(IllegalArgumentException.class, e.getCause().getClass());
		}

		// printActuals writes into the system temporary directory rather than the user directory.
		String text = String.join("\n", pdfPages(new File(System.getProperty("java.io.tmpdir")), since));
		assertTrue(text.contains(OutputFixture.entry(project, 1).getName(Localization.getLanguage()) + " 700 400 300"));
		assertTrue(text.contains(Localization.getCaption("total") + " 700 400 300"));
	}

	@Test
	public void euroSummaryPdfShowsExportGroupsAndTotals() throws Exception {
		run(GuiController::printEuroSummary);

		String text = String.join("\n", pdfPages(userDir(), since));
		String total = currency(project.getCalculationGroups().get(0).getGrandTotal());
		// The first export group's line shows group 0's grand total twice.
		assertTrue(text.contains(project.getExportGroups().get(0).getName(Localization.getLanguage()) + " " + total + " " + total));
		assertTrue(text.contains(currency(project.getGrandGrandTotal())));
	}

	/** The scope layout's header in text mode prints the header text, not the footer text. */
	@Test
	public void scopeHeaderTextIsPrinted() throws Exception {
		project.getPdfSettings().setOutlineMode(1);
		AppSettings.setScopeHeaderText("<p>Header of the quote</p>");
		AppSettings.setFooterText("<p>Footer of the quote</p>");
		try {
			run(() -> GuiController.printAsPdf(Include.ENTRY_IF_NOT_EMPTY));
		} finally {
			// In finally, so later tests in the same JVM never print these texts, even if the
			// print fails.
			AppSettings.set("scopeHeader", "default");
			AppSettings.set("pdfFooter", "default");
		}

		// Only the first page is checked; the footer text must not appear on it at all.
		String first = pdfPages(userDir(), since).get(0);
		assertTrue(first.contains("Header of the quote"));
		assertFalse(first.contains("Footer of the quote"));
	}
}
