/*
 * Starts the whole program once and drives its main window to check navigation, grid edits,
 * totals, undo, copy and paste, and several management panes. A static start-up method runs
 * GuiController.main and waits for a loaded project and a visible window. Each test then runs its
 * Swing work on the event dispatch thread through edt and compares the controller's domain objects
 * with what the components show. All tests share one running program and one project, so entries,
 * flags and invoices a test changes stay changed for the tests after it. The helpers find groups
 * in the template by structure and select them the way the tree does. After each test, the tab
 * panel is set back to the grids of the chosen group.
 */
package net.midaro.cmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.StringSelection;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler.TransferSupport;
import javax.swing.tree.TreeNode;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.gui.component.ScopeGroupNode;
import net.midaro.cmc.gui.component.TreeNavigationNode;
import net.midaro.cmc.gui.model.GenericGridModel;
import net.midaro.cmc.gui.model.GridModel;
import net.midaro.cmc.gui.tab.GenericGridPanel;
import net.midaro.cmc.gui.tab.PdfToolsPanel;
import net.midaro.cmc.gui.tab.TabContentPanel;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window as the program starts it: the tree, the data tabs of a group, an edit in a
 * grid with its totals and undo, copy and paste of a row. Needs a display: run under xvfb-run.
 */
public class MainWindowTest {

	/**
	 * Starts the program on the application directory (the project root, with
	 * templates/default.cmcx), with the user directory in a temporary folder.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Set before main runs, so any lookup of user.home during start-up already sees the new
		// temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("cmc-window").toString());
		GuiController.main(new String[] { "." });
		// Polls up to 300 times at 50 ms, about 15 seconds, and stops early once a project exists
		// and the window is showing. On timeout it stops waiting without failing, leaving the
		// failure to the tests' own checks.
		for (int i = 0; i < 300 && !(GuiController.hasProject() && GuiController.getMainWindow().isShowing()); i++)
			Thread.sleep(50);
	}

	/**
	 * Runs the job on the event dispatch thread and blocks the test thread until it is done. A
	 * checked exception from the job is caught and rethrown here unwrapped. A failed assertion is
	 * an Error, so it is not caught and reaches the test as the InvocationTargetException thrown
	 * by invokeAndWait.
	 */
	private static <T> T edt(Callable<T> job) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(job.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		// Rethrown on the test thread, because an exception thrown inside the Runnable would only
		// be wrapped by invokeAndWait.
		if (error.get() != null)
			throw error.get();
		// Jobs that only check things return null, and callers ignore that value.
		return result.get();
	}

	/**
	 * The tab panel is looked up again from the main window on every call instead of being kept in
	 * a field.
	 */
	private static TabPanel tabPanel() {
		return GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel();
	}

	/** The first sub-group with domestic entries, and another calculation group. */
	private static CalculationGroup groupWithEntries() {
		// Only the second level is searched, in project order. If no sub-group has internal
		// entries, get() throws NoSuchElementException and the calling test fails.
		return GuiController.getProject().getCalculationGroups().stream().flatMap(g -> g.getSubGroups().stream())
				.filter(g -> g.getInternalEntries().size() > 0).findFirst().get();
	}

	/** Selects the group in the tree, as a click does. */
	private static void choose(CalculationGroup group) {
		GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().selectGroup(group.getId());
	}

	/** Another sub-group than the given one. */
	private static CalculationGroup otherGroup(CalculationGroup group) {
		// Compares by identity and takes the first other sub-group in project order. That group
		// may have no entries, which is why callers count its entries before pasting.
		return GuiController.getProject().getCalculationGroups().stream().flatMap(g -> g.getSubGroups().stream())
				.filter(g -> g != group).findFirst().get();
	}

	/** Copies the first row of the source on the data tab, then shows the target on that tab. */
	private static void copyFirstRow(CalculationGroup source, CalculationGroup target, int tab) {
		// The source has to be shown first, because copy acts on the row selected in the active
		// grid.
		choose(source);
		tabPanel().getDataTabbedPane().setSelectedIndex(tab);
		tabPanel().getActiveGridPanel().selectRow(0);
		GuiController.copy();
		choose(target);
		// The tab is selected again after the target is chosen, so the paste that follows goes to
		// the same kind of grid, whatever tab the target's view opens on.
		tabPanel().getDataTabbedPane().setSelectedIndex(tab);
	}

