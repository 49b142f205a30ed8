/*
 * Shows a caller-supplied list of BuyoutInfo entries as a four-column editable string table
 * (localized name, period, media, countries) and keeps that list in step with edits and row
 * changes. The list is held by reference, so edits, additions and removals made here change the
 * caller's list directly. loadData rebuilds every row from the list in order, which keeps row
 * index equal to list index. addRow and removeRow change the list first, then rebuild the rows and
 * notify listeners.
 */
package net.midaro.cmc.gui.model;

import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * The Class PbsBuyoutGridModel.
 */
public class PbsBuyoutGridModel extends GridModel {

	private static final long serialVersionUID = -7652162820503943272L;

	private final int NAME_COLUMN = 0;
	private final int YEARS_COLUMN = 1;
	private final int MEDIA_COLUMN = 2;
	private final int COUNTRIES_COLUMN = 3;

	private List<BuyoutInfo> itemsSource;

	public PbsBuyoutGridModel(List<BuyoutInfo> itemsSource) {
		columnIdentifiers = new Vector<Object>();

		columnIdentifiers.add(Localization.getCaption("buyout"));
		columnIdentifiers.add(Localization.getCaption("period"));
		columnIdentifiers.add(Localization.getCaption("media"));
		columnIdentifiers.add(Localization.getCaption("countries"));

		// The list has to be assigned before loadData runs, because loadData iterates it.
		this.itemsSource = itemsSource;

		loadData();
	}

	public void loadData() {
		dataVector = new Vector<Vector>();

		// The language is read once per rebuild, so every name in one load comes from the same
		// language.
		String lng = Localization.getLanguage();

		for (BuyoutInfo buyout : itemsSource) {
			Vector<String> row = new Vector<String>();

			row.add(buyout.getName(lng));
			row.add(buyout.getBuyoutPeriod());
			row.add(buyout.getBuyoutMedia());
			row.add(buyout.getBuyoutCountries());

			dataVector.add(row);
		}
	}

	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}

	public Vector<Vector> getRowData() {
		return dataVector;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public TableColumnModel getTableColumnModel() {
		TableColumnModel model = new DefaultTableColumnModel();

		for (int i = 0; i < getColumnCount(); i++) {
			String columnName = getColumnName(i);

			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnName);

			column.setCellRenderer(new StringCellRenderer());
			column.setCellEditor(new StringCellEditor());

			model.addColumn(column);
		}

		return model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object,
	 * int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The inherited setValueAt runs before the domain update. Every column is then cast to
		// String, so a non-String value throws only after the inherited call has already run.
		super.setValueAt(aValue, rowIndex, columnIndex);

		BuyoutInfo buyoutEntry = itemsSource.get(rowIndex);
		
		switch (columnIndex) {
			case NAME_COLUMN:
				String lng = Localization.getLanguage();
				buyoutEntry.setName(lng, (String) aValue);
				break;
			case YEARS_COLUMN:
				buyoutEntry.setBuyoutPeriod((String) aValue);
				break;
			case MEDIA_COLUMN:
				buyoutEntry.setBuyoutMedia((String) aValue);
			break;
			case COUNTRIES_COLUMN:
				buyoutEntry.setBuyoutCountries((String) aValue);
				break;
			default:
				break;
		}
	}

	public void addRow(int selectedRow) {
		// The new entry is always appended at the end. selectedRow is not used.
		itemsSource.add(new BuyoutInfo());

		loadData();
		
		// Listeners are notified only after loadData has rebuilt the rows, so they never see the
		// old rows against the changed list.
		fireTableChanged(null);
	}

	public void removeRow(int selectedRow) {
		// selectedRow is used as a list index and must lie between 0 and size-1. List.remove
		// throws IndexOutOfBoundsException for -1 or for any index past the end.
		itemsSource.remove(selectedRow);
		
		loadData();
		
		fireTableChanged(null);
	}

	public BuyoutInfo getItem(int rowIndex) {
		return itemsSource.get(rowIndex);
	}
}
