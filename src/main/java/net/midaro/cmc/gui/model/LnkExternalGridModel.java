/*
 * Binds the grid to the payroll category list from the project's abroad settings. Rows are built
 * from that list, and edits are written into the PayrollCategory objects before the cell itself is
 * updated. Inserts, deletions and ID changes go through GuiController, which may refuse a deletion
 * or a rename; a refusal is reported in a dialog and the category stays as it was. Because rows
 * skip categories with an empty ID, every row lookup goes through getCategoryAtRow instead of
 * indexing the list directly.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.gui.component.Grid;

/**
 * Editor for the abroad payroll categories, with each row pairing an ID and an LNK rate. Rows
 * are mapped to payrollCategories by getCategoryAtRow, which skips the categories with an empty ID.
 */
public class LnkExternalGridModel extends LnkGridModel {

    private static final long serialVersionUID = 8301668479334334995L;
    private List<PayrollCategory> payrollCategories;


    public LnkExternalGridModel() {

        // This is the list that insertRow adds to and that getCategoryAtRow walks for every edit.
        payrollCategories = GuiController.getProject().getGenericSettings().getAbroadCollections().getPayrollCategories();
        fillDataVector();
    }

    
    private void fillDataVector(){

        // The whole row vector is replaced each time, so rows are always rebuilt in list order.
        dataVector = new Vector<Vector>();

        for ( PayrollCategory payrollCategory: payrollCategories) {
            Vector<Object> currentRow = new Vector<Object>();
            String id = payrollCategory.getId();
            BigDecimal rate = payrollCategory.getRate();

            // Categories with an empty ID are left out of the grid.
            if ( !id.equals("")) {
                currentRow.add( id);
                // The rate is shown as text in the days format, and setValueAt formats new rates
                // the same way.
                currentRow.add( Localization.formatDays( rate));

                dataVector.add( currentRow);
            }
        }
    }  
     
    
    public void insertRow(int selectedRow) {

        // The selected row is ignored; the new category goes at the end of the list and all rows
        // are rebuilt from it.
        PayrollCategory payrollCategory = GuiController.newExternalPayrollCategory();
        payrollCategories.add( payrollCategory);
        
        fillDataVector();
        fireTableDataChanged();
        
    }
    
    public void deleteRow(int selectedRow) {

        if( selectedRow != -1){
            Object[] options = { Localization.getCaption("yes"), Localization.getCaption("no")};
            
            Grid grid = GuiController.getMainWindow().
            			getBodyPanel().
            			getDataPanel().
            			getTabPanel().
            			getSettingsLnkTabPanel().
            			getGridExternal();
            
            // Highlights the row in the external LNK grid while the confirmation dialog is open.
            grid.getSelectionModel().addSelectionInterval( selectedRow, selectedRow);
            
            // The initial option is the second ("no") one, so confirming without choosing declines
            // the deletion.
            int n = JOptionPane.showOptionDialog(null, Localization.getCaption("menu.edit.message.areYouSure"), Localization.getCaption("menu.edit.deleteRow"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,     //do not use a custom Icon
                            options,  //the titles of buttons
                            options[1]); //default button title

            if (n == JOptionPane.YES_OPTION) {
            	if (GuiController.deleteExternalPayrollCategory( getCategoryAtRow( selectedRow))){
            		// Only on success is the row dropped, and it is removed from dataVector
            		// directly instead of rebuilding all rows.
            		dataVector.remove( selectedRow);
            		fireTableDataChanged();
            	} else {
                    JOptionPane.showMessageDialog(null, Localization.getCaption("message.lnkInUse"), Localization.getCaption("applicationTitle"), JOptionPane.INFORMATION_MESSAGE);
            	}
            }
     
        } else {
            JOptionPane.showMessageDialog(null, Localization.getCaption("menu.edit.message.noRowSelected"),
                                          Localization.getCaption( "menu.edit.deleteRow"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    
    /**
     * Counts only categories with a non-empty ID: with IDs "A", "" and "B", row 0 is A and row 1
     * is B, and any row past the last counted one gives null.
     */
    private PayrollCategory getCategoryAtRow(int row) {
        int visibleRow = -1;
        for ( PayrollCategory payrollCategory: payrollCategories) {
            if ( !payrollCategory.getId().equals("")) {
                visibleRow++;
                if ( visibleRow == row) {
                    return payrollCategory;
                }
            }
        }
        return null;
    }

    public void setValueAt (Object value, int row, int column) {

        // Null values are ignored and nothing is stored.
        if(value == null) return;

        BigDecimal rate;
        PayrollCategory payrollCategory = getCategoryAtRow( row);

        // A row with no matching category gets no update at all.
        if( payrollCategory != null) {
            if( column == GROUP_COLUMN) {
                // An unchanged ID skips the rename and is simply stored in the cell again.
                if( !value.toString().equals(payrollCategory.getId())) {
                    if( value.toString().trim().equals( "")) {
                        GuiController.alert( "applicationTitle", "message.invalidEntry");
                        // A blank ID is refused after an alert, and the cell keeps its old text
                        // because the superclass call is skipped.
                        return;
                    }
                    else if( !GuiController.changeExternalPayrollCategoryId( payrollCategory, value.toString())) {
                        JOptionPane.showMessageDialog(null, Localization.getCaption("message.duplicateId"), Localization.getCaption("applicationTitle"), JOptionPane.INFORMATION_MESSAGE);
                        // When GuiController refuses the rename, the old ID is written back so the
                        // cell shows what the category still holds.
                        value = payrollCategory.getId();
                    }
                }
            }
            else if( column == LNK_COLUMN) {
                // Invalid text becomes zero after an error dialog, and that zero is still stored
                // in the category and recalculated.
                rate = GridModel.checkDecimalNoScale( value);
                payrollCategory.setRate( rate);
                GuiController.recalculate();
                // The cell gets the formatted rate rather than the typed text, so it matches the
                // rows built by fillDataVector.
                value = Localization.formatDays( rate);
            }

            super.setValueAt(value,row,column);
        }
    }
}
