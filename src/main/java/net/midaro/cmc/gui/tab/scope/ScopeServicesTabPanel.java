/*
 * Shows a list of PBS check entries in a single grid inside a scroll pane, placed with the
 * grid-bag constraints from the GUI settings. The no-argument constructor passes in the current
 * project's scope entries, while the protected one lets a subclass supply another list. Model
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
import java.util.List;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.domain.details.pbs.PbsCheckEntry;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.PbsServicesGridModel;

public class ScopeServicesTabPanel extends JPanel implements TableModelListener {

    private static final long serialVersionUID = -2125427212752658286L;
    
    private static final int INCLUSIVE_COLUMN_WIDTH = 80;
    private static final int SERVICE_COLUMN_WIDTH = 200;
    private JPanel content = new JPanel();
    private Grid grid;
    private PbsServicesGridModel gridModel;

    public ScopeServicesTabPanel() {
        // The list is taken once, from the project current at construction.
        this(GuiController.getProject().getScopeSettings().getPbsCheckEntries());
    }

    /**
     * Shows the given check entries; the CMC services tab hands in those of the PBS settings.
     */
    protected ScopeServicesTabPanel(List<PbsCheckEntry> checkEntries) {
        content.setBackground(GuiController.getGuiSettings().getPanelColor());
        content.setLayout(new GridBagLayout());

        setLayout(new GridBagLayout());

        GridBagConstraints scrollPaneConstraints = GuiController.getGuiSettings().getDataGridScrollPaneConstraints();
        GridBagConstraints contentConstraints = GuiController.getGuiSettings().getDataGridContentConstraints();

        gridModel = new PbsServicesGridModel(checkEntries);
        gridModel.addTableModelListener(this);
        TableColumnModel columns = gridModel.getTableColumnModel();
        grid = new Grid(gridModel, columns);
        // With auto-resize off the fixed widths below hold, column 0 at 200 pixels and column 1 at
        // 80, and wider content scrolls horizontally.
        grid.setAutoResizeMode(Grid.AUTO_RESIZE_OFF);
        grid.setColumnWidth(0, SERVICE_COLUMN_WIDTH);
        grid.setColumnWidth(1, INCLUSIVE_COLUMN_WIDTH);                

        JScrollPane scrollPane = new JScrollPane(grid);

        scrollPane.setPreferredSize(GuiController.getGuiSettings().getDataPanelSize());
        content.add(scrollPane, scrollPaneConstraints);
        
        content.setOpaque(false);
        setOpaque(false);
        
        add(content, contentConstraints);
    }

    
    /**
     * No rows are rebuilt here; the model has already changed, so a repaint is enough to show it.
     */
    public void tableChanged(TableModelEvent e) {
        grid.repaint();
    }

    public void stopEditing() {
        grid.stopEditing();
    }
    
}
