/*
 * Presents the current project's meetings as a two-column editable table of localized name and
 * date, and writes cell edits back to the matching Meeting. The constructor copies the meeting
 * list into rows once, in list order, so row index and list index line up. setValueAt relies on
 * that: it fetches the meeting through getItem, updates it, then passes the value to the inherited
 * setValueAt.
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
import net.midaro.cmc.domain.details.scope.Meeting;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * The Class MeetingsGridModel.
 */
public class MeetingsGridModel extends GridModel {

	private static final long serialVersionUID = -5068995887113255661L;

	private final int KEY_COLUMN = 0;
	private final int DATE_COLUMN = 1;

	public MeetingsGridModel() {
		dataVector = new Vector<Vector>();

		List<Meeting> meetings = GuiController.getProject().getProjectSettings().getMeetings();
		
		// A null meeting list leaves the grid with no rows instead of failing.
		if (meetings != null) {
			Iterator<Meeting> it = meetings.iterator();
			while (it.hasNext()) {
				Vector<String> row = new Vector<String>();
	
				Meeting meeting = it.next();
				// The name is read for the current UI language when the rows are built, so it
				// changes only when a new model is built.
				row.add(meeting.getName(Localization.getLanguage()));
				row.add(meeting.getDate());
	
				dataVector.add(row);
			}
		}

		columnIdentifiers = new Vector<Object>();

		columnIdentifiers.add(Localization.getCaption("meeting"));
		columnIdentifiers.add(Localization.getCaption("date"));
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
	 * Each column gets its own String renderer and editor instance, which matches getColumnClass
	 * reporting String for every column.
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
		Meeting m = getItem(rowIndex);

		switch (columnIndex) {
		case KEY_COLUMN:
			// Both cases cast to String, so any other value type throws ClassCastException before
			// the cell is updated.
			m.setName(Localization.getLanguage(), (String) aValue);
			break;
		case DATE_COLUMN:
			m.setDate((String) aValue);
			break;
		}

		super.setValueAt(aValue, rowIndex, columnIndex);
	}

	public Meeting getItem(int rowIndex) {
		// The list is fetched from the project on every call instead of being cached, and the row
		// index is used directly as the list index.
		List<Meeting> meetings = GuiController.getProject().getProjectSettings().getMeetings();

		return meetings.get(rowIndex);
	}
}
