/*
 * Modal dialog that shows the controller's current memo text in a text area and, on OK, writes the
 * edited text back through setText. A blank entry clears the memo, while Cancel hides the dialog
 * without changing anything. The dialog is sized to its packed layout and centered over the main
 * window.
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

/**
 * Dialog for specifying a memo text.
 * 
 */
public class SetMemoDialog extends JDialog {

    /** serialVersionUID */
    private static final long serialVersionUID = -5625475074933567150L;

    /** The text area for entering the memo. */
    private JTextArea memoArea;

    /** The title caption key. */
    private final String titleKey = "menu.edit.addComment";

    /**
     * Constructor.
     * 
     */
    public SetMemoDialog() {
        // Passing an empty title here is fine because it is replaced by the localized caption on
        // the next line.
        super(GuiController.getMainWindow(), "", true);
        setTitle(Localization.getCaption(this.titleKey));

        JPanel dialogPanel = new JPanel();
        dialogPanel.setOpaque(true);
        dialogPanel.setLayout(new GridBagLayout());

        JPanel optionPanel = new JPanel();
        optionPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;

        // The area is pre-filled with whatever memo the controller holds, so OK with no edits
        // writes the same text back.
        String memoText = GuiController.getMemoText();
        this.memoArea = new JTextArea(memoText);
        ScrollPane scrollPane = new ScrollPane();
        // Uses an AWT scroll pane with its size set to 400 by 150 pixels to hold the text area.
        scrollPane.setSize(400, 150);
        scrollPane.add(this.memoArea);
        
        // The scroll pane goes into row 1 of the option panel, leaving row 0 empty.
        c.gridy++;
        optionPanel.add(scrollPane, c);
                
        JPanel buttonPanel = new JPanel();
        // GridLayout(1, 0) gives one row with a column per button, so Cancel and OK get equal
        // widths.
        buttonPanel.setLayout(new GridLayout(1, 0));
        JButton okButton = new JButton(Localization.getCaption("dialog.button.ok"));
        JButton cancelButton = new JButton(Localization.getCaption("dialog.button.cancel"));

        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                setVisible(false);
            }
        });

        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                setText();
                setVisible(false);
            }
        });

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        // Pressing Enter triggers OK, which saves the memo and closes the dialog.
        this.rootPane.setDefaultButton(okButton);

        // The same constraints object is reused for the outer panel with wider insets, so gridx
        // and gridy are reset before adding.
        c.insets = new Insets(10, 10, 10, 10);

        c.gridx = 0;
        c.gridy = 0;
        dialogPanel.add(optionPanel, c);
        c.gridy++;
        dialogPanel.add(buttonPanel, c);

        setContentPane(dialogPanel);
        this.setResizable(false);
        this.pack();

        // Centers on the main window using the packed size. For example, x=0, width 1000 and a 420
        // wide dialog give 0 + (1000 - 420) / 2 = 290.
        int x = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - this.getWidth()) / 2;
        int y =
                        GuiController.getMainWindow().getY()
                                        + (GuiController.getMainWindow().getHeight() - this.getHeight()) / 2;

        this.setBounds(x, y, this.getWidth(), this.getHeight());
        this.memoArea.requestFocus();
    }

    /**
     * Passes the memo text to the controller; a blank text clears the memo.
     */
    private void setText() {
        String text = this.memoArea.getText();

        // Whitespace-only text such as "  " is treated as blank and clears the memo with null. Any
        // other text is passed on untrimmed.
        if (text == null || text.trim().equals("")) {
        	 GuiController.setMemoText(null);
        } else {
            GuiController.setMemoText(text);
        }
    }    
}