	@Test
	public void startShowsTheTemplateGroupsInTheTree() throws Exception {
		assertTrue(GuiController.getMainWindow().isShowing());
		List<CalculationGroup> groups = GuiController.getProject().getCalculationGroups();
		assertTrue(groups.size() > 0);
		edt(() -> {
			JTree tree = GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree();
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			// The root's children stand for the top-level groups only, in the same order, and each
			// is labelled with the group's name in the current language.
			assertEquals(groups.size(), root.getChildCount());
			for (int i = 0; i < groups.size(); i++)
				assertEquals(groups.get(i).getName(Localization.getLanguage()), root.getChildAt(i).toString());
			return null;
		});
	}

	@Test
	public void choosingAGroupShowsItsDomesticAndAbroadGridsWithTotals() throws Exception {
		CalculationGroup group = groupWithEntries();
		edt(() -> {
			choose(group);
			TabPanel tabPanel = tabPanel();
			// Tab 0 holds the domestic grid; its row count must match the controller's entries for
			// data tab 0.
			TabContentPanel domestic = (TabContentPanel) tabPanel.getDataTabbedPane().getComponentAt(0);
			assertEquals(group.getId(), domestic.getGroupId());
			assertEquals(GuiController.getEntries(group, 0).size(), domestic.getGrid().getRowCount());
			// With the domestic tab selected, the label above the grid shows the domestic grand
			// total with its currency symbol.
			assertEquals(Localization.formatCurrencyWithSymbol(group.getDomesticGrandTotal()),
					GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().getText());

			tabPanel.getDataTabbedPane().setSelectedIndex(1);
			TabContentPanel abroad = tabPanel.getActiveGridPanel();
			assertEquals(1, abroad.getGridModel().getDataTab());
			assertEquals(GuiController.getEntries(group, 1).size(), abroad.getGrid().getRowCount());
			// After the switch to tab 1, the same label shows the abroad grand total in the abroad
			// format, so the label follows the selected tab.
			assertEquals(Localization.formatAbroadCurrency(group.getAbroadGrandTotal()),
					GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().getText());
			return null;
		});
	}

	@Test
	public void anEditChangesTheEntryAndGroupTotalsAndUndoRestoresThem() throws Exception {
		CalculationGroup group = groupWithEntries();
		// The old label text and entry total are returned from the EDT job so that the later job
		// can compare against them after the undos.
		String[] before = edt(() -> {
			choose(group);
			tabPanel().getDataTabbedPane().setSelectedIndex(0);
			GenericGridPanel panel = (GenericGridPanel) tabPanel().getActiveGridPanel();
			GenericGridModel model = panel.getGridModel();
			CalculationEntry entry = panel.getAllEntries().get(0);
			String label = GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().getText();
			String total = Localization.formatCurrency(entry.getTotal());

			// The amount, days and rate of the row, as typed into the grid's cells
			panel.getGrid().setValueAt("4", 0, model.findColumn(Localization.getCaption("grid.amount")));
			panel.getGrid().setValueAt("2", 0, model.findColumn(Localization.getCaption("grid.days")));
			panel.getGrid().setValueAt("100", 0, model.findColumn(Localization.getCaption("grid.rate")));

			assertEquals(Localization.formatCurrency(entry.getTotal()),
					panel.getGrid().getValueAt(0, model.findColumn(Localization.getCaption("grid.domestic"))));
			// Each cell edit recalculates the entry, so its total and the group total in the label
			// must both change.
			assertNotEquals(total, Localization.formatCurrency(entry.getTotal()));
			assertEquals(Localization.formatCurrencyWithSymbol(group.getDomesticGrandTotal()),
					GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().getText());
			assertNotEquals(label, GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().getText());
			return new String[] { label, total };
		});

		edt(() -> {
			// One undo for each of the three cell edits, reversing them in turn.
			GuiController.undo();
			GuiController.undo();
			GuiController.undo();
			return null;
		});
		// Checked in a later EDT job, so anything the undos placed on the event queue runs before
		// the check.
		edt(() -> {
			CalculationEntry entry = GuiController.getEntries(group, 0).get(0);
			assertEquals(before[1], Localization.formatCurrency(entry.getTotal()));
			assertEquals(before[0], GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().getText());
			return null;
		});
	}

