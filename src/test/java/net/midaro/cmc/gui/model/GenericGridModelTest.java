package net.midaro.cmc.gui.model;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edits in a calculation grid, through the model on the program's new project. Needs a display:
 * run under xvfb-run.
 */
public class GenericGridModelTest {

	@BeforeClass
	public static void start() throws Exception {
		if (!GuiController.hasProject()) {
			System.setProperty("user.home", Files.createTempDirectory("cmc-grid").toString());
			GuiController.main(new String[] { "." });
		}
		for (int i = 0; i < 300 && !GuiController.getMainWindow().isShowing(); i++)
			Thread.sleep(50);
	}

	/**
	 * The typed texts reach the entry, the row's total cell shows the new total, and each edit is
	 * an action that undo takes back.
	 */
	@Test
	public void editSetsEntryAndTotalAndCanBeUndone() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The first plain group: quantity, days and rate give the domestic total.
			CalculationGroup group = GuiController.getProject().getCalculationGroups().stream()
					.flatMap(g -> g.getSubGroups().stream()).filter(g -> g.getGroupType() == 0).findFirst().get();
			GenericGridModel model = new GenericGridModel(group, GridModel.DATA_TAB_INTERNAL);
			CalculationEntry entry = GuiController.getEntries(group, GridModel.DATA_TAB_INTERNAL).get(0);
			int total = model.findColumn(Localization.getCaption("grid.domestic"));
			String oldRate = Localization.formatDecimal(entry.getRateValue());

			model.setValueAt("2", 0, model.findColumn(Localization.getCaption("grid.amount")));
			model.setValueAt("3", 0, model.findColumn(Localization.getCaption("grid.days")));
			model.setValueAt("50", 0, model.findColumn(Localization.getCaption("grid.rate")));

			assertEquals(0, new BigDecimal(50).compareTo(entry.getRateValue()));
			assertEquals(0, new BigDecimal(300).compareTo(entry.getTotal()));
			assertEquals(Localization.formatCurrency(entry.getTotal()), model.getValueAt(0, total));

			GuiController.undo();
			assertEquals(oldRate, Localization.formatDecimal(entry.getRateValue()));
		});
	}
}
