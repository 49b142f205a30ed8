package net.midaro.cmc.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.midaro.cmc.controller.GuiProject;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.filter.CmcFileFilter;

/**
 * Manages the navigation and the content panels<br>
 * of the project. Contains references to those panels,
 * unites the functionality of them.
 *
 */
public class ProjectPanel extends JPanel {
	
	/** The serial version UID. */
	private static final long serialVersionUID = 7549830055729693840L;
	
	/**
	 * One filter instance is shared by every save dialog this class opens.
	 */
	private static final CmcFileFilter CMC_FILE_FILTER = new CmcFileFilter();
	
	/** The body panel that contains navigation and data panels. */
	private BodyPanel bodyPanel;
	
	/** The header panel. */
	private HeaderPanel headerPanel;
	/** The version panel. */
	private VersionPanel versionPanel;
	/** The panel that contains header, version and body panels. */
	private JPanel panel;
	
	/**
	 * This must be set through setGuiProject before askSaveChanges runs, or that call fails on
	 * null.
	 */
	private GuiProject guiProject;
	
	/**
	 * Default constructor.
	 */
	public ProjectPanel() {
	}
	
	/**
	 * Initializes the panel by creation all the subcomponents.
	 */
	public void init() {		
		initComponents();
		setVisible(true);
	}
	
	/**
	 * Reloads the panel by re-creation of the subcomponents.
	 */
	public void reload() {
		// Everything is removed before rebuilding, so the previous tree and its listeners are
		// discarded together with the old sub-panels.
		removeAll();
		initComponents();
		validate();
		repaint();
	}
	
	/**
	 * Creates an instance of all the sub-panels.
	 */
	private void initComponents() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(layout);
		
		// Header and version rows only stretch horizontally with zero vertical weight, so all
		// spare height goes to the body row.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;
		
		//header
		headerPanel = new HeaderPanel();
		panel.add(headerPanel, c);
		
		c.gridy = 1;
		c.weighty = 0;

		//version
		versionPanel = new VersionPanel();
		panel.add(versionPanel, c);
		
		c.gridy = 2;
		// The body row takes every extra pixel of height and fills its cell in both directions.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;

		//content
		bodyPanel = new BodyPanel();
		panel.add(bodyPanel, c);
		this.add(panel);

		// The tree exists only after BodyPanel is built, so the listeners are wired after the
		// sub-panels are created.
		JTree tree = bodyPanel.getNavigationPanel().getTreeNavigationPanel().getTree();
		
