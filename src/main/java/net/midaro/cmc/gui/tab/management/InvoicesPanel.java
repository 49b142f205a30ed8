/*
 * Shows the invoices grid under a toolbar with add and delete buttons. Both handlers first end any
 * cell edit, then act on the project found for the selected row, then call refreshModel so the
 * grid reloads from the projects. Rows form one flat list in which invoice rows come after the row
 * of their project, and getProjectOfRow relies on that order to find the owning project.
 */
package net.midaro.cmc.gui.tab.management;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.Invoice;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.management.InvoicesGridModel;

/**
 * The ordered projects, each followed by its invoices. Add puts a new invoice on the project of
 * the selected row; delete removes the selected invoice.
 */
public class InvoicesPanel extends JPanel {

    private static final long serialVersionUID = 5312793125146325617L;

    private Grid grid;
    private InvoicesGridModel gridModel;

    public InvoicesPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        gridModel = new InvoicesGridModel();
        grid = new Grid(gridModel, gridModel.getTableColumnModel());

        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.LINE_AXIS));
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton addButton = new JButton(Localization.getCaption("command.addInvoice"));
        toolbarPanel.add(addButton);
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Ends an open cell edit before the rows are rebuilt by refreshModel.
                grid.stopEditing();
                // A selected project row and any invoice row under it both resolve to that
                // project; with no selection the row is -1 and the lookup gives null.
                CalculationProject project = getProjectOfRow(grid.getSelectedRow());
                if (project == null) {
                    GuiController.alert("command.addInvoice", "info.nothingSelected");
                    return;
                }
                project.addInvoice();
                gridModel.refreshModel();
            }
        });

        JButton deleteButton = new JButton(Localization.getCaption("command.delete"));
        toolbarPanel.add(deleteButton);
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                grid.stopEditing();
                int row = grid.getSelectedRow();
                // Only an invoice row can be deleted; a project row or no selection shows the
                // alert instead, and the row < 0 test runs first so getItem is never asked for row
                // -1.
                if (row < 0 || !(gridModel.getItem(row) instanceof Invoice)) {
                    GuiController.alert("command.delete", "info.nothingSelected");
                    return;
                }
                // The owning project is the nearest project row at or above this invoice row.
                getProjectOfRow(row).removeInvoice((Invoice) gridModel.getItem(row));
                gridModel.refreshModel();
            }
        });

        add(toolbarPanel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(grid);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(scrollPane, BorderLayout.CENTER);

        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    /**
     * Invoice rows follow the row of their project, so the project is the nearest project row at
     * or above the given row; null when no row is selected.
     */
    private CalculationProject getProjectOfRow(int row) {
        // Walks upward from the given row. For example, with rows project A, invoice, invoice,
        // project B, invoice, row 2 gives A and row 4 gives B; a row of -1 skips the loop and
        // gives null.
        for (int i = row; i >= 0; i--) {
            if (gridModel.getItem(i) instanceof CalculationProject)
                return (CalculationProject) gridModel.getItem(i);
        }
        return null;
    }
}
