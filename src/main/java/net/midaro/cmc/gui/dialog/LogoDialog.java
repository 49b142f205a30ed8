/*
 * A modal dialog, owned by the main window, lets the user choose between the default PDF logo and
 * a custom image file, and shows a preview of the choice fitted into a 300 by 120 box. The
 * constructor reads the "pdfLogo" and "pdfLogoFile" settings to preset the radio buttons and the
 * path field. Toggling a radio button or picking a file calls updateLogo, which reads the selected
 * option and the path and sets the preview icon through getScaledImage. OK writes the choice back
 * to AppSettings. Cancel only hides the dialog, so nothing is stored.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.filter.CmcImageFileFilter;
import net.midaro.cmc.gui.component.ImagePreviewPanel;

public class LogoDialog extends JDialog {

	private static final long serialVersionUID = 8891301507009759145L;
	
	private final JLabel logoLabel;
	private final JRadioButton customOption;
	private final JRadioButton defaultOption;
	
	private final JTextField filenameField;
	
	/**
	 * Size of the fixed preview box, and also the box that getScaledImage fits images into; its
	 * aspect ratio is 300/120 = 2.5.
	 */
	private static final int LOGO_WIDTH = 300;
	private static final int LOGO_HEIGHT = 120;
	
	public LogoDialog() {
		
		super(GuiController.getMainWindow(), Localization.getCaption("logoDialog.title"), true);
		
		// Dialog's content panel ('glue' other panels together)
		final JPanel dialogPanel = new JPanel();
		dialogPanel.setOpaque(true);
		dialogPanel.setLayout(new GridBagLayout());
		
		// Panel with options
		final JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		
		// Because equals is called on the literal, a missing setting (null) or any value other
		// than exactly "custom" selects the default option.
		boolean useCustomLogo = "custom".equals(AppSettings.get("pdfLogo"));
		
		// The second argument is the negation of the one given to the custom option, so exactly
		// one of the two starts selected.
		defaultOption = new JRadioButton(Localization.getCaption("logoDialog.option.default"), !useCustomLogo);
		defaultOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateLogo();
			}
		});
		
		customOption = new JRadioButton(Localization.getCaption("logoDialog.option.custom"), useCustomLogo);
		customOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateLogo();
			}
		});
		
		// Logo preview
		logoLabel = new JLabel("");
		// Giving the same size as minimum, maximum and preferred keeps the label at 300x120
		// whatever icon it shows, so the layout does not shift when the preview changes.
		Dimension d = new Dimension(LOGO_WIDTH,LOGO_HEIGHT);
		this.logoLabel.setMaximumSize(d);
		this.logoLabel.setMinimumSize(d);
		this.logoLabel.setSize(d);
		this.logoLabel.setPreferredSize(d);
		
		// Group of radio buttons
		ButtonGroup group = new ButtonGroup();
		group.add(this.defaultOption);
		group.add(this.customOption);
		
		                
		// Source filename
		filenameField = new JTextField(AppSettings.get("pdfLogoFile"));
		// The user cannot type in this field; its text comes only from the stored setting or from
		// the file chooser.
		filenameField.setEditable(false);
		filenameField.setColumns(30);
		
		// gridy is incremented before the first add, so the options fill rows 1 to 3. A gridwidth
		// of 2 lets each radio button span columns 0 and 1.
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy++;
		c.gridx = 0;
		c.anchor = GridBagConstraints.LINE_START;
		optionPanel.add(defaultOption, c);
		
		c.gridy++;
		c.gridx = 0;
		optionPanel.add(customOption, c);
		
		c.gridy++;
		// The path field sits in row 3, column 1, under the custom option, and the "..." button
		// goes in column 2 of the same row.
		c.gridwidth = 1;
		c.gridx = 1;
		optionPanel.add(filenameField, c);
		
		JButton selectButton = new JButton("...");
		selectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final JFileChooser chooser = new JFileChooser();
				chooser.addChoosableFileFilter(new CmcImageFileFilter());
				final ImagePreviewPanel preview = new ImagePreviewPanel();
				chooser.setAccessory(preview);
				chooser.addPropertyChangeListener(preview);
				// Only an approved choice changes anything. Choosing a file also selects the
				// custom option, so that both the preview and OK use the new path.
				if (chooser.showOpenDialog(selectButton) == JFileChooser.APPROVE_OPTION) {
					filenameField.setText(chooser.getSelectedFile().getAbsolutePath());
					customOption.setSelected(true);
					updateLogo();
				}
			}
		});
		c.gridx = 2;
		optionPanel.add(selectButton, c);
		
		// Panel with buttons
		final JPanel buttonPanel = new JPanel();
		// One row with any number of columns, so the buttons are laid out side by side at equal
		// width.
		buttonPanel.setLayout(new GridLayout(1, 0));
		final JButton okButton = new JButton(Localization.getCaption("dialog.button.ok"));
		
		final JButton cancelButton = new JButton(Localization.getCaption("dialog.button.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				LogoDialog.this.setVisible(false);
			}
		});
		// OK stores "default" directly, or passes the path text to setCustomLogo for a custom
		// logo, and then hides the dialog.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (defaultOption.isSelected()) {
					AppSettings.set("pdfLogo", "default");
				}
				if (customOption.isSelected()) {
					AppSettings.setCustomLogo(filenameField.getText());
				}
				
				LogoDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		// Pressing Enter in the dialog triggers OK.
		this.rootPane.setDefaultButton(okButton);

		
		// Add components to dialog
		c.insets = new Insets(10,10,10,10);
		c.gridx = 0;
		c.gridy = 1;
		dialogPanel.add(this.logoLabel, c);
		
		c.gridy++;
		dialogPanel.add(optionPanel, c);
		
		c.gridy++;
		dialogPanel.add(buttonPanel, c);
		
		this.setContentPane(dialogPanel);
		
		// Add panels to dialog
		this.setContentPane(dialogPanel);
		this.setResizable(false);
		this.pack();
		// pack comes first so that getWidth and getHeight hold the packed size. For example, a
		// main window at x=100 with width 800 and a dialog of width 400 gives left = 100 + (800 -
		// 400) / 2 = 300.
		int left = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - this.getWidth())/2;
		int top = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() - this.getHeight())/2;
		this.setBounds(left, top, this.getWidth(), this.getHeight());
		this.pack();
		
		// The constructor arguments do not fire the listeners, so this call draws the first
		// preview from the stored setting.
		updateLogo();
	}
	
	/**
	 * For the custom option, the image is loaded from the path in the field; otherwise AppSettings
	 * supplies the default logo. Both go through getScaledImage before the label shows them.
	 */
	protected void updateLogo() {
		if (customOption.isSelected()) {
			ImageIcon img = new ImageIcon(filenameField.getText());
			logoLabel.setIcon(getScaledImage(img));
		}
		else {
			logoLabel.setIcon(getScaledImage(AppSettings.getDefaultPdfLogo()));
		}
		logoLabel.repaint();
	}
	
	/**
	 * Fits the image into the 300x120 box while keeping its aspect ratio, and enlarges small
	 * images as well. A 600x200 image has a ratio of 3, which is at least 2.5, so it is scaled by
	 * 300/600 = 0.5 to 300x100. A 200x200 image has a ratio of 1, so it is scaled by 120/200 = 0.6
	 * to 120x120. The int casts truncate.
	 */
	private Icon getScaledImage(final ImageIcon img) {
		Image image = img.getImage();
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		double ratio = width/((double) height);
		double targetRatio = (LOGO_WIDTH)/((double) LOGO_HEIGHT);
		double scale = (ratio >= targetRatio) ? ((LOGO_WIDTH)/((double) width)) : ((LOGO_HEIGHT) / ((double) height));
		return new ImageIcon(image.getScaledInstance((int) (width*scale), (int) (height* scale), Image.SCALE_DEFAULT));
	}

}