	@Test
	public void copyAndPasteOfARowAddsItToAnotherGroup() throws Exception {
		CalculationGroup source = groupWithEntries();
		CalculationGroup target = otherGroup(source);
		// Counted before pasting so that the pasted entry can be expected at index count, the end
		// of the list.
		int count = target.getInternalEntries().size();
		String name = edt(() -> {
			copyFirstRow(source, target, 0);
			GuiController.paste();
			return source.getInternalEntries().get(0).getName(Localization.getLanguage());
		});
		edt(() -> {
			assertEquals(count + 1, target.getInternalEntries().size());
			CalculationEntry pasted = target.getInternalEntries().get(count);
			assertEquals(name, pasted.getName(Localization.getLanguage()));
			// The pasted entry must belong to the target rather than keep the source as its parent
			// group.
			assertEquals(target, pasted.getParentGroup());
			assertEquals(count + 1, tabPanel().getActiveGridPanel().getGrid().getRowCount());
			return null;
		});
	}

	/** Back to the grids of the chosen group, as a click on its tree node does after another pane. */
	@After
	public void showChosenGroup() throws Exception {
		edt(() -> {
			// Several tests switch to the summary, scope, CMC or settings panes; this returns to
			// the data grids so that later tests find the grids they expect.
			tabPanel().checkShowCurrentGroup();
			return null;
		});
	}

	@Test
	public void setValuesForTheGroupUpdatesTheTotalAboveTheGrid() throws Exception {
		CalculationGroup group = groupWithEntries();
		edt(() -> {
			choose(group);
			tabPanel().getDataTabbedPane().setSelectedIndex(0);
			// The label must be recomputed right after setValues changes the entries of the
			// current group.
			GuiController.setValues(BigDecimal.ONE, BigDecimal.ONE, new BigDecimal("123"), GuiController.VALUE_OPTION_CURRENT_GROUP);
			assertEquals(Localization.formatCurrencyWithSymbol(group.getDomesticGrandTotal()),
					GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().getText());
			return null;
		});
	}

	/** The template's cast group is paid per shoot day: the project-wide options set its days. */
	@Test
	public void setValuesForTheProjectAndAbroadSetTheShootDaysOfTheCast() throws Exception {
		// Found by its German template name, so this test depends on the template containing a
		// sub-group named exactly so; get() throws otherwise.
		CalculationGroup cast = GuiController.getProject().getCalculationGroups().stream().flatMap(g -> g.getSubGroups().stream())
				.filter(g -> g.getName("DE").equals("Darsteller")).findFirst().get();
		CalculationEntry domestic = cast.getInternalEntries().get(0);
		CalculationEntry abroad = cast.getExternalEntries().get(0);
		edt(() -> {
			// Both days are set to 1 first, so a change to 5 can be seen even if the template
			// already holds 5.
			domestic.setDays(BigDecimal.ONE);
			abroad.setDays(BigDecimal.ONE);
			// Only the second value is given, and only the days are checked here.
			GuiController.setValues(null, new BigDecimal("5"), null, GuiController.VALUE_OPTION_WHOLE_PROJECT);
			// compareTo is used rather than equals, because BigDecimal.equals also compares scale,
			// and 5 differs from 5.00 there.
			assertEquals(0, new BigDecimal("5").compareTo(domestic.getDays()));
			assertEquals(0, new BigDecimal("5").compareTo(abroad.getDays()));
			// The abroad option must leave the domestic entry at 5 and change only the abroad
			// entry, to 6.
			GuiController.setValues(null, new BigDecimal("6"), null, GuiController.VALUE_OPTION_ABROAD);
			assertEquals(0, new BigDecimal("5").compareTo(domestic.getDays()));
			assertEquals(0, new BigDecimal("6").compareTo(abroad.getDays()));
			return null;
		});
	}

