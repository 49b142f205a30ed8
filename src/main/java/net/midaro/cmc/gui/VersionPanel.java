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
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.gui.component.TreeNavigationNode;

/**
 * A GUI form for displaying the project info on the left<br>
 * and the abroad total and the grand grand total on the right<br>
 * in separate {@link javax.swing.JLabel JLabels}.
 * The totals are updated from {@link VersionPanel#valueChanged}
 * @see TreeSelectionListener
 *
 */
public class VersionPanel extends JPanel implements TreeSelectionListener {

	private static final long serialVersionUID = 562011919278502339L;
	
	/**
	 * {@link javax.swing.JLabel JLabel} instance<br>
	 * that displays current grand total
	 */
	private JLabel totalLabel;
	/**
	 * {@link javax.swing.JLabel JLabel} instance<br>
	 * that displays current grand total caption as a text
	 */
	private JLabel totalCaption;
	/**
	 * {@link javax.swing.JLabel JLabel} instance<br>
	 * that displays abroad grand total
	 */
	private JLabel abroadTotal;
	/**
	 * {@link javax.swing.JLabel JLabel} instance<br>
	 * that displays abroad grand total caption as a text
	 */
	private JLabel abroadCaption;
	
	/**
	 * {@link javax.swing.JLabel JLabel} instance<br>
	 * that displays client, project name, title, version and version info
	 */
	private JLabel infoLabel;
	
	/**
	 * Read once during construction, so a project must already be loaded.
	 */
	String currency = GuiController.getProject().getDefaultCurrency();
	
	/**
	 * The constructor, lays out the info and total labels
	 */
	public VersionPanel() {
		
		// Width 1000 is only the preferred size; no minimum size is set here.
		setBackground(SystemColor.controlLtHighlight);
		setSize(new Dimension(1000, 25));
		setPreferredSize(new Dimension(1000, 25));
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
	    c.gridx = 0;
	    c.gridy = 0;
	    c.weightx = 0.5;
	    
	    c.insets = new Insets(0, 0, 0, 0);
	    c.anchor = GridBagConstraints.LINE_START;
	    
		infoLabel = new JLabel();
		// The info label is filled before it is put into its own panel on the left cell.
		updateInfo();
		JPanel versionPanel = new JPanel();
		// A null background makes the inner panel take its colour from this panel.
		versionPanel.setBackground(null);
	    versionPanel.add(infoLabel);
	    
	    add(versionPanel, c);
	    
	    c = new GridBagConstraints();
	    
	    c.gridx = 1;
	    c.gridy = 0;
	    c.weightx = 0.5;
	    c.insets = new Insets(0, 0, 0, 7);
	    c.anchor = GridBagConstraints.LINE_END;
	    
	    totalCaption =  new JLabel(Localization.getCaption("totalCaption"));
	    abroadCaption = new JLabel(Localization.getCaption("totalAbroad"));
	    // Shows a placeholder until refreshTotal writes the real abroad total.
	    abroadTotal = new JLabel("-- " + GuiController.getProject().getDefaultCurrency());
	    totalLabel = new JLabel();
	    
		CalculationProject root = GuiController.getProject();
		// GuiController.getProject() has already been dereferenced above, so this check only
		// guards refreshTotal and never guards the earlier calls.
		if (root != null)
			refreshTotal();
		
	    // The four labels sit in columns 1 to 4, each anchored to the line end with a 7 pixel
	    // right inset.
	    add(abroadCaption, c);
	    c.gridx = 2;
	    add(abroadTotal, c);
	    c.gridx = 3;
	    add(totalCaption, c);
	    c.gridx = 4;
	    add(totalLabel, c);
	}

	/**
	 * Builds one line from client, project name, title, version and version info, joined by " / "
	 * and skipping any part that is null or empty.
	 */
	public void updateInfo() {
		String info = "";
		
		String client = GuiController.getProject().getProjectSettings().getDescriptionValue("client");
		info = appendInfo(info, client);
		
		String projectName = GuiController.getProject().getProjectName();
		info = appendInfo(info, projectName);
		
		String title = GuiController.getProject().getProjectTitle();
		info = appendInfo(info, title);
		
		String version = GuiController.getProject().getProjectSettings().getVersionNumber();
		// The version caption is added only when a version number exists, so no bare caption
		// appears.
		if (version != null && !version.equals("")) {
			info = appendInfo(info, Localization.getCaption("version")+" "+version);
		}			
		
		String date = GuiController.getProject().getProjectSettings().getVersionInfo();
		info = appendInfo(info, date);
		
		infoLabel.setText(info);
	}
	
	/**
	 * Example: appendInfo("", "Acme") gives "Acme"; appendInfo("Acme", "P1") gives "Acme / P1"; a
	 * null or empty part returns info unchanged.
	 */
	private String appendInfo(String info, String part) {
		if (part == null || part.equals("")) 
			return info;
		if (info == null || info.equals("")) {
			info = part;
		} else {
			info += " / " + part;
		}
		return info;
	}
	
	/**
	 * Listener that listens the tree
	 * reacts on tree change for the grand totals<br>
	 * and calls the {@link VersionPanel#refreshTotal} method
	 */
	public void valueChanged(TreeSelectionEvent e) {
		JTree tree = (JTree) e.getSource();
        TreeNavigationNode node = (TreeNavigationNode)tree.getLastSelectedPathComponent();
        // With no selection the totals are left as they are.
        if (node == null)
        	return;
		refreshTotal();
	}

	/**
	 * Sets the {@link javax.swing.JLabel JLabels} text
	 * with the abroad total and the grand total
	 */
	public void refreshTotal() {
		abroadTotal.setText(Localization.formatAbroadCurrency(GuiController.getProject().getAbroadGrandTotal()));
		totalLabel.setText(GuiController.getGrandGrandTotalText());
        repaint();
	}

	/**
	 * Re-reads the captions and the info line, for use after a language change or project settings
	 * change.
	 */
	public void updateLabels() {
		totalCaption.setText(Localization.getCaption("totalCaption"));
	    abroadCaption.setText(Localization.getCaption("totalAbroad"));
	    updateInfo();
	    repaint();
	}
	
	/**
	 * Enables or disables the total label
	 * @param enabled - the property value
	 */
	public void setEnabled(boolean enabled) {
		totalLabel.setEnabled(enabled);
	}
	
	/**
	 * @return <b>true</b> if the total label is enabled
	 */
	public boolean isEnabled() {
		if (totalLabel.isEnabled() == false)
			return false;
		return true;
	}
}
