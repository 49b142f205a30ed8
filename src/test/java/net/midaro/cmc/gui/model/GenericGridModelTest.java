package net.midaro.cmc.gui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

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

	/**
	 * On the abroad tabs an amount stands beside the code of its own currency (USD at 1,08 in the
	 * template), as on the abroad grid: the balance's buyout and overtime, the abroad total after an
	 * actual in EUR, the CO2 total, and the buyout of the export text (30 % of 1.400 USD).
	 */
	@Test
	public void abroadAmountsStandBesideTheirOwnCurrency() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<CalculationGroup> groups = GuiController.getProject().getCalculationGroups().stream()
					.flatMap(g -> g.getSubGroups().stream()).collect(Collectors.toList());
			CalculationGroup cast = groups.stream().filter(g -> g.getGroupType() == 1).findFirst().get();
			GenericGridModel abroad = new GenericGridModel(cast, GridModel.DATA_TAB_EXTERNAL);
			for (String[] typed : new String[][] { { "grid.amount", "1" }, { "grid.days", "3" }, { "grid.rate", "1000" },
					{ "grid.buyout_percentage", "30" } })
				abroad.setValueAt(typed[1], 0, abroad.findColumn(Localization.getCaption(typed[0])));
			GenericGridModel tools = new GenericGridModel(cast, GridModel.DATA_TAB_TOOLS_EXTERNAL);
			tools.setValueAt("2", 0, tools.findColumn("100%"));
			GenericGridModel balance = new GenericGridModel(cast, GridModel.DATA_TAB_BALANCE_EXTERNAL);
			int actual = balance.findColumn(Localization.getCaption("grid.actual"));
			balance.setValueAt("4000", 0, actual);
			balance.setValueAt("EUR", 0, actual + 1);
			abroad.refresh(0);
			for (String column : new String[] { "grid.buyout_total", "grid.overtime" })
				assertEquals(abroad.getValueAt(0, abroad.findColumn(Localization.getCaption(column))),
						balance.getValueAt(0, balance.findColumn(Localization.getCaption(column))));
			int total = abroad.findColumn(Localization.getCaption("grid.abroad"));
			assertEquals("USD", abroad.getValueAt(0, total + 1));
			assertTrue(new GenericGridModel(cast, GridModel.DATA_TAB_PDF_TOOLS_EXTERNAL).getValueAt(0, 5).toString()
					.contains(" 420 USD"));

			CalculationGroup travel = groups.stream()
					.filter(g -> GuiController.getEntries(g, GridModel.DATA_TAB_CARBON_EXTERNAL).size() > 0).findFirst().get();
			GenericGridModel travelAbroad = new GenericGridModel(travel, GridModel.DATA_TAB_EXTERNAL);
			int row = GuiController.getEntries(travel, GridModel.DATA_TAB_EXTERNAL)
					.indexOf(GuiController.getEntries(travel, GridModel.DATA_TAB_CARBON_EXTERNAL).get(0));
			for (String[] typed : new String[][] { { "grid.amount", "1" }, { "grid.days", "1" }, { "grid.rate", "400" } })
				travelAbroad.setValueAt(typed[1], row, travelAbroad.findColumn(Localization.getCaption(typed[0])));
			GenericGridModel carbon = new GenericGridModel(travel, GridModel.DATA_TAB_CARBON_EXTERNAL);
			int carbonTotal = carbon.findColumn(Localization.getCaption("grid.total"));
			total = travelAbroad.findColumn(Localization.getCaption("grid.abroad"));
			assertEquals(travelAbroad.getValueAt(row, total), carbon.getValueAt(0, carbonTotal));
			assertEquals(travelAbroad.getValueAt(row, total + 1), carbon.getValueAt(0, carbonTotal + 1));
		});
	}
}
