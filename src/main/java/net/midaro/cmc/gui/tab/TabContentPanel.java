package net.midaro.cmc.gui.tab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.action.EditMemoAction;
import net.midaro.cmc.controller.action.SetColorAction;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.ClipboardEntry;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.component.TreeNavigationNode;
import net.midaro.cmc.gui.model.GenericGridModel;
import net.midaro.cmc.gui.model.GridModel;

/**
 * A data tab: the grid of one data tab (0 to 9, the key of its grid controller) for the group
 * selected in the navigation tree, with copy and paste of rows. Every data tab listens to the
 * tree, also while it is not shown.
 */
public abstract class TabContentPanel extends JPanel implements TreeSelectionListener {

	private static final long serialVersionUID = 4613404958412695519L;

	/** The field name under which the grid controllers keep the memo and colour of a row. */
	protected static final String ENTRY_FIELD = "entry";

	protected int dataTab;
	/**
	 * Compared in synchronizeWith to decide whether a selection carries over between tabs.
	 */
	protected long groupId;
	/**
	 * Stays null, with gridModel, on tabs from DATA_TAB_TOOLS_INTERNAL upward until a calculation
	 * group is selected in the tree.
	 */
	protected CalculationInterface group;
	protected Grid grid;
	protected GenericGridModel gridModel;

