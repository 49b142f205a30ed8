/*
 * Base table model for the application's data grids. It supplies column index constants for
 * several grid layouts, and per-cell FieldInfo lookups that give memos and font colors once
 * setFieldInfos has been called. Static helpers parse user input into BigDecimal and report bad
 * input in an error dialog instead of throwing. The static insertRow, appendRow and deleteRow act
 * on whichever grid is active in the main window, and only when the navigation tree's selected
 * node is a CalculationGroup. They close any open cell editor, then hand the row change to that
 * grid's GenericGridModel.
 */
package net.midaro.cmc.gui.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.details.FieldInfo;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.component.TreeNavigationNode;

public class GridModel extends DefaultTableModel {

    protected static final long serialVersionUID = 7983732884536447687L;
    protected static final long ROOT_ID = 0L;

    /**
     * Tab identifiers numbered 0 to 9 in internal/external pairs.
     */
    public final static int DATA_TAB_INTERNAL = 0;
    public final static int DATA_TAB_EXTERNAL = 1;
    public final static int DATA_TAB_TOOLS_INTERNAL = 2;
    public final static int DATA_TAB_TOOLS_EXTERNAL = 3;
    public final static int DATA_TAB_PDF_TOOLS_INTERNAL = 4;
    public final static int DATA_TAB_PDF_TOOLS_EXTERNAL = 5;
    public final static int DATA_TAB_BALANCE_INTERNAL = 6;
    public final static int DATA_TAB_BALANCE_EXTERNAL = 7;
    public final static int DATA_TAB_CARBON_INTERNAL = 8;
    public final static int DATA_TAB_CARBON_EXTERNAL = 9;

    /**
     * Column indices are offsets from DESCRIPTION_COLUMN, so every layout below keeps the
     * description at 0 and starts its data at 1.
     */
    protected final int DESCRIPTION_COLUMN = 0;
    protected final int STANDARD_COLUMN = DESCRIPTION_COLUMN + 1;
    /**
     * Shares index 1 with STANDARD_COLUMN, and unlike the other column indices it is static.
     */
    protected static final int COMMENTS_COLUMN = 1;
    protected final int SW_COLUMN = DESCRIPTION_COLUMN + 2;
    protected final int SW_RATE_COLUMN = DESCRIPTION_COLUMN + 3;
    protected final int OT100_COLUMN = DESCRIPTION_COLUMN + 4;
    protected final int OT125_COLUMN = DESCRIPTION_COLUMN + 5;
    protected final int OT150_COLUMN = DESCRIPTION_COLUMN + 6;
    protected final int OT200_COLUMN = DESCRIPTION_COLUMN + 7;

    protected final int QUANTITY_STANDARD_COLUMN = STANDARD_COLUMN + 0;
    protected final int RATE_STANDARD_COLUMN = STANDARD_COLUMN + 1;
    protected final int DAYS_STANDARD_COLUMN = STANDARD_COLUMN + 2;
    protected final int INTERNAL_STANDARD_COLUMN = STANDARD_COLUMN + 3;
    protected final int EXTERNAL_STANDARD_COLUMN = STANDARD_COLUMN + 3;     // duplicate of INTERNAL_STANDARD_COLUMN
    protected final int TOTAL_STANDARD_COLUMN = STANDARD_COLUMN + 4;
    protected final int CURRENCY_STANDARD_COLUMN = STANDARD_COLUMN + 5;


