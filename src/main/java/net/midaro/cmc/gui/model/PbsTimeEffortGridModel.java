/*
 * Shows the project's PBS day entries as an editable table of localized service name, days and
 * hours. Days and hours are shown through Localization's formatters. The constructor copies the
 * entries into rows in list order, and setValueAt looks each entry up again in the project's
 * current list by row index, so the list and the rows must keep the same length and order. Numeric
 * edits are parsed through Localization and stored on the entry, and the cell then gets the
 * reformatted value instead of the typed text.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Iterator;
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
import net.midaro.cmc.gui.renderer.NumberCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * The Class PbsTimeEffortGridModel.
 */
public class PbsTimeEffortGridModel extends DefaultTableModel {

	private static final long serialVersionUID = 8502668479334334995L;

	private static final int SERVICE_COLUMN = 0;
	private static final int DAYS_COLUMN = 1;
	private static final int HOURS_COLUMN = 2;

	public PbsTimeEffortGridModel() {
		dataVector = new Vector<Vector>();

		List<PbsDayEntry> pbsDayEntries = GuiController.getProject().getPbsSettings().getPbsDayEntries();

		Iterator<PbsDayEntry> it = pbsDayEntries.iterator();

		while (it.hasNext()) {
			Vector<Object> row = new Vector<Object>();

			PbsDayEntry dayEntry = it.next();
			
			row.add(dayEntry.getName(Localization.getLanguage()));
			// Days and hours go into the cells through the Localization formatters, not as the raw
			// BigDecimal values from the entry.
			row.add(Localization.formatDays(dayEntry.getDays()));
			row.add(Localization.formatHours(dayEntry.getHours()));

			dataVector.add(row);
		}

		columnIdentifiers = new Vector<Object>();

		columnIdentifiers.add(Localization.getCaption("service"));
		columnIdentifiers.add(Localization.getCaption("days"));
		columnIdentifiers.add(Localization.getCaption("hours"));
		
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
		// Starting from the inherited result keeps the AbstractTableModel default of Object for
		// any index beyond the three known columns.
		Class<?> clazz = super.getColumnClass(columnIndex);

		if (columnIndex == SERVICE_COLUMN) {
			clazz = String.class;
		}
		else if (columnIndex == DAYS_COLUMN) {
			clazz = BigDecimal.class;
		}
		else if (columnIndex == HOURS_COLUMN) {
			clazz = BigDecimal.class;
		}

		return clazz;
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

			if (i == SERVICE_COLUMN) {
				column.setCellRenderer(new StringCellRenderer());
				column.setCellEditor(new StringCellEditor());
			} else if (i == DAYS_COLUMN) {
				column.setCellRenderer(new NumberCellRenderer());
				column.setCellEditor(new NumberCellEditor());
			} else if (i == HOURS_COLUMN) {
				column.setCellRenderer(new NumberCellRenderer());
				column.setCellEditor(new NumberCellEditor());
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
		List<PbsDayEntry> entries = GuiController.getProject().getPbsSettings().getPbsDayEntries();
		
		// List.get throws for a row index out of range, so the null check below covers only a null
		// element in the list.
		PbsDayEntry entry = entries.get(rowIndex);
		
		if (entry == null) 
			return;
		
		if (columnIndex == SERVICE_COLUMN) {
			String lng = Localization.getLanguage();
			// The edited name is stored under the current UI language only.
			entry.addName(lng, aValue.toString());
		} else if (columnIndex == DAYS_COLUMN) {
			try {
				// On success the entry gets the parsed number and the cell gets it reformatted, so
				// typed text ends up in the same format the constructor used.
				BigDecimal days = Localization.parseDays(aValue.toString());
				entry.setDays(days);
				
				aValue = Localization.formatDays(days);
			} catch (ParseException e) {
				// When parsing fails the stack trace is printed, the entry keeps its old days, and
				// the typed value still goes into the cell below.
				e.printStackTrace();
			}
		} else if (columnIndex == HOURS_COLUMN) {
			try {
				// Hours follow the same parse, store and reformat steps, using the hour parser and
				// formatter; on failure the entry keeps its old hours.
				BigDecimal hours = Localization.parseHours(aValue.toString());
				entry.setHours(hours);
				
				aValue = Localization.formatHours(hours);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// This runs for every column, including after a failed parse. As a DefaultTableModel
		// method it stores the value and notifies listeners of the cell change.
		super.setValueAt(aValue, rowIndex, columnIndex);
	}
}
