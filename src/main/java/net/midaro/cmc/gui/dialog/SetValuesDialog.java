/*
 * Modal form for entering a quantity, shoot days and a rate, together with a scope option picked
 * from a combo box. On OK, submit parses the three fields through Localization and passes them
 * with the combo index to GuiController.setValues. The dialog closes only if at least one parsed
 * value is positive. A parse error is logged and leaves the dialog open. The combo's item order
 * defines the option index, and that index is also compared with
 * GuiController.VALUE_OPTION_WHOLE_PROJECT to enable or disable the quantity and rate fields.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Dialog for entering quantity, shoot days and rate.
 *
 */
public class SetValuesDialog extends JDialog {
    private static final long serialVersionUID = 1510887274311064373L;
    private Logger log = LogManager.getLogger(SetValuesDialog.class);

    /** Input field for quantity */
    JTextField quantityTextField;
    /** Input field for shoot days */
    JTextField shootDaysTextField;
    /** Input field for rate */
    JTextField rateTextField;

    /** Group of scopes for which to set the value */
    JComboBox<String> optionsComboBox;

    /**
     * Constructor.
     */
    public SetValuesDialog() {
        // The dialog is modal and owned by the main window, so the caller blocks until it is
        // hidden.
        super(GuiController.getMainWindow(), Localization.getCaption("setValuesDialog.title"), true);

        JPanel dialogPanel = new JPanel();
        dialogPanel.setOpaque(true);
        dialogPanel.setLayout(new GridBagLayout());

        JPanel formPanel = new JPanel();
        formPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 2, 2, 2);

        // Form layout: labels go in column 0 and inputs in column 1, with gridy advanced once per
        // row.
        c.gridx = 0;
        c.gridy = 0;

        JLabel quantityLabel = new JLabel(Localization.getCaption("quantity.label") + ": ");
        formPanel.add(quantityLabel, c);

        c.gridx = 1;
        this.quantityTextField = new JTextField();
        // setColumns only sets the preferred width, about 4 characters. It does not limit how much
        // can be typed.
        this.quantityTextField.setColumns(4);
        formPanel.add(this.quantityTextField, c);

        c.gridx = 0;
        c.gridy++;

        JLabel shootDaysLabel = new JLabel(Localization.getCaption("shootDaysDialog.label") + ": ");
        formPanel.add(shootDaysLabel, c);

        c.gridx = 1;
        this.shootDaysTextField = new JTextField();
        this.shootDaysTextField.setColumns(4);
        formPanel.add(this.shootDaysTextField, c);

        c.gridx = 0;
        c.gridy++;

        JLabel rateLabel = new JLabel(Localization.getCaption("rate.label") + ": ");
        formPanel.add(rateLabel, c);

        c.gridx = 1;
        this.rateTextField = new JTextField();
        this.rateTextField.setColumns(6);
        formPanel.add(this.rateTextField, c);


        c.gridx = 0;
        c.gridy++;   
        JLabel optionsLabel = new JLabel(Localization.getCaption("setFor.label") + ": ");
        formPanel.add(optionsLabel, c);
        
        c.gridx = 1;
        this.optionsComboBox = new JComboBox<>();
        formPanel.add(this.optionsComboBox, c);
        // The order of these items fixes the index sent to setValues and used in the threshold
        // check below. Reordering or inserting items changes what each index means.
        this.optionsComboBox.addItem(Localization.getCaption("setForSelected"));
        this.optionsComboBox.addItem(Localization.getCaption("setForGroup"));
        this.optionsComboBox.addItem(Localization.getCaption("setForProject"));
        this.optionsComboBox.addItem(Localization.getCaption("setForDomestic"));
        this.optionsComboBox.addItem(Localization.getCaption("setForAbroad"));
        
        // Registered after the items are added, so filling the list does not run it, and all
        // fields start enabled.
        this.optionsComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Quantity and rate are enabled only for options whose index is below
                // VALUE_OPTION_WHOLE_PROJECT. The shoot-days field is never disabled. submit still
                // reads the text of disabled fields.
                quantityTextField.setEnabled(optionsComboBox.getSelectedIndex() < GuiController.VALUE_OPTION_WHOLE_PROJECT);
                rateTextField.setEnabled(optionsComboBox.getSelectedIndex() < GuiController.VALUE_OPTION_WHOLE_PROJECT);
            }}
        );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 0));
        JButton okButton = new JButton(Localization.getCaption("dialog.button.ok"));
        JButton cancelButton = new JButton(Localization.getCaption("dialog.button.cancel"));


        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                SetValuesDialog.this.setVisible(false);
            }
        });

        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                submit();
            }
        });

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        // Pressing Enter triggers OK, which runs submit.
        this.rootPane.setDefaultButton(okButton);

        c.insets = new Insets(10, 10, 10, 10);

        c.gridx = 0;
        c.gridy = 0;
        dialogPanel.add(formPanel, c);
        c.gridy = 1;
        dialogPanel.add(buttonPanel, c);

        this.setContentPane(dialogPanel);
        this.setContentPane(dialogPanel);
        this.setResizable(false);
        this.pack();

        int x = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - this.getWidth()) / 2;
        int y = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() - this.getHeight()) / 2;

        this.setBounds(x, y, this.getWidth(), this.getHeight());
    }

    /**
     * Parses values and passes the final values to the controller
     */
    private void submit() {
        try {
            // The three fields are parsed in order. A ParseException from any of them skips the
            // rest and the setValues call.
            BigDecimal quantity = Localization.parseQuantity(this.quantityTextField.getText());
            BigDecimal days = Localization.parseDays(this.shootDaysTextField.getText());
            BigDecimal rate = Localization.parseCurrency(this.rateTextField.getText());
    
            // Closes only if at least one value is strictly positive. For example, quantity 2 with
            // rate 0 and days 0 passes because of the quantity. All three values are then passed
            // exactly as parsed, including zero or null ones.
            if (isValid(rate) || isValid(quantity) || isValid(days)) {
                int option = this.optionsComboBox.getSelectedIndex();
                GuiController.setValues(quantity, days, rate, option);
                SetValuesDialog.this.setVisible(false);
            }
        } catch (ParseException ex) {
            // The error is only logged. The dialog stays open and the user is not shown a message.
            log.error("Error settings values", ex);
        }
    }

    /**
     * Checks that input value is valid
     * @param value the value
     * @return if value is valid
     */
    private boolean isValid(BigDecimal value) {
        // Null, zero and negative values count as invalid: 0 and -1 give false, 0.01 gives true.
        // compareTo ignores scale, so 0.00 also counts as zero.
        if(value == null || value.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }

        return true;
    }

}
