package net.midaro.cmc.gui.tab.management;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.gui.model.management.SummaryGridModel;
import net.midaro.cmc.gui.model.management.SummaryRow;

/**
 * Read-only cost summary of the current project: one row per group and subgroup, then the
 * subtotal, fee and total rows, drawn in the font and colour each summary row asks for.
 */
public class SummaryPanel extends JPanel {

    private static final long serialVersionUID = -4128230954101806641L;

    private JTable table;
    private SummaryGridModel gridModel;

    public SummaryPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // The summary is computed, so none of its cells can be edited.
        table = new JTable() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // Applies to every column whose class resolves to Object; a column reporting a class with
        // its own default renderer, such as Number, would skip the row styling.
        table.setDefaultRenderer(Object.class, new SummaryCellRenderer());
        // refresh needs the table, so it runs after the table exists and before the renderer can
        // read gridModel.
        refresh();

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.LINE_AXIS));
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        optionsPanel.setOpaque(false);
        // SummaryGridModel and SummaryRow compare these settings with the exact text "True".
        optionsPanel.add(createOptionCheckBox("summary.hideEmptyGroups"));
        optionsPanel.add(createOptionCheckBox("summary.hideZeros"));
        add(optionsPanel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(scrollPane, BorderLayout.CENTER);

        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    private JCheckBox createOptionCheckBox(final String key) {
        final JCheckBox checkBox = new JCheckBox(Localization.getCaption(key));
        checkBox.setOpaque(false);
        // Anything but the exact text "True", an unset setting included, leaves the box unchecked.
        checkBox.setSelected("True".equals(AppSettings.get(key)));
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The setting is stored before refresh, because the new model reads it.
                AppSettings.set(key, checkBox.isSelected() ? "True" : "False");
                refresh();
            }
        });
        return checkBox;
    }

    /**
     * Builds a new model from the current project. The model's columns depend on the project
     * (abroad totals, split actuals), so a refresh of the old model would not do.
     */
    public void refresh() {
        gridModel = new SummaryGridModel(GuiController.getProject());
        // setModel recreates the table's columns and drops earlier widths, so the first column's
        // width is set again on every refresh.
        table.setModel(gridModel);
        table.getColumnModel().getColumn(0).setPreferredWidth(250);
    }

    private class SummaryCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Looks up gridModel by the view row index; this holds only while the table has no
            // sorter or filter.
            SummaryRow summaryRow = gridModel.getRow(row);
            boolean bold = summaryRow.isFontBold() || summaryRow.getRowType() == SummaryRow.ROW_TYPE_GROUP;
            setFont(table.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN));
            // Selected cells keep the selection colour the superclass set.
            if (!isSelected)
                setForeground(summaryRow.getFontColor() != null ? summaryRow.getFontColor() : table.getForeground());
            setHorizontalAlignment(column == 0 ? SwingConstants.LEADING : SwingConstants.TRAILING);
            // Subgroups are indented under their group.
            int indent = column == 0 && summaryRow.getRowType() == SummaryRow.ROW_TYPE_SUBGROUP ? 16 : 0;
            // 2 pixels on each side; a subgroup's first column gets 2 + 16 = 18 on the left.
            setBorder(BorderFactory.createEmptyBorder(0, 2 + indent, 0, 2));
            return this;
        }
    }
}
