/*
 * Shows the scope time and effort grid in a scroll pane, placed with the grid-bag constraints from
 * the GUI settings. The model is built with no arguments, so it supplies its own rows. Model
 * changes only repaint the grid, and stopEditing ends any open cell edit.
 */
package net.midaro.cmc.gui.tab.scope;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.ScopeTimeEffortGridModel;

public class ScopeTimeEffortTabPanel extends JPanel implements TableModelListener {

    private static final long serialVersionUID = -2124426212752658286L;
    
    private static final int DAYS_COLUMN_WIDTH = 40;
    private static final int SERVICE_COLUMN_WIDTH = 200;
    private JPanel content = new JPanel();
    private Grid grid;
    private ScopeTimeEffortGridModel gridModel;

    public ScopeTimeEffortTabPanel() {
        content.setBackground(GuiController.getGuiSettings().getPanelColor());
        content.setLayout(new GridBagLayout());

        setLayout(new GridBagLayout());

        GridBagConstraints scrollPaneConstraints = GuiController.getGuiSettings().getDataGridScrollPaneConstraints();
        GridBagConstraints contentConstraints = GuiController.getGuiSettings().getDataGridContentConstraints();

        gridModel = new ScopeTimeEffortGridModel();
        gridModel.addTableModelListener(this);
        TableColumnModel columns = gridModel.getTableColumnModel();
        grid = new Grid(gridModel, columns);
        // With auto-resize off the set widths hold: column 0 keeps 200 pixels and column 1 keeps
        // 40, and wider content scrolls horizontally.
        grid.setAutoResizeMode(Grid.AUTO_RESIZE_OFF);                       
        grid.setColumnWidth(1, DAYS_COLUMN_WIDTH);
        grid.setColumnWidth(0, SERVICE_COLUMN_WIDTH);
                

        JScrollPane scrollPane = new JScrollPane(grid);

        // Sized with getScrollPaneSize, not the data panel size the services tab uses.
        scrollPane.setPreferredSize(GuiController.getGuiSettings().getScrollPaneSize());
        content.add(scrollPane, scrollPaneConstraints);
        
        content.setOpaque(false);
        setOpaque(false);
        
        add(content, contentConstraints);
    }

    public void tableChanged(TableModelEvent e) {
        grid.repaint();
    }

    public void stopEditing() {
        grid.stopEditing();
    }
    
}
