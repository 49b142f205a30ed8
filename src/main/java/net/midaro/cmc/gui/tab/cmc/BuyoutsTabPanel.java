/*
 * Builds a tab whose grid edits a list of buyouts in place, with a toolbar of add and delete
 * buttons above it. Both buttons first end any open cell edit and then change rows through the
 * shared grid model. The no-argument constructor uses the project's own buyout list from its PBS
 * settings. The protected constructor accepts any list.
 */
package net.midaro.cmc.gui.tab.cmc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.PbsBuyoutGridModel;

/**
 * CMC tab with the PBS buyouts (buyout, period, media, countries) and buttons to add and delete
 * a buyout. The model edits the given list directly.
 */
public class BuyoutsTabPanel extends JPanel {

    private static final long serialVersionUID = 4809514339744637620L;
    private Grid grid;

    public BuyoutsTabPanel() {
        this(GuiController.getProject().getPbsSettings().getBuyoutInfos());
    }

    protected BuyoutsTabPanel(List<BuyoutInfo> buyoutInfos) {
        setLayout(new BorderLayout());
        setOpaque(false);

        // Declared final so that the two anonymous button listeners below can use it.
        final PbsBuyoutGridModel gridModel = new PbsBuyoutGridModel(buyoutInfos);
        grid = new Grid(gridModel, gridModel.getTableColumnModel());

        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.LINE_AXIS));
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton addButton = new JButton(Localization.getCaption("command.addBuyout"));
        toolbarPanel.add(addButton);
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Ends the open cell edit before the rows change, so the typed value is stored in
                // the row it was typed into and not in a shifted one.
                stopEditing();
                // The new row goes at the index of the selected row. That index is -1 when no row
                // is selected.
                gridModel.addRow(grid.getSelectedRow());
            }
        });

        JButton deleteButton = new JButton(Localization.getCaption("command.delete"));
        toolbarPanel.add(deleteButton);
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                stopEditing();
                // Only this one row is removed, even when several rows are selected.
                int row = grid.getSelectedRow();
                if (row >= 0) {
                    gridModel.removeRow(row);
                } else {
                    // With no selection, the user gets a message and nothing is deleted.
                    GuiController.alert("command.delete", "info.nothingSelected");
                }
            }
        });

        add(toolbarPanel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(grid);
        scrollPane.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(scrollPane, BorderLayout.CENTER);

        // The preferred size comes from the shared GUI settings, so this tab matches the size of
        // the other tabs.
        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    public void stopEditing() {
        // The null check avoids an exception if this is called before the constructor has assigned
        // the grid.
        if (grid != null)
            grid.stopEditing();
    }
}