	@Test
	public void anInvoiceAddedAndDeletedChangesTheAmountDue() throws Exception {
		edt(() -> {
			// The project is marked as ordered before the summary opens, so that the pane is built
			// with an ordered budget.
			GuiController.getProject().setOrdered(true);
			GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getNavigationButtonPanel().getSummaryButton().doClick();
			JTabbedPane management = (JTabbedPane) tabPanel().getComponent(0);
			management.setSelectedIndex(management.indexOfTab(Localization.getCaption("projectManagement.invoices")));
			JPanel invoices = (JPanel) management.getSelectedComponent();
			// In the invoices pane, the first child holds the buttons (add, then delete) and the
			// second child holds the scroll pane with the table.
			JPanel buttons = (JPanel) invoices.getComponent(0);
			JTable grid = (JTable) ((JScrollPane) invoices.getComponent(1)).getViewport().getView();
			int due = grid.getColumnModel().getColumnIndex(Localization.getCaption("grid.amountDue"));
			Object before = grid.getValueAt(0, due);

			grid.setRowSelectionInterval(0, 0);
			((JButton) buttons.getComponent(0)).doClick();
			// The new invoice lands in row 1. With an ordered budget of 10,000, a total of 400
			// makes row 0's amount due read the formatting of 9,600.
			grid.setValueAt("400", 1, grid.getColumnModel().getColumnIndex(Localization.getCaption("total")));
			assertEquals(Localization.formatCurrency(GuiController.getProject().getOrderedBudget().subtract(new BigDecimal(400))),
					grid.getValueAt(0, due));
			grid.setRowSelectionInterval(1, 1);
			((JButton) buttons.getComponent(1)).doClick();
			// After the delete, the table must be back to one row and the amount due back to its
			// earlier value; this expects the table to start with exactly one invoice.
			assertEquals(1, grid.getRowCount());
			assertEquals(before, grid.getValueAt(0, due));
			return null;
		});
	}

	@Test
	public void nextPageFromATopLevelGroupGoesToItsFirstSubGroup() throws Exception {
		// The first top-level group that has sub-groups.
		CalculationGroup group = GuiController.getProject().getCalculationGroups().stream().filter(g -> g.getSubGroups().size() > 0)
				.findFirst().get();
		edt(() -> {
			choose(group);
			// Moving to the next page from a top-level group selects its first sub-group's node in
			// the tree.
			GuiController.gotoNextPage();
			JTree tree = GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree();
			assertEquals(group.getSubGroups().get(0).getId(), ((TreeNavigationNode) tree.getLastSelectedPathComponent()).getNodeId());
			return null;
		});
	}

