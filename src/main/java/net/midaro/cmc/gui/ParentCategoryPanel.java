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
 * A GUI form with two {@link javax.swing.JLabel JLabels}:<br>
 * the sub total text on the left
 * and the sub total value on the right.
 * The text is updated from {@link ParentCategoryPanel#valueChanged}
 * @see TreeSelectionListener
 * @see CategoryPanel
 *
 */
public class ParentCategoryPanel extends JPanel implements TreeSelectionListener {

	private static final long serialVersionUID = 6537492945859735568L;
	
	/**
	 * A {@link javax.swing.JLabel JLabel}<br>
	 * displays current subTotal text
	 */
	private JLabel parentCategoryLabel;
	/**
	 * A {@link javax.swing.JLabel JLabel}<br>
	 * displays current subTotal value
	 */
	private JLabel valueLabel;
	/**
	 * The instance of {@link java.awt.Dimension Dimension}<br>
	 * specifies the size of this component
	 */
	private Dimension size = new Dimension(700, 25);

	/**
	 * Read once when the panel is constructed, so it needs a loaded project at that point and does
	 * not follow later currency changes.
	 */
	String currency = GuiController.getProject().getDefaultCurrency();
	
	/**
	 * The constructor, lays out the two labels
	 */
	public ParentCategoryPanel() {
		// Size is set as size, minimum and preferred alike so the layout keeps the strip at 700 by
		// 25 pixels.
		setBackground(SystemColor.control);
		setLayout(new GridBagLayout());
		setSize(size);
		setMinimumSize(size);
		setPreferredSize(size);
		
		GridBagConstraints c = new GridBagConstraints();
		
	    // Both cells share the spare width equally; the caption sits at the left edge with a 7
	    // pixel inset and the value sits at the right edge with the same inset.
	    c.gridx = 0;
	    c.gridy = 0;
	    c.weightx = 0.5;
	    c.weighty = 0.5;
	    c.insets = new Insets(0, 7, 0 , 0);
	    c.anchor = GridBagConstraints.LINE_START;
		
		parentCategoryLabel = new JLabel();
	    parentCategoryLabel.setText("");
	    add(parentCategoryLabel, c);
	    
	    // A fresh constraints object keeps the left cell's insets and anchor from carrying over
	    // into the value cell.
	    c = new GridBagConstraints();
	    
	    c.gridx = 1;
	    c.gridy = 0;
	    c.weightx = 0.5;
	    c.weighty = 0.5;
	    c.insets = new Insets(0, 0, 0, 7);
	    c.anchor = GridBagConstraints.LINE_END;
	    
	    valueLabel = new JLabel();
	    valueLabel.setText("");
	    
	    add(valueLabel, c);
	}

	/**
	 * Get the subTotal text {@link javax.swing.JLabel JLabel}
	 * @return the {@link javax.swing.JLabel JLabel} that shows the subtotal label
	 */
	public JLabel getParentCategoryLabel() {
		return parentCategoryLabel;
	}

	/**
	 * Get the subTotal value {@link javax.swing.JLabel JLabel}
	 * @return the {@link javax.swing.JLabel JLabel} that shows the subtotal value
	 */
	public JLabel getValueLabel() {
		return valueLabel;
	}
	
	/**
	 * Listener that listens the tree,
	 * reacts on selection change of the tree
	 * and calls the {@link ParentCategoryPanel#updateLabel(long)} function
	 */
	public void valueChanged(TreeSelectionEvent e) {
		JTree tree = (JTree) e.getSource();
        // The cast assumes every node of the tree is a TreeNavigationNode; a null node means the
        // selection was cleared, and the label is then left as it is.
        TreeNavigationNode node = (TreeNavigationNode)tree.getLastSelectedPathComponent();
        if (node == null)
        	return;
        long groupId = node.getNodeId();
		updateLabel(groupId);
	}

	/**
	 * Sets the subtotal text with the name of the parent group,
	 * or with the name of the group itself if it has no parent
	 * or its parent is the root group
	 * @param groupId is the unique identifier of the selected group
	 */
	public void updateLabel(long groupId) {
    	// The group is dereferenced without a null check, so the id must belong to an existing
    	// group.
    	CalculationInterface group = GuiController.getGroupById(groupId);
    	String parentGroupName;
    	
    	CalculationInterface parentGroup = group.getParent();	
    	// A top level group, whose parent is missing or is the root, shows its own name; any
    	// deeper group shows its parent's name.
    	if (parentGroup != null) {
    		if (parentGroup.isRootGroup())
    			parentGroupName = group.getName(Localization.getLanguage());
    		else
    			parentGroupName = group.getParent().getName(Localization.getLanguage());
    	}
    	else parentGroupName = group.getName(Localization.getLanguage());
    	
		// The caption is expected to hold one %s placeholder, which receives the chosen group
		// name.
		parentCategoryLabel.setText(String.format(Localization.getCaption("totalFormat"), parentGroupName));
        repaint();
	}
	
	/**
	 * Sets the subtotal text and clears the value
	 * @param text is the title
	 */
	public void updateLabel(String text) {
		parentCategoryLabel.setText(text);
		valueLabel.setText("");
	}
	
	/**
	 * Enables or disables both labels
	 * @param enabled - the property value
	 */
	public void setEnabled(boolean enabled) {
		parentCategoryLabel.setEnabled(enabled);
		valueLabel.setEnabled(enabled);
	}
	
	/**
	 * @return <b>true</b> if both labels
	 * on this panel are enabled
	 */
	public boolean isEnabled() {
		// The panel counts as enabled only when both labels are enabled.
		if (parentCategoryLabel.isEnabled() == false)
			return false;
		if (valueLabel.isEnabled() == false)
			return false;
		return true;
	}
}