    /**
     * Cast layout runs from travel at 1 to currency at 13; for example TOTAL_CAST_COLUMN is 1 + 11
     * = 12, while INTERNAL_CAST_COLUMN and EXTERNAL_CAST_COLUMN share index 11.
     */
    protected final int TRAVEL_CAST_COLUMN = STANDARD_COLUMN + 0;
    protected final int QUANTITY_CAST_COLUMN = STANDARD_COLUMN + 1;
    protected final int RATE_CAST_COLUMN = STANDARD_COLUMN + 2;
    protected final int DAYS_CAST_COLUMN = STANDARD_COLUMN + 3;
    protected final int TRAVEL_RATE_CAST_COLUMN = STANDARD_COLUMN + 4;
    protected final int TRAVEL_DAYS_CAST_COLUMN = STANDARD_COLUMN + 5;
    protected final int AGP_CAST_COLUMN = STANDARD_COLUMN + 6;
    protected final int LNK_CAST_COLUMN = STANDARD_COLUMN + 7;
    protected final int BUYOUT_CAST_COLUMN = STANDARD_COLUMN + 8; 
    protected final int OVERTIME_CAST_COLUMN = STANDARD_COLUMN + 9;
    protected final int INTERNAL_CAST_COLUMN = STANDARD_COLUMN + 10;
    protected final int EXTERNAL_CAST_COLUMN = STANDARD_COLUMN + 10;
    protected final int TOTAL_CAST_COLUMN = STANDARD_COLUMN + 11;
    protected final int CURRENCY_CAST_COLUMN = STANDARD_COLUMN + 12;

    /**
     * Crew layout numbers like the cast layout, with prep, shoot and wrap at 4 to 6; internal and
     * external share 11, and total is 12.
     */
    protected final int TRAVEL_CREW_COLUMN = STANDARD_COLUMN + 0;
    protected final int QUANTITY_CREW_COLUMN = STANDARD_COLUMN + 1;
    protected final int RATE_CREW_COLUMN = STANDARD_COLUMN + 2;
    protected final int PREP_CREW_COLUMN = STANDARD_COLUMN + 3;
    protected final int SHOOT_CREW_COLUMN = STANDARD_COLUMN + 4;
    protected final int WRAP_CREW_COLUMN = STANDARD_COLUMN + 5;
    protected final int TRAVEL_RATE_CREW_COLUMN = STANDARD_COLUMN + 6;
    protected final int TRAVEL_DAYS_CREW_COLUMN = STANDARD_COLUMN + 7;
    protected final int LNK_CREW_COLUMN = STANDARD_COLUMN + 8;
    protected final int OVERTIME_CREW_COLUMN = STANDARD_COLUMN + 9;
    protected final int INTERNAL_CREW_COLUMN = STANDARD_COLUMN + 10;
    protected final int EXTERNAL_CREW_COLUMN = STANDARD_COLUMN + 10;
    protected final int TOTAL_CREW_COLUMN = STANDARD_COLUMN + 11;
    protected final int CURRENCY_CREW_COLUMN = STANDARD_COLUMN + 12;

    /**
     * Insurance layout: internal and external share 3, total is 4 and currency 5.
     */
    protected final int QUANTITY_INSURANCE_COLUMN = STANDARD_COLUMN + 0;
    protected final int RATE_INSURANCE_COLUMN = STANDARD_COLUMN + 1;
    protected final int INTERNAL_INSURANCE_COLUMN = STANDARD_COLUMN + 2;
    protected final int EXTERNAL_INSURANCE_COLUMN = STANDARD_COLUMN + 2;
    protected final int TOTAL_INSURANCE_COLUMN = STANDARD_COLUMN + 3;
    protected final int CURRENCY_INSURANCE_COLUMN = STANDARD_COLUMN + 4;
    

    /**
     * Layout for overtime, payroll, markup and surcharges, running from 1 up to TOTAL_COLUMN at 6.
     */
    protected final int OVERTIME_DOMESTIC_COLUMN = STANDARD_COLUMN + 0;
    protected final int OVERTIME_ABROAD_COLUMN = STANDARD_COLUMN + 1;
    protected final int PAYROLL_COLUMN = STANDARD_COLUMN + 2;
    protected final int MARKUP_COLUMN = STANDARD_COLUMN + 3;
    protected final int SURCHARGES_COLUMN = STANDARD_COLUMN + 4;
    protected final int TOTAL_COLUMN = STANDARD_COLUMN + 5;


    // colors.
    protected Color grayedOut = SystemColor.textHighlight;

