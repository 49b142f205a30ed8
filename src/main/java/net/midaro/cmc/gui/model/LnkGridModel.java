/*
 * Base model for two-column LNK grids: a group column and an LNK percentage column, with headers
 * taken from localized captions. Every cell is editable, and getTableColumnModel gives each column
 * a number renderer and a number editor. Subclasses such as LnkExternalGridModel fill the rows and
 * decide how edits are stored.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.gui.editor.NumberCellEditor;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;

public class LnkGridModel extends DefaultTableModel {

    private static final long serialVersionUID = 8401668479334334996L;

    // columns.
    protected final int GROUP_COLUMN = 0;
    protected final int LNK_COLUMN = 1;

    public LnkGridModel() {

        columnIdentifiers = new Vector<Object> ();
        columnIdentifiers.add( Localization.getCaption("group"));
        columnIdentifiers.add( Localization.getCaption("lnkPercent"));
    }

    public Vector<Object> getColumnNames () {
        
        return columnIdentifiers;
        
    }

    public Vector<Vector> getRowData(){
        
        return dataVector;
        
    }

    /*
     * JTable uses this method to determine the datatypes of each column of the model to use the correct renderer/editor
     */
    public Class<?> getColumnClass(int column) {
        Class dataType = super.getColumnClass(column);
        // Group is reported as BigInteger and LNK as BigDecimal; any other index keeps the answer
        // from the superclass.
        if (column == GROUP_COLUMN) {
            dataType = BigInteger.class;
        } else if (column == LNK_COLUMN) {
            dataType = BigDecimal.class;
        }
        return dataType;
    }    

    public boolean isCellEditable (int row, int column) {

        return true;
    }


    public TableColumnModel getTableColumnModel (){

        TableColumnModel columns = new DefaultTableColumnModel();

        for (int i = 0; i < getColumnCount (); i++) {
            String columnName = getColumnName (i);
            TableColumn column = new TableColumn(i);
            column.setHeaderValue (columnName);

            // Both columns, the group column included, get the same number renderer and editor.
            column.setCellRenderer(new NumberCellRenderer());
            column.setCellEditor(new NumberCellEditor());

            columns.addColumn (column);
        }

        return columns;
    }

}
