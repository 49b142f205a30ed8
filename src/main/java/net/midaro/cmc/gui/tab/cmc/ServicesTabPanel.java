package net.midaro.cmc.gui.tab.cmc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.PbsServicesGridModel;

/**
 * CMC tab showing the PBS check entries of the project in a grid with a service column and an
 * inclusive column.
 */
public class ServicesTabPanel extends JPanel implements TableModelListener {

    private static final long serialVersionUID = 3371585164128807212L;

    private static final int INCLUSIVE_COLUMN_WIDTH = 80;
    private static final int SERVICE_COLUMN_WIDTH = 200;
    private JPanel content = new JPanel();
    private Grid grid;
    private PbsServicesGridModel gridModel;

    public ServicesTabPanel() {
        content.setBackground(GuiController.getGuiSettings().getPanelColor());
        content.setLayout(new GridBagLayout());

        setLayout(new GridBagLayout());

        GridBagConstraints scrollPaneConstraints = GuiController.getGuiSettings().getDataGridScrollPaneConstraints();
        GridBagConstraints contentConstraints = GuiController.getGuiSettings().getDataGridContentConstraints();

        gridModel = new PbsServicesGridModel(GuiController.getProject().getPbsSettings().getPbsCheckEntries());
        gridModel.addTableModelListener(this);
        TableColumnModel columns = gridModel.getTableColumnModel();
        grid = new Grid(gridModel, columns);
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

    public void tableChanged(TableModelEvent e) {
        grid.repaint();
    }

    public void stopEditing() {
        grid.stopEditing();
    }

}
