/*
 * Modal dialog that lets the user rewrite the export description of one calculation entry in a
 * wrapping text area. The constructor builds the whole layout and centres the dialog over the main
 * window. OK records an undoable edit through GuiController, writes the new text into the entry
 * and asks GuiController to redraw that row of the active tab. Cancel only hides the dialog. The
 * row argument is not used for layout; it is passed unchanged to the undo action and to the
 * refresh call.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.action.EditDescriptionAction;
import net.midaro.cmc.domain.CalculationEntry;

/**
 * Dialog to edit the description of an entry.
 */
public class EditDescriptionDialog extends JDialog {
	
	private static final long serialVersionUID = 7531959350366784333L;
	
	private final String titleKey = "dialog.descriptionEditor";
	
	public EditDescriptionDialog(final CalculationEntry calculationEntry, final int row) {
		// Being modal, setVisible(true) blocks the caller until OK or Cancel hides the dialog. The
		// title is passed empty here and then set from the localized caption key.
		super(GuiController.getMainWindow(), "", true);
        setTitle(Localization.getCaption(titleKey));
        
        JPanel pnlContent = new JPanel();
        pnlContent.setOpaque(true);
        pnlContent.setLayout(new GridBagLayout());
        
        JPanel pnlEditText = new JPanel();
        pnlEditText.setLayout(new GridBagLayout());
                
        GridBagConstraints gcOptionsGrid = new GridBagConstraints();
        gcOptionsGrid.insets = new Insets(2, 2, 2, 2);
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 0;
        gcOptionsGrid.anchor = GridBagConstraints.LINE_START;
        
        // Starts with the entry's current description. Line wrapping keeps long text inside the
        // 400 by 150 AWT ScrollPane, so that pane scrolls vertically.
        final JTextArea editorBox = new JTextArea(calculationEntry.getExportDescription());
        editorBox.setLineWrap(true);
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setSize(400,150);
        scrollPane.add(editorBox);
                
        // Row 0 of the edit panel stays empty; the scroll pane is placed in row 1.
        gcOptionsGrid.gridy++;
        pnlEditText.add(scrollPane, gcOptionsGrid);
        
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
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = editorBox.getText();
				
				// The old description is read here, before setExportDescription runs, so the undo
				// action holds the previous value. Swapping the two steps would store the new text
				// as both the old and the new value.
				GuiController.addUndoableAction(new EditDescriptionAction(calculationEntry, calculationEntry.getExportDescription(), text, row));
				
				// update CalculationEntry
				calculationEntry.setExportDescription(editorBox.getText());
				// The refresh comes after the entry is changed so the redrawn row shows the new
				// text. The group id and the active tab select which view is redrawn.
				GuiController.refreshEntry(calculationEntry.getParentGroup().getId(), GuiController.getActiveTab(), row);
				
				setVisible(false);				
			}
		});
        
        pnlButtons.add(btnCancel);
        pnlButtons.add(btnOk);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(btnOk);
                
        // add sub panels
        gcOptionsGrid.insets = new Insets(10, 10, 10, 10);
        gcOptionsGrid.gridx = 0;
        gcOptionsGrid.gridy = 0;
        pnlContent.add(pnlEditText, gcOptionsGrid);
        gcOptionsGrid.gridy++;
        pnlContent.add(pnlButtons, gcOptionsGrid);
        
        // configure main dialog
        setContentPane(pnlContent);
        setResizable(false);
        pack();
        
        // align center
        int x = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - getWidth()) / 2;
        int y = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() - getHeight()) / 2;
        // Centres over the main window. For example, a window at x=100 that is 1000 wide and a
        // 400-wide dialog give x = 100 + (1000 - 400) / 2 = 400. The same formula applies to y.
        setBounds(x, y, getWidth(), getHeight());
        
        // Gives keyboard focus to the text area so typing starts there.
        editorBox.requestFocus();
	}

}
