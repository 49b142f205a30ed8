/*
 * Shows a scope group's text fragments for one destination as a two-column checkbox table, so a
 * user can tick fragments and read back the ticked ones. refresh loads the group's fragments, then
 * the user's custom fragments, and wraps each one in a FragmentSelectionModel held in
 * fragmentList. updateDataVector then copies that list into the table rows. fragmentList holds the
 * selection: setValueAt and selectAllFragments change it first and the rows mirror it.
 * getSelectedFragments and getFragmentAt read it by row index, which matches because rows are
 * built in list order.
 */
package net.midaro.cmc.gui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.UserResources;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.domain.details.scope.TextFragment;
import net.midaro.cmc.gui.renderer.BooleanCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

public class FragmentSelectionGridModel extends GridModel {

    private static final long serialVersionUID = -7689672128816424042L;
    /**
     * Together with destination, chooses which fragments refresh loads; both are fixed at
     * construction.
     */
    private ScopeGroup scopeGroup;
    private String destination;
    private List<FragmentSelectionModel> fragmentList;
    
       
    public FragmentSelectionGridModel(ScopeGroup scopeGroup, String destination){
        this.scopeGroup = scopeGroup;
        this.destination = destination;
        
        this.fragmentList = new ArrayList<FragmentSelectionModel> ();
        
        refresh();

        columnIdentifiers = new Vector<Object>();
        columnIdentifiers.add(Localization.getCaption(""));
        columnIdentifiers.add(Localization.getCaption("grid.text"));
    }
    
    public void refresh(){
        List<TextFragment> fragments = this.scopeGroup.getTextFragments(this.destination);
        
        // Custom fragments are appended after the group's own, so they always come at the bottom
        // of the table.
        List<TextFragment> customFragments =  UserResources.getTextFragments(this.scopeGroup.getId(), this.destination);
        fragments.addAll(customFragments);
        
        // Every fragment is wrapped anew, and new wrappers start unselected, so any earlier ticks
        // are lost on refresh.
        fragmentList.clear();
        
        for (TextFragment fragment: fragments){
            FragmentSelectionModel model = new FragmentSelectionModel(fragment);
            fragmentList.add(model);
        }
               
        updateDataVector();
    }
    
    public void updateDataVector(){        
        dataVector = new Vector<Vector>();

        
        for (FragmentSelectionModel model: fragmentList) {
            Vector<Object> currentRow = new Vector<Object>();
            // Column 0 carries the Boolean tick and column 1 the fragment text from
            // FragmentSelectionModel.toString, which may be shortened.
            currentRow.add(model.isSelected());
            currentRow.add(model.toString());

            dataVector.add(currentRow);
        }
        
        // Tells attached tables that all rows may have changed, so they repaint.
        fireTableDataChanged();
    }

    public Vector<Object> getColumnNames() {
        return columnIdentifiers;
    }


    public Vector<Vector> getRowData() {
        return dataVector;
    }


    public Class<?> getColumnClass(int column) {
        // Reporting Boolean for column 0 lets a JTable's default Boolean editor show a checkbox
        // there.
        return column == 0 ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
        if (column == 0) {return true;}
        else {return false;}
    }

    public TableColumnModel getTableColumnModel () {
        TableColumnModel columns = new DefaultTableColumnModel();

        for (int i = 0; i < getColumnCount (); i++) {
            String columnName = getColumnName (i);
            TableColumn column = new TableColumn (i);
            column.setHeaderValue (columnName);
            
            if(i == 0){
                // Caps the tick column at 80 pixels so the text column takes the remaining width.
                column.setMaxWidth(80);
            }
            
            if (i == 0) {
                column.setCellRenderer(new BooleanCellRenderer());
            } else {
                column.setCellRenderer(new StringCellRenderer());
            }

            columns.addColumn (column);
        }

        return columns;
    }

    public void setValueAt (Object value, int row, int column) {
        // Only the tick column is stored; edits to the text column are dropped, matching
        // isCellEditable.
        if (column > 0) return;
           
        // The selection goes into fragmentList first so getSelectedFragments sees it, then into
        // the row cell so the table shows it.
        fragmentList.get(row).setSelected((Boolean)value);

        super.setValueAt (value, row, column);
    }
    
    public List<TextFragment> getSelectedFragments(){
        List<TextFragment> result = new ArrayList<TextFragment>();
        
        for (FragmentSelectionModel model: fragmentList){
            if (model.isSelected()){
                result.add(model.getFragment());
            }
        }
        
        return result;
    }
    
    public TextFragment getFragmentAt(int row){
        // Rows out of range, including -1 for no selection, give null instead of throwing.
        if (row < 0 | row >= fragmentList.size()) {
            return null;
        } else {
            return fragmentList.get(row).getFragment();
        }
        
    }
    
    public void selectAllFragments(){
        for (FragmentSelectionModel model: fragmentList){
            model.setSelected(true);
        }
        
        updateDataVector();
    }    

}
