package net.midaro.cmc.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Body of the main window: the navigation panel in a fixed column on the left and the data panel
 * taking the rest of the space beside it.
 */
public class BodyPanel extends JPanel {

	private static final long serialVersionUID = -3012746512286071985L;

	private NavigationPanel navigationPanel;
	private DataPanel dataPanel;

	public BodyPanel() {
		// Not opaque, so the window background shows behind both columns.
		setOpaque(false);
		setLayout(new GridBagLayout());

		// The navigation column keeps its own width (no horizontal weight) and stretches down.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0d;
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.NORTHWEST;

		navigationPanel = new NavigationPanel();
		add(navigationPanel, c);

		// The data panel takes all extra width and height.
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.BOTH;
		// With fill BOTH the panel covers its whole cell, so the anchor has no visible effect.
		c.anchor = GridBagConstraints.NORTH;

		dataPanel = new DataPanel();
		add(dataPanel, c);
	}

	public NavigationPanel getNavigationPanel() {
		return navigationPanel;
	}

	public DataPanel getDataPanel() {
		return dataPanel;
	}

	/**
	 * Commits any cell edit still open in the tabs, so the typed value reaches the project.
	 */
	public void stopEditing() {
		// Delegates through DataPanel to its TabPanel, which the constructors always create.
		dataPanel.getTabPanel().stopEditing();
	}
}
