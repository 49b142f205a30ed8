/*
 * Builds the main window's central work area from several tabbed panes: data grids, CMC, scope,
 * settings and project management. The show* methods swap which one of them is the only child of
 * this panel. Grid panels are created once per data tab key and kept in gridPanels;
 * showCurrentGroup and updateTabs rebuild the data pane from that map, while updateTabs also
 * recreates the CMC, scope, settings and management panels. Selecting a data tab stops all edits,
 * lets panels of the same currency side synchronize, stores the active group id in currentGroup,
 * and writes formatted totals into labels elsewhere in the main window. Flags from GuiController
 * and AppSettings (scope calculation, carbon footprint, overtime type, fee layout, multi-project)
 * decide which tabs exist.
 */
package net.midaro.cmc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.FeeLayout;
import net.midaro.cmc.gui.action.NextPageAction;
import net.midaro.cmc.gui.action.PreviousPageAction;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.GridModel;
import net.midaro.cmc.gui.tab.GenericGridPanel;
import net.midaro.cmc.gui.tab.PdfToolsPanel;
import net.midaro.cmc.gui.tab.TabContentPanel;
import net.midaro.cmc.gui.tab.cmc.BuyoutsTabPanel;
import net.midaro.cmc.gui.tab.cmc.DescriptionTabPanel;
import net.midaro.cmc.gui.tab.cmc.ProjectTabPanel;
import net.midaro.cmc.gui.tab.cmc.ServicesTabPanel;
import net.midaro.cmc.gui.tab.cmc.TimeEffortTabPanel;
import net.midaro.cmc.gui.tab.management.InvoicesPanel;
import net.midaro.cmc.gui.tab.management.OrdersPanel;
import net.midaro.cmc.gui.tab.management.OverviewPanel;
import net.midaro.cmc.gui.tab.management.SummaryPanel;
import net.midaro.cmc.gui.tab.scope.ContentTabPanel;
import net.midaro.cmc.gui.tab.scope.ScopeBuyoutsTabPanel;
import net.midaro.cmc.gui.tab.scope.ScopeProjectTabPanel;
import net.midaro.cmc.gui.tab.scope.ScopeServicesTabPanel;
import net.midaro.cmc.gui.tab.scope.ScopeTimeEffortTabPanel;
import net.midaro.cmc.gui.tab.scope.ShootLocationsPanel;
import net.midaro.cmc.gui.tab.scope.TitlesTabPanel;
import net.midaro.cmc.gui.tab.settings.AgpTabPanel;
import net.midaro.cmc.gui.tab.settings.CommissionsTabPanel;
import net.midaro.cmc.gui.tab.settings.CurrenciesTabPanel;
import net.midaro.cmc.gui.tab.settings.InternalMemoTabPanel;
import net.midaro.cmc.gui.tab.settings.InternalTabPanel;
import net.midaro.cmc.gui.tab.settings.LnkTabPanel;
import net.midaro.cmc.gui.tab.settings.OvertimeTabPanel;
import net.midaro.cmc.gui.tab.settings.PdfSettingsTabPanel;

import org.apache.log4j.Logger;

public class TabPanel extends JPanel {

	private static final long serialVersionUID = 859167087742934952L;

	private static Logger log = Logger.getLogger(Grid.class);

	/**
	 * Keyed by data tab key, from 0 to tabCount-1; in every layout built here, keys are added in
	 * domestic/abroad pairs. The panels live as long as this object: removing them from
	 * dataTabbedPane does not discard them, so their state survives rebuilds.
	 */
	private HashMap<Integer, TabContentPanel> gridPanels;

	/**
	 * Holds only a subset of gridPanels, chosen by group kind and flags, so a tab's position can
	 * differ from its key. For example, without scope calculation, key 6 (balance domestic) sits
	 * at position 4. Pairs are still added in order, so even positions are always domestic and odd
	 * positions abroad.
	 */
	private JTabbedPane dataTabbedPane;

