package net.midaro.cmc.controller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationProject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Shared by the output tests: the program started on the application directory (user directory in
 * a temporary folder), a new project with a few figures, jobs run on the event thread, and the
 * written files read back. Needs a display: run under xvfb-run.
 */
public class OutputFixture {

	/**
	 * A new project from the template: "Regie" 1 x 1 day x 1000, "Hauptdarsteller" 2 x 1 day x 250
	 * with an actual total of 400.
	 */
	public static CalculationProject newProject() throws Exception {
		// The program is started only once per JVM. Later calls reuse the running window and only
		// make a new project.
		if (!GuiController.hasProject()) {
			// Set before main, so the program's user files go into a temporary folder.
			System.setProperty("user.home", Files.createTempDirectory("cmc-out").toString());
			GuiController.main(new String[] { "." });
		}
		// The project is created on the event thread, as the menu does. The figures below are set
		// afterwards on the test thread.
		run(GuiController::newProject);
		CalculationProject project = GuiController.getProject();
		entry(project, 0).setValues(BigDecimal.ONE, BigDecimal.ONE, new BigDecimal(1000));
		entry(project, 1).setValues(new BigDecimal(2), BigDecimal.ONE, new BigDecimal(250));
		entry(project, 1).setActualTotal(new BigDecimal(400));
		return project;
	}

	/** The first domestic entry of the first sub-group of the group. */
	public static CalculationEntry entry(CalculationProject project, int group) {
		return project.getCalculationGroups().get(group).getSubGroups().get(0).getInternalEntries().get(0);
	}

	/**
	 * Runs the job on the event thread as a menu item does. The alert shown where the system has no
	 * PDF viewer to hand the file to (Linux) is closed.
	 */
	public static void run(Runnable job) throws Exception {
		// A modal dialog opened by the job runs its own event loop, so this timer still fires
		// every 200 ms and closes it. Otherwise invokeAndWait would block on the dialog.
		Timer closer = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispose();
		});
		closer.start();
		try {
			SwingUtilities.invokeAndWait(job);
		} finally {
			// Stopped even when the job fails, so the timer cannot close dialogs of later tests.
			closer.stop();
		}
	}

	/** Now, to the second, as file times go. */
	public static long now() {
		// File times may keep only whole seconds. Truncating (12345678 ms gives 12345000) keeps a
		// file written in the same second from counting as older than since.
		return System.currentTimeMillis() / 1000 * 1000;
	}

	/**
	 * The text of each page of the newest PDF written to the directory since the time; each page
	 * carries the demo watermark.
	 */
	public static List<String> pdfPages(File dir, long since) throws IOException {
		PdfReader reader = new PdfReader(newestPdf(dir, since).getPath());
		List<String> pages = new ArrayList<String>();
		// iText numbers pages from 1, so page i is at list index i - 1.
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			pages.add(new PdfTextExtractor(reader).getTextFromPage(i));
			assertTrue("demo watermark on page " + i, pages.get(i - 1).contains("- DEMO -"));
		}
		return pages;
	}

	/** The newest PDF written to the directory since the time. */
	public static File newestPdf(File dir, long since) {
		File newest = null;
		// Files older than since are skipped, so PDFs from earlier tests in the same folder do not
		// count. On equal times the first one listed stays.
		for (File f : dir.listFiles((d, name) -> name.endsWith(".pdf")))
			if (f.lastModified() >= since && (newest == null || f.lastModified() > newest.lastModified()))
				newest = f;
		assertNotNull("PDF written to " + dir, newest);
		return newest;
	}

	/** The directory of the PDFs: the user directory. */
	public static File userDir() {
		return new File(Environment.getUserFile(""));
	}

	public static Sheet sheet(String file, int index) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			// The stream is closed after reading. The returned sheet belongs to a workbook already
			// fully in memory.
			return new HSSFWorkbook(in).getSheetAt(index);
		}
	}

	/** The first row whose first cell holds the text. */
	public static Row row(Sheet sheet, String firstCell) {
		// Rows with an empty first cell are skipped, and the first match wins.
		for (Row row : sheet)
			if (row.getCell(0) != null && firstCell.equals(row.getCell(0).toString()))
				return row;
		// An AssertionError, so a missing row fails the test like an assert does.
		throw new AssertionError("no row " + firstCell);
	}

	public static String currency(BigDecimal value) {
		// Formatted as the program formats currency, so expected amounts match the printed text in
		// the active locale.
		return Localization.formatCurrency(value);
	}
}
