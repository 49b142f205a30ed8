/*
 * A fixed 700×25 strip with two labels: the left one grows to take all spare width, and the right
 * one stays at the right edge. As a tree-selection listener, it takes the selected node's id,
 * looks up that group through GuiController and shows the group's localized name. The top-level
 * group, which has no parent, blanks the label instead. updateLabel(String) sets the left label to
 * any text and clears the right one, while the enabled state is kept on the two labels rather than
 * on the panel.
 */
package net.midaro.cmc.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.gui.component.TreeNavigationNode;

/**
 * TOP panel to show current category.
 *
 *
 */
public class CategoryPanel extends JPanel implements TreeSelectionListener {

	private static final long serialVersionUID = -1055744839437484322L;

	private JLabel categoryLabel;
    private JLabel valueLabel;
    private Dimension size = new Dimension(700, 25);

    /**
     * The project's default currency, read once when the panel is built.
     */
    String currency;

    public CategoryPanel() {
        super();
        currency = GuiController.getProject().getDefaultCurrency();

        setBackground(SystemColor.controlLtHighlight);

        setLayout(new GridBagLayout());
        setSize(size);
        setMinimumSize(size);
        setPreferredSize(size);

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        // Weight 1.0 here and 0.0 on column 1 gives all spare width to the category label, which
        // pushes the value label to the right edge.
        c.weightx = 1.0;
        c.insets = new Insets(0, 7, 0, 0);
        c.anchor = GridBagConstraints.LINE_START;

        categoryLabel = new JLabel();
        categoryLabel.setText("");
        add(categoryLabel, c);

        c = new GridBagConstraints();

        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.0;
        c.insets = new Insets(0, 0, 0, 7);
        c.anchor = GridBagConstraints.LINE_END;

        valueLabel = new JLabel();
        valueLabel.setText("");
        add(valueLabel, c);
    }

    /**
     * @return Returns the categoryLabel.
     */
    public JLabel getCategoryLabel() {
        return categoryLabel;
    }

    /**
     * @return Returns the valueLabel.
     */
    public JLabel getValueLabel() {
        return valueLabel;
    }

    /**
     * Implements the treeSelection call back to update the
     * top labels.
     */
    public void valueChanged(TreeSelectionEvent e) {
        JTree tree = (JTree) e.getSource();

        // The cast requires every node in the tree to be a TreeNavigationNode.
        TreeNavigationNode node = (TreeNavigationNode) tree
                .getLastSelectedPathComponent();

        // Null when the selection is cleared; the labels then keep their previous text.
        if (node == null) {
            return;
        }

        long groupId = node.getNodeId();
        updateLabel(groupId);
    }

    /**
     * Update labels for chosen group.
     *
     * @param groupId
     *            current group to update labels for
     */
    public void updateLabel(long groupId) {
        CalculationInterface group = GuiController.getGroupById(groupId);
        CalculationInterface parentGroup = group.getParent();

        // A group without a parent is the top-level group, and its name is not shown.
        if (parentGroup != null) {
            categoryLabel.setText(group.getName(Localization.getLanguage()));
        } else {
            categoryLabel.setText("");
        }
        this.repaint();
    }

    /**
     * Update labels with chosen text.
     *
     * @param text
     *            new text to be set
     */
    public void updateLabel(String text) {
        categoryLabel.setText(text);
        valueLabel.setText("");
    }

    /**
     * Only the two labels are switched, so the value later read back comes from them and not from
     * the panel's own flag.
     */
    @Override
    public void setEnabled(boolean enable) {
        categoryLabel.setEnabled(enable);
        valueLabel.setEnabled(enable);
    }

    /**
     * True only when both labels are enabled.
     */
    @Override
    public boolean isEnabled() {
        if (!categoryLabel.isEnabled()) {
            return false;
        }
        if (!valueLabel.isEnabled()) {
            return false;
        }
        return true;
    }
}
