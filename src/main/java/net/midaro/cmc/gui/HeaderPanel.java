/*
 * Builds the 1000×60 top header (750*4/3 in integer math is exactly 1000) from one GridBag panel.
 * Company name goes in column 0 and the application title in column 2 of row 0, and a logo can
 * span both rows in column 1. Row 1 holds a sub-project combo on the left when multi-project mode
 * is on, and a search field on the right unless the lite version is running. The isRefreshing flag
 * is shared by the combo's listener and refreshSubCombo, so items and selections set by code are
 * not taken as a user choice.
 */
package net.midaro.cmc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.gui.renderer.ProjectItemRenderer;

public class HeaderPanel extends JPanel {
private  static final long serialVersionUID = 4261455721140555293L;
	
	private JPanel logoPanel;
	private JLabel applicationTitleLabel;
	private JLabel companyNameLabel;
	private JComboBox<CalculationProject> subProjectBox;
	private boolean isRefreshing;
	
	public HeaderPanel(){
		super();
		
		setOpaque(false);
		Dimension panelSize = new Dimension(750*4/3, 60);
		this.setSize(panelSize);
		this.setPreferredSize(panelSize);
		this.setMinimumSize(panelSize);
		this.setMaximumSize(panelSize);
		
		setLayout(new BorderLayout());
		
		
		this.logoPanel = new JPanel();
		logoPanel.setLayout(new GridBagLayout());
		logoPanel.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();

		// Company name
		c.gridx = 0;
		c.gridy = 0;
		// Column 0 and column 2 both weigh 0.5, so they split the spare width and sit at the outer
		// edges; the insets keep them 7 px from the panel sides.
		c.weightx = 0.5;
		c.insets = new Insets(5, 7, 0, 0);
		c.anchor = GridBagConstraints.LINE_START;
		
		this.companyNameLabel = new JLabel(AppSettings.getCompanyName());

		
		companyNameLabel.setForeground(SystemColor.controlText);
		
		logoPanel.add(companyNameLabel, c);
		
		c = new GridBagConstraints();
	 
		// App Title
		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 0.5;
		c.insets = new Insets(5, 0, 0, 7);
		c.anchor = GridBagConstraints.LINE_END;

		this.applicationTitleLabel = new JLabel(GuiController.getApplicationTitle());
		logoPanel.add(applicationTitleLabel, c);

		if (AppSettings.getConfiguration().isMultiProjectEnabled()){
			JPanel projectSelectionPanel = new JPanel();
			this.subProjectBox = new JComboBox<CalculationProject>();
			subProjectBox.setBackground(Color.white);
			subProjectBox.setPreferredSize(new Dimension(400,20));
			subProjectBox.setToolTipText(Localization.getCaption("subProjects"));
			projectSelectionPanel.add(subProjectBox);
			// For a user pick, the box is first reset to the controller's current index with
			// isRefreshing set, so the event fired by that reset returns at once. Only then does
			// switchSubProject get the picked index: for example, with current 0 and pick 2, the
			// box goes back to 0 and switchSubProject(2) runs. The text colour then follows the
			// selected project, or black when it has none.
			subProjectBox.addActionListener(new ActionListener() { 
	        public void actionPerformed(ActionEvent e) {
				if (isRefreshing) return;
	        	int currentIndex = subProjectBox.getSelectedIndex();
				isRefreshing = true;
				subProjectBox.setSelectedIndex(GuiController.getCurrentSubIndex());
				isRefreshing = false;
				GuiController.switchSubProject(currentIndex);
				CalculationProject project = (CalculationProject)subProjectBox.getSelectedItem();
				subProjectBox.setForeground(project.getProjectColor() != null ? project.getProjectColor() : Color.black);
	        }});
			// Called after the listener is added; refreshSubCombo raises isRefreshing, so filling
			// the box does not trigger a switch.
			refreshSubCombo();
			
			projectSelectionPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	
			// c is still the title's constraints, so weightx 0.5 carries over to the combo's cell.
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(5, 7, 0, 0);
			c.anchor = GridBagConstraints.LINE_START;
			logoPanel.add(projectSelectionPanel, c);
		}
		
		
		if (AppSettings.getGuiLogo() != null){ 
			// GUI Logo placed between company name and app title
			final JLabel guiLogo = new JLabel();
			// The logo file is looked up under the application's logos folder and scaled to a
			// height of 50 px.
			ImageIcon img = new ImageIcon(Environment.getAppFile("logos/"+AppSettings.getGuiLogo()));

			guiLogo.setIcon(getScaledImage(img));
			
			// c still holds weightx, insets and anchor from the title or the combo, and the logo
			// takes them over.
			c.gridx = 1;
			// Spanning two rows centres the logo between the name and title row and the combo and
			// search row; gridheight is reset so later use of c spans one row.
			c.gridheight = 2;
			c.gridy = 0;
			logoPanel.add(guiLogo,  c);
			c.gridheight = 1;
		}
		
		if (!AppSettings.isLiteVersion()){
			final JTextField findBox = new JTextField() {
				private static final long serialVersionUID = -7431157123846267003L;

				@Override
				protected void processKeyEvent(KeyEvent evt)
				{
				    // Only key-pressed events act: Enter searches by the field's current text, and
				    // any other key resets the last search. super is still called, so typing
				    // reaches the field as usual.
				    if (evt.getID() == KeyEvent.KEY_PRESSED)
				    {
				    	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
				    		GuiController.findEntryByName(getText());
				    	} else {
				    		GuiController.resetFind();
				    	}
				    	requestFocus();
				    }
			        super.processKeyEvent(evt);
			    }

			};
			findBox.setColumns(13);
			JPanel findPanel = new JPanel();
			findPanel.setLayout(new GridBagLayout());
			// Fresh constraints for the icon and field inside findPanel, then fresh ones again to
			// place findPanel at row 1, column 2 of the header.
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(0, 0, 0, 2);
			URL spyglassUrl = Environment.getResourceUrl("spyglass2.png");
			ImageIcon spyglassIcon = new ImageIcon(spyglassUrl);
			JLabel spyglassLabel = new JLabel();
			spyglassLabel.setIcon(spyglassIcon);
			findPanel.add(spyglassLabel, c);
			c.gridx = 1;
			findPanel.add(findBox, c);
			c = new GridBagConstraints();
			c.gridx = 2;
			c.gridy = 1;
			c.anchor = GridBagConstraints.LINE_END;
			c.insets = new Insets(0, 0, 0, 6);
			logoPanel.add(findPanel, c);
		}
	
