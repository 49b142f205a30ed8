/*
 * Builds a read-only table once, in the constructor, from the managed projects that are ordered:
 * one row per project with its short name, title, version, ordered budget and amount due, the last
 * two formatted as currency. The rows are copied values, so later changes to the projects show
 * only in a newly built panel.
 */
package net.midaro.cmc.gui.tab.management;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;

/**
 * The ordered projects among the managed ones, with their ordered budget and the amount still
 * due. Read only: the order itself is set in the overview tab.
 */
public class OrdersPanel extends JPanel {

    private static final long serialVersionUID = -6245409722413317066L;

    public OrdersPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // Header captions in the same order as the values each row adds below; the two lists must
        // stay aligned.
        Vector<Object> columnNames = new Vector<Object>();
        columnNames.add(Localization.getCaption("addProjectDialog.nameLabel"));
        columnNames.add(Localization.getCaption("projectTitle"));
        columnNames.add(Localization.getCaption("version"));
        columnNames.add(Localization.getCaption("grid.budget"));
        columnNames.add(Localization.getCaption("grid.amountDue"));

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        for (CalculationProject project : GuiController.getManagedProjects()) {
            // Projects that are not ordered are left out, so an empty managed list, or one with no
            // ordered project, gives a table with headers and no rows.
            if (!project.isOrdered())
                continue;
            Vector<Object> row = new Vector<Object>();
            row.add(project.getShortName());
            row.add(project.getProjectName());
            row.add(project.getProjectSettings().getVersionInfo());
            // Amounts go into the table as formatted text, not as numbers.
            row.add(Localization.formatCurrency(project.getOrderedBudget()));
            row.add(Localization.formatCurrency(project.amountDue()));
            rows.add(row);
        }

        JTable table = new JTable(new DefaultTableModel(rows, columnNames) {
            private static final long serialVersionUID = 1L;

            // Every cell is read-only, because the cells hold copies and an edit would not reach
            // the project.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(scrollPane, BorderLayout.CENTER);

        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }
}
