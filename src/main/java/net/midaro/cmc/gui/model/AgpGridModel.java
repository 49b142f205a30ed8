/*
 * Base table model for the two agency-commission grids, with a group column and a percentage
 * column whose headers are localized. Subclasses fill dataVector and handle inserting, deleting
 * and editing. This class supplies the column types, makes every cell editable and builds a column
 * model in which each column uses the number renderer and the number editor.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.gui.editor.NumberCellEditor;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;

public class AgpGridModel extends DefaultTableModel {

	private static final long serialVersionUID = 8401668479334334996L;
	
	/**
	 * Column indices shared with the subclasses' setValueAt methods; they must match the order in
	 * which the headers are added in the constructor.
	 */
	protected final int GROUP_COLUMN = 0;
	protected final int AGP_COLUMN = 1;
	
	public AgpGridModel() {
		super();
		
		// Headers are localized once, when the model is built, so a later language change does not
		// alter them.
		columnIdentifiers = new Vector<Object>();
		columnIdentifiers.add(Localization
				.getCaption("group"));
		columnIdentifiers.add(Localization
				.getCaption("agpPercent"));
	}
	
	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}
	
	public Vector<Vector> getRowData() {
		return dataVector;
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		// Any index other than the two known columns keeps the type returned by DefaultTableModel.
		Class<?> dataType = super.getColumnClass(column);

		if (column == GROUP_COLUMN) {
			dataType = BigInteger.class;
		} else if (column == AGP_COLUMN) {
			dataType = BigDecimal.class;
		}

		return dataType;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Every cell is editable; the subclasses reject bad input in setValueAt.
		return true;
	}
	
	/**
	 * Builds a new column model on each call. Each column gets its own renderer and editor
	 * instances and is bound to model column i.
	 */
	public TableColumnModel getTableColumnModel()
	{
	     TableColumnModel columns = new DefaultTableColumnModel();

	     for (int i = 0; i < this.getColumnCount(); i++)
	     {
	         String columnName = this.getColumnName(i);

	         TableColumn column = new TableColumn(i);
	         column.setHeaderValue(columnName);

	         column.setCellRenderer(new NumberCellRenderer());
	         column.setCellEditor(new NumberCellEditor());

	         columns.addColumn(column);
	     }

	     return columns;
	}

}
