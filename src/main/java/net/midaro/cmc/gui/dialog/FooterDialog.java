/*
 * Modal dialog that chooses how the PDF footer is produced: no footer, an image file, or HTML
 * text. The choice is stored in AppSettings only when OK is pressed. The constructor reads the
 * current mode, builds three grouped radio buttons, a read-only path field with a file chooser
 * button, an image preview label and an HtmlEditor. Each radio button and each accepted file
 * choice calls updateFooter, which picks what the shared preview cell shows: the scaled image for
 * the custom option, an empty label for none, and the editor for text. Cancel leaves the settings
 * untouched.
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
import net.midaro.cmc.gui.texteditor.HtmlEditor;

/**
 * Dialog to configure the PDF footer.
 */
public class FooterDialog extends JDialog {

	private static final long serialVersionUID = 969187929667012247L;
	
	/**
	 * These components are fields because the listeners, the OK handler and updateFooter all read
	 * their state after the constructor finishes.
	 */
	private final JLabel footerLabel;
	private final JRadioButton customOption;
	private final JRadioButton defaultOption;
	private final JRadioButton textOption;
	private final JTextField filenameField;
	private final HtmlEditor footerEditor;
	
	// use footer with aspect ratio 9:1
	private static final int FOOTER_WIDTH = 900;
	/**
	 * The preview box is 900 by 100, a 9:1 ratio. getScaledImage fits images into it, and the
	 * label and editor are both fixed to this size.
	 */
	private static final int FOOTER_HEIGHT = 100;
	
