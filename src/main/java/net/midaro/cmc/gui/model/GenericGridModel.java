package net.midaro.cmc.gui.model;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.domain.details.CarbonFormula;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.ExportCostsMode;
import net.midaro.cmc.domain.details.ExportGroupMapper;
import net.midaro.cmc.domain.details.GenericSettings;
import net.midaro.cmc.domain.details.GenericSettingsCollections;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.domain.details.scope.CalculationUnit;
import net.midaro.cmc.domain.details.scope.ScopeGroupMapper;
import net.midaro.cmc.gui.editor.NumberCellEditor;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.BooleanCellRenderer;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * Model of the calculation grids (data tabs 0 to 9): the rows of one group as the grid controller
 * of the data tab gives them. Edits go through GuiController.setValue, which records them for
 * undo; the rows are then read again, so computed cells such as the total follow.
 */
public class GenericGridModel extends GridModel {

	private static final long serialVersionUID = -6871722624036564352L;

	private CalculationInterface group;
	private int dataTab;
	private Vector<Integer> columnWidths;

	public GenericGridModel(CalculationInterface group, int dataTab) {
		this.group = group;
		this.dataTab = dataTab;
		loadData();
	}

	/**
	 * The order of the calls matters: the controllers keep the group of the rows for their column
	 * methods, the tools controllers count the columns in getColumnNames, and the domestic one in
	 * getColumnWidths, which its isCellEditable and setValue rely on.
	 */
	private void loadData() {
		dataVector = GuiController.getCalculationEntries(group, dataTab);
		columnIdentifiers = new Vector<Object>(GuiController.getColumnNames(group, dataTab));
		// The project has no rows of its own, and the other column methods need a group.
		if (!(group instanceof CalculationGroup))
			return;
		GuiController.setCurrentGroup((CalculationGroup) group);
		// Stays null for the project, which is why getTableColumnModel stops before reading it for
		// the project's grid.
		columnWidths = GuiController.getColumnWidths(group.getGroupType(), dataTab);
		setFieldInfos(GuiController.getFieldInfos(group, dataTab));
	}

	public int getDataTab() {
		return dataTab;
	}

	/**
	 * Reads all rows again after the given row changed (edit, undo, redo), since other rows such as
	 * insurance entries can follow it. The selection stays while the row count is the same.
	 */
	public void refresh(int row) {
		int rowCount = getRowCount();
		loadData();
		// With the same row count, all rows are reported as updated, which keeps the table's
		// selection. An insert or delete by the controller changes the count and needs a full data
		// change, which clears the selection.
		if (rowCount == getRowCount() && row >= 0 && row < rowCount)
			fireTableRowsUpdated(0, rowCount - 1);
		else
			fireTableDataChanged();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The controller takes the column before the row.
		return GuiController.isCellEditable(group.getGroupType(), dataTab, column, row);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		int type = getColumnType(column);
		// The old content is read before the change, in the form setValue takes, so undo can write
		// it back. The editor's value is passed on as it is.
		GuiController.setValue(group, getEditValue(type, row, getValueAt(row, column)), value, group.getGroupType(),
				dataTab, row, column);
		refresh(row);
		// Runs after refresh, so the labels see the new values.
		updateLabels(group.getId());
	}

	/**
	 * Adds a new entry in front of the selected row, or at the end when the row is -1.
	 */
	public void insertRow(int selectedRow) {
		// Only groups have entries; for the project this cast throws.
		CalculationEntry entry = new CalculationEntry((CalculationGroup) group);
		// Even data tabs show the internal (domestic) entries, odd ones the external entries.
		entry.setDomestic(dataTab % 2 == 0);
		if (selectedRow == -1)
			GuiController.insertEntry(group, dataTab, entry);
		else
			GuiController.insertEntry(group, dataTab, entry, selectedRow);
		loadData();
		fireTableDataChanged();
	}

