/*
 * Shows each managed project as one row of a Swing table model, with localized headers for short
 * name, project name, version, grand total, ordered flag and ordered budget. The constructor reads
 * the project list once from GuiController and fills the row vectors so that row i always belongs
 * to project i. getTableColumnModel supplies per-column renderers and editors, and isCellEditable
 * opens only the name, ordered and budget columns to edits. setValueAt writes an edit into the
 * project, refreshes the changed cells from the project's own values, and fires a whole-table
 * change event.
 */
package net.midaro.cmc.gui.model.management;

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
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.gui.editor.NumberCellEditor;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.BooleanCellRenderer;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * <code>TableModel</code> for the project table in the management view.
 * 
 */
public class OverviewGridModel extends DefaultTableModel {
	private static final long serialVersionUID = 7379578275628426949L;

	/**
	 * Indices must match the order of the headers added in the constructor and of the cells added
	 * in fillDataVector.
	 */
	private static final int NAME_COLUMN = 0, TITLE_COLUMN = 1, DATE_COLUMN = 2, TOTAL_COLUMN = 3, ORDERED_COLUMN = 4,
			BUDGET_COLUMN = 5;

	private List<CalculationProject> projects;

	public OverviewGridModel() {
		columnIdentifiers = new Vector<Object>();

		columnIdentifiers.add(Localization.getCaption("addProjectDialog.nameLabel"));
		columnIdentifiers.add(Localization.getCaption("projectTitle"));
		columnIdentifiers.add(Localization.getCaption("version"));
		columnIdentifiers.add(Localization.getCaption("total"));
		columnIdentifiers.add(Localization.getCaption("grid.ordered"));
		columnIdentifiers.add(Localization.getCaption("grid.budget"));

		// setValueAt edits the project objects from this list directly, so changes reach the
		// projects without a separate save step.
		projects = GuiController.getManagedProjects();

		fillDataVector();
	}

	private void fillDataVector() {
		dataVector = new Vector<Vector>();

		// No project is skipped, which keeps the row index equal to the project index that
		// setValueAt relies on.
		for (CalculationProject project : projects) {
			Vector<Object> currentRow = new Vector<Object>();

			currentRow.add(project.getShortName());
			currentRow.add(project.getProjectName());
			currentRow.add(project.getProjectSettings().getVersionInfo());
			currentRow.add(Localization.formatCurrency(project.getGrandGrandTotal()));
			// The flag is stored as the text "true" or "false" here, while an edit through
			// setValueAt stores the Boolean itself.
			currentRow.add(String.valueOf(project.isOrdered()));
			currentRow.add(Localization.formatCurrency(project.getOrderedBudget()));

			dataVector.add(currentRow);
		}
	}

	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}

	public Vector<Vector> getRowData() {
		return dataVector;
	}

	/**
	 * The general <code>Class&lt;?&gt;</code> variable needed for the model
	 * will be determined here.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case NAME_COLUMN:
		case TITLE_COLUMN:
		case DATE_COLUMN:
			return String.class;

		case TOTAL_COLUMN:
		case BUDGET_COLUMN:
			return BigDecimal.class;

		case ORDERED_COLUMN:
			return Boolean.class;

		default:
			return null;
		}
	}

	/**
	 * The name, ordered and budget columns can be edited; title, version and
	 * total are read-only.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		switch (column) {
		case NAME_COLUMN:
		case BUDGET_COLUMN:
		case ORDERED_COLUMN:
			return true;

		case TITLE_COLUMN:
		case DATE_COLUMN:
		case TOTAL_COLUMN:
			return false;

		// Any column index outside the six known ones is reported as editable.
		default:
			return true;
		}
	}

	/**
	 * Builds the column model for the table, setting a specific cell editor
	 * and renderer for each column.
	 * 
	 * @return the <code>{@link TableColumnModel}</code> for the table
	 */
	public TableColumnModel getTableColumnModel() {
		TableColumnModel columns = new DefaultTableColumnModel();
		for (int i = 0; i < getColumnCount(); i++) {

			String columnName = getColumnName(i);
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnName);

			switch (i) {
			case NAME_COLUMN:
				column.setCellEditor(new StringCellEditor());
				// the name column also gets the string renderer
			case TITLE_COLUMN:
			case DATE_COLUMN:
				column.setCellRenderer(new StringCellRenderer());
				break;

			// The total gets a renderer but no editor, matching its read-only state in
			// isCellEditable.
			case TOTAL_COLUMN:
				column.setCellRenderer(new NumberCellRenderer());
				break;

			case ORDERED_COLUMN:
				column.setCellRenderer(new BooleanCellRenderer());
				break;

			case BUDGET_COLUMN:
				column.setCellRenderer(new NumberCellRenderer());
				column.setCellEditor(new NumberCellEditor());
				break;
			}

			columns.addColumn(column);
		}
		return columns;
	}

	/**
	 * Writes the edited value back to the project of the row and updates the
	 * row data.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		Vector<Object> rowVector = dataVector.get(row);
		// Valid only because fillDataVector adds exactly one row per project in list order.
		CalculationProject project = projects.get(row);

		switch (column) {
		case NAME_COLUMN:
			String stringValue = (String) value;
			project.setShortName(stringValue);
			rowVector.set(column, stringValue);
			// Called after the short name changes so other parts of the GUI that list projects can
			// pick up the new name.
			GuiController.updateProjectSelection();

			break;

		case ORDERED_COLUMN:
			// A cleared checkbox value is treated as not ordered.
			if (value == null) {
				project.setOrdered(false);
			} else {
				project.setOrdered((Boolean) value);
			}
			// The cell is read back from the project rather than copied from the edit, so it shows
			// what the project actually holds.
			rowVector.set(column, project.isOrdered());
			// update the budget as well
			rowVector.set(BUDGET_COLUMN, Localization.formatCurrency(project.getOrderedBudget()));

			break;

		// A null value clears the budget, while text that fails to parse leaves the old budget in
		// place.
		case BUDGET_COLUMN:
			BigDecimal amount = null;
			if (value == null) {
				project.setOrderedBudget(amount);
			} else {
				try {
					project.setOrderedBudget(Localization.parseCurrency((String) value));
				} catch (ParseException e) {
					// keep the previous value
				}

			}
			// Formatting the project's budget again means unparsable input, such as letters,
			// simply shows the previous amount.
			rowVector.set(column, Localization.formatCurrency(project.getOrderedBudget()));
			break;
		}

		// Fired for every column, including ones the switch ignores, and tells listeners that all
		// rows may have changed.
		fireTableDataChanged();
	}

}
