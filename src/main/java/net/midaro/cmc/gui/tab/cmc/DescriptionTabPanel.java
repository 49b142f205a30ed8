/*
 * Shows the PBS descriptions in a two-column grid of key and text. The grid sits in a scroll pane,
 * inside an inner panel placed with grid-bag constraints taken from the GUI settings. The panel
 * listens to its own model and repaints the grid after every model change. stopEditing lets
 * callers commit an open cell edit.
 */
package net.midaro.cmc.gui.tab.cmc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.PbsDescriptionGridModel;

/**
 * CMC tab with the PBS descriptions, key and text; edits go through the model to the project's
 * PBS settings.
 */
public class DescriptionTabPanel extends JPanel implements TableModelListener {

    private static final long serialVersionUID = -1530473917411785642L;

    /**
     * Fixed pixel widths for the key column (0) and the text column (1). They are applied after
     * automatic resizing is switched off.
     */
    private static final int KEY_COLUMN_WIDTH = 200;
    private static final int TEXT_COLUMN_WIDTH = 400;
    private JPanel content = new JPanel();
    private Grid grid;
    private PbsDescriptionGridModel gridModel;

    public DescriptionTabPanel() {
        content.setBackground(GuiController.getGuiSettings().getPanelColor());
        content.setLayout(new GridBagLayout());

        setLayout(new GridBagLayout());

        GridBagConstraints scrollPaneConstraints = GuiController.getGuiSettings().getDataGridScrollPaneConstraints();
        GridBagConstraints contentConstraints = GuiController.getGuiSettings().getDataGridContentConstraints();

        gridModel = new PbsDescriptionGridModel();
        gridModel.addTableModelListener(this);
        grid = new Grid(gridModel, gridModel.getTableColumnModel());
        // With automatic resizing off, the fixed widths hold. A grid wider than the scroll pane
        // scrolls sideways instead of squeezing its columns.
        grid.setAutoResizeMode(Grid.AUTO_RESIZE_OFF);
        grid.setColumnWidth(0, KEY_COLUMN_WIDTH);
        grid.setColumnWidth(1, TEXT_COLUMN_WIDTH);

        JScrollPane scrollPane = new JScrollPane(grid);

        // The scroll pane's preferred size comes from the GUI settings, so the grid area has the
        // same size as in the other data panels.
        scrollPane.setPreferredSize(GuiController.getGuiSettings().getDataPanelSize());
        content.add(scrollPane, scrollPaneConstraints);

        content.setOpaque(false);
        setOpaque(false);

        add(content, contentConstraints);
    }

    /**
     * Any model change, whether from an edit or from a reload of the settings, redraws the whole
     * grid.
     */
    public void tableChanged(TableModelEvent e) {
        grid.repaint();
    }

    public void stopEditing() {
        grid.stopEditing();
    }

}