		// Selection changes refresh the tab panel; the mouse listener below also covers a click on
		// the row that is already selected, which fires no selection event.
		tree.addTreeSelectionListener(
				new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						bodyPanel.getDataPanel().getTabPanel().showCurrentGroup();
					}
				}
		);
		
		tree.addMouseListener(
				new MouseListener() {
					public void mouseClicked(MouseEvent event) {
						bodyPanel.getDataPanel().getTabPanel().checkShowCurrentGroup();
					}
					public void mouseEntered(MouseEvent event) {  }
					public void mouseExited(MouseEvent event) {  }
					public void mousePressed(MouseEvent event) {  }
					public void mouseReleased(MouseEvent event) {  }
				}
		);

		bodyPanel.getDataPanel().getTabPanel().listenTo(tree);
		
		// setting listeners for objects
		TreeSelectionListener vPanel = versionPanel;
		TreeSelectionListener parentCategoryPanel = bodyPanel.getDataPanel().getParentCategoryPanel();
		TreeSelectionListener categoryPanel = bodyPanel.getDataPanel().getCategoryPanel();
		
		// Registration order here is the order these panels are added as listeners on the tree.
		tree.addTreeSelectionListener(vPanel);
		tree.addTreeSelectionListener(parentCategoryPanel);
		tree.addTreeSelectionListener(categoryPanel);
	}
	
	/**
	 * Get this panel's {@link BodyPanel}
	 */
	public BodyPanel getBodyPanel() {
		return bodyPanel;
	}

	/**
	 * Get the header panel.
	 */
	public HeaderPanel getHeaderPanel() {
		return headerPanel;
	}

	/**
	 * Get the version panel.
	 */
	public VersionPanel getVersionPanel() {
		return versionPanel;
	}

	/**
	 * Get a super panel.
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Enables or disables all the header panels.
	 * 
	 * @param isEnabled The enable flag
	 */
	public void setHeaderEnabled(boolean isEnabled) {
        headerPanel.setEnabled(isEnabled);
        versionPanel.setEnabled(isEnabled);
        bodyPanel.getDataPanel().getParentCategoryPanel().setEnabled(isEnabled);
        bodyPanel.getDataPanel().getCategoryPanel().setEnabled(isEnabled);
	}

	/**
	 * Gets status of enabling all the header panels.
	 * 
	 * @return <b>true</b> if all the header panels are enabled<br>
	 * and <b>false</b> otherwise
	 */
	public boolean isHeaderEnabled() {
		// The header counts as enabled only when all four panels report enabled.
		if (headerPanel.isEnabled() == false)
        	return false;
        if (versionPanel.isEnabled() == false)
        	return false;
        if (bodyPanel.getDataPanel().getParentCategoryPanel().isEnabled() == false)
        	return false;
        if (bodyPanel.getDataPanel().getCategoryPanel().isEnabled() == false)
        	return false;
        
        return true;
	}
	
	/**
	 * Enables or disables the navigation panel.
	 * 
	 * @param isEnabled The enable flag
	 */
	public void setNavigationEnabled(boolean isEnabled) {
		bodyPanel.getNavigationPanel().setEnabled(isEnabled);
	}

	/**
	 * Gets status of enabling the navigation panel.
	 * 
	 * @return <b>true</b> if the navigation panel is enabled<br>
	 * and <b>false</b> otherwise
	 */
	public boolean isNavigationEnabled() {
		boolean isNavigationEnabled = true;

		if (bodyPanel.getNavigationPanel().isEnabled() == false)
        	isNavigationEnabled = false;
        
        return isNavigationEnabled;
	}
	
	/**
	 * Asks the user whether to save the changes and saves the project if so.
	 * A new project is saved to a file chosen by the user.
	 * 
	 * @return <b>false</b> if the user cancelled or the project was not saved,
	 * <b>true</b> otherwise
	 */
	public boolean askSaveChanges() {
		// Closing the dialog returns CLOSED_OPTION, which counts as cancelling and returns false.
		int buttonClicked = JOptionPane.showConfirmDialog(this, Localization.getCaption("question.save.changes"), guiProject.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
		if (buttonClicked == JOptionPane.CANCEL_OPTION || buttonClicked == JOptionPane.CLOSED_OPTION)
			return false;
		else if (buttonClicked == JOptionPane.YES_OPTION) {
			JFileChooser chooser = new JFileChooser();
			chooser.addChoosableFileFilter(CMC_FILE_FILTER);
			// A new project has no file yet, so the user is asked for a target path; an existing
			// project is saved to its current file.
			if (guiProject.isNewProject()) {
				int returnValue = chooser.showSaveDialog(this);
				if(returnValue == JFileChooser.APPROVE_OPTION) {
					try {
						// A null result from saving to a path is reported as false.
						if (guiProject.saveProject(chooser.getSelectedFile().getAbsolutePath()) != null) {
							return true;
						} else {
							return false;
						}
					} catch (IOException exception) {
						// An IOException is printed, and the project counts as not saved.
						exception.printStackTrace();
						return false;
					}
				} else return false;
			} else {
				try {
					return guiProject.saveProject();
				} catch (IOException exception) {
					exception.printStackTrace();
					return false;
				}
			}
		} else return true;
	}

	/**
	 * @return the guiProject
	 */
	public GuiProject getGuiProject() {
		return guiProject;
	}

	/**
	 * @param guiProject the guiProject to set
	 */
	public void setGuiProject(GuiProject guiProject) {
		this.guiProject = guiProject;
	}
	
	public void stopEditing() {
		bodyPanel.stopEditing();
	}
}
