package net.midaro.cmc.gui.tab;

import java.util.List;
import java.util.Vector;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.ClipboardEntry;
import net.midaro.cmc.domain.GridDefinition;

/**
 * A cost grid of the data tabs (domestic, abroad, tools, balance, carbon), with copy and paste of
 * rows and the commands that adjust a column over several rows.
 */
public class GenericGridPanel extends TabContentPanel {

	private static final long serialVersionUID = -7480418427096810453L;

	public GenericGridPanel(int dataTab) {
		super(dataTab);
	}

	/**
	 * The selected rows, as shown and as full entries; null when no row is selected.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ClipboardEntry copy() {
		stopEditing();
		int[] rows = grid.getSelectedRows();
		if (rows.length == 0)
			return null;
		List<CalculationEntry> entries = getAllEntries();
		ClipboardEntry clip = new ClipboardEntry(groupId, dataTab);
		for (int row : rows) {
			clip.addRowData(new Vector<Object>((Vector<Object>) gridModel.getDataVector().get(row)));
			clip.addEntry(entries.get(row).clone(true));
		}
		return clip;
	}

	/**
	 * Appends a new entry for each copied row and fills in the values of the columns that this
	 * grid has under the same caption. Only plain values are taken over (text, numbers, currency,
	 * commission, payroll category, check boxes, cost type); list columns such as the export group
	 * show names that are not what the grid controllers take.
	 */
	@Override
	public void paste(ClipboardEntry.EntrySelection clip) {
		if (!(group instanceof CalculationGroup))
			return;
		stopEditing();
		CalculationInterface source = GuiController.getGroupById(clip.getGroupId());
		Vector<String> sourceNames = GuiController.getColumnNames(source, clip.getTabIndex());
		int groupType = group.getGroupType();

		for (Vector<Object> rowData : clip.getEntries()) {
			gridModel.insertRow(-1);
			int row = gridModel.getRowCount() - 1;
			for (int column = 0; column < gridModel.getColumnCount(); column++) {
				int sourceColumn = sourceNames.indexOf(gridModel.getColumnName(column));
				if (sourceColumn < 0 || sourceColumn >= rowData.size() || rowData.get(sourceColumn) == null)
					continue;
				int type = GuiController.getColumnType(groupType, dataTab, column);
				if (type > GridDefinition.COLUMN_TYPE_BOOLEAN && type != GridDefinition.COLUMN_TYPE_COSTTYPE)
					continue;
				if (!gridModel.isCellEditable(row, column))
					continue;
				GuiController.setValue(group, rowData.get(sourceColumn), groupType, dataTab, row, column);
			}
		}
		refresh();
		GuiController.updateLabels();
	}

	/**
	 * Appends a copy of each copied entry with all its values, also those no column shows.
	 */
	@Override
	public void fullPaste(ClipboardEntry.EntrySelection clip) {
		if (!(group instanceof CalculationGroup))
			return;
		stopEditing();
		for (CalculationEntry source : clip.getFullEntries()) {
			CalculationEntry entry = source.clone(true);
			// A clone keeps the id of its original, and entries are found and removed by id.
			entry.setEntryId(new CalculationEntry().getEntryId());
			entry.setParentGroup((CalculationGroup) group);
			// Even data tabs show the domestic entries.
			entry.setDomestic(dataTab % 2 == 0);
			GuiController.insertEntry(group, dataTab, entry);
		}
		refresh();
		GuiController.updateLabels();
	}

	public void adjustAgp() {
		adjustColumn("grid.agencyCommission");
	}

	public void adjustIwc() {
		adjustColumn("grid.employerOutlay");
	}

	public void adjustTravel() {
		adjustColumn("grid.travel");
	}

	public void adjustWeather() {
		adjustColumn("grid.badWeatherRelevant");
	}

	public void adjustIsPrep() {
		adjustColumn("grid.isPrep");
	}

	public void adjustOvertime() {
		adjustColumn("grid.overtimeDefault");
	}

	/**
	 * Gives the column with the caption the value it has in the first selected row: in the other
	 * selected rows, or in all rows of the grid when only one row is selected. Each change is an
	 * undoable edit. Nothing happens when the grid has no such column or no row is selected.
	 */
	private void adjustColumn(String captionKey) {
		stopEditing();
		int column = gridModel == null ? -1 : gridModel.findColumn(Localization.getCaption(captionKey));
		int[] rows = grid.getSelectedRows();
		if (column < 0 || rows.length == 0)
			return;

		Object value = gridModel.getValueAt(rows[0], column);
		// An entry without commission or payroll category shows null; the controllers take "".
		if (value == null)
			value = "";
		if (rows.length == 1) {
			rows = new int[gridModel.getRowCount()];
			for (int i = 0; i < rows.length; i++)
				rows[i] = i;
		}
		for (int row : rows) {
			gridModel.setValueAt(value, row, column);
		}
	}
}
