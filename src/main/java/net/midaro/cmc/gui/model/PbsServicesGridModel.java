/*
 * Shows a list of PbsCheckEntry items as a three-column table: a running number, the localized
 * service name and an inclusive flag. Edits to the name and the flag are written back to the
 * entry. The list is held by reference and rows are built once, one per entry in order, so
 * setValueAt can index the list with the row index. Because the class extends DefaultTableModel
 * directly, the inherited setValueAt stores the value in the row vector and notifies listeners of
 * the cell change.
 */
package net.midaro.cmc.gui.model;

import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.pbs.PbsCheckEntry;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.BooleanCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * The Class PbsServicesGridModel.
 */
public class PbsServicesGridModel extends DefaultTableModel {

	private static final long serialVersionUID = 8502668479334334995L;

	private List<PbsCheckEntry> itemsSource;

	public PbsServicesGridModel(List<PbsCheckEntry> itemsSource) {
		this.itemsSource = itemsSource;
		
		dataVector = new Vector<Vector>();

		// Only top-level entries are numbered. Sub-entries get an empty cell and do not advance n,
		// so entries A, a sub-entry of A, and B show "1", "" and "2".
		int n = 1;
		
		for (PbsCheckEntry entry : itemsSource) {
			Vector<Object> row = new Vector<Object>();

			if (entry.isSubEntry()) {
				row.add("");
			} else {
				row.add(String.format("%s", n));
				n++;
			}
				
			row.add(entry.getName(Localization.getLanguage()));
			// The flag goes into the cell as a Boolean, which matches getColumnClass for column 2.
			row.add(entry.isInclusive());

			dataVector.add(row);
		}

		columnIdentifiers = new Vector<Object>();

		columnIdentifiers.add("");
		columnIdentifiers.add(Localization.getCaption("service"));
		columnIdentifiers.add(Localization.getCaption("inclusive"));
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
		switch (columnIndex) {
			case 0:
				return String.class;
				
			case 1:
				return String.class;
				
			case 2:
				return Boolean.class;
				
			default:
				return String.class;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The number column is derived from list position, so only the name and the flag can be
		// edited.
		if (columnIndex > 0) {
			return true;
		} else {
			return false;
		}
	}

	public TableColumnModel getTableColumnModel() {
		TableColumnModel model = new DefaultTableColumnModel();

		for (int i = 0; i < getColumnCount(); i++) {
			String columnName = getColumnName(i);

			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnName);

			// Column 0 gets only a renderer, column 1 only an editor and column 2 only a renderer.
			// The missing parts fall back to the JTable defaults for the reported column class,
			// such as the check-box editor for Boolean.
			switch (i) {
				case 0:
					column.setCellRenderer(new StringCellRenderer());
					column.setMaxWidth(50);
					break;
				case 1:
					column.setCellEditor(new StringCellEditor());
					column.setMinWidth(200);
					break;
				case 2:
					column.setCellRenderer(new BooleanCellRenderer());
					column.setMaxWidth(80);
			}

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
		PbsCheckEntry entry = itemsSource.get(rowIndex);
		
		switch (columnIndex) {
			// Edits to the number column are dropped without storing anything, because that value
			// is derived from list order.
			case 0:
				// no need to fire change
				return;
			case 1:
				entry.addName(Localization.getLanguage(), aValue.toString());
				break;
			case 2:
				// The cast expects a Boolean, which is what the default check-box editor for this
				// column class returns.
				entry.setInclusive((Boolean) aValue);
				break;
			default:
				break;
		}

		super.setValueAt(aValue, rowIndex, columnIndex);
	}
}
