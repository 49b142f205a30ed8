package net.midaro.cmc.gui.model.management;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.Invoice;
import net.midaro.cmc.gui.editor.NumberCellEditor;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * <code>TableModel</code> for the invoices grid in the management view.
 * 
 */
public class InvoicesGridModel extends DefaultTableModel {
	private static final long serialVersionUID = 7379578275628426949L;

	/**
	 * Column indexes; they must match the order in which the constructor adds the captions to
	 * columnIdentifiers.
	 */
	private static final int NAME_COLUMN = 0, TITLE_COLUMN = 1, DATE_COLUMN = 2, TOTAL_COLUMN = 3, AMOUNT_DUE_COLUMN = 4,
			DUE_COLUMN = 5, PAID_COLUMN = 6;

	/**
	 * readonlyIndex, dataVector and sourceItems are parallel lists: entry n of each describes
	 * table row n, so they must always be rebuilt together.
	 */
	private List<Boolean> readonlyIndex;
	private List<CalculationProject> projects;
	private List<Object> sourceItems;

	public InvoicesGridModel() {
		columnIdentifiers = new Vector<Object>();

		columnIdentifiers.add(Localization.getCaption("addProjectDialog.nameLabel"));
		columnIdentifiers.add(Localization.getCaption("grid.titleOrNumber"));
		columnIdentifiers.add(Localization.getCaption("grid.date"));
		columnIdentifiers.add(Localization.getCaption("total"));
		columnIdentifiers.add(Localization.getCaption("grid.amountDue"));
		columnIdentifiers.add(Localization.getCaption("grid.due"));
		columnIdentifiers.add(Localization.getCaption("grid.paid"));

		// The project list is read only once here; refreshModel re-reads the same list, so
		// projects added later only appear in a new model.
		projects = GuiController.getManagedProjects();

		fillDataVector();
	}

	private void fillDataVector() {
		readonlyIndex = new ArrayList<Boolean>();
		dataVector = new Vector<Vector>();
		sourceItems = new ArrayList<Object>();

		// Each shown project yields one read-only row followed by one editable row per invoice.
		// Example: two invoices give three rows, with readonlyIndex true, false, false.
		for (CalculationProject project : projects) {
			// only show projects that are marked as "ordered" or have at least
			// one invoice
			if (!project.isOrdered() && project.getInvoices().size() == 0) {
				continue;
			}

			Vector<Object> row = new Vector<Object>();
			row.add(project.getShortName());
			row.add(project.getProjectName());
			row.add(project.getProjectSettings().getVersionInfo());
			row.add(Localization.formatCurrency(project.getOrderedBudget()));
			row.add(Localization.formatCurrency(project.amountDue()));
			// Project rows have no due or paid date, so these cells stay empty.
			row.add(""); // Fälligkeit
			row.add(""); // Bezahlt

			readonlyIndex.add(true);

			dataVector.add(row);
			sourceItems.add(project);

			// now the invoices for the project
			for (Invoice invoice : project.getInvoices()) {
				row = new Vector<Object>();

				row.add(new StringBuilder(" - ").append(Localization.getCaption("grid.invoice")).toString());
				row.add(invoice.getNumber());
				row.add(invoice.getDate());
				row.add(Localization.formatCurrency(invoice.getAmount()));
				// An invoice with no paid date still owes its full amount; once a paid date is
				// set, the amount-due cell is left blank.
				if (invoice.getDatePaid() == null) {
					row.add(Localization.formatCurrency(invoice.getAmount()));
				} else {
					row.add("");
				}
				row.add(invoice.getDateDue());
				row.add(invoice.getDatePaid());

				readonlyIndex.add(false);

				dataVector.add(row);
				sourceItems.add(invoice);
			}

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
		case DUE_COLUMN:
		case PAID_COLUMN:
			return String.class;

		case TOTAL_COLUMN:
		case AMOUNT_DUE_COLUMN:
			return BigDecimal.class;

		default:
			return null;
		}
	}

	/**
	 * Project rows are read-only; in invoice rows the number, date, amount,
	 * due and paid columns can be edited.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		// all rows that are controlled by projects are readonly
		if (readonlyIndex.get(row)) {
			return false;
		}

		switch (column) {
		case NAME_COLUMN:
			return false;

		case TITLE_COLUMN:
		case DATE_COLUMN:
		// The amount column is editable while the amount-due column is not, because amount due is
		// derived from the amount and the paid date.
		case TOTAL_COLUMN:
		case DUE_COLUMN:
		case PAID_COLUMN:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Builds the column model for the table, setting a string or number cell
	 * editor and renderer for each column.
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
			case TITLE_COLUMN:
			case DATE_COLUMN:
			case DUE_COLUMN:
			case PAID_COLUMN:
				column.setCellEditor(new StringCellEditor());
				column.setCellRenderer(new StringCellRenderer());
				break;

			case TOTAL_COLUMN:
			case AMOUNT_DUE_COLUMN:
				// Numeric columns get both a renderer and an editor, even though the amount-due
				// cell is never editable.
				column.setCellRenderer(new NumberCellRenderer());
				column.setCellEditor(new NumberCellEditor());
				break;
			}

			columns.addColumn(column);
		}
		return columns;
	}

	/**
	 * Writes the edited value back to the invoice of the row and rebuilds the
	 * model.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		// The cast relies on isCellEditable refusing every project row, so only rows backed by an
		// Invoice reach this point.
		Invoice invoice = (Invoice) sourceItems.get(row);

		// here we update our invoice details and feed them back to the
		// projects

		switch (column) {
		case TITLE_COLUMN:
			String stringValue = (String) value;
			invoice.setNumber(stringValue);
			break;

		case DATE_COLUMN:
			stringValue = (String) value;
			invoice.setDate(stringValue);
			break;

		case TOTAL_COLUMN:
			stringValue = (String) value;
			BigDecimal amount;
			try {
				// If the text cannot be parsed, the user is alerted and the invoice keeps its old
				// amount; the model is still rebuilt below.
				amount = Localization.parseCurrency(stringValue);
				invoice.setAmount(amount);
			} catch (ParseException e) {
				GuiController.alert("title.invoices", "grid.noValidNumber");
			}

			break;

		case DUE_COLUMN:
			stringValue = (String) value;
			invoice.setDateDue(stringValue);
			break;

		case PAID_COLUMN:
			stringValue = (String) value;
			invoice.setDatePaid(stringValue);
			break;
		}

		// Changing an amount or a paid date alters the amount-due cells and the project totals, so
		// every row is rebuilt instead of setting the single cell.
		refreshModel();
	}

	/**
	 * We recreate the whole model here
	 */
	public void refreshModel() {
		fillDataVector();
		// Row count and content may both change, so a full data-changed event is fired rather than
		// a cell update.
		fireTableDataChanged();
	}

	public Object getItem(int row) {
		return sourceItems.get(row);
	}
}