    protected final int DESCRIPTION_COLUMN_WIDTH = 280;

    /**
     * Row-major FieldInfo table with one inner vector per row; it stays null until setFieldInfos
     * is called and may have fewer rows or columns than the grid.
     */
    private Vector<Vector<FieldInfo>> fieldInfos;

 
    /**
     * Returns null rather than throwing when no infos are set, or when the row or column lies past
     * their end, so callers treat missing info as no memo or no color.
     */
    private FieldInfo getFieldInfo(int row, int column) {
    	
    	if (fieldInfos == null || row >= fieldInfos.size())
    		return null;
    	
    	Vector<FieldInfo> rowInfo = fieldInfos.get(row);
    	if (column >= rowInfo.size())
    		return null;
    	
    	return rowInfo.get(column);
    }
    
    
    public String getMemo(int row, int column) {
        
    	FieldInfo info = getFieldInfo(row, column);
        return info == null ? null : info.getMemo();
    }

    
    /**
     * The vector is stored as given, so later changes the caller makes to it show up in getMemo
     * and getFontColor.
     */
    public void setFieldInfos(Vector<Vector<FieldInfo>> fieldInfos) {
    	
    	this.fieldInfos = fieldInfos;
        
    }
 
    public Color getFontColor(int row, int column) {
    	
    	// Reads column 0 whatever column is asked for, so every cell in a row gets the color of
    	// that row's first FieldInfo.
    	FieldInfo info = getFieldInfo(row, 0);
        return info == null ? null : info.getColor();

    }


   // Checks if the value in the string is a numeric value.
    public static BigDecimal checkDecimal( Object o){

        // The fallback zero has scale 6, i.e. 0.000000; parsed values keep whatever scale
        // parseCurrency gives them.
        BigDecimal result = new BigDecimal(0) .setScale(6);  // Returns 0 if value is not a number.

        if ( o != null) {
            String s = o.toString ();


            if( s != null){
                // Trimming makes whitespace-only input count as empty, which returns zero without
                // a dialog.
                s = s.trim();
                if( s.length() > 0){
                    try{
                        result = Localization.parseCurrency( s);
                    }
                    catch( ParseException e){
                        // The dialog is modal and owned by the main window, so the method returns
                        // zero only after the user closes it.
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog( owner,
                            o.toString() + " " + Localization.getCaption( "grid.noValidNumber"),
                            Localization.getCaption( "grid.inputError"), JOptionPane.ERROR_MESSAGE);
                        result = new BigDecimal(0) .setScale(6);
                    }
                }
            }
        }

        return result;
    }
        
