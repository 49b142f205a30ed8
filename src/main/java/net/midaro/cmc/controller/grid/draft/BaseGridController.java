/*
 * Presents calculation entries as grid rows: subclasses register columns during construction and
 * supply the entries, and each cell comes from one column reading one entry. Column metadata is
 * read from the same column list by index, and inserts, deletes and edits write through to the
 * entries list.
 */
package net.midaro.cmc.controller.grid.draft;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;

public abstract class BaseGridController implements IGridController {

	protected CalculationInterface group;
	protected List<GridColumn> columns;
	/**
	 * Group type of the wrapped calculation, or 0 when it is not a CalculationGroup.
	 */
	protected int groupType;

	public BaseGridController(CalculationInterface calc) {

		this.group = calc;
		this.groupType = (calc instanceof CalculationGroup) ? ((CalculationGroup) calc).getGroupType() : 0;
		this.columns = new ArrayList<GridColumn>();

		// Runs after columns is created, so addColumn works here, and before any subclass
		// constructor body runs.
		this.ConfigureColumns();
	}

	protected abstract void ConfigureColumns();

	public void addColumn(GridColumn column) {
		columns.add(column);
	}

	/**
	 * Must return the live, modifiable list, since insertEntry, deleteEntry and setValue change it
	 * in place.
	 */
	protected abstract List<CalculationEntry> getEntries();

	@Override
	public Vector<Vector<Object>> getCalculationEntries() {
		Vector<Vector<Object>> dataVector = new Vector<Vector<Object>>();
		// Row i holds, in column order, each column's value for entry i.
		for (CalculationEntry e : this.getEntries()) {
			Vector<Object> row = new Vector<Object>();
			for (GridColumn c : this.columns) {
				row.add(c.getValue(e));
			}
			dataVector.add(row);
		}
		return dataVector;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex >= this.columns.size()) {
			return null;
		}
		return this.columns.get(columnIndex).getDataType();
	}

	@Override
	public Vector<String> getColumnNames() {
		Vector<String> columnNames = new Vector<String>();
		for (GridColumn g : this.columns) {
			columnNames.add(g.getName());
		}
		return columnNames;
	}

	@Override
	public int getColumnType(int columnIndex) {
		if (columnIndex >= this.columns.size()) {
			return 0;
		}
		return this.columns.get(columnIndex).getType();
	}

	@Override
	public Vector<Integer> getColumnWidths() {
		Vector<Integer> columnWidthList = new Vector<Integer>();
		for (GridColumn g : this.columns) {
			columnWidthList.add(g.getWidth());
		}
		return columnWidthList;
	}

	@Override
	public boolean isCellEditable(int columnIndex) {
		// Editability depends only on the column index being below the column count; the row and
		// the column behaviour are not consulted.
		if (columnIndex >= this.columns.size()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isCellEditable(int columnIndex, int rowIndex) {
		return isCellEditable(columnIndex);
	}

	@Override
	public void insertEntry(CalculationEntry e, int index) {
		this.getEntries().add(index, e);
	}

	@Override
	public void insertEntry(CalculationEntry e) {
		this.getEntries().add(e);
	}

	@Override
	public void deleteEntry(int index) {
		this.getEntries().remove(index);
	}

	@Override
	public boolean setValue(Object aValue, int rowIndex, int columnIndex) {

		// With three columns, columnIndex 3 fails here and the method returns false without
		// touching any entry.
		if (rowIndex < this.getEntries().size() && columnIndex < this.columns.size()) {
			CalculationEntry e = this.getEntries().get(rowIndex);

			this.columns.get(columnIndex).setValue(e, aValue);
			return true;
		}
		return false;
	}
}