	/** A header typed for a scope group is stored in the group when another group is chosen. */
	@Test
	public void scopeContentTabStoresAChangedText() throws Exception {
		edt(() -> {
			GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getNavigationButtonPanel().getScopeButton().doClick();
			JTabbedPane scope = tabPanel().getScopeTabbedPane();
			scope.setSelectedIndex(scope.indexOfTab(Localization.getCaption("tab.scopeContent")));
			JPanel content = (JPanel) scope.getSelectedComponent();
			JTree tree = (JTree) ((JScrollPane) content.getComponent(0)).getViewport().getView();
			// The editor is the second child of the first inner panel in the right-hand part of
			// the content panel.
			HtmlEditor header = (HtmlEditor) ((JPanel) ((JPanel) content.getComponent(1)).getComponent(0)).getComponent(1);

			tree.setSelectionRow(1);
			ScopeGroup group = ((ScopeGroupNode) tree.getLastSelectedPathComponent()).getGroup();
			// setText replaces any header that the group already held.
			header.setText("Night shoot in Hamburg");
			// a paste goes in at the caret
			JTextPane pane = (JTextPane) ((JScrollPane) header.getComponent(header.getComponentCount() - 1)).getViewport().getView();
			// The caret position is taken from the document's own text rather than from the string
			// just set, so any text the document holds before it is counted too. In "Night shoot
			// in Hamburg", "oot" starts at 8, just after "Night sh".
			pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("oot"));
			// The import goes through the pane's transfer handler, as a real paste does, and
			// inserts "XY" at the caret.
			pane.getTransferHandler().importData(new TransferSupport(pane, new StringSelection("XY")));
			// Choosing another row makes the edited header get stored in the first group, which is
			// why the check comes after this selection.
			tree.setSelectionRow(2);
			assertTrue(group.getHeader(Localization.getLanguage()).contains("Night shXYoot in Hamburg"));
			return null;
		});
	}

	@Test
	public void cmcBuyoutsTabAddsAndDeletesABuyout() throws Exception {
		edt(() -> {
			GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getNavigationButtonPanel().getCmcButton().doClick();
			JTabbedPane cmc = tabPanel().getCmcTabbedPane();
			cmc.setSelectedIndex(cmc.indexOfTab(Localization.getCaption("tab.buyouts")));
			JPanel buyouts = (JPanel) cmc.getSelectedComponent();
			JPanel buttons = (JPanel) buyouts.getComponent(0);
			JTable grid = (JTable) ((JScrollPane) buyouts.getComponent(1)).getViewport().getView();
			List<BuyoutInfo> infos = GuiController.getProject().getPbsSettings().getBuyoutInfos();
			// The row count is read from the table, and the list of buyouts must grow and shrink
			// along with it.
			int count = grid.getRowCount();

			((JButton) buttons.getComponent(0)).doClick();
			assertEquals(count + 1, grid.getRowCount());
			assertEquals(count + 1, infos.size());
			// Reading row 1 needs at least two rows after the add, so this expects the template to
			// hold at least one buyout already.
			Object second = grid.getValueAt(1, 0);
			grid.setRowSelectionInterval(0, 0);
			((JButton) buttons.getComponent(1)).doClick();
			assertEquals(count, infos.size());
			// Deleting row 0 moves the former second row to the top.
			assertEquals(second, grid.getValueAt(0, 0));
			return null;
		});
	}

	/**
	 * On the abroad tabs an amount stands beside the code of its own currency (USD at 1,08 in the
	 * template), as on the abroad grid: the balance's buyout and overtime, the abroad total after an
	 * actual in EUR, the CO2 total, and the buyout of the export text (30 % of 1.400 USD).
	 */
	@Test
	public void abroadAmountsStandBesideTheirOwnCurrency() throws Exception {
		// invokeAndWait is used directly because nothing is returned; a failed assertion still
		// reaches the test as InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			List<CalculationGroup> groups = GuiController.getProject().getCalculationGroups().stream()
					.flatMap(g -> g.getSubGroups().stream()).collect(Collectors.toList());
			CalculationGroup cast = groups.stream().filter(g -> g.getGroupType() == 1).findFirst().get();
			// The models are built straight on the group and a data-tab constant, without going
			// through the panels, and each writes through to the same entries.
			GenericGridModel abroad = new GenericGridModel(cast, GridModel.DATA_TAB_EXTERNAL);
			for (String[] typed : new String[][] { { "grid.amount", "1" }, { "grid.days", "3" }, { "grid.rate", "1000" },
					{ "grid.buyout_percentage", "30" } })
				abroad.setValueAt(typed[1], 0, abroad.findColumn(Localization.getCaption(typed[0])));
			GenericGridModel tools = new GenericGridModel(cast, GridModel.DATA_TAB_TOOLS_EXTERNAL);
			// The overtime column is found by its literal header "100%", not by a caption.
			tools.setValueAt("2", 0, tools.findColumn("100%"));
			// the internal overtime default locks the overtime columns alone
			CalculationEntry toolsEntry = GuiController.getEntries(cast, GridModel.DATA_TAB_TOOLS_EXTERNAL).get(0);
			toolsEntry.setUseInternalOvertimeDefault(true);
			assertTrue(tools.isCellEditable(0, tools.findColumn(Localization.getCaption("grid.currency"))));
			assertFalse(tools.isCellEditable(0, tools.findColumn("100%")));
			toolsEntry.setUseInternalOvertimeDefault(false);
			// Reset so that the balance and abroad values below are computed without the internal
			// overtime default.
			GenericGridModel balance = new GenericGridModel(cast, GridModel.DATA_TAB_BALANCE_EXTERNAL);
			int actual = balance.findColumn(Localization.getCaption("grid.actual"));
			balance.setValueAt("4000", 0, actual);
			// The column right after the actual holds that actual's currency, so here the actual
			// is entered in EUR.
			balance.setValueAt("EUR", 0, actual + 1);
			// Row 0 of the abroad model is refreshed so that it reflects the actual just entered
			// on the balance model.
			abroad.refresh(0);
			for (String column : new String[] { "grid.buyout_total", "grid.overtime" })
				assertEquals(abroad.getValueAt(0, abroad.findColumn(Localization.getCaption(column))),
						balance.getValueAt(0, balance.findColumn(Localization.getCaption(column))));
			int total = abroad.findColumn(Localization.getCaption("grid.abroad"));
			// The column right after the abroad total holds the currency code of that amount.
			assertEquals("USD", abroad.getValueAt(0, total + 1));
			assertTrue(new GenericGridModel(cast, GridModel.DATA_TAB_PDF_TOOLS_EXTERNAL).getValueAt(0, 5).toString()
					.contains(" 420 USD"));

			// The first sub-group that has any entry on the abroad CO2 tab.
			CalculationGroup travel = groups.stream()
					.filter(g -> GuiController.getEntries(g, GridModel.DATA_TAB_CARBON_EXTERNAL).size() > 0).findFirst().get();
			GenericGridModel travelAbroad = new GenericGridModel(travel, GridModel.DATA_TAB_EXTERNAL);
			// The CO2 tab lists some of the same entry objects as the abroad tab, so the first
			// one's index gives its row in the abroad grid.
			int row = GuiController.getEntries(travel, GridModel.DATA_TAB_EXTERNAL)
					.indexOf(GuiController.getEntries(travel, GridModel.DATA_TAB_CARBON_EXTERNAL).get(0));
			for (String[] typed : new String[][] { { "grid.amount", "1" }, { "grid.days", "1" }, { "grid.rate", "400" } })
				travelAbroad.setValueAt(typed[1], row, travelAbroad.findColumn(Localization.getCaption(typed[0])));
			GenericGridModel carbon = new GenericGridModel(travel, GridModel.DATA_TAB_CARBON_EXTERNAL);
			int carbonTotal = carbon.findColumn(Localization.getCaption("grid.total"));
			total = travelAbroad.findColumn(Localization.getCaption("grid.abroad"));
			assertEquals(travelAbroad.getValueAt(row, total), carbon.getValueAt(0, carbonTotal));
			// The CO2 total and the currency column beside it must match the abroad grid's total
			// and currency for the same entry.
			assertEquals(travelAbroad.getValueAt(row, total + 1), carbon.getValueAt(0, carbonTotal + 1));
		});
	}

	/** The master settings' check box for setting actuals from planned values shows that flag. */
	@Test
	public void masterSettingsShowTheSetActualsFromPlannedFlag() throws Exception {
		ProjectSettings settings = GuiController.getProject().getProjectSettings();
		edt(() -> {
			// Both flags are set before updateTabs, so the tabs are rebuilt showing these values.
			settings.setSplitActuals(true);
			settings.setSetActualsFromPlanned(false);
			tabPanel().updateTabs();
			JTabbedPane pane = tabPanel().getSettingsTabbedPane();
			JCheckBox box = checkBox((Container) pane.getComponentAt(pane.indexOfTab(Localization.getCaption("tab.masterSettings"))),
					Localization.getCaption("settings.setActualsFromPlanned"));
			assertFalse(box.isSelected());
			// Clicking the box must write the flag through to the settings object.
			box.doClick();
			assertTrue(settings.doSetActualsFromPlanned());
			// Both flags are set back to false because the project is shared with the other tests.
			settings.setSplitActuals(false);
			settings.setSetActualsFromPlanned(false);
			return null;
		});
	}

	/**
	 * Searches depth first in component order and returns the first check box whose text equals
	 * the given text exactly, or null if there is none. A branch that holds a match is searched a
	 * second time to return it.
	 */
	private static JCheckBox checkBox(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JCheckBox && text.equals(((JCheckBox) c).getText()))
				return (JCheckBox) c;
			if (c instanceof Container && checkBox((Container) c, text) != null)
				return checkBox((Container) c, text);
		}
		return null;
	}

	/** The export tab (data tab 4) copies and pastes its rows as the cost grids do. */
	@Test
	public void copyAndPasteOnTheExportTabAddRowsToAnotherGroup() throws Exception {
		CalculationGroup source = groupWithEntries();
		CalculationGroup target = otherGroup(source);
		int count = target.getInternalEntries().size();
		edt(() -> {
			// Tab 4 of the data tabs shows the export panel, not a cost grid.
			copyFirstRow(source, target, 4);
			assertTrue(tabPanel().getActiveGridPanel() instanceof PdfToolsPanel);
			GuiController.paste();
			// paste and fullPaste each add one copy of the copied row, so the target gains two
			// entries, both with the source's name, at the end of its list.
			GuiController.fullPaste();
			assertEquals(count + 2, target.getInternalEntries().size());
			String name = source.getInternalEntries().get(0).getName(Localization.getLanguage());
			assertEquals(name, target.getInternalEntries().get(count).getName(Localization.getLanguage()));
			assertEquals(name, target.getInternalEntries().get(count + 1).getName(Localization.getLanguage()));
			assertEquals(count + 2, tabPanel().getActiveGridPanel().getGrid().getRowCount());
			return null;
		});
	}
}
