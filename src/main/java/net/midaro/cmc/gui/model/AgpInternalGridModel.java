/*
 * Shows the agency commissions of the project's local collections as a two-column grid and writes
 * grid edits back to those commission objects. Rows come only from commissions with a non-empty
 * id. An insert creates a commission through GuiController, appends it and rebuilds all rows. A
 * delete asks the user first, then lets the controller decide whether the commission may go. Id
 * edits pass the controller's uniqueness check, and rate edits are stored and followed by a
 * project recalculation.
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

public class AgpInternalGridModel extends AgpGridModel {
	
	private static final long serialVersionUID = 8501668479334334996L;

	/**
	 * Local-collection commissions read once in the constructor; rows are looked up in this list
	 * by index, and insertRow appends to it.
	 */
	private List<AgencyCommission> agencyCommissions;
	
	public AgpInternalGridModel() {
		agencyCommissions = GuiController.getProject()
				.getGenericSettings()
				.getLocalCollections()
				.getAgencyCommissions();
		
		fillDataVector();
	}
	
	/**
	 * Builds a new row vector from the list and swaps it in whole, so it is safe to call after
	 * every list change.
	 */
	private void fillDataVector() {
		Vector<Vector> vector = new Vector<Vector>();

		for (AgencyCommission agencyCommission : agencyCommissions) {
			Vector<Object> currentRow = new Vector<Object>();

			String id = agencyCommission.getId();
			BigDecimal rate = agencyCommission.getRate();

			// Commissions with an empty id are not shown.
			if (!id.equals("")) {
				currentRow.add(id);
				// The cell holds the display text from formatDays rather than the BigDecimal.
				currentRow.add(Localization.formatDays(rate));

				vector.add(currentRow);
			}

		}

		this.dataVector = vector;
	}
	
	/**
	 * rowIndex is not used: the new commission goes to the end of the list, so after the rebuild
	 * its row is last.
	 */
	public void insertRow(int rowIndex) {
		AgencyCommission agencyCommission = GuiController.newInternalAgencyCommission();
		agencyCommissions.add(agencyCommission);
		
		fillDataVector();
		fireTableDataChanged();
	}
	
	public void deleteRow(int index) {
		// -1 is the value for no selection and is answered with an information message.
		if (index != -1) {
			// display Two-Button-Dialog
			Object[] options = { Localization.getCaption("yes"),
					Localization.getCaption("no") };
			
			Grid grid = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getSettingsAgpTabPanel().getGridInternal();
			grid.getSelectionModel().addSelectionInterval(index, index);
			
			// The default button is options[1] ("no"), so an accidental Enter does not delete
			// anything.
			int n = JOptionPane.showOptionDialog(null, Localization
					.getCaption("menu.edit.message.areYouSure"),
					Localization.getCaption("menu.edit.deleteRow"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[1]);
			
			if (n == JOptionPane.YES_OPTION) {
				// The controller answers false if the commission is still referenced; in that case
				// the row is kept and an "in use" message is shown.
				if (GuiController.deleteInteralAgencyCommission(agencyCommissions.get(index))) {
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
    	// A null value is dropped without touching the model.
    	if (value == null) {
    		return;
    	}
    	AgencyCommission agencyCommission = agencyCommissions.get(row);
    	
        if (agencyCommission != null) {
        	if (column == GROUP_COLUMN) { // group id
        		// Only a changed id reaches the blank check and the controller.
        		if (!value.toString().equals(agencyCommission.getId())) {
        			// value has changed
        			if (value.toString().trim().equals("")) {
        				// error with empty id
        				GuiController.alert("applicationTitle", "message.invalidEntry");
    					return;
        			}
        			
        			// On a duplicate id the controller returns false and the old id is put back
        			// into value, so the cell reverts.
        			if (!GuiController.changeInternalAgencyCommissionId(agencyCommission, value.toString())) {
        				// error with existing agp id
        				JOptionPane.showMessageDialog(null, Localization.getCaption("message.duplicateId"),
        						Localization.getCaption("applicationTitle"), JOptionPane.INFORMATION_MESSAGE);
        				value = agencyCommission.getId();
        			}
        		}
			
        	} else if (column == AGP_COLUMN) { // AGP percent
				// The parsed rate is stored first and the recalculation runs afterwards, so the
				// recalculation sees the new rate; the cell then shows the formatted value.
				BigDecimal rate = GridModel.checkDecimalNoScale(value);
				agencyCommission.setRate(rate);

				GuiController.recalculate();
				value = Localization.formatDays(rate);
        	}
			
        	// Stores the display value and fires the cell-update event, except after a rejected
        	// blank id, which returns earlier.
        	super.setValueAt(value, row, column);
        }
    }
	
}
