package net.midaro.cmc.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Right part of the body: the parent category strip (subtotal), the category strip (group total)
 * and below them the tab panel, which takes the remaining height.
 */
public class DataPanel extends JPanel {

	private static final long serialVersionUID = 2217036411378205537L;

	private ParentCategoryPanel parentCategoryPanel;
	private CategoryPanel categoryPanel;
	private TabPanel tabPanel;

	public DataPanel() {
		// Not opaque, so the window background shows through.
		setOpaque(false);
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0d;
		// With zero vertical weight both strips keep their preferred height.
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;

		parentCategoryPanel = new ParentCategoryPanel();
		add(parentCategoryPanel, c);

		// The constraints are reused, so the category strip lays out like the parent strip one row
		// lower.
		c.gridy++;
		categoryPanel = new CategoryPanel();
		add(categoryPanel, c);

		c.gridy++;
		// Only the last row gets vertical weight, so all extra height goes to the tab panel.
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.BOTH;
		tabPanel = new TabPanel();
		add(tabPanel, c);
	}

	public ParentCategoryPanel getParentCategoryPanel() {
		return parentCategoryPanel;
	}

	public CategoryPanel getCategoryPanel() {
		return categoryPanel;
	}

	public TabPanel getTabPanel() {
		return tabPanel;
	}
}
