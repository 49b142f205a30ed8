package net.midaro.cmc.gui.tab.management;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.management.OverviewGridModel;

/**
 * The managed projects (master and sub-projects) with name, title, version, total, ordered flag
 * and budget. Edits go through the model to the projects.
 */
public class OverviewPanel extends JPanel {

    private static final long serialVersionUID = 1466316213926342127L;

    public OverviewPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        OverviewGridModel gridModel = new OverviewGridModel();
        // The grid takes its columns from the model, so columns are changed in OverviewGridModel,
        // not here.
        Grid grid = new Grid(gridModel, gridModel.getTableColumnModel());

        JScrollPane scrollPane = new JScrollPane(grid);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(scrollPane, BorderLayout.CENTER);

        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }
}