	private JTabbedPane cmcTabbedPane;
	private ProjectTabPanel cmcProjectTabPanel;
	private DescriptionTabPanel cmcDescriptionTabPanel;
	private ServicesTabPanel cmcActivitiesTabPanel;
	private BuyoutsTabPanel cmcBuyoutsTabPanel;
	private TimeEffortTabPanel cmcTimeEffortTabPanel;

	private JTabbedPane scopeTabbedPane;
	private ScopeProjectTabPanel scopeProjectTabPanel;
	private ScopeBuyoutsTabPanel scopeBuyoutsTabPanel;
	private ScopeServicesTabPanel scopeServicesTabPanel;
	private ScopeTimeEffortTabPanel scopeTimeEffortTabPanel;
	private TitlesTabPanel scopeTitlesTabPanel;
	private ShootLocationsPanel shootLocationsPanel;
	private ContentTabPanel scopeContentTabPanel;

	private InternalMemoTabPanel settingsInternalMemoTabPanel;
	private CurrenciesTabPanel settingsCurrenciesTabPanel;
	private CommissionsTabPanel settingsCommissionsPanel;
	private OvertimeTabPanel settingsOvertimeTabPanel;
	private InternalTabPanel settingsInternalTabPanel;
	private JTabbedPane settingsTabbedPane;

	private SummaryPanel summaryPanel;
	private JPanel projectOverviewPanel;
	private JPanel projectOrdersPanel;
	private JPanel projectInvoicesPanel;
	private JTabbedPane managementTabPanel;

	private int tabIndex;
	/**
	 * Id of the group the data grids last showed. The data pane's second change listener sets it
	 * from the active panel, and updateTotals reads it.
	 */
	private long currentGroup;