	public TabContentPanel(int dataTab) {
		this.dataTab = dataTab;
		setLayout(new BorderLayout());
		setOpaque(false);

		// Starts without a model; load sets the model and the column model.
		grid = new Grid(null, null);
		// The columns keep their widths, and the scroll pane scrolls sideways instead.
		grid.setAutoResizeMode(Grid.AUTO_RESIZE_OFF);
		add(new JScrollPane(grid), BorderLayout.CENTER);

		// TabPanel puts the next and previous page keys into getInputMap(); with the map of the
		// focused grid's ancestors in its place they work while the grid has the focus.
		setInputMap(WHEN_FOCUSED, getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

		// The domestic and abroad grids can show the project itself; the other controllers need a
		// calculation group.
		if (dataTab < GridModel.DATA_TAB_TOOLS_INTERNAL)
			load(GuiController.getProject());
	}

	/**
	 * Shows the rows of the given group in a new model, with the columns the group's layout has.
	 */
	protected void load(CalculationInterface group) {
		this.group = group;
		this.groupId = group.getId();
		// A new model each time, so the columns follow the layout of the new group. The grid's
		// selection does not survive this.
		gridModel = new GenericGridModel(group, dataTab);
		grid.setModel(gridModel);
		// Set after the model, because setting a model can rebuild the columns from it and would
		// replace this column model.
		grid.setColumnModel(gridModel.getTableColumnModel());
	}

	public void valueChanged(TreeSelectionEvent e) {
		JTree tree = (JTree) e.getSource();
		TreeNavigationNode node = (TreeNavigationNode) tree.getLastSelectedPathComponent();
		// Null when the tree selection is cleared; the tab then keeps its last group.
		if (node == null)
			return;

		CalculationInterface selected = GuiController.getGroupById(node.getNodeId());
		// Only the domestic and abroad tabs are shown for the project node.
		if (dataTab >= GridModel.DATA_TAB_TOOLS_INTERNAL && !(selected instanceof CalculationGroup))
			return;
		// Commits an open edit into the old group before its model is replaced.
		stopEditing();
		load(selected);
	}

	public Grid getGrid() {
		return grid;
	}

	public GenericGridModel getGridModel() {
		return gridModel;
	}

	public long getGroupId() {
		return groupId;
	}

	/**
	 * Reads the rows of the group again; the selection stays when the rows are the same. The
	 * totals above the grid are updated as after an edit.
	 */
	public void refresh() {
		if (group == null)
			return;
		stopEditing();
		// Read before load, which drops the selection. Example: rows 1 and 3 of 10 are selected
		// again if the group still has 10 rows; after a row is added or removed, no row is.
		int[] rows = grid.getSelectedRows();
		int rowCount = grid.getRowCount();
		load(group);
		if (rowCount == grid.getRowCount()) {
			for (int row : rows)
				grid.getSelectionModel().addSelectionInterval(row, row);
		}
		GuiController.updateLabels();
	}

	/**
	 * Takes over the selected entries of the tab of the same side that was shown before, when it
	 * shows the same group.
	 */
	public void synchronizeWith(TabContentPanel previous) {
		// Only between tabs that show the same group, and only once this tab has loaded one.
		if (previous == null || previous.getGroupId() != groupId || group == null)
			return;
		// Entries are matched by indexOf within this tab's own list, so an entry may sit at a
		// different row here.
		List<CalculationEntry> entries = GuiController.getEntries(group, dataTab);
		grid.clearSelection();
		for (CalculationEntry entry : previous.getSelectedEntries()) {
			int row = entries.indexOf(entry);
			// The entry list and the grid rows can differ in length.
			if (row >= 0 && row < grid.getRowCount()) {
				grid.getSelectionModel().addSelectionInterval(row, row);
				// Each match scrolls, so the last match found stays in view.
				grid.scrollRectToVisible(grid.getCellRect(row, 0, true));
			}
		}
	}

	public void activate() {
		grid.requestFocusInWindow();
	}

	public void stopEditing() {
		grid.stopEditing();
	}

	public void selectRow(int row) {
		grid.getSelectionModel().setSelectionInterval(row, row);
		grid.scrollRectToVisible(grid.getCellRect(row, 0, true));
	}

	/**
	 * The entries of the rows, in row order.
	 */
	public List<CalculationEntry> getAllEntries() {
		// The project, which the domestic and abroad tabs can show, gives an empty list. Then the
		// row commands find no entries.
		if (!(group instanceof CalculationGroup))
			return new ArrayList<CalculationEntry>();
		return GuiController.getEntries(group, dataTab);
	}

	public List<CalculationEntry> getSelectedEntries() {
		List<CalculationEntry> entries = getAllEntries();
		List<CalculationEntry> result = new ArrayList<CalculationEntry>();
		for (int row : grid.getSelectedRows()) {
			// Rows past the end of the entry list are skipped, so the result can be shorter than
			// the selection.
			if (row < entries.size())
				result.add(entries.get(row));
		}
		return result;
	}

	/**
	 * The selected rows, as shown and as full entries; null when no row is selected.
	 */
	@SuppressWarnings("unchecked")
	public ClipboardEntry copy() {
		stopEditing();
		int[] rows = grid.getSelectedRows();
		if (rows.length == 0)
			return null;
		List<CalculationEntry> entries = getAllEntries();
		// Source group and tab are kept because paste looks up the source's column captions from
		// them.
		ClipboardEntry clip = new ClipboardEntry(groupId, dataTab);
		for (int row : rows) {
			// The shown values are copied into a new vector, so later edits in the grid do not
			// change the clipboard.
			clip.addRowData(new Vector<Object>((Vector<Object>) gridModel.getDataVector().get(row)));
			if (row < entries.size())
				clip.addEntry(entries.get(row).clone(true));
		}
		return clip;
	}

	/**
	 * Appends a new entry for each copied row and fills in the values of the columns that this
	 * grid has under the same caption. Only plain values are taken over (name, text, numbers,
	 * currency, commission, payroll category, check boxes, cost type, export costs mode and
	 * calculation unit); list columns such as the export group show names that are not what the
	 * grid controllers take.
	 */
	public void paste(ClipboardEntry.EntrySelection clip) {
		// Only a calculation group takes new entries; on the project nothing is pasted.
		if (!(group instanceof CalculationGroup))
			return;
		stopEditing();
		CalculationInterface source = GuiController.getGroupById(clip.getGroupId());
		// Captions of the source grid by column index, so values are mapped by caption, not by
		// position.
		Vector<String> sourceNames = GuiController.getColumnNames(source, clip.getTabIndex());
		int groupType = group.getGroupType();

		for (Vector<Object> rowData : clip.getEntries()) {
			// The new row is taken to be the last row, as the index below assumes.
			gridModel.insertRow(-1);
			int row = gridModel.getRowCount() - 1;
			for (int column = 0; column < gridModel.getColumnCount(); column++) {
				int sourceColumn = sourceNames.indexOf(gridModel.getColumnName(column));
				// Columns the source lacks, copied rows shorter than the source captions, and null
				// values are skipped, and the new row keeps its defaults there.
				if (sourceColumn < 0 || sourceColumn >= rowData.size() || rowData.get(sourceColumn) == null)
					continue;
				int type = GuiController.getColumnType(groupType, dataTab, column);
				// Type numbers up to COLUMN_TYPE_BOOLEAN are the plain value types. Of the others,
				// only these three are taken.
				if (type > GridDefinition.COLUMN_TYPE_BOOLEAN && type != GridDefinition.COLUMN_TYPE_COSTTYPE
						&& type != GridDefinition.COLUMN_TYPE_EXPORTCOSTSMODE && type != GridDefinition.COLUMN_TYPE_CALCULATIONUNIT)
					continue;
				// The export tabs show the costs mode as text, and setValue takes its number.
				Object value = type == GridDefinition.COLUMN_TYPE_EXPORTCOSTSMODE
						? Integer.valueOf(rowData.get(sourceColumn).toString()) : rowData.get(sourceColumn);
				if (gridModel.isCellEditable(row, column))
					GuiController.setValue(group, value, groupType, dataTab, row, column);
				else if (column == 0) // The export tabs show the name without letting it be edited.
					getAllEntries().get(row).setName(Localization.getLanguage(), value.toString());
			}
		}
		// Reloads, so the grid shows what the controller stored and the totals are updated.
		refresh();
	}

	/**
	 * Appends a copy of each copied entry with all its values, also those no column shows.
	 */
	public void fullPaste(ClipboardEntry.EntrySelection clip) {
		if (!(group instanceof CalculationGroup))
			return;
		stopEditing();
		for (CalculationEntry source : clip.getFullEntries()) {
			CalculationEntry entry = source.clone(true);
			// A clone keeps the id of its original, and entries are found and removed by id.
			entry.setEntryId(new CalculationEntry().getEntryId());
			// The copy belongs to this group, not to the group it was copied from.
			entry.setParentGroup((CalculationGroup) group);
			// Even data tabs show the domestic entries.
			entry.setDomestic(dataTab % 2 == 0);
			GuiController.insertEntry(group, dataTab, entry);
		}
		refresh();
	}

	/**
	 * Gives the selected rows the colour (null for none), as one undoable action.
	 */
	public void setRowColor(Color color) {
		stopEditing();
		// Read before the change and handed to the action together with the entries.
		int[] rows = grid.getSelectedRows();
		List<CalculationEntry> selected = getSelectedEntries();
		// Rows without an entry, such as those of the project, give nothing to colour.
		if (selected.isEmpty())
			return;
		CalculationEntry[] entries = selected.toArray(new CalculationEntry[selected.size()]);
		Color[] oldColors = new Color[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// Old colours are kept by the same index as their entries, so each row gets its own
			// colour back.
			oldColors[i] = entries[i].getFieldColor(ENTRY_FIELD);
			entries[i].setFieldColor(ENTRY_FIELD, color);
		}
		GuiController.addUndoableAction(new SetColorAction(entries, ENTRY_FIELD, oldColors, color, dataTab, rows));
		// Reloads so the rows are drawn in the new colour.
		refresh();
	}

	/**
	 * The memo of the first selected row, null when no row is selected.
	 */
	public String getMemoText() {
		List<CalculationEntry> selected = getSelectedEntries();
		if (selected.isEmpty())
			return null;
		// Only the first selected row's memo, even when the other rows hold different ones.
		return selected.get(0).getFieldMemo(ENTRY_FIELD);
	}

	/**
	 * Sets the memo of the selected rows (null clears it), as one undoable action.
	 */
	public void setMemoText(String text) {
		stopEditing();
		int[] rows = grid.getSelectedRows();
		List<CalculationEntry> selected = getSelectedEntries();
		if (selected.isEmpty())
			return;
		CalculationEntry[] entries = selected.toArray(new CalculationEntry[selected.size()]);
		String[] oldMemos = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// Old memos are kept by the same index as their entries, so each row gets its own memo
			// back.
			oldMemos[i] = entries[i].getFieldMemo(ENTRY_FIELD);
			entries[i].setFieldMemo(ENTRY_FIELD, text);
		}
		GuiController.addUndoableAction(new EditMemoAction(entries, ENTRY_FIELD, oldMemos, text, dataTab, rows));
		refresh();
	}
}
