/*
 * Shows the project's PBS description items as an editable key/text string table and forwards each
 * edit to GuiController by row index. The constructor copies the items into rows once, in list
 * order, so a row index names the same item that the controller is given. setValueAt updates the
 * cell through the inherited setValueAt first, then hands the value to the controller method for
 * the column that changed.
 */
package net.midaro.cmc.gui.model;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.DescriptionItem;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * The Class PbsDescriptionGridModel.
 */
public class PbsDescriptionGridModel extends GridModel {

	private static final long serialVersionUID = 8402668479334334995L;

	private final int KEY_COLUMN = 0;
	private final int TEXT_COLUMN = 1;

	public PbsDescriptionGridModel() {
		dataVector = new Vector<Vector>();

		// The language is read once, so every key in this table comes from the same language.
		String lng = Localization.getLanguage();

		List<DescriptionItem> descriptions = GuiController.getProject().getPbsSettings().getDescriptions();

		Iterator<DescriptionItem> it = descriptions.iterator();
		while (it.hasNext()) {
			Vector<String> row = new Vector<String>();

			DescriptionItem descr = it.next();
			row.add(descr.getName(lng));
			// The text column holds the item's value as it is; only the key is read per language.
			row.add(descr.getValue());

			dataVector.add(row);
		}

		columnIdentifiers = new Vector<Object>();

		columnIdentifiers.add(Localization.getCaption("key"));
		columnIdentifiers.add(Localization.getCaption("text"));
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

	/**
	 * Each column gets a new String renderer and editor, in line with getColumnClass reporting
	 * String for both columns.
	 */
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
		// The cell changes before the controller is told, and the controller receives the value
		// uncast as an Object.
		super.setValueAt(aValue, rowIndex, columnIndex);

		switch (columnIndex) {
			case KEY_COLUMN:
				GuiController.setPbsDescriptionKey(rowIndex, aValue);
				break;
			case TEXT_COLUMN:
				GuiController.setPbsDescriptionValue(rowIndex, aValue);
				break;
			// Column indexes other than the two known ones only reach the inherited setValueAt.
			default:
				break;
		}
	}

}
