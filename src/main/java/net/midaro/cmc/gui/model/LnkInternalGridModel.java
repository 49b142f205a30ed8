package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.gui.component.Grid;

/**
 * The Class LnkInternalGridModel.
 */
public class LnkInternalGridModel extends LnkGridModel {

	private static final long serialVersionUID = 8401668479334334996L;

	private List<PayrollCategory> payrollCategories;

	/**
	 * Instantiates a new lnk internal grid model.
	 */
	public LnkInternalGridModel() {
		// The list is held by reference, so rows added or removed here change the project's own
		// payroll categories.
		payrollCategories = GuiController.getProject().getGenericSettings().getLocalCollections().getPayrollCategories();

		fillDataVector();
	}

	/**
	 * Rebuilds every row from the list; categories with an empty id are left out, and
	 * getCategoryAtRow maps a row back to its category.
	 */
	private void fillDataVector() {
		dataVector = new Vector<Vector>();

		Iterator<PayrollCategory> it = payrollCategories.iterator();

		while (it.hasNext()) {
			Vector<Object> row = new Vector<Object>();

			PayrollCategory lnk = it.next();

			String key = lnk.getId();
			BigDecimal value = lnk.getRate();

			// Entries whose id is the empty string get no row.
			if (!key.equals("")) {
				row.add(key);
				row.add(Localization.formatDays(value));

				dataVector.add(row);
			}
		}
	}

	private PayrollCategory getCategoryAtRow(int rowIndex) {
		int row = 0;
		for (PayrollCategory lnk : payrollCategories) {
			if (!lnk.getId().equals("")) {
				if (row == rowIndex) {
					return lnk;
				}
				row++;
			}
		}
		return null;
	}

	/**
	 * Insert new row.
	 * 
	 * @param selectedRow
	 *            the selected row
	 */
	public void insertRow(int selectedRow) {
		// The new category is appended to the shared list and the whole grid is rebuilt, so
		// selectedRow has no effect on where it lands.
		PayrollCategory payrollCategory = GuiController.newInternalPayrollCategory();

		payrollCategories.add(payrollCategory);

		fillDataVector();
		fireTableDataChanged();
	}

	/**
	 * Delete row.
	 * 
	 * @param selectedRow
	 *            the selected row
	 */
	public void deleteRow(int selectedRow) {
		if (selectedRow != -1) {
			Object[] options = { Localization.getCaption("yes"), Localization.getCaption("no") };
			int n = -1;

			Grid grid = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel()
					.getSettingsLnkTabPanel().getGridInternal();
			// Selects the row before asking, so the user sees which entry the confirmation refers
			// to.
			grid.getSelectionModel().addSelectionInterval(selectedRow, selectedRow);

			n = JOptionPane.showOptionDialog(null, Localization.getCaption("menu.edit.message.areYouSure"),
					Localization.getCaption("menu.edit.deleteRow"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[1]);

			if (n == JOptionPane.YES_OPTION) {
				// The category is looked up by grid row index among the entries that have a row.
				boolean success = GuiController.deleteInternalPayrollCategory(getCategoryAtRow(selectedRow));

				if (success) {
					// Only the displayed row is dropped here; the list itself is changed only
					// through the controller call above.
					dataVector.remove(selectedRow);
					fireTableDataChanged();
					
				} else {
					JOptionPane.showMessageDialog(null, Localization.getCaption("message.lnkInUse"),
							Localization.getCaption("applicationTitle"), JOptionPane.INFORMATION_MESSAGE);
				}

			}
		} else {
			JOptionPane.showMessageDialog(null, Localization.getCaption("menu.edit.message.noRowSelected"),
					Localization.getCaption("menu.edit.deleteRow"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * 
	 * Sets the value at.
	 * 
	 * @param aValue
	 *            the a value
	 * 
	 * @param rowIndex
	 *            the row index
	 * 
	 * @param columnIndex
	 *            the column index
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		if (aValue == null) {
			return;
		}

		// Edits are mapped to the backing list by row index, not by displayed key.
		PayrollCategory payrollCategory = getCategoryAtRow(rowIndex);

		if (payrollCategory != null) {
			if (columnIndex == GROUP_COLUMN) {
				// Updating key...
				if (!aValue.toString().equals(payrollCategory.getId())) {
					if (aValue.toString().trim().equals("")) {
						GuiController.alert("applicationTitle", "message.invalidEntry");
						return;
					}

					boolean success = GuiController.changeInternalPayrollCategoryId(payrollCategory, aValue.toString());

					// On a rejected rename the cell is reset to the current id instead of showing
					// the refused text.
					if (!success) {
						JOptionPane.showMessageDialog(null, Localization.getCaption("message.duplicateId"),
								Localization.getCaption("applicationTitle"), JOptionPane.INFORMATION_MESSAGE);
						aValue = payrollCategory.getId();
					}
				}
			} else if (columnIndex == LNK_COLUMN) {
				// The rate is stored and the project recalculated before the cell shows the value
				// reformatted, e.g. in the same day format used when the grid is filled.
				BigDecimal value = GridModel.checkDecimalNoScale(aValue);

				payrollCategory.setRate(value);

				GuiController.recalculate();

				aValue = Localization.formatDays(value);
			}

			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}
}
