/*
 * Modal dialog that shows the current license key, type and limit from AppSettings and accepts a
 * new key. OK hands the field text to AppSettings.setLicense. On success it shows an alert,
 * reloads the application windows through GuiController and closes. On rejection it shows an alert
 * and stays open so the key can be corrected. The type and limit labels are read once when the
 * dialog is built and are not updated while it is open.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;

/**
 * Dialog to show the license details and enter a license key.
 */
public class LicenseDialog extends JDialog {

	private static final long serialVersionUID = -7856652460317585942L;
	
	public LicenseDialog() {
		super(GuiController.getMainWindow(), Localization.getCaption("licenseDialog.title"), true);
		final JPanel pnlContent = new JPanel();
        pnlContent.setOpaque(true);
        pnlContent.setLayout(new GridBagLayout());
        
        JPanel pnlLicenseDetails = new JPanel();
        pnlLicenseDetails.setLayout(new GridBagLayout());
                  
        GridBagConstraints gcOptionsGrid = new GridBagConstraints();
        gcOptionsGrid.insets = new Insets(2, 2, 2, 2);
                    
        // Prefilled with the stored key so an unchanged OK resubmits it.
        final JTextField txtLicenseKey = new JTextField(AppSettings.getLicenseKey());
        txtLicenseKey.setColumns(50);
        
        JLabel lblLicenseKey = new JLabel(Localization.getCaption("licenseDialog.key") + ":");
        JLabel lblLicenseType = new JLabel(Localization.getCaption("licenseDialog.type") + ":");
        // Full takes precedence over lite, and anything else counts as demo. A lite license that
        // does not also report full yields "lite".
        String licenseType = (AppSettings.isFullVersion()) ? "full" : (AppSettings.isLiteVersion() ? "lite" : "demo");
		// Builds the caption key from the type, for example "licenseDialog.type.lite".
		JLabel lblLicenseTypeValue = new JLabel(Localization.getCaption(String.format("licenseDialog.type.%s", licenseType)));
        JLabel lblLicenseLimit = new JLabel(Localization.getCaption("licenseDialog.limit") + ":");
        // The limit is shown exactly as AppSettings returns it, without localization.
        JLabel lblLicenseLimitValue = new JLabel(AppSettings.getLicenseLimit());
        
        // Three rows, each with a label in column 0 and its value in column 1, left-aligned.
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 0;
        gcOptionsGrid.anchor = GridBagConstraints.LINE_START;
        pnlLicenseDetails.add(lblLicenseKey, gcOptionsGrid);
        gcOptionsGrid.gridx = 1;
        pnlLicenseDetails.add(txtLicenseKey, gcOptionsGrid);
        
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 1;
        pnlLicenseDetails.add(lblLicenseType, gcOptionsGrid);
        gcOptionsGrid.gridx = 1;
        pnlLicenseDetails.add(lblLicenseTypeValue, gcOptionsGrid);
        
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 2;
        pnlLicenseDetails.add(lblLicenseLimit, gcOptionsGrid);
        gcOptionsGrid.gridx = 1;
        pnlLicenseDetails.add(lblLicenseLimitValue, gcOptionsGrid);
        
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
				// The result of setLicense decides whether the dialog closes.
				if (AppSettings.setLicense(txtLicenseKey.getText())) {
					GuiController.alert("licenseDialog.title", "licenseDialog.message.success");
					// Windows are reloaded before hiding so they reflect the new license.
					GuiController.reloadWindows();
					setVisible(false);
				} else {
					// Keeps the dialog open with the entered key so the user can edit it or
					// cancel.
					GuiController.alert("licenseDialog.title", "licenseDialog.message.invalid");	
				}
			}
		});
        
        pnlButtons.add(btnCancel);
        pnlButtons.add(btnOk);
        // Pressing Enter submits the key.
        getRootPane().setDefaultButton(btnOk);
		        
        // add sub panels
        gcOptionsGrid.insets = new Insets(10, 10, 10, 10);
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 0;
        pnlContent.add(pnlLicenseDetails, gcOptionsGrid);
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
        // Centres over the main window using the packed size.
        setBounds(x, y, getWidth(), getHeight());
	}
}
