/*
 * Modal editor for a free text fragment that returns its result through its own list of
 * ActionListeners and changes no model itself. A caller constructs it with the starting text,
 * registers listeners with addActionListener and then shows it. OK fires every registered listener
 * with an event whose source is the dialog, so a listener can read the edited text via getText,
 * and then hides the dialog. Cancel hides it without notifying anyone.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;

/**
 * Dialog to edit a text fragment.
 */
public class EditFragmentDialog extends JDialog {
	
	private static final long serialVersionUID = 2555282984840636924L;

	/**
	 * Kept as a field because getText reads it after the dialog closes.
	 */
	private JTextArea contentArea;
	
	private final String titleKey = "dialog.editTextFragment";
	
	/**
	 * Listeners are notified in registration order. A listener added twice is called twice, and
	 * none can be removed.
	 */
	private List<ActionListener> listeners;
	
	public EditFragmentDialog(String text) {
		super(GuiController.getMainWindow(), "", true);
		setTitle(Localization.getCaption(titleKey));
		
		listeners = new ArrayList<ActionListener>();
        
		setLayout(new BorderLayout());
        
		contentArea = new JTextArea(text);
		// Copies the default label font so the editor text matches the surrounding UI instead of
		// the text area's own font.
		contentArea.setFont(new JLabel().getFont());
		contentArea.setLineWrap(true);
		contentArea.setWrapStyleWord(true);
		contentArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4)); // add a little space around the text
		
		final JScrollPane scrollPane = new JScrollPane(contentArea);
		JPanel editorPanel = new JPanel();
		editorPanel.setLayout(new BorderLayout());
		editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5)); // margin around the editor, none at the bottom
		editorPanel.add(scrollPane, BorderLayout.CENTER);
		
		add(editorPanel, BorderLayout.CENTER);
		
		// build action panel
        JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton btnOk = new JButton(Localization.getCaption("dialog.button.ok"));
        JButton btnCancel = new JButton(Localization.getCaption("dialog.button.cancel"));
        
   
        Dimension dim = new Dimension(90,26);
        btnOk.setPreferredSize(dim);
        btnCancel.setPreferredSize(dim);
        
        btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
        
        btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Listeners run before the dialog is hidden and can read getText synchronously.
				setText();
				
				setVisible(false);
			}
		});
        
        pnlButtons.add(btnCancel);
        pnlButtons.add(btnOk);
        getRootPane().setDefaultButton(btnOk);
		add(pnlButtons, BorderLayout.SOUTH);
		
		pack();
        
        // align center with a fixed size of 600x300
        int x = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() / 2) - 300;
        int y = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() / 2) - 150;
        // The pack result is overridden by a fixed 600 by 300 size. For a window at x=0 that is
        // 1000 wide, x = 0 + 500 - 300 = 200, which centres the dialog horizontally.
        setBounds(x, y, 600, 300);
        
        contentArea.requestFocus();
	}
	
	public String getText() {
		return contentArea.getText();
	}
	
	/**
	 * A listener must be added before OK is pressed to receive that submission.
	 */
	public void addActionListener(ActionListener actionListener) {
		listeners.add(actionListener);
	}
	
	/**
	 * Notify all listeners that the text has been set.
	 */
	private void setText() {
		// Every listener gets the same event: source is this dialog, id 0, command "Submit".
		ActionEvent e = new ActionEvent(this, 0, "Submit");
		
		for (ActionListener listener : listeners) {
			listener.actionPerformed(e);
		}
	}
}