	public TabPanel() {
		// These are look-and-feel defaults, so they are set before any JTabbedPane below is
		// created; a tabbed pane picks them up when its UI is installed.
		UIManager.put("TabbedPane.selected", GuiController.getGuiSettings().getTabColor());
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
		UIManager.put("TabbedPane.highlight", new Color(255, 0, 0));
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		setBackground(GuiController.getGuiSettings().getTabbedPaneColor());

		gridPanels = new HashMap<Integer, TabContentPanel>();
		// Eight keys make four domestic/abroad pairs: main, tools, export and balance. Carbon
		// footprint adds the pair 8 and 9.
		int tabCount = 8;
		if (GuiController.isCarbonFootprint()) {
			tabCount = 10;
		}
		for (int i = 0; i < tabCount; i++) {
			TabContentPanel panel = null;
			// With scope calculation, the two PDF tools keys get a PdfToolsPanel; every other key,
			// and both of these without scope calculation, gets a GenericGridPanel.
			if (GuiController.getProject().isScopeCalculation() && (i == GridModel.DATA_TAB_PDF_TOOLS_INTERNAL || i == GridModel.DATA_TAB_PDF_TOOLS_EXTERNAL)) {
				panel = new PdfToolsPanel(i);
			} else {
				panel = new GenericGridPanel(i);
			}
			gridPanels.put(i, panel);
			// Each grid panel gets its own Ctrl+Down / Ctrl+Up bindings and its own page action
			// instances.
			InputMap inputMap = panel.getInputMap();
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK), "nextPage");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK), "previousPage");
			ActionMap actionMap = panel.getActionMap();
			actionMap.put("nextPage", new NextPageAction());
			actionMap.put("previousPage", new PreviousPageAction());
		}

		// Initialize CMC panel
		cmcDescriptionTabPanel = new DescriptionTabPanel();
		// The CMC panels are always created, because stopEditing calls them without a null check.
		cmcActivitiesTabPanel = new ServicesTabPanel();
		cmcBuyoutsTabPanel = new BuyoutsTabPanel();
		cmcTimeEffortTabPanel = new TimeEffortTabPanel();
		cmcProjectTabPanel = new ProjectTabPanel();

		// Initialize scope panel
		if (GuiController.getProject().isScopeCalculation()) {
			scopeProjectTabPanel = new ScopeProjectTabPanel();
			scopeBuyoutsTabPanel = new ScopeBuyoutsTabPanel();
			scopeServicesTabPanel = new ScopeServicesTabPanel();
			scopeTimeEffortTabPanel = new ScopeTimeEffortTabPanel();
			scopeTitlesTabPanel = new TitlesTabPanel();
			shootLocationsPanel = new ShootLocationsPanel();
			scopeContentTabPanel = new ContentTabPanel();
		}
		// Initialize settings panel
		settingsCurrenciesTabPanel = new CurrenciesTabPanel();
		settingsCommissionsPanel = new CommissionsTabPanel();

		dataTabbedPane = new JTabbedPane();
		dataTabbedPane.setBackground(GuiController.getGuiSettings().getTabbedPaneColor());
		// Remembers the previous position in its own field, which is -1 until the first change.
		// When the move is between two positions of the same parity (for example 0 to 2, domestic
		// to tools domestic), the new panel synchronizes with the one being left. Any exception,
		// such as an old position that no longer exists after the pane shrank, is logged instead
		// of propagating out of the event.
		dataTabbedPane.addChangeListener(new ChangeListener() {

			private int tabIndex = -1;

			@Override
			public void stateChanged(ChangeEvent e) {
				try {
					int newIndex = dataTabbedPane.getSelectedIndex();

					// Positions, not gridPanels keys, are compared here; parity still marks the
					// side, because pairs are always added together.
					if (tabIndex > -1 && newIndex != tabIndex && (newIndex % 2 == tabIndex % 2)) {
						TabContentPanel activePanel = (TabContentPanel) dataTabbedPane.getComponentAt(tabIndex);
						TabContentPanel newPanel = (TabContentPanel) dataTabbedPane.getComponentAt(newIndex);

						newPanel.synchronizeWith(activePanel);
					}

					tabIndex = newIndex;
					updateTotals();
				} catch (Exception ex) {
					log.error("dataTabbedPane.stateChanged failed", ex);
				}
			}
		});

		cmcTabbedPane = new JTabbedPane();
		cmcTabbedPane.addTab(Localization.getCaption("tab.project"), cmcProjectTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("pbs"), cmcDescriptionTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("tab.activities"), cmcActivitiesTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("tab.buyouts"), cmcBuyoutsTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("tab.timeEffort"), cmcTimeEffortTabPanel);
		cmcTabbedPane.setBackground(GuiController.getGuiSettings().getTabbedPaneColor());

		scopeTabbedPane = new JTabbedPane();
		if (GuiController.getProject().isScopeCalculation()) {
			scopeTabbedPane.addTab(Localization.getCaption("tab.project"), scopeProjectTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.titles"), scopeTitlesTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.locations"), shootLocationsPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.activities"), scopeServicesTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.buyouts"), scopeBuyoutsTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.timeEffort"), scopeTimeEffortTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.scopeContent"), scopeContentTabPanel);
		}

		// The first four settings tabs are fixed. Overtime appears only with the formula overtime
		// type, and master settings only when a fee layout is set; otherwise those fields stay
		// null, which showSettingsPane and stopEditing check for.
		settingsTabbedPane = new JTabbedPane();
		settingsInternalMemoTabPanel = new InternalMemoTabPanel();
		settingsTabbedPane.addTab(Localization.getCaption("tab.internalMemo"), settingsInternalMemoTabPanel);
		settingsTabbedPane.addTab(Localization.getCaption("tab.pdfSettings"), new PdfSettingsTabPanel());
		settingsTabbedPane.addTab(Localization.getCaption("tab.currencies"), settingsCurrenciesTabPanel);
		settingsTabbedPane.addTab(Localization.getCaption("tab.commissions"), settingsCommissionsPanel);
		// Add the other tabs
		if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
			settingsOvertimeTabPanel = new OvertimeTabPanel();
			settingsTabbedPane.addTab(Localization.getCaption("tab.overtime"), settingsOvertimeTabPanel);
		}
		if (AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE) {
			settingsInternalTabPanel = new InternalTabPanel();
			settingsTabbedPane.addTab(Localization.getCaption("tab.masterSettings"), settingsInternalTabPanel);
		}
		settingsTabbedPane.setBackground(GuiController.getGuiSettings().getTabbedPaneColor());

		managementTabPanel = new JTabbedPane();
		summaryPanel = new SummaryPanel();
		managementTabPanel.add(Localization.getCaption("projectManagement.summary"), summaryPanel);
		// With multi-project enabled, positions 1 to 3 start as empty JPanels.
		// updateManagementPanel puts a newly built real panel in place each time one of those tabs
		// is selected.
		if (AppSettings.getConfiguration().isMultiProjectEnabled()) {
			// Placeholders; the real panels are created when their tab is selected
			projectOverviewPanel = new JPanel();
			projectOrdersPanel = new JPanel();
			projectInvoicesPanel = new JPanel();
			managementTabPanel.add(Localization.getCaption("projectManagement.overview"), projectOverviewPanel);
			managementTabPanel.add(Localization.getCaption("projectManagement.orders"), projectOrdersPanel);
			managementTabPanel.add(Localization.getCaption("projectManagement.invoices"), projectInvoicesPanel);
		}
		managementTabPanel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				updateManagementPanel();
			}
		});

		// Runs on every data tab change. It stops editing everywhere before the view switches,
		// then takes the group id from the newly active panel, refreshes that panel and updates
		// the totals. It returns early when the pane has no tabs, which happens while a rebuild
		// has emptied it.
		ChangeListener changeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				stopEditing();

				TabContentPanel activePanel = getActiveGridPanel();
				if (activePanel == null) {
					return;
				}
				currentGroup = activePanel.getGroupId();
				activePanel.refresh();
				updateTotals();
			}
		};

		// JTabbedPane notifies change listeners in reverse order of registration, so this listener
		// runs before the one added above and sets currentGroup before that one calls
		// updateTotals.
		dataTabbedPane.addChangeListener(changeListener);

		// Set default tab to group panel
		add(dataTabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Acts on the selected position. Position 0 refreshes the existing summary in place. Positions
	 * 1 to 3 build a fresh panel on every call, so revisiting a tab discards the earlier instance.
	 * Any other position, including -1 for no selection, does nothing.
	 */
	private void updateManagementPanel() {
		switch (managementTabPanel.getSelectedIndex()) {
		case 0:
			summaryPanel.refresh();
			break;
		case 1:
			projectOverviewPanel = new OverviewPanel();
			managementTabPanel.setComponentAt(1, projectOverviewPanel);
			break;
		case 2:
			projectOrdersPanel = new OrdersPanel();
			managementTabPanel.setComponentAt(2, projectOrdersPanel);
			break;
		case 3:
			projectInvoicesPanel = new InvoicesPanel();
			managementTabPanel.setComponentAt(3, projectInvoicesPanel);
			break;
		}
	}

	/**
	 * Depends on currentGroup resolving to a group, since the result is used without a check. Even
	 * positions show domestic totals and odd positions abroad totals. A group without a parent
	 * leaves both strings empty, which clears the labels. When the parent is the root group, the
	 * parent label repeats the group's own total. Example: a group under a subgroup, on position
	 * 1, shows its own abroad total and the subgroup's abroad total.
	 */
	public void updateTotals() {
		CalculationInterface group = GuiController.getGroupById(currentGroup);

		String parentTotal = "";
		String groupTotal = "";
		int currentTab = dataTabbedPane.getSelectedIndex();
		if (group.getParent() != null) {
			if (currentTab % 2 == 0) {
				groupTotal = Localization.formatCurrencyWithSymbol(group.getDomesticGrandTotal());
				if (group.getParent().isRootGroup()) {
					parentTotal = Localization.formatCurrencyWithSymbol(group.getDomesticGrandTotal());
				} else {
					parentTotal = Localization.formatCurrencyWithSymbol(group.getParent().getDomesticGrandTotal());
				}
			} else {
				groupTotal = Localization.formatAbroadCurrency(group.getAbroadGrandTotal());
				if (group.getParent().isRootGroup()) {
					parentTotal = Localization.formatAbroadCurrency(group.getAbroadGrandTotal());
				} else {
					parentTotal = Localization.formatAbroadCurrency(group.getParent().getAbroadGrandTotal());
				}
			}
		}

		GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel()
				.setText(groupTotal);
		GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().getValueLabel().repaint();

		GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().getValueLabel()
				.setText(parentTotal);
		GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().getValueLabel().repaint();

		// The version panel's total is refreshed along with the category labels, so every tab
		// switch updates it too.
		GuiController.getMainWindow().getVersionPanel().refreshTotal();
	}

	public JTabbedPane getDataTabbedPane() {
		return dataTabbedPane;
	}

	public JTabbedPane getSettingsTabbedPane() {
		return settingsTabbedPane;
	}

	public JTabbedPane getCmcTabbedPane() {
		return cmcTabbedPane;
	}

	public JTabbedPane getScopeTabbedPane() {
		return scopeTabbedPane;
	}

	/**
	 * Rebuilds the data view only when this panel's first child is not exactly a GenericGridPanel
	 * or PdfToolsPanel. The test compares exact classes, so subclasses count as "other".
	 */
	public void checkShowCurrentGroup() {
		if (getComponent(0).getClass() != GenericGridPanel.class && getComponent(0).getClass() != PdfToolsPanel.class) {
			showCurrentGroup();
		}
	}

	/**
	 * Detaches whatever pane is shown and rebuilds dataTabbedPane for the group held by the key 0
	 * panel. Only a CalculationGroup gets the tools, export, balance and carbon tabs; any other
	 * kind shows only domestic and abroad. Example: leaving position 5 of a group for a non-group
	 * node gives 2 tabs, so 5 is not restored. Removing and adding tabs fires the change
	 * listeners, whose null check covers the moment the pane is empty.
	 */
	public void showCurrentGroup() {
		removeAll();

		int currentTab = dataTabbedPane.getSelectedIndex();

		dataTabbedPane.removeAll();
		dataTabbedPane.add(Localization.getCaption("tab.domestic"), gridPanels.get(0));
		dataTabbedPane.add(Localization.getCaption("tab.abroad"), gridPanels.get(1));
		// The key 0 panel holds the group id, since every grid panel is a listener on the same
		// tree selection.
		long groupId = gridPanels.get(0).getGroupId();
		CalculationInterface calcInterface = GuiController.getGroupById(groupId);
		if (calcInterface instanceof CalculationGroup) {
			dataTabbedPane.addTab(Localization.getCaption("tab.tools.domestic"), gridPanels.get(2));
			dataTabbedPane.addTab(Localization.getCaption("tab.tools.abroad"), gridPanels.get(3));

			if (GuiController.getProject().isScopeCalculation()) {
				dataTabbedPane.addTab(Localization.getCaption("export.tabHeader.domestic"), gridPanels.get(4));
				dataTabbedPane.addTab(Localization.getCaption("export.tabHeader.abroad"), gridPanels.get(5));
			}
			dataTabbedPane.addTab(Localization.getCaption("tab.balance.domestic"), gridPanels.get(6));
			dataTabbedPane.addTab(Localization.getCaption("tab.balance.abroad"), gridPanels.get(7));

			if (GuiController.isCarbonFootprint()) {
				dataTabbedPane.addTab(Localization.getCaption("tab.carbon.domestic"), gridPanels.get(8));
				dataTabbedPane.addTab(Localization.getCaption("tab.carbon.abroad"), gridPanels.get(9));
			}
		}

		// The previous index is restored while the rebuilt pane still has it; with fewer tabs
		// (the project node shows only two) the first tab stays selected.
		if (currentTab < dataTabbedPane.getTabCount())
			dataTabbedPane.setSelectedIndex(currentTab);
		add(dataTabbedPane, BorderLayout.CENTER);
		repaint();

		// Totals and activation come last, so they act on the final selection rather than on one
		// passed through during the rebuild.
		updateTotals();
		activate();
	}

	public void showCmcPane() {
		removeAll();
		add(cmcTabbedPane, BorderLayout.CENTER);
		repaint();
	}

	/**
	 * Without scope calculation this shows an empty tabbed pane, because no scope tabs were added.
	 */
	public void showScopePane() {
		removeAll();
		add(scopeTabbedPane, BorderLayout.CENTER);
		repaint();
	}

	/**
	 * Overtime totals are refreshed each time settings are shown, and only when the overtime tab
	 * exists.
	 */
	public void showSettingsPane() {
		removeAll();
		add(settingsTabbedPane, BorderLayout.CENTER);
		if (this.settingsOvertimeTabPanel != null) {
			this.settingsOvertimeTabPanel.refreshTotals();
		}
		repaint();
	}

	/**
	 * Adding the pane fires no change event, so the selected tab is updated by a direct call; at
	 * positions 1 to 3 this builds a new panel.
	 */
	public void showManagementPane() {
		removeAll();
		add(managementTabPanel, BorderLayout.CENTER);
		updateManagementPanel(); // Ensure that the selected tab gets refreshed.
		repaint();
	}

	/**
	 * Delegates to the current commissions panel. After updateTabs, this returns the new
	 * instance's panel.
	 */
	public LnkTabPanel getSettingsLnkTabPanel() {
		return settingsCommissionsPanel.getLnkPanel();
	}

	public AgpTabPanel getSettingsAgpTabPanel() {
		return settingsCommissionsPanel.getAgpPanel();
	}

	/**
	 * Unlike showCurrentGroup, this always adds the tools and balance tabs, whatever kind of node
	 * is selected. It also replaces the CMC, scope, settings and management panels with new
	 * instances, so references callers took earlier through the getters no longer point at what is
	 * displayed.
	 */
	public void updateTabs() {
		// Update grid tabs (remove/add depending on layout)
		int selectedDataTab = dataTabbedPane.getSelectedIndex();
		dataTabbedPane.removeAll();
		// The same tabs as showCurrentGroup, so the domestic and abroad grids stay
		dataTabbedPane.addTab(Localization.getCaption("tab.domestic"), gridPanels.get(0));
		dataTabbedPane.addTab(Localization.getCaption("tab.abroad"), gridPanels.get(1));
		dataTabbedPane.addTab(Localization.getCaption("tab.tools.domestic"), gridPanels.get(2));
		dataTabbedPane.addTab(Localization.getCaption("tab.tools.abroad"), gridPanels.get(3));
		if (GuiController.getProject().isScopeCalculation()) {
			dataTabbedPane.addTab(Localization.getCaption("export.tabHeader.domestic"), gridPanels.get(4));
			dataTabbedPane.addTab(Localization.getCaption("export.tabHeader.abroad"), gridPanels.get(5));
		}
		dataTabbedPane.addTab(Localization.getCaption("tab.balance.domestic"), gridPanels.get(6));
		dataTabbedPane.addTab(Localization.getCaption("tab.balance.abroad"), gridPanels.get(7));

		if (GuiController.isCarbonFootprint()) {
			dataTabbedPane.addTab(Localization.getCaption("tab.carbon.domestic"), gridPanels.get(8));
			dataTabbedPane.addTab(Localization.getCaption("tab.carbon.abroad"), gridPanels.get(9));
		}
		// The old position is restored only when it is above 0 and still exists; otherwise the
		// selection JTabbedPane made while adding stays.
		if (selectedDataTab > 0 && dataTabbedPane.getTabCount() > selectedDataTab) {
			dataTabbedPane.setSelectedIndex(selectedDataTab);
		}

		// CMC
		cmcTabbedPane.removeAll();
		cmcDescriptionTabPanel = new DescriptionTabPanel();
		cmcActivitiesTabPanel = new ServicesTabPanel();
		cmcBuyoutsTabPanel = new BuyoutsTabPanel();
		cmcTimeEffortTabPanel = new TimeEffortTabPanel();
		cmcProjectTabPanel = new ProjectTabPanel();
		cmcTabbedPane.addTab(Localization.getCaption("tab.project"), cmcProjectTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("pbs"), cmcDescriptionTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("tab.activities"), cmcActivitiesTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("tab.buyouts"), cmcBuyoutsTabPanel);
		cmcTabbedPane.addTab(Localization.getCaption("tab.timeEffort"), cmcTimeEffortTabPanel);
		cmcTabbedPane.setBackground(GuiController.getGuiSettings().getTabbedPaneColor());

		// Scope
		scopeTabbedPane.removeAll();
		if (GuiController.getProject().isScopeCalculation()) {
			scopeProjectTabPanel = new ScopeProjectTabPanel();
			scopeBuyoutsTabPanel = new ScopeBuyoutsTabPanel();
			scopeServicesTabPanel = new ScopeServicesTabPanel();
			scopeTimeEffortTabPanel = new ScopeTimeEffortTabPanel();
			scopeTitlesTabPanel = new TitlesTabPanel();
			shootLocationsPanel = new ShootLocationsPanel();
			scopeContentTabPanel = new ContentTabPanel();
			scopeTabbedPane.addTab(Localization.getCaption("tab.project"), scopeProjectTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.titles"), scopeTitlesTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.locations"), shootLocationsPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.activities"), scopeServicesTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.buyouts"), scopeBuyoutsTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.timeEffort"), scopeTimeEffortTabPanel);
			scopeTabbedPane.addTab(Localization.getCaption("tab.scopeContent"), scopeContentTabPanel);
		}

		// Settings
		settingsCurrenciesTabPanel = new CurrenciesTabPanel();
		settingsCommissionsPanel = new CommissionsTabPanel();
		// The selected index is read before removeAll clears the pane, and restored below when the
		// rebuilt pane is long enough.
		int selectedSettingsIndex = settingsTabbedPane.getSelectedIndex();
		settingsTabbedPane.removeAll();
		settingsCurrenciesTabPanel = new CurrenciesTabPanel();
		settingsCommissionsPanel = new CommissionsTabPanel();
		settingsInternalMemoTabPanel = new InternalMemoTabPanel();
		settingsTabbedPane.addTab(Localization.getCaption("tab.internalMemo"), settingsInternalMemoTabPanel);
		settingsTabbedPane.addTab(Localization.getCaption("tab.pdfSettings"), new PdfSettingsTabPanel());
		settingsTabbedPane.addTab(Localization.getCaption("tab.currencies"), settingsCurrenciesTabPanel);
		settingsTabbedPane.addTab(Localization.getCaption("tab.commissions"), settingsCommissionsPanel);
		// Add the other tabs
		if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
			settingsOvertimeTabPanel = new OvertimeTabPanel();
			settingsTabbedPane.addTab(Localization.getCaption("tab.overtime"), settingsOvertimeTabPanel);
		}
		if (AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE) {
			settingsInternalTabPanel = new InternalTabPanel();
			settingsTabbedPane.addTab(Localization.getCaption("tab.masterSettings"), settingsInternalTabPanel);
		}
		settingsTabbedPane.setBackground(GuiController.getGuiSettings().getTabbedPaneColor());
		if (selectedSettingsIndex < settingsTabbedPane.getTabCount()) {
			settingsTabbedPane.setSelectedIndex(selectedSettingsIndex);
		}

		// Management
		int selectedManagementIndex = managementTabPanel.getSelectedIndex();
		managementTabPanel = new JTabbedPane();
		summaryPanel = new SummaryPanel();
		managementTabPanel.add(Localization.getCaption("projectManagement.summary"), summaryPanel);
		if (AppSettings.getConfiguration().isMultiProjectEnabled()) {
			projectOverviewPanel = new OverviewPanel();
			projectOrdersPanel = new OrdersPanel();
			projectInvoicesPanel = new InvoicesPanel();
			managementTabPanel.add(Localization.getCaption("projectManagement.overview"), projectOverviewPanel);
			managementTabPanel.add(Localization.getCaption("projectManagement.orders"), projectOrdersPanel);
			managementTabPanel.add(Localization.getCaption("projectManagement.invoices"), projectInvoicesPanel);
			managementTabPanel.setSelectedIndex(selectedManagementIndex);
		}
	}

	public CurrenciesTabPanel getSettingsCurrenciesTabPanel() {
		return settingsCurrenciesTabPanel;
	}

	/**
	 * Returns the scope project panel, which is null without scope calculation.
	 */
	public ScopeProjectTabPanel getSettingsProjectTabPanel() {
		return scopeProjectTabPanel;
	}

	/**
	 * Takes a gridPanels key, not a position, and selects by component, so it still works when
	 * positions shift. If that key's panel is not currently in the pane, JTabbedPane throws
	 * IllegalArgumentException.
	 */
	public void selectTab(int tab) {
		dataTabbedPane.setSelectedComponent(gridPanels.get(tab));
	}

	/**
	 * Returns a position in dataTabbedPane, which can differ from the gridPanels key shown there.
	 */
	public int getCurrentTab() {
		return dataTabbedPane.getSelectedIndex();
	}

	public void activate() {
		TabContentPanel panel = getActiveGridPanel();
		if (panel != null) {
			panel.activate();
		}
	}

	/**
	 * Stops editing in every grid panel, including panels not currently in the pane, then in the
	 * CMC, scope and settings panels. The scope calls use the same flag that decided whether those
	 * panels were created, and the master settings panel is checked for null because it exists
	 * only with a fee layout.
	 */
	public void stopEditing() {
		for (TabContentPanel panel : gridPanels.values()) {
			if (panel != null) {
				panel.stopEditing();
			}
		}

		// CMC
		cmcActivitiesTabPanel.stopEditing();
		cmcBuyoutsTabPanel.stopEditing();
		cmcDescriptionTabPanel.stopEditing();
		cmcTimeEffortTabPanel.stopEditing();
		cmcProjectTabPanel.stopEditing();

		// Scope
		if (GuiController.getProject().isScopeCalculation()) {
			scopeTitlesTabPanel.stopEditing();
			shootLocationsPanel.stopEditing();
			scopeContentTabPanel.stopEditing();
			scopeProjectTabPanel.stopEditing();
		}

		// Settings
		settingsInternalMemoTabPanel.stopEditing();
		settingsCommissionsPanel.stopEditing();
		settingsCurrenciesTabPanel.stopEditing();
		if (settingsInternalTabPanel != null) {
			settingsInternalTabPanel.stopEditing();
		}
	}

	/**
	 * Has a side effect: when tabs exist but none is selected, it selects the first, which fires
	 * the change listeners. It returns null only for an empty pane.
	 */
	public TabContentPanel getActiveGridPanel() {
		if (dataTabbedPane.getSelectedIndex() < 0 && dataTabbedPane.getTabCount() > 0) {
			dataTabbedPane.setSelectedIndex(0);
		}

		return (TabContentPanel) dataTabbedPane.getSelectedComponent();
	}

	/**
	 * Searches only the panels currently in the pane, matching on the data tab of each panel's
	 * grid model, and returns null when none matches.
	 */
	public TabContentPanel getGridPanelByTabId(int tab) {
		for (Component cmp : dataTabbedPane.getComponents()) {
			TabContentPanel tcp = (TabContentPanel) cmp;
			if (tcp != null && tcp.getGridModel().getDataTab() == tab) {
				return tcp;
			}
		}
		return null;
	}

	/**
	 * Registers every grid panel, shown or not, so each one follows the tree selection. Calling
	 * this twice for one tree registers each panel twice.
	 */
	public void listenTo(JTree tree) {
		for (TabContentPanel grid : gridPanels.values()) {
			tree.addTreeSelectionListener(grid);
		}
	}
}
