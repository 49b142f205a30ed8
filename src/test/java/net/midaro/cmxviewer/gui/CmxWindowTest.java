/*
 * Checks that saving a summary opens a CmxWindow viewer that shows group names and totals, that
 * its print button writes a PDF with a subgroup's name and total, and that closing disposes only
 * the viewer, while loading the file again reopens it. The helpers walk the Swing component tree
 * to find labels and buttons by their text, and clicks and controller calls go through
 * OutputFixture.run.
 */
package net.midaro.cmxviewer.gui;

import static net.midaro.cmc.controller.OutputFixture.pdfPages;
import static net.midaro.cmc.controller.OutputFixture.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.OutputFixture;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.util.NullableNumberFormat;

import org.junit.Test;

/**
 * The summary viewer opened on a summary file written by saveSummary: its groups and totals, its
 * PDF, and its close. Needs a display: run under xvfb-run.
 */
public class CmxWindowTest {

	/**
	 * Matches the title against the exact path string, so callers must pass the same path given to
	 * saveSummary; returns null when no such window is showing.
	 */
	private static CmxWindow viewer(String file) {
		for (Window w : Window.getWindows())
			if (w instanceof CmxWindow && w.isShowing() && file.equals(((CmxWindow) w).getTitle()))
				return (CmxWindow) w;
		return null;
	}

	/**
	 * Depth-first, adding each parent before its children into the list passed in, which is also
	 * returned.
	 */
	private static List<Component> all(Container c, List<Component> result) {
		for (Component child : c.getComponents()) {
			result.add(child);
			if (child instanceof Container)
				all((Container) child, result);
		}
		return result;
	}

	private static List<String> labels(Container c) {
		List<String> texts = new ArrayList<String>();
		for (Component child : all(c, new ArrayList<Component>()))
			if (child instanceof JLabel)
				texts.add(((JLabel) child).getText());
		return texts;
	}

	/**
	 * Clicks the first button in traversal order whose text equals the caption exactly, and fails
	 * with AssertionError if there is none.
	 */
	private static void click(Container c, String caption) throws Exception {
		for (Component child : all(c, new ArrayList<Component>()))
			if (child instanceof JButton && caption.equals(((JButton) child).getText())) {
				run(((JButton) child)::doClick);
				return;
			}
		throw new AssertionError("no button " + caption);
	}

	@Test
	public void summaryFileOpensInTheViewerAndPrints() throws Exception {
		CalculationProject project = OutputFixture.newProject();
		String file = new File(Files.createTempDirectory("cmc-cmx").toFile(), "summary.cmcs").getPath();
		String language = Localization.getLanguage();
		// Money labels read as the formatted amount, then a space, then the default currency.
		String currency = " " + project.getDefaultCurrency();
		NullableNumberFormat format = new NullableNumberFormat(language);

		run(() -> assertTrue(GuiController.saveSummary(file)));

		CmxWindow viewer = viewer(file);
		List<String> labels = labels(viewer);
		assertTrue(labels.contains(project.getCalculationGroups().get(1).getName(language)));
		assertTrue(labels.contains(format.format(project.getCalculationGroups().get(1).getGrandTotal()) + currency));
		assertTrue(labels.contains(format.format(project.getGrandGrandTotal()) + currency));

		// Taken before the click so that pdfPages only reads PDFs written in the user directory
		// after it.
		long since = OutputFixture.now();
		click(viewer, Localization.getCaption("menu.print"));
		String text = String.join("\n", pdfPages(OutputFixture.userDir(), since));
		assertTrue(text.contains(project.getCalculationGroups().get(0).getSubGroups().get(0).getName(language) + " "
				+ format.format(project.getCalculationGroups().get(0).getGrandTotal()) + currency));

		// Close disposes the viewer only; opening the file again shows it anew.
		click(viewer, Localization.getCaption("menu.file.close"));
		assertFalse(viewer.isDisplayable());
		assertTrue(GuiController.getMainWindow().isDisplayable());
		run(() -> GuiController.loadProject(file));
		assertTrue(viewer(file) != null);
		// Disposes the reopened viewer so that it does not stay showing after the test.
		run(viewer(file)::dispose);
	}
}