   // Checks if the value in the string is a exchange rate number.
    public static BigDecimal checkCurrencyExchangeRate( Object o){

        BigDecimal result = BigDecimal.ONE;  // Returns 1 if value is not a number.

        if ( o != null) {
            String s = o.toString ();


            if( s != null){
                s = s.trim();
                if( s.length() > 0){
                    try{
                        result = Localization.parseExchangeRate( s);
                    }
                    catch( ParseException e){
                        // result is never reassigned on a parse failure, so the user sees the
                        // dialog and the rate falls back to 1.
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog( owner,
                            o.toString() + " " + Localization.getCaption( "grid.noValidNumber"),
                            Localization.getCaption( "grid.inputError"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }

        return result;
    }


   // Checks if the value in the string is a numeric value.
    public static BigDecimal checkDecimalNoScale( Object o){

        // Same as checkDecimal except that the fallback zero has scale 0, so blank input gives 0
        // rather than 0.000000.
        BigDecimal result = BigDecimal.ZERO;  // Returns 0 if value is not a number.

        if ( o != null) {
            String s = o.toString ();


            if( s != null){
                s = s.trim();
                if( s.length() > 0){
                    try{
                        result = Localization.parseCurrency( s);
                    }
                    catch( ParseException e){
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog( owner,
                            o.toString() + " " + Localization.getCaption( "grid.noValidNumber"),
                            Localization.getCaption( "grid.inputError"), JOptionPane.ERROR_MESSAGE);
                        result = BigDecimal.ZERO;
                    }
                }
            }
        }

        return result;
    }

    public void updateLabels(long groupId) {
        // The groupId argument is ignored; every label is refreshed through GuiController.
        GuiController.updateLabels();
    }

    
    public static void insertRow() {

        // The target group comes from the last selected tree node; with no node selected the
        // method does nothing.
        JTree tree = GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree();
        TreeNavigationNode node = (TreeNavigationNode) tree.getLastSelectedPathComponent();

        if (node != null) {
        	
            CalculationInterface group = GuiController.getGroupById(node.getNodeId());
            // Rows change only when the node maps to a CalculationGroup, not to any other
            // CalculationInterface.
            if ((group != null) && (group instanceof CalculationGroup)) {

                Grid grid = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().getGrid();

                // The active grid's model must be a GenericGridModel, otherwise this cast throws
                // ClassCastException.
                GridModel gridModel = (GenericGridModel) grid.getModel();

                int selectedRow = grid.getSelectedRow();
                int selectedColumnIndex = grid.getSelectedColumn ();
                
                // Stopping the open editor first commits the pending cell value to its current row
                // before rows shift under it.
                if (selectedColumnIndex != -1)
                {
                    CellEditor cellEditor = grid.getCellEditor();
                    if (cellEditor != null)
                    	cellEditor.stopCellEditing();
                }

                ((GenericGridModel) gridModel).insertRow(selectedRow);
            
                // Selects the row at the former selected index, or the last row when nothing was
                // selected and -1 was passed as the position.
                if (selectedRow != -1) {
                    grid.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                } else {
                    grid.getSelectionModel().setSelectionInterval(gridModel.getRowCount() - 1, gridModel.getRowCount() - 1);
                }
            }
        }
    }


    public static void appendRow() {

        JTree tree = GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree();
        TreeNavigationNode node = (TreeNavigationNode) tree.getLastSelectedPathComponent();

        if (node != null) {
        	
            CalculationInterface group = GuiController.getGroupById(node.getNodeId());
            if ((group != null) && (group instanceof CalculationGroup)) {

                Grid grid = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().getGrid();

                GridModel gridModel = (GenericGridModel) grid.getModel();

                int selectedColumnIndex = grid.getSelectedColumn ();
                
                if (selectedColumnIndex != -1)
                {
                    CellEditor cellEditor = grid.getCellEditor();
                    if (cellEditor != null)
                    	cellEditor.stopCellEditing();
                }

                ((GenericGridModel) gridModel).insertRow(-1);
            
                // Appending always passes -1 and then selects the last row, whatever was selected
                // before.
                grid.getSelectionModel().setSelectionInterval(gridModel.getRowCount() - 1, gridModel.getRowCount() - 1);
            }
        }
    }

    
    public static void deleteRow() {

        JTree tree = GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree();
        TreeNavigationNode node = (TreeNavigationNode) tree.getLastSelectedPathComponent();

        if (node != null) {
            CalculationInterface group = GuiController.getGroupById(node.getNodeId());
            if ((group != null) && (group instanceof CalculationGroup)) {
                String colName;
                Grid grid = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().getGrid();

                GridModel gridModel = (GenericGridModel)grid.getModel ();

                int selectedRow = grid.getSelectedRow();
                int selectedColumnIndex = grid.getSelectedColumn ();
                
                if (selectedColumnIndex != -1)
                {
	                colName = grid.getColumnName (selectedColumnIndex);
	                // Here the editor is taken from the selected column and stopped, so the
	                // pending value is committed before the row goes.
	                grid.getColumn (colName).getCellEditor ().stopCellEditing ();
                }

                // The selection is cleared before the delete so it does not point at a row that
                // may disappear; selectedRow can still be -1 and is passed on as is.
                grid.getSelectionModel().clearSelection();

                ((GenericGridModel) gridModel).deleteRow(selectedRow);
            }
        }
    }
}