	public void deleteRow(int row) {
		if (row == -1) {
			JOptionPane.showMessageDialog(null, Localization.getCaption("menu.edit.message.noRowSelected"),
					Localization.getCaption("menu.edit.deleteRow"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Object[] options = { Localization.getCaption("yes"), Localization.getCaption("no") };
		// "No" is the default button, so pressing Enter does not delete.
		int n = JOptionPane.showOptionDialog(null, Localization.getCaption("menu.edit.message.areYouSure"),
				Localization.getCaption("menu.edit.deleteRow"), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

		// Only "Yes" deletes; closing the dialog counts as no.
		if (n == JOptionPane.YES_OPTION) {
			GuiController.deleteEntry(group, dataTab, row);
			loadData();
			fireTableDataChanged();
			updateLabels(group.getId());
		}
	}

	private int getColumnType(int column) {
		return GuiController.getColumnType(group.getGroupType(), dataTab, column);
	}

	/**
	 * Columns with renderers and editors by the column types of the grid controller
	 * (GridDefinition.COLUMN_TYPE_*) and with its widths. Icon cells are drawn by the Grid. Every
	 * column of a group has an editor, as GridModel.deleteRow stops the selected column's editor.
	 */
	public TableColumnModel getTableColumnModel() {
		TableColumnModel columns = new DefaultTableColumnModel();

		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(getColumnName(i));
			// The project's grid only shows the column names.
			if (!(group instanceof CalculationGroup)) {
				columns.addColumn(column);
				continue;
			}
			// The widths list may be shorter than the columns; the remaining columns keep the
			// default width.
			if (i < columnWidths.size())
				column.setPreferredWidth(columnWidths.get(i));

			int type = getColumnType(i);
			switch (type) {
			case GridDefinition.COLUMN_TYPE_NUMBER:
			case GridDefinition.COLUMN_TYPE_PERCENTAGE:
				column.setCellRenderer(new NumberCellRenderer());
				column.setCellEditor(new NumberCellEditor());
				break;
			case GridDefinition.COLUMN_TYPE_BOOLEAN:
				JCheckBox checkBox = new JCheckBox();
				checkBox.setHorizontalAlignment(JCheckBox.CENTER);
				column.setCellRenderer(new BooleanCellRenderer());
				column.setCellEditor(new DefaultCellEditor(checkBox));
				break;
			case GridDefinition.COLUMN_TYPE_STRING:
			case GridDefinition.COLUMN_TYPE_URL:
			case GridDefinition.COLUMN_TYPE_ICON:
				column.setCellRenderer(new StringCellRenderer());
				column.setCellEditor(new StringCellEditor());
				break;
			// Every other type is a list column.
			default:
				column.setCellRenderer(new StringCellRenderer() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void setValue(Object value) {
						// Shows the choice text, for example a calculation unit in the current
						// language, and "" for null.
						super.setValue(getChoiceText(value));
					}
				});
				// Each list column gets its own editor, bound to that column's type.
				column.setCellEditor(new ChoiceCellEditor(type));
			}

			columns.addColumn(column);
		}

		return columns;
	}

	/**
	 * The items a list column offers for the given row. Their text (getChoiceText) is what the cells
	 * show.
	 */
	private List<Object> getChoices(int type, int row) {
		List<Object> choices = new ArrayList<Object>();
		GenericSettings settings = GuiController.getProject().getGenericSettings();
		// Even data tabs are domestic, odd ones abroad.
		GenericSettingsCollections collections = dataTab % 2 == 0 ? settings.getLocalCollections()
				: settings.getAbroadCollections();

		switch (type) {
		case GridDefinition.COLUMN_TYPE_CURRENCY:
			for (Currency currency : settings.getCurrencies())
				choices.add(currency.getCurrencyCode());
			break;
		case GridDefinition.COLUMN_TYPE_AGP:
			// The empty id removes the commission from the entry.
			choices.add("");
			for (AgencyCommission commission : collections.getAgencyCommissions())
				choices.add(commission.getId());
			break;
		case GridDefinition.COLUMN_TYPE_IWC:
			// As in the commission column, the empty id comes first.
			choices.add("");
			for (PayrollCategory category : collections.getPayrollCategories())
				choices.add(category.getId());
			break;
		case GridDefinition.COLUMN_TYPE_EXPORT_GROUP:
			choices.addAll(GuiController.getExportGroupNames());
			break;
		case GridDefinition.COLUMN_TYPE_CARBON_FORMULA:
			// The formulas of the entry's formula group, the list whose index setValue takes.
			CalculationEntry entry = GuiController.getEntries(group, dataTab).get(row);
			// The formula's own group wins over the entry's, so an entry with a formula offers the
			// formulas of that formula's group.
			int formulaGroup = entry.getCarbonFormula() == null ? entry.getCarbonFormulaGroup()
					: entry.getCarbonFormula().getCarbonFormulaGroup();
			for (CarbonFormula formula : GuiController.getCarbonFormulas(formulaGroup))
				choices.add(formula.getKey());
			break;
		case GridDefinition.COLUMN_TYPE_COSTTYPE:
			choices.addAll(Arrays.asList(CalculationEntry.CostType.values()));
			break;
		case GridDefinition.COLUMN_TYPE_EXPORTCOSTSMODE:
			// Listed explicitly, so only these three modes are offered, in this order.
			choices.addAll(Arrays.asList(ExportCostsMode.DEFAULT, ExportCostsMode.ALWAYS, ExportCostsMode.NEVER));
			break;
		case GridDefinition.COLUMN_TYPE_SCOPE_GROUP:
			choices.addAll(GuiController.getScopeGroupNames());
			break;
		case GridDefinition.COLUMN_TYPE_CALCULATIONUNIT:
			choices.addAll(GuiController.getProject().getCalculationUnits());
			break;
		}
		return choices;
	}

	private static String getChoiceText(Object value) {
		if (value == null)
			return "";
		if (value instanceof CalculationUnit)
			return ((CalculationUnit) value).getName(Localization.getLanguage());
		return value.toString();
	}

	private static Object findChoice(List<Object> choices, Object cell) {
		for (Object choice : choices) {
			// Cells hold names, keys or codes, while the choices may be objects, so the shown text
			// counts as a match too; the first match wins. A null cell matches the "" choice,
			// because its text is "". No choice may be null.
			if (choice.equals(cell) || getChoiceText(choice).equals(getChoiceText(cell)))
				return choice;
		}
		// With no match, toValue gives null, or -1 for a formula.
		return null;
	}

	/**
	 * A chosen item in the form the grid controller's setValue takes.
	 */
	private Object toValue(int type, int row, Object choice) {
		switch (type) {
		case GridDefinition.COLUMN_TYPE_EXPORT_GROUP:
			return choice == null ? null : ((ExportGroupMapper) choice).getExportGroup();
		case GridDefinition.COLUMN_TYPE_SCOPE_GROUP:
			return choice == null ? null : ((ScopeGroupMapper) choice).getScopeGroup();
		case GridDefinition.COLUMN_TYPE_CARBON_FORMULA:
			// -1 removes the formula.
			return getChoices(type, row).indexOf(choice);
		default:
			return choice;
		}
	}

	/**
	 * A cell's content in the form setValue takes, so that undo can write it back. Only these
	 * columns show something else than what they take: names, a formula key, a mode number.
	 */
	private Object getEditValue(int type, int row, Object cell) {
		switch (type) {
		case GridDefinition.COLUMN_TYPE_EXPORT_GROUP:
		case GridDefinition.COLUMN_TYPE_CARBON_FORMULA:
		case GridDefinition.COLUMN_TYPE_EXPORTCOSTSMODE:
		case GridDefinition.COLUMN_TYPE_SCOPE_GROUP:
			// The shown value is turned back into the chosen item, then into what setValue takes.
			return toValue(type, row, findChoice(getChoices(type, row), cell));
		default:
			return cell;
		}
	}

	/**
	 * Combo box editor of the list columns. The list is built when editing starts, with the cell's
	 * item selected, and the chosen item is handed back in the form setValue takes.
	 */
	private class ChoiceCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		private int type;
		private int row;
		private JComboBox<Object> box;

		@SuppressWarnings("unchecked")
		ChoiceCellEditor(int type) {
			super(new JComboBox<Object>());
			this.type = type;
			box = (JComboBox<Object>) getComponent();
			box.setRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					return super.getListCellRendererComponent(list, getChoiceText(value), index, isSelected, cellHasFocus);
				}
			});
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			// Kept for getCellEditorValue, because the formula index depends on the row.
			this.row = row;
			List<Object> choices = getChoices(type, row);
			// The list is rebuilt on each edit, since the formula choices depend on the row and
			// the settings may have changed.
			box.setModel(new DefaultComboBoxModel<Object>(new Vector<Object>(choices)));
			// With no matching item nothing is selected, and ending the edit then hands back
			// toValue of null.
			box.setSelectedItem(findChoice(choices, value));
			return box;
		}

		@Override
		public Object getCellEditorValue() {
			return toValue(type, row, box.getSelectedItem());
		}
	}
}