	public FooterDialog() {
		super(GuiController.getMainWindow(), Localization.getCaption("footerDialog.title"), true);
		JPanel pnlContent = new JPanel();
        pnlContent.setOpaque(true);
        pnlContent.setLayout(new GridBagLayout());
        
        JPanel pnlOptions = new JPanel();
        pnlOptions.setLayout(new GridBagLayout());
                  
        GridBagConstraints gcOptionsGrid = new GridBagConstraints();
        gcOptionsGrid.insets = new Insets(2, 2, 2, 2);
                              
        // "custom" and "text" select those options; any other value, including an unset one,
        // selects no footer. The three flags are mutually exclusive and together cover every case,
        // so exactly one button starts selected.
        boolean customFooter = "custom".equals(AppSettings.get("pdfFooter"));
        boolean useText = "text".equals(AppSettings.get("pdfFooter"));
        boolean useDefault = !customFooter && !useText;
        
        defaultOption = new JRadioButton(Localization.getCaption("footerDialog.option.none"), useDefault);
        defaultOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateFooter();
			}
		});
        
        customOption = new JRadioButton(Localization.getCaption("footerDialog.option.custom"), customFooter);
        customOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateFooter();
			}
		});
        
        textOption = new JRadioButton(Localization.getCaption("footerDialog.option.text"), useText);
        textOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateFooter();
			}
		});
        
        footerLabel = new JLabel("");
        // Setting the minimum, maximum and preferred size keeps GridBagLayout from resizing the
        // preview when its icon changes.
        Dimension d = new Dimension(FOOTER_WIDTH, FOOTER_HEIGHT);
        footerLabel.setMaximumSize(d);
        footerLabel.setMinimumSize(d);
        footerLabel.setSize(d);
        footerLabel.setPreferredSize(d);
        
        footerEditor = new HtmlEditor();
        footerEditor.setMaximumSize(d);
        footerEditor.setMinimumSize(d);
        footerEditor.setSize(d);
        footerEditor.setPreferredSize(d);
        
        // When no footer text is saved, the editor keeps its initial empty content.
        String currentText = AppSettings.getFooterText();
        if (currentText != null) {
        	footerEditor.setText(currentText);
        }
        
        // Grouping makes the three options mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(defaultOption);
        bg.add(customOption);
        bg.add(textOption);
        
        // The field is read-only, so the path changes only through the file chooser below.
        filenameField = new JTextField(AppSettings.get("pdfFooterFile"));
        filenameField.setEditable(false);
        filenameField.setColumns(30);
        
        
        // Row 0 stays empty. The no-footer option goes in row 1 and spans all three columns.
        gcOptionsGrid.gridy = 0;
        gcOptionsGrid.gridx = 0;
        
        gcOptionsGrid.gridwidth = 3;
        gcOptionsGrid.gridy++;
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.anchor = GridBagConstraints.LINE_START;
        pnlOptions.add(defaultOption, gcOptionsGrid);
        gcOptionsGrid.gridy++;
        // Row 2 holds three one-column cells: the custom option, the path field and the chooser
        // button. Row 3 holds the text option, spanning three columns again.
        gcOptionsGrid.gridwidth = 1;
        gcOptionsGrid.gridx = 0;
        pnlOptions.add(customOption, gcOptionsGrid);
        gcOptionsGrid.gridx++;
        pnlOptions.add(filenameField, gcOptionsGrid);
        
        final JButton selectButton = new JButton("...");
        selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				JFileChooser chooser = new JFileChooser();
		        chooser.addChoosableFileFilter(new CmcImageFileFilter());
		        ImagePreviewPanel previewPanel = new ImagePreviewPanel();
		        chooser.setAccessory(previewPanel);
		        chooser.addPropertyChangeListener(previewPanel);
		        // The chooser is modal and parented to the button. The preview panel listens for
		        // selection changes to show thumbnails.
		        int returnVal = chooser.showOpenDialog(selectButton);
		        
		        // Only an approved choice changes anything. setSelected does not fire action
		        // listeners, so updateFooter is called explicitly to show the new image.
		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		        	filenameField.setText(chooser.getSelectedFile().getAbsolutePath());
		        	customOption.setSelected(true);
		        	updateFooter();
		        }
			}
		});
        gcOptionsGrid.gridx++;
        pnlOptions.add(selectButton, gcOptionsGrid);
        
        gcOptionsGrid.gridy++;
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridwidth = 3;
        pnlOptions.add(textOption, gcOptionsGrid);
        
		// build action panel
        JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new GridLayout(1, 0));
        JButton btnOk = new JButton(Localization.getCaption("dialog.button.ok"));
        JButton btnCancel = new JButton(Localization.getCaption("dialog.button.cancel"));
        btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
			}
		});
        
        btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exactly one branch runs because the buttons are grouped. The text option saves
				// only through setFooterText.
				if (defaultOption.isSelected()) {
					AppSettings.setFooter(false, null);
				} else if (customOption.isSelected()) {
					AppSettings.setFooter(true, filenameField.getText());
				} else if (textOption.isSelected()) {
					AppSettings.setFooterText(footerEditor.getText());
				}
								
				setVisible(false);
			}
		});
        
        pnlButtons.add(btnCancel);
        pnlButtons.add(btnOk);
        getRootPane().setDefaultButton(btnOk);
		        
        // add sub panels
        gcOptionsGrid.insets = new Insets(10, 10, 10, 10);
        gcOptionsGrid.gridx = 0;
        // The label and the editor share row 1. updateFooter keeps exactly one of them visible at
        // a time.
        gcOptionsGrid.gridy = 1;
        pnlContent.add(footerLabel, gcOptionsGrid);
        pnlContent.add(footerEditor, gcOptionsGrid);
        gcOptionsGrid.gridy++;
        pnlContent.add(pnlOptions, gcOptionsGrid);
        gcOptionsGrid.gridy++;
        pnlContent.add(pnlButtons, gcOptionsGrid);
        
        // configure main dialog
        setContentPane(pnlContent);
        setContentPane(pnlContent);
        setResizable(false);
        pack();
        
        // align center
        int x = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - getWidth()) / 2;
        int y = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() - getHeight()) / 2;
        setBounds(x, y, getWidth(), getHeight());
        
        pack();
        // Runs last so the initial preview and visibility match the preselected option.
        updateFooter();
	}
	
	protected void updateFooter() {
		if (customOption.isSelected()) {
			// Loads the image from the path in the field.
			ImageIcon img = new ImageIcon(filenameField.getText());
			footerLabel.setIcon(getScaledImage(img));
			footerLabel.setVisible(true);
		} else if (defaultOption.isSelected()) {
			footerLabel.setIcon(null);
			footerLabel.setVisible(true);
		} else {
			footerLabel.setVisible(false);
		}
		footerLabel.repaint();
		
		footerEditor.setVisible(textOption.isSelected());
		footerEditor.repaint();
	}
	
	/**
	 * Scales the image so it fits inside 900 by 100 while keeping its ratio. For example, 1800x100
	 * has ratio 18, which is at least 9, so the factor is 900/1800 = 0.5, giving 900x50. A 400x200
	 * image has ratio 2, which is below 9, so the factor is 100/200 = 0.5, giving 200x100.
	 */
	private Icon getScaledImage(ImageIcon img) {
		Image image = img.getImage();
		
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		
		double scalingFactor;
		
		double ar_img = (double) width / height;
		double ar_req = (double) FOOTER_WIDTH / FOOTER_HEIGHT;
		
		// An image wider than 9:1 is bounded by the footer width; otherwise it is bounded by the
		// footer height.
		if (ar_img >= ar_req) {
			// scale image to footer width
			scalingFactor = (double) FOOTER_WIDTH / width;
		} else {
			// scale image to footer height
			scalingFactor = (double) FOOTER_HEIGHT / height;			
		}
		
		return new ImageIcon(image.getScaledInstance((int)(width * scalingFactor), (int)(height * scalingFactor), Image.SCALE_DEFAULT));
	}
}
