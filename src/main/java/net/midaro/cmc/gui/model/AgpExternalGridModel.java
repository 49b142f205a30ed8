/*
 * Shows the agency commissions of the project's abroad collections as a two-column grid and writes
 * grid edits back to those commission objects. Each row is built from one commission that has a
 * non-empty id. Inserting a row creates a commission through GuiController, appends it to the list
 * and rebuilds every row. Deleting asks for confirmation and lets the controller refuse a
 * commission that is still in use. Editing the id goes through the controller's duplicate check,
 * and editing the rate stores it and triggers a project recalculation.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.gui.component.Grid;

public class AgpExternalGridModel extends AgpGridModel {
	
	private static final long serialVersionUID = 8501668479334334996L;

	/**
	 * Commission list fetched from the project settings once, in the constructor; insertRow
	 * appends to it, and setValueAt and deleteRow look items up by row index.
	 */
	private List<AgencyCommission> agencyCommissions;
	
	public AgpExternalGridModel() {
		agencyCommissions = GuiController.getProject()
				.getGenericSettings()
				.getAbroadCollections()
				.getAgencyCommissions();
		
		fillDataVector();
	}
	
	/**
	 * Replaces dataVector completely instead of patching it, so it can be called again after any
	 * change to the list.
	 */
	private void fillDataVector() {
		Vector<Vector> vector = new Vector<Vector>();

		for (AgencyCommission agencyCommission : agencyCommissions) {
			Vector<Object> currentRow = new Vector<Object>();

			String id = agencyCommission.getId();
			BigDecimal rate = agencyCommission.getRate();

			// A commission with an empty id gets no row in the grid.
			if (!id.equals("")) {
				currentRow.add(id);
				// The rate is stored in the cell as display text produced by formatDays, not as a
				// number.
				currentRow.add(Localization.formatDays(rate));

				vector.add(currentRow);
			}

		}

		this.dataVector = vector;
	}
	
	/**
	 * The requested index is ignored: the new commission is appended to the list, and the rebuild
	 * puts its row after all existing rows.
	 */
	public void insertRow(int rowIndex) {
		AgencyCommission agencyCommission = GuiController.newExternalAgencyCommission();
		agencyCommissions.add(agencyCommission);
		
		fillDataVector();
		fireTableDataChanged();
	}
	
	public void deleteRow(int index) {
		// An index of -1 means no row is selected, and it leads to the information dialog in the
		// else branch.
		if (index != -1) {
			// display Two-Button-Dialog
			Object[] options = { Localization.getCaption("yes"),
					Localization.getCaption("no") };
			
			Grid grid = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getSettingsAgpTabPanel().getGridInternal();
			grid.getSelectionModel().addSelectionInterval(index, index);
			
			// options[1] ("no") is the initial selection, so pressing Enter without choosing keeps
			// the row.
			int n = JOptionPane.showOptionDialog(null, Localization
					.getCaption("menu.edit.message.areYouSure"),
					Localization.getCaption("menu.edit.deleteRow"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[1]);
			
			if (n == JOptionPane.YES_OPTION) {
				// A false return from the controller means the commission is still in use; the row
				// stays and the user is told so.
				if (GuiController.deleteExternalAgencyCommission(agencyCommissions.get(index))) {
					dataVector.remove(index);
					fireTableDataChanged();
				} else  {
					JOptionPane.showMessageDialog(null, Localization
							.getCaption("message.agpInUse"), Localization
							.getCaption("applicationTitle"),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
			
		} else {
			// display error because no row has been selected
			JOptionPane.showMessageDialog(null, Localization
					.getCaption("menu.edit.message.noRowSelected"),
					Localization.getCaption("menu.edit.deleteRow"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
    @Override
    public void setValueAt(Object value, int row, int column) {
    	// A null value changes neither the commission nor the cell.
    	if (value == null) {
    		return;
    	}
    	AgencyCommission agencyCommission = agencyCommissions.get(row);
    	
        if (agencyCommission != null) {
        	// An unchanged id is written back to the cell without calling the controller.
        	if (column == GROUP_COLUMN) { // group id
        		if (!value.toString().equals(agencyCommission.getId())) {
        			// value has changed
        			if (value.toString().trim().equals("")) {
        				// error with empty id
        				GuiController.alert("applicationTitle", "message.invalidEntry");
    					return;
        			}
        			
        			// The controller returns false when the new id is already taken; value is
        			// reset to the current id so that the cell shows the old id again.
        			if (!GuiController.changeExternalAgencyCommissionId(agencyCommission, value.toString())) {
        				// error with existing agp id
        				JOptionPane.showMessageDialog(null, Localization.getCaption("message.duplicateId"),
        						Localization.getCaption("applicationTitle"), JOptionPane.INFORMATION_MESSAGE);
        				value = agencyCommission.getId();
        			}
        		}
        	} else if (column == AGP_COLUMN) { // agp percent
				// The input is converted by GridModel.checkDecimalNoScale, stored on the
				// commission, and then the project is recalculated; the cell gets the formatted
				// text.
				BigDecimal rate = GridModel.checkDecimalNoScale(value);
				agencyCommission.setRate(rate);

				GuiController.recalculate();
				value = Localization.formatDays(rate);
        	}
			
        	// DefaultTableModel stores the display value in dataVector and fires a cell-update
        	// event. On a blank id this line is never reached, because of the early return.
        	super.setValueAt(value, row, column);
        }
    }
	
}
