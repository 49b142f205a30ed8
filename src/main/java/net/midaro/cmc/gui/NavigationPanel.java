/*
 * Stacks the navigation buttons above the navigation tree in a column 220 pixels wide and forwards
 * enabling to both. setEnabled and isEnabled treat the tree and all existing buttons as one unit,
 * skipping the scope button when the project has none.
 */
package net.midaro.cmc.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JPanel;

public class NavigationPanel extends JPanel {
	private static final long serialVersionUID = 7617557571286340630L;
	private TreeNavigationPanel treeNavigationPanel;
	private NavigationButtonPanel navigationButtonPanel;
	
	public NavigationPanel() {
		setBackground(SystemColor.window);
		// Width 220 is used for the current, preferred and minimum size, so the layout keeps the
		// column at that width.
		setSize(new Dimension(220, 600));
		setPreferredSize(new Dimension(220, 600));
		setMinimumSize(new Dimension(220, 600));
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c;
		
		setLayout(layout);
		
		// Navigation buttons
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0d;
        // With no vertical weight the button row keeps its preferred height; the tree row below
        // takes all remaining height.
        c.weighty = 0.0d;
		c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        // One pixel of space on the right side of the buttons.
        c.insets = new Insets(0, 0, 0, 1);
		
		navigationButtonPanel = new NavigationButtonPanel();
		add(navigationButtonPanel, c);

		// Navigation tree
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0d;
        c.weighty = 1.0d;
		c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
		
		treeNavigationPanel = new TreeNavigationPanel();
		add(treeNavigationPanel, c);
	}
	
	public TreeNavigationPanel getTreeNavigationPanel() {
		return treeNavigationPanel;
	}
	
	public NavigationButtonPanel getNavigationButtonPanel() {
		return navigationButtonPanel;
	}
	
	/**
	 * Enables the tree and each button individually; the panel's own enabled flag is not changed,
	 * since super.setEnabled is not called.
	 */
	public void setEnabled(boolean enabled) {
		treeNavigationPanel.getTree().setEnabled(enabled);

		navigationButtonPanel.getSummaryButton().setEnabled(enabled);
		navigationButtonPanel.getCmcButton().setEnabled(enabled);
		// The scope button only exists with scope calculation
		if (navigationButtonPanel.getScopeButton() != null) {
			navigationButtonPanel.getScopeButton().setEnabled(enabled);
		}
		navigationButtonPanel.getSettingsButton().setEnabled(enabled);
	}
	
	public boolean isEnabled() {
		if (!treeNavigationPanel.isEnabled()) {
			return false;
		}
		if (!navigationButtonPanel.getSummaryButton().isEnabled()) {
			return false;
		}
		if (!navigationButtonPanel.getCmcButton().isEnabled()) {
			return false;
		}
		// A null scope button means the project has no scope calculation, so it does not count.
		if (navigationButtonPanel.getScopeButton() != null && !navigationButtonPanel.getScopeButton().isEnabled()) {
			return false;
		}
		if (!navigationButtonPanel.getSettingsButton().isEnabled()) {
			return false;
		}
		
		return true;
	}
	
	public void expandAll() {
		treeNavigationPanel.expandAll();
	}
	
	public void collapseAll() {
		treeNavigationPanel.collapseAll();
	}
}
