/*
 * Modal single-line text prompt with a caller-supplied title, label and starting text. OK neither
 * reads the field nor hides the dialog; it forwards the click to the callback set with
 * setCallback. That callback reads getText and decides whether to close. Cancel simply hides the
 * dialog.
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

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;

/**
 * Dialog to enter a single line of text.
 */
public class InputDialog extends JDialog {

	private static final long serialVersionUID = 7714330651905907584L;
	
	private JTextField inputField;
	
	/**
	 * Must be set through setCallback before OK is pressed, because the OK handler calls it
	 * directly.
	 */
	private ActionListener callback;
	
	public InputDialog(String title, String labelText, String defaultText) {
		super(GuiController.getMainWindow(), title, true);
		
        JPanel pnlContent = new JPanel();
        pnlContent.setOpaque(true);
        pnlContent.setLayout(new GridBagLayout());
        
        JPanel pnlInput = new JPanel();
        pnlInput.setLayout(new GridBagLayout());
                  
        GridBagConstraints gcOptionsGrid = new GridBagConstraints();
        gcOptionsGrid.insets = new Insets(2, 2, 2, 2);
                              
        this.inputField = new JTextField(defaultText);
        // Preselects the starting text so the user can overwrite it at once.
        this.inputField.selectAll();
        this.inputField.setColumns(30);
        
        JLabel label = new JLabel(labelText);
        
        // layout input panel
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 0;
        gcOptionsGrid.anchor = GridBagConstraints.LINE_START;
        pnlInput.add(label, gcOptionsGrid);
        gcOptionsGrid.gridx = 1;
        pnlInput.add(this.inputField, gcOptionsGrid);
        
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
			public void actionPerformed(ActionEvent arg0) {
				// The button's own event is passed through, so its source is the OK button, not
				// this dialog.
				callback.actionPerformed(arg0);
			}
		});
        
        pnlButtons.add(btnCancel);
        pnlButtons.add(btnOk);
        // Pressing Enter also goes through the callback.
        getRootPane().setDefaultButton(btnOk);
        
        // add sub panels
        gcOptionsGrid.insets = new Insets(10, 10, 10, 10);
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 0;
        pnlContent.add(pnlInput, gcOptionsGrid);
        gcOptionsGrid.gridy = 1;
        pnlContent.add(pnlButtons, gcOptionsGrid);
        
        // configure main dialog
        setContentPane(pnlContent);
        setContentPane(pnlContent);
        setResizable(false);
        pack();
        
        // align center
        int x = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - getWidth()) / 2;
        int y = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() - getHeight()) / 2;
        // Centres over the main window: the dialog's x is the window's x plus half the difference
        // in widths, and y is computed the same way.
        setBounds(x, y, getWidth(), getHeight());
	}
	
	/**
	 * The callback replaces any earlier one; only one is kept.
	 */
	public void setCallback(ActionListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Reads the field's current text at the time of the call.
	 */
	public String getText() {
		return this.inputField.getText();
	}
}
