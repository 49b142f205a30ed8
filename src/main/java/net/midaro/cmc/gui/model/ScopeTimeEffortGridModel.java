/*
 * Shows the project's PBS day entries in a Swing table, one row per entry with its name in the
 * current language, its inclusive flag and its day count as formatted text. The row vectors are
 * filled once, in the constructor. After that, setValueAt keeps them in step by writing each edit
 * into the matching day entry first and then into the table's own row. getTableColumnModel builds
 * a column model whose renderers and editors match the classes reported by getColumnClass.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.pbs.PbsDayEntry;
import net.midaro.cmc.gui.editor.NumberCellEditor;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.BooleanCellRenderer;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

public class ScopeTimeEffortGridModel extends DefaultTableModel {

	private static final long serialVersionUID = 4446315241995921308L;

	/**
	 * These indexes must follow the order in which the constructor adds values to each row and
	 * captions to the header.
	 */
	private static final int SERVICE_COLUMN = 0;
	private static final int CHECK_COLUMN = 1;
	private static final int DAYS_COLUMN = 2;
	
	public ScopeTimeEffortGridModel() {
		super();
		dataVector = new Vector<Vector>();
		List<PbsDayEntry> dayEntries = GuiController.getProject().getScopeSettings().getPbsDayEntries();
		for (PbsDayEntry dayEntry : dayEntries) {
			Vector<Object> currentRow = new Vector<Object>();
			currentRow.add(dayEntry.getName(Localization.getLanguage()));
			currentRow.add(dayEntry.isInclusive());
			// The day count is kept in the row as formatted text, even though getColumnClass
			// reports BigDecimal for this column.
			currentRow.add(Localization.formatDays(dayEntry.getDays()));
			dataVector.add(currentRow);
		} 
		columnIdentifiers = new Vector<Object>();
		columnIdentifiers.add(Localization.getCaption("service"));
		columnIdentifiers.add(Localization.getCaption("inclusive"));
		columnIdentifiers.add(Localization.getCaption("days"));
	}
	
	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}

	public Vector<Vector> getRowData() {
		return dataVector;
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		// The superclass answers Object, which is kept only for indexes beyond the three known
		// columns.
		Class<?> dataType = super.getColumnClass(column);
		if (column == SERVICE_COLUMN) {
			dataType = String.class;
		} else if (column == CHECK_COLUMN) {
			dataType = Boolean.class;
		} else if (column == DAYS_COLUMN) {
			dataType = BigDecimal.class;
		}
		return dataType;
	}

	@Override
	public boolean isCellEditable(int row, int columns) {
		return true;
	}

	public TableColumnModel getTableColumnModel() {
		TableColumnModel columns = new DefaultTableColumnModel();
		for (int i=0; i<getColumnCount(); i++) {
			String columnName = getColumnName(i);
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnName);
			
			// Renderer & Editoren je Spalte auswählen
			if (i == SERVICE_COLUMN) {
				column.setCellRenderer(new StringCellRenderer());
				column.setCellEditor(new StringCellEditor());
			 	}
			else if (i == CHECK_COLUMN) {
				column.setCellRenderer(new BooleanCellRenderer());
			}
			else if (i == DAYS_COLUMN) {
				column.setCellRenderer(new NumberCellRenderer());
				column.setCellEditor(new NumberCellEditor());
			 	}
			columns.addColumn(column);
		}
		return columns;
	}

	
	@Override
	public void setValueAt(Object value, int row, int column) {
		List<PbsDayEntry> entries =  GuiController.getProject().getScopeSettings().getPbsDayEntries();
		// Rows were built in list order, so the row index is the list index; an out-of-range row
		// throws IndexOutOfBoundsException.
		PbsDayEntry entry = entries.get(row);
		if (entry != null) {
			if (column == SERVICE_COLUMN) {
				// The name is stored only under the current language, so other languages keep
				// their own text.
				entry.addName(Localization.getLanguage(), value.toString());
			} else if (column == CHECK_COLUMN) {
				try {
					// A value that is not a Boolean throws ClassCastException here, which is
					// printed; the entry keeps its old flag.
					entry.setInclusive(((Boolean) value).booleanValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (column == DAYS_COLUMN) {
				try {
					BigDecimal dayValue = Localization.parseDays(value.toString());
					entry.setDays(dayValue);
					// The cell gets the re-formatted number, so it looks the same as the text the
					// constructor produced. If parsing fails, the entry is left as it was but the
					// raw text still reaches the cell.
					value = Localization.formatDays(dayValue);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// This runs for every column, so the table row is updated even when the domain write
			// above failed.
			super.setValueAt(value, row, column);
		}
	}

}
