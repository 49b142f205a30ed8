package net.midaro.cmc.gui.tab;

import net.midaro.cmc.controller.Localization;

/**
 * A cost grid of the data tabs (domestic, abroad, tools, balance, carbon), with the commands that
 * adjust a column over several rows.
 */
public class GenericGridPanel extends TabContentPanel {

	private static final long serialVersionUID = -7480418427096810453L;

	public GenericGridPanel(int dataTab) {
		super(dataTab);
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
		// Commits an open edit first, so the value read from the first selected row is the edited
		// one.
		stopEditing();
		// The column is found by its localized caption, so the key must give exactly the caption
		// the model shows. gridModel is null until a group is loaded.
		int column = gridModel == null ? -1 : gridModel.findColumn(Localization.getCaption(captionKey));
		int[] rows = grid.getSelectedRows();
		if (column < 0 || rows.length == 0)
			return;

		Object value = gridModel.getValueAt(rows[0], column);
		// An entry without commission or payroll category shows null; the controllers take "".
		if (value == null)
			value = "";
		// Example: with only row 2 of 5 selected, row 2's value is written to rows 0 to 4, row 2
		// included.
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