		add(logoPanel, BorderLayout.NORTH);
	}
	
	/**
	 * Returns at once when multi-project mode is off, because the combo is only created in that
	 * mode. The controller's current index must be a valid position in the sub-project list, since
	 * it is selected and its project is read for the colour.
	 */
	public void refreshSubCombo(){
		if (!AppSettings.getConfiguration().isMultiProjectEnabled()) return;
		this.isRefreshing = true;
		subProjectBox.removeAllItems();
		// The renderer is set again on each refresh, after the old items are removed.
		subProjectBox.setRenderer(new ProjectItemRenderer());
    	List<CalculationProject> subProjects = GuiController.getSubProjects();
    	for (CalculationProject item : subProjects){
    		subProjectBox.addItem(item);
    	}
    	subProjectBox.setSelectedIndex(GuiController.getCurrentSubIndex());
		CalculationProject project = (CalculationProject)subProjectBox.getSelectedItem();
		subProjectBox.setForeground(project.getProjectColor() != null ? project.getProjectColor() : Color.black);
		isRefreshing = false;
	}
	
	/**
	 * @return the logoPanel
	 */
	public JPanel getLogoPanel() {
		return logoPanel;
	}
	
	/**
	 * @return the applicationTitleLabel
	 */
	public JLabel getApplicationTitleLabel() {
		return applicationTitleLabel;
	}
	
	/**
	 * @return the companyNameLabel
	 */
	public JLabel getCompanyNameLabel() {
		return companyNameLabel;
	}
	
	/**
	 * Only the logo panel and the two labels are switched; the combo and search field keep their
	 * own state.
	 */
	@Override
	public void setEnabled(boolean enable) {
		logoPanel.setEnabled(enable);
		applicationTitleLabel.setEnabled(enable);
		companyNameLabel.setEnabled(enable);
	}
	
	@Override
	public boolean isEnabled() {
		// True only when the logo panel and both labels are enabled.
		if (!logoPanel.isEnabled()) return false;
		if (!applicationTitleLabel.isEnabled()) return false;
		if (!companyNameLabel.isEnabled()) return false;
		return true;
	}
	
	/**
	 * Update labels. 
	 * E.g, company name, application title.
	 */
	public void updateLabels() {		
		companyNameLabel.setText(AppSettings.getCompanyName());
		applicationTitleLabel.setText(GuiController.getApplicationTitle());
	}

	/**
	 * Keeps the aspect ratio at a fixed height of 50: a 200×100 image gets ratio 0.5 and becomes
	 * 100×50. The main window is passed as the image observer for the size lookups.
	 */
	private Icon getScaledImage(ImageIcon img){
		Image image = img.getImage();
		int width=image.getWidth(GuiController.getMainWindow()),
		    height=image.getHeight(GuiController.getMainWindow());
		double targetHeight = 50,
		ratio = targetHeight / height;
		return  new ImageIcon(image.getScaledInstance((int)(width*ratio), (int)(height*ratio), Image.SCALE_DEFAULT));
	}
}
