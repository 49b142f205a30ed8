/*
 * Builds a settings tab for editing project-wide markup rates, payment terms, negative-position
 * options, cost-type options and the formatting of subtotal and total rows, and writes each change
 * straight into the project objects that GuiController returns. The constructor lays out every
 * control once on a GridBagLayout content panel inside a scroll pane. Which columns and rows
 * appear depends on the split, combined and actuals settings read at that moment. The fee text
 * fields share this panel as their focus and action listener, so handleTextFields finds the edited
 * field by its generated name, parses the text, stores the value and triggers a recalculation. A
 * password panel sits beside the scroll pane, and displayPanels shows one or the other depending
 * on whether the password has been checked.
 */
package net.midaro.cmc.gui.tab.settings;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.gui.model.ColorModel;
import net.midaro.cmc.gui.renderer.ColorModelRenderer;

import org.apache.log4j.Logger;

/**
 * Panel zum Anzeigen und Editieren der zentralen Einstellungen
 * 
 */
public class InternalTabPanel extends JPanel implements FocusListener, ActionListener, ComponentListener {

    private static final long serialVersionUID = -2114427212852658286L;
    /**
     * Used only by componentHidden and componentShown to log visibility changes of this tab.
     */
    private static Logger log = Logger.getLogger(InternalTabPanel.class);

    /**
     * These five arrays are indexed by position in GuiController.getFeeLayout(), not by fee group
     * id. An entry stays null when the project lacks that group or when its column is not shown
     * (no split, combined markups or no actuals).
     */
    private JTextField internalProductionFeeField[];
    private JTextField internalHandlingFeeField[];
    private JTextField externalProductionFeeField[];
    private JTextField externalHandlingFeeField[];
    private JTextField actualsMarkupField[];
    /**
     * Name patterns for the fee fields. Formatting a pattern with the layout index gives each
     * field its own component name, e.g. "hfi%s" with index 2 yields "hfi2", and handleTextFields
     * rebuilds the same string to recognise the field.
     */
    private final static String internalProductionFee = "api%s";
    private final static String internalHandlingFee = "hfi%s";
    private final static String externalProductionFee = "apx%s";
    private final static String externalHandlingFee = "hfx%s";
    private final static String actualsMarkup = "actualsMarkup%s";
    /**
     * Holds the payment-terms text. It is editable only while option 3 is selected; the other
     * options show fixed captions in it.
     */
    private JTextField paymentTermsText;
    private JScrollPane scrollPanel;
    private JPanel enterPasswordPanel;
    /**
     * Groups fetched once in the constructor; each checkbox built from this list writes directly
     * into its CalculationGroup object.
     */
    private List<CalculationGroup> excludableGroups;
    private JPasswordField passwordField;
    /**
     * The two fee-name headers are editable text fields. Enter or focus loss renames the fee in
     * the generic settings through handleTextFields.
     */
    private JTextField handlingFeeLabel;
    private JTextField productionFeeLabel;
    /**
     * Kept as fields because handleTextFields changes their text when a fee name is edited.
     * includeProvisionForInsurance stays null when markups are combined.
     */
    private JCheckBox includeFeesForInsurance;
    private JCheckBox includeProvisionForInsurance;
    private JLabel manualTotalLabel;
    private JCheckBox splitActualsCheckBox;

    /**
     * Reads every current value from GuiController's project while building. The layout decisions
     * (split columns, combined markups, actuals column, include-fees row) are fixed by the
     * settings as they stand when this runs.
     */
    public InternalTabPanel() {
        JPanel contentPanel = new JPanel();
        setBackground(GuiController.getGuiSettings().getPanelColor());
        setPreferredSize(GuiController.getGuiSettings().getTabSize());
        setName("panel");
        // The panel listens to its own component events so that componentShown can re-evaluate the
        // password state each time the tab becomes visible.
        this.addFocusListener(this);
        this.addComponentListener(this);
        
        contentPanel.setBackground(GuiController.getGuiSettings().getPanelColor());
        contentPanel.setLayout(new GridBagLayout());

        // feeCaptions is indexed by fee group id and feeSort gives the display order. With feeSort
        // = {3, 0}, for example, headline[0] shows the caption of group 3 and headline[1] the
        // caption of group 0.
        String[] feeCaptions = GuiController.getFeeGroupHeadlines();
        int[] feeSort = GuiController.getFeeLayout();

        JLabel[] headline = new JLabel[feeSort.length];
        
        for(int i=0; i < feeSort.length; i++) {
        	headline[i] = new JLabel(feeCaptions[feeSort[i]]);
        }

        // All five arrays get one slot per layout position so that the loop index used for field
        // names can address them directly.
        this.internalHandlingFeeField = new JTextField[feeSort.length];
        this.internalProductionFeeField = new JTextField[feeSort.length];
        this.externalHandlingFeeField = new JTextField[feeSort.length];
        this.externalProductionFeeField = new JTextField[feeSort.length];
        this.actualsMarkupField = new JTextField[feeSort.length];

        final String hfName = GuiController.getProject().getGenericSettings().getHandlingFeeName();
        final String apName = GuiController.getProject().getGenericSettings().getProductionFeeName();
        final String amName = Localization.getCaption("grid.actual"); 
    		
        // The header is a bold text field rather than a label so the fee name can be edited in
        // place. Both listeners route into handleTextFields, which matches it by identity.
        handlingFeeLabel = new JTextField(hfName);
        handlingFeeLabel.setFont(new Font(handlingFeeLabel.getFont().getFamily(), Font.BOLD, handlingFeeLabel.getFont().getSize()));
        handlingFeeLabel.setColumns(11);
        handlingFeeLabel.setMinimumSize(new Dimension(120,20));
        handlingFeeLabel.setPreferredSize(new Dimension(120,20));
        handlingFeeLabel.addFocusListener(this);
        handlingFeeLabel.addActionListener(this);
        
        productionFeeLabel = new JTextField(apName);
        productionFeeLabel.setFont(new Font(productionFeeLabel.getFont().getFamily(), Font.BOLD, productionFeeLabel.getFont().getSize()));
        productionFeeLabel.setColumns(11);
        productionFeeLabel.setMinimumSize(new Dimension(120,20));
        productionFeeLabel.setPreferredSize(new Dimension(120,20));
        productionFeeLabel.addFocusListener(this);
        productionFeeLabel.addActionListener(this);
        
        	
        // Created unconditionally but added to the panel only when the configuration check below
        // allows it. Toggling it only stores the flag and triggers no recalculation.
        JCheckBox includeFeesCheckBox = new JCheckBox(Localization.getCaption("includeFees"), GuiController.getProject().getProjectSettings().isIncludeFees());
        includeFeesCheckBox.setFont(includeFeesCheckBox.getFont().deriveFont(Font.BOLD));
        includeFeesCheckBox.setOpaque(false);
        includeFeesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JCheckBox cb = (JCheckBox) actionEvent.getSource();
                GuiController.getProject().getProjectSettings().setIncludeFees(cb.isSelected());
            }
        });
        
        JLabel actualsMarkupLabel = new JLabel(amName + " %");
        actualsMarkupLabel.setFont(new Font(actualsMarkupLabel.getFont().getFamily(), Font.BOLD, actualsMarkupLabel.getFont().getSize()));

        // Default insets for this panel. Sections that need other insets replace c.insets and
        // later set them back to this object.
        Insets i = new Insets(3, 5, 3, 3);
        
        // One constraints object is reused for every add. Each section moves down by incrementing
        // gridy and must reset the gridx and gridwidth it relies on, otherwise it inherits the
        // previous section's values.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.insets = i;
        c.anchor = GridBagConstraints.LINE_START;

        
        //	###########################################################
        //	Section: Markup
        //	###########################################################

		JLabel markupsLabel = new JLabel(Localization.getCaption("markup"));
		markupsLabel.setFont(new Font(markupsLabel.getFont().getFamily(), Font.BOLD, markupsLabel.getFont().getSize()));
        // gridy starts at 0 and is incremented before the first add, so the markup caption lands
        // in row 1 and row 0 stays empty.
        c.gridy++;
        contentPanel.add(markupsLabel, c);
        
        // The caption is about splitting markups, but the value is inverted: checked means the
        // layout is not combined, and the listener writes the negation back.
        JCheckBox combineMarkupsCheckBox = new JCheckBox(Localization.getCaption("splitMarkups"), !GuiController.getProject().getGenericSettings().isCombinedMarkupLayout());
        combineMarkupsCheckBox.setOpaque(false);
        combineMarkupsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox)e.getSource()).isSelected();
                // The setting is stored first, then GuiController.combineMarkups is run, and only
                // then is the view refreshed, so the refresh sees the new layout flag.
                GuiController.getProject().getGenericSettings().setCombinedMarkupLayout(!selected);
                GuiController.combineMarkups();
                GuiController.updateView();
            }
        });
        
        // Chooses separate domestic and abroad columns for each markup.
        JCheckBox splitMarkupsCheckBox = new JCheckBox(Localization.getCaption("splitMarkupsDA"), GuiController.getProject().getGenericSettings().getSplitMarkups());
        splitMarkupsCheckBox.setOpaque(false);
        splitMarkupsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JCheckBox cb = (JCheckBox) actionEvent.getSource();
                GuiController.getProject().getGenericSettings().setSplitMarkups(cb.isSelected());
                // keine Berechnungen nötig, nur View updaten
                GuiController.updateView();
            }
        });

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 5;
        contentPanel.add(combineMarkupsCheckBox, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 5;
        contentPanel.add(splitMarkupsCheckBox, c);

        // The include-fees row appears only when the configuration enables it and the application
        // is not the lite version.
        if (AppSettings.getConfiguration().isIncludeFeesEnabled() && !AppSettings.isLiteVersion()) {
            c.gridy++;
            contentPanel.add(includeFeesCheckBox, c);
        }

        // Header row. With split markups each header spans two columns for the domestic and abroad
        // fields. Traced with split on and markups not combined: the handling header is at gridx 1
        // with width 2, production goes from 1 to 3 with width 2, and the actuals header follows
        // at gridx 4. With split off the three headers sit at gridx 1, 2 and 3.
        c.gridy++;
        c.gridx = 1;
        c.gridwidth = GuiController.getProject().getGenericSettings().getSplitMarkups() ? 2 : 1;
        contentPanel.add(handlingFeeLabel, c);
        if (!GuiController.isCombineMarkups()) {
            c.gridx++;
            if(GuiController.getProject().getGenericSettings().getSplitMarkups()) c.gridx++;
            c.gridwidth = GuiController.getProject().getGenericSettings().getSplitMarkups() ? 2 : 1;
            contentPanel.add(productionFeeLabel, c);
        }

        // The actuals header is placed one column to the right of the last header and always spans
        // a single column.
        if (GuiController.showActualMarkups()) {
            c.gridx++;
            c.gridwidth = 1;
            contentPanel.add(actualsMarkupLabel, c);
        }
        
        // With split markups a sub-header row labels each column pair as domestic and abroad,
        // using the same column positions as the fee fields below.
        if(GuiController.getProject().getGenericSettings().getSplitMarkups()) {
            c.gridy++;
            c.gridwidth = 1;
            c.gridx = 1;
            contentPanel.add(new JLabel(Localization.getCaption("domestic")), c);
            c.gridx++;
            contentPanel.add(new JLabel(Localization.getCaption("abroad")), c);

            if (!GuiController.isCombineMarkups()) {
                c.gridx++;
                contentPanel.add(new JLabel(Localization.getCaption("domestic")), c);
                c.gridx++;
                contentPanel.add(new JLabel(Localization.getCaption("abroad")), c);
            }
        }

        // Reset to width 1 so that each fee field occupies exactly one grid column.
        c.gridwidth = 1;
        // One row per layout position. Groups the project does not have get no row, and their
        // array entries stay null, which the focus request at the end of the constructor checks
        // for.
        for (int i1 = 0; i1 < feeSort.length; i1++) {
            if (GuiController.getProject().hasFeeGroup(feeSort[i1])) {
                internalHandlingFeeField[i1] = new JTextField();
                internalHandlingFeeField[i1].setPreferredSize(new Dimension(70, 20));
                internalHandlingFeeField[i1].setMinimumSize(new Dimension(70, 20));
                internalHandlingFeeField[i1].setColumns(5);
                internalHandlingFeeField[i1].setText(GuiController.getInternalHandlingFeeText(feeSort[i1]));
                // The name uses the layout index i1 rather than the group id feeSort[i1];
                // handleTextFields iterates layout indices in the same way and maps back through
                // the layout array.
                internalHandlingFeeField[i1].setName(String.format(internalHandlingFee, i1));
                internalHandlingFeeField[i1].addFocusListener(this);
                internalHandlingFeeField[i1].addActionListener(this);

                c.gridy++;
                c.gridx = 0;
                contentPanel.add(headline[i1], c);

                // Column 1 holds the internal handling fee, and column 2 the external one when
                // markups are split.
                c.gridx = 1;
                contentPanel.add(internalHandlingFeeField[i1], c);
                if (GuiController.getProject().getGenericSettings().getSplitMarkups()) {
                    externalHandlingFeeField[i1] = new JTextField();
                    externalHandlingFeeField[i1].setPreferredSize(new Dimension(70, 20));
                    externalHandlingFeeField[i1].setMinimumSize(new Dimension(70, 20));
                    externalHandlingFeeField[i1].setColumns(5);
                    externalHandlingFeeField[i1].setText(GuiController.getExternalHandlingFeeText(feeSort[i1]));
                    externalHandlingFeeField[i1].setName(String.format(externalHandlingFee, i1));
                    externalHandlingFeeField[i1].addFocusListener(this);
                    externalHandlingFeeField[i1].addActionListener(this);

                    c.gridx = 2;
                    contentPanel.add(externalHandlingFeeField[i1], c);
                }
                
                // Production-fee columns exist only when markups are not combined. Otherwise the
                // handling fee is the only markup column.
                if (!GuiController.isCombineMarkups()) {

                    internalProductionFeeField[i1] = new JTextField();
                    internalProductionFeeField[i1].setPreferredSize(new Dimension(70, 20));
                    internalProductionFeeField[i1].setMinimumSize(new Dimension(70, 20));
                    internalProductionFeeField[i1].setColumns(5);
                    internalProductionFeeField[i1].setText(GuiController.getInternalProductionFeeText(feeSort[i1]));
                    internalProductionFeeField[i1].setName(String.format(internalProductionFee, i1));
                    internalProductionFeeField[i1].addFocusListener(this);
                    internalProductionFeeField[i1].addActionListener(this);

                    // gridx is advanced even when the field is not added, so later columns stay
                    // aligned. With split markups the internal production field is at 3, the
                    // external one at 4 and actuals at 5. Without split the internal production
                    // field is at 2 and actuals at 3.
                    c.gridx++;
                    // fee group 20 gets no production fee field
                    if (feeSort[i1] != FeeGroup.FEE_GROUP_WEATHERDAY) {
                        contentPanel.add(internalProductionFeeField[i1], c);
                    }
                    
                    if (GuiController.getProject().getGenericSettings().getSplitMarkups()) {
                        externalProductionFeeField[i1] = new JTextField();
                        externalProductionFeeField[i1].setPreferredSize(new Dimension(70, 20));
                        externalProductionFeeField[i1].setMinimumSize(new Dimension(70, 20));
                        externalProductionFeeField[i1].setColumns(5);
                        externalProductionFeeField[i1].setText(GuiController.getExternalProductionFeeText(feeSort[i1]));
                        externalProductionFeeField[i1].setName(String.format(externalProductionFee, i1));
                        externalProductionFeeField[i1].addFocusListener(this);
                        externalProductionFeeField[i1].addActionListener(this);

                        c.gridx++;
                        if (feeSort[i1] != FeeGroup.FEE_GROUP_WEATHERDAY) {
                            contentPanel.add(externalProductionFeeField[i1], c);
                        }
                    }
                }
                
                // The actuals markup field takes the column right after the last markup field in
                // the row, matching the actuals header placed above.
                if (GuiController.showActualMarkups()) {
                    actualsMarkupField[i1] = new JTextField();
                    actualsMarkupField[i1].setPreferredSize(new Dimension(70, 20));
                    actualsMarkupField[i1].setMinimumSize(new Dimension(70, 20));
                    actualsMarkupField[i1].setColumns(5);
                    actualsMarkupField[i1].setText(GuiController.getActualsMarkupText(feeSort[i1]));
                    actualsMarkupField[i1].setName(String.format(actualsMarkup, i1));
                    actualsMarkupField[i1].addFocusListener(this);
                    actualsMarkupField[i1].addActionListener(this);

                    c.gridx++;
                    contentPanel.add(actualsMarkupField[i1], c);
                }
            }
        }
        
        // The flatrate row appears only when the configuration enables flatrate markups and actual
        // markups are shown.
        if (AppSettings.getConfiguration().isFlatrateMarkup() && GuiController.showActualMarkups()) {
                
                c.gridy++;
                c.gridx = 0;
            JLabel flatrateLabel = new JLabel(Localization.getCaption("markup.flatrate")); 
            contentPanel.add(flatrateLabel, c);
            
            // The flatrate is stored on focus loss only. If parsing fails the exception is
            // swallowed, so the stored value keeps its old amount while the field keeps the typed
            // text.
            JTextField markupFlatrate = new JTextField();
            markupFlatrate.setPreferredSize(new Dimension(120, 20));
            markupFlatrate.setMinimumSize(new Dimension(120, 20));
            markupFlatrate.setColumns(10);
            markupFlatrate.setText(Localization.formatCurrency(GuiController.getProject().getProjectSettings().getMarkupFlatrate()));
            markupFlatrate.addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent e) {
                    JTextField tf = (JTextField)e.getSource();
                    try {
                        BigDecimal value = Localization.parseCurrency(tf.getText());
                        GuiController.getProject().getProjectSettings().setMarkupFlatrate(value);
                    } catch (ParseException pe) {}
                }
                public void focusGained(FocusEvent event) { }
            });
            
            c.gridx = 1;
            contentPanel.add(markupFlatrate, c);

            if (GuiController.showActualMarkups()) {
                // The actuals flatrate sits in column 2, next to the planned flatrate, and follows
                // the same store-on-focus-loss rule.
                JTextField markupFlatrateActual = new JTextField();
                markupFlatrateActual.setPreferredSize(new Dimension(120, 20));
                markupFlatrateActual.setMinimumSize(new Dimension(120, 20));
                markupFlatrateActual.setColumns(10);
                markupFlatrateActual.setText(Localization.formatCurrency(GuiController.getProject().getProjectSettings().getMarkupFlatrateActuals()));
                markupFlatrateActual.addFocusListener(new FocusListener() {
                    public void focusLost(FocusEvent e) {
                        JTextField tf = (JTextField)e.getSource();
                        try {
                            BigDecimal value = Localization.parseCurrency(tf.getText());
                            GuiController.getProject().getProjectSettings().setMarkupFlatrateActuals(value);
                        } catch (ParseException pe) {}
                    }
                    public void focusGained(FocusEvent event) { }
                });

                c.gridx++;
                contentPanel.add(markupFlatrateActual, c);
            }

        }

        //	###########################################################
        //	Section: Zahlungsbedingungen
        //	###########################################################
        JLabel paymentTermsLabel = new JLabel(Localization.getCaption("paymentTerms"));
        // Start of the payment-terms section, back in column 0 on a new row.
        paymentTermsLabel.setFont(new Font(paymentTermsLabel.getFont().getFamily(), Font.BOLD, paymentTermsLabel.getFont().getSize()));
        c.gridx = 0;
        c.gridy++;
        contentPanel.add(paymentTermsLabel, c);

        // The button group keeps the four options mutually exclusive. Option 3 means custom text;
        // options 1 and 2 show fixed localized captions.
        ButtonGroup paymentTerms = new ButtonGroup();
        JRadioButton paymentTermsOption0 = new JRadioButton(Localization.getCaption("paymentTermsOption0"));
        JRadioButton paymentTermsOption1 = new JRadioButton(Localization.getCaption("paymentTermsOption1"));
        JRadioButton paymentTermsOption2 = new JRadioButton(Localization.getCaption("paymentTermsOption2"));
        JRadioButton paymentTermsOption3 = new JRadioButton(Localization.getCaption("paymentTermsOption3"));
        paymentTermsOption0.setOpaque(false);
        paymentTermsOption1.setOpaque(false);
        paymentTermsOption2.setOpaque(false);
        paymentTermsOption3.setOpaque(false);
        paymentTerms.add(paymentTermsOption0);
        paymentTerms.add(paymentTermsOption1);
        paymentTerms.add(paymentTermsOption2);
        paymentTerms.add(paymentTermsOption3);
        // The field is enabled only when the stored option is 3, so the fixed captions of options
        // 1 and 2 cannot be edited.
        paymentTermsText = new JTextField();
        paymentTermsText.setColumns(30);
        paymentTermsText.setMinimumSize(new Dimension(450, 20));
        paymentTermsText.setEnabled(GuiController.getProject().getPbsSettings().getPaymentTermsOption() == 3);
        // The text is stored whenever the field loses focus. Since it can only be focused while
        // enabled, only custom text for option 3 reaches the settings this way.
        paymentTermsText.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                JTextField tf = (JTextField) e.getSource();
                GuiController.getProject().getPbsSettings().setPaymentTermsText(tf.getText());
            }

            public void focusGained(FocusEvent event) {
            }
        });

        // Selects the radio that matches the stored option. Any value other than 1, 2 or 3 falls
        // to option 0 and leaves the text field empty.
        switch (GuiController.getProject().getPbsSettings().getPaymentTermsOption()) {
            case 1:
                paymentTermsOption1.setSelected(true);
                paymentTermsText.setText(Localization.getCaption("paymentTerms1"));
                break;
            case 2:
                paymentTermsOption2.setSelected(true);
                paymentTermsText.setText(Localization.getCaption("paymentTerms2"));
                break;
            case 3:
                paymentTermsOption3.setSelected(true);
                paymentTermsText.setText(GuiController.getProject().getPbsSettings().getPaymentTermsText());
                break;
            default:
                paymentTermsOption0.setSelected(true);
                break;
        }
        // Each option listener stores its number only when its button ends up selected, then fills
        // and enables or disables the text field. Options 1 and 2 only display a caption and leave
        // the stored custom text alone, so choosing option 3 again restores it.
        paymentTermsOption0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JRadioButton btn = (JRadioButton) actionEvent.getSource();
                if(btn.isSelected()) {
                    GuiController.getProject().getPbsSettings().setPaymentTermsOption(0);
                }
                paymentTermsText.setText(null);
                paymentTermsText.setEnabled(false);
            }
        });
        paymentTermsOption1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JRadioButton btn = (JRadioButton) actionEvent.getSource();
                if(btn.isSelected()) {
                    GuiController.getProject().getPbsSettings().setPaymentTermsOption(1);
                }
                paymentTermsText.setText(Localization.getCaption("paymentTerms1"));
                paymentTermsText.setEnabled(false);
            }
        });
        paymentTermsOption2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JRadioButton btn = (JRadioButton) actionEvent.getSource();
                if(btn.isSelected()) {
                    GuiController.getProject().getPbsSettings().setPaymentTermsOption(2);
                }
                paymentTermsText.setText(Localization.getCaption("paymentTerms2"));
                paymentTermsText.setEnabled(false);
            }
        });
        paymentTermsOption3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JRadioButton btn = (JRadioButton) actionEvent.getSource();
                if(btn.isSelected()) {
                    GuiController.getProject().getPbsSettings().setPaymentTermsOption(3);
                }
                paymentTermsText.setText(GuiController.getProject().getPbsSettings().getPaymentTermsText());
                paymentTermsText.setEnabled(true);
            }
        });
        // The four radios go into a sub-panel with JPanel's default flow layout, so they share one
        // grid cell that spans four columns.
        JPanel tmp = new JPanel();
        tmp.add(paymentTermsOption0);
        tmp.add(paymentTermsOption1);
        tmp.add(paymentTermsOption2);
        tmp.add(paymentTermsOption3);
        tmp.setOpaque(false);
        c.gridx = 1;
        c.gridwidth = 4;
        // Tighter insets for the radio row only; the next line of code restores the default before
        // the text field is added.
        c.insets = new Insets(5, 0, 5, 5);
        contentPanel.add(tmp, c);
        c.gridy++;
        c.insets = i;
        contentPanel.add(paymentTermsText, c);


        //	###########################################################
        //	Section: Negativpositionen
        //	###########################################################
        c.gridy++;
        // The negative-positions caption spans the whole width.
        c.gridwidth = 5;
        c.gridx = 0;
        JLabel negativeLabel = new JLabel(Localization.getCaption("negative.label"));
        negativeLabel.setFont(new Font(negativeLabel.getFont().getFamily(), Font.BOLD, negativeLabel.getFont().getSize()));
        contentPanel.add(negativeLabel, c);

        // With combined markups a generic markup caption is used. Otherwise the "{feeName}"
        // placeholder in the caption is replaced with the current handling fee name.
        final String includeFeesLabel = GuiController.isCombineMarkups() ? 
        		Localization.getCaption("negative.includeMarkup") : 
        		Localization.getCaption("negative.includeFees").replace("{feeName}", GuiController.getProject().getGenericSettings().getHandlingFeeName());

        // Toggling stores the include-handling flag and recalculates at once, because it changes
        // computed results.
        includeFeesForInsurance = new JCheckBox(includeFeesLabel , GuiController.getProject().getProjectSettings().getIncludeHandling());
        includeFeesForInsurance.setOpaque(false);
        includeFeesForInsurance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JCheckBox cb = (JCheckBox) actionEvent.getSource();
                GuiController.getProject().getProjectSettings().setIncludeHandling(cb.isSelected());
                GuiController.recalculate();
            }
        });
        c.gridy++;
        contentPanel.add(includeFeesForInsurance, c);

        // The production-fee option exists only when markups are not combined; in that case the
        // field stays null.
        if (!GuiController.isCombineMarkups()) {
        	final String includeProductionFeeLabel = Localization.getCaption("negative.includeFees").replace("{feeName}", GuiController.getProject().getGenericSettings().getProductionFeeName());
        	
	        // The label is built the same way as above, with the production fee name put into the
	        // placeholder.
	        includeProvisionForInsurance = new JCheckBox(includeProductionFeeLabel, GuiController.getProject().getProjectSettings().getIncludeProvision());
	        includeProvisionForInsurance.setOpaque(false);
	        includeProvisionForInsurance.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent actionEvent) {
	                JCheckBox cb = (JCheckBox) actionEvent.getSource();
	                GuiController.getProject().getProjectSettings().setIncludeProvision(cb.isSelected());
	                GuiController.recalculate();
	            }
	        });
	        c.gridy++;
	        contentPanel.add(includeProvisionForInsurance, c);
        }
        
        c.gridy++;
        contentPanel.add(new JLabel(Localization.getCaption("excludeGroups")), c);
        
        JPanel excludableGroupsPanel = new JPanel();
        excludableGroupsPanel.setOpaque(false);
        // Each checkbox is bound to its own group through the final loop variable. Selecting it
        // marks that group as excluded from negative positions and recalculates.
        excludableGroups = GuiController.getExcludableGroups();
        JCheckBox[] excludedGroup = new JCheckBox[excludableGroups.size()];
        int idx = 0;
        // The language is read once, so the group names shown stay in the language active when the
        // panel was built.
        final String language = Localization.getLanguage();
        for(final CalculationGroup group : excludableGroups) {
        	excludedGroup[idx] = new JCheckBox(group.getName(language), group.isExcludeFromNegative());
            excludedGroup[idx].setOpaque(false);
        	excludedGroup[idx].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    JCheckBox cb = (JCheckBox) actionEvent.getSource();
                    group.setExcludeFromNegative(cb.isSelected());
                    GuiController.recalculate();
                }
            });
            excludableGroupsPanel.add(excludedGroup[idx]);
            idx++;
        }
        c.gridx = 1;
        c.gridwidth = 4;
        // Zero left inset for the group row; the default left inset of 5 is set back right after.
        c.insets = new Insets(3, 0, 3, 3);
        contentPanel.add(excludableGroupsPanel, c);
        c.insets = new Insets(3, 5, 3, 3);
        
        //	###########################################################
        //	Section: Management von Kostentypen
        //	###########################################################

        c.gridx = 0;
        // Caption spans five columns; gridx and gridwidth are set here because the previous row
        // used column 1 with width 4.
        c.gridwidth = 5;
        JLabel costTypeLabel = new JLabel(Localization.getCaption("costTypeManagement"));
        costTypeLabel.setFont(new Font(costTypeLabel.getFont().getFamily(), Font.BOLD, costTypeLabel.getFont().getSize()));

        // Only the split-actuals flag is stored; no recalculation or view update is started here.
        splitActualsCheckBox = new JCheckBox(Localization.getCaption("label.splitActuals"), GuiController.getProject().getProjectSettings().doSplitActuals());
        splitActualsCheckBox.setOpaque(false);
        splitActualsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JCheckBox cb = (JCheckBox) actionEvent.getSource();
                GuiController.getProject().getProjectSettings().setSplitActuals(cb.isSelected());

            }
        });

        c.gridy++;
        contentPanel.add(costTypeLabel, c);
        c.gridy++;
        contentPanel.add(splitActualsCheckBox, c);

        // Stores the flag for taking actuals from planned values, also without a recalculation.
        JCheckBox setActualsFromPlannedCheckBox = new JCheckBox(Localization.getCaption("settings.setActualsFromPlanned"), GuiController.getProject().getProjectSettings().doSetActualsFromPlanned());
        setActualsFromPlannedCheckBox.setOpaque(false);
        setActualsFromPlannedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JCheckBox cb = (JCheckBox) actionEvent.getSource();
                GuiController.getProject().getProjectSettings().setSetActualsFromPlanned(cb.isSelected());
            }
        });
        c.gridy++;
        contentPanel.add(setActualsFromPlannedCheckBox, c);

        //	###########################################################
        //	Section: Zwischensummenzeilen Formatierung
        //	###########################################################

        JLabel subTotalsFormatLabel = new JLabel(Localization.getCaption("subTotalsFormat"));
        // Start of the subtotal formatting section.
        subTotalsFormatLabel.setFont(new Font(subTotalsFormatLabel.getFont().getFamily(), Font.BOLD, subTotalsFormatLabel.getFont().getSize()));
        subTotalsFormatLabel.setOpaque(false);
        c.gridy++;
        contentPanel.add(subTotalsFormatLabel, c);

        // The formatting listeners below write into this one ProjectSettings instance, captured
        // when the panel is built.
        final ProjectSettings settings = GuiController.getProject().getProjectSettings();

        JPanel subTotalsFormatPanel = new JPanel();
        // A horizontal box layout keeps the color label, picker and bold checkbox on one line
        // inside a single grid cell.
        subTotalsFormatPanel.setLayout(new BoxLayout(subTotalsFormatPanel, BoxLayout.LINE_AXIS));
        subTotalsFormatPanel.setOpaque(false);

        // The listener is registered before setSelected, but a programmatic setSelected on a
        // checkbox does not fire an action event, so loading the stored value writes nothing back.
        JCheckBox subTotalsBoldCheckBox = new JCheckBox(Localization.getCaption("bold"));
        subTotalsBoldCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        subTotalsBoldCheckBox.setOpaque(false);
        subTotalsBoldCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JCheckBox box = (JCheckBox)e.getSource();
                settings.setSubTotalsFontBold(box.isSelected());
            }

        });
        subTotalsBoldCheckBox.setSelected(settings.isSubTotalsFontBold());

        JLabel subTotalsFontColorLabel = new JLabel(Localization.getCaption("color"));
        subTotalsFontColorLabel.setOpaque(false);

        // Offers three fixed colors, black, red and blue, drawn by ColorModelRenderer.
        JComboBox<ColorModel> subTotalsFontColorPicker = new JComboBox<>();
        subTotalsFontColorPicker.setRenderer(new ColorModelRenderer());
        subTotalsFontColorPicker.setOpaque(false);
        subTotalsFontColorPicker.addItem(new ColorModel(Color.black, Localization.getCaption("color.black")));
        subTotalsFontColorPicker.addItem(new ColorModel(new Color(200, 0, 0), Localization.getCaption("color.red")));
        subTotalsFontColorPicker.addItem(new ColorModel(new Color(0, 0, 200), Localization.getCaption("color.blue")));
        // This listener is registered before the selection loop below. JComboBox fires an action
        // event on setSelectedIndex, so the initial selection already sets the foreground and
        // writes the chosen color back into the settings.
        subTotalsFontColorPicker.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JComboBox box = (JComboBox)e.getSource();
                ColorModel model = (ColorModel)box.getSelectedItem();
                box.setForeground(model.getColor());
                settings.setSubTotalsFontColor(model.getColor());
            }

        });
        // Colors are compared with equals, so a stored Color(200, 0, 0) matches the red entry at
        // index 1. A stored color not in the list finds no match, falls back to index 0, and the
        // listener then writes black into the settings.
        boolean found = false;
        for(int idx1 = 0; idx1 < subTotalsFontColorPicker.getItemCount(); idx1++) {
            ColorModel model = subTotalsFontColorPicker.getItemAt(idx1);
            if(model.getColor().equals(settings.getSubTotalsFontColor())) {
                subTotalsFontColorPicker.setSelectedIndex(idx1);
                found = true;
                break;
            }
        }
        if(!found) {
            subTotalsFontColorPicker.setSelectedIndex(0);
        }

        // Rigid areas add fixed gaps of 2 and 5 pixels between label, picker and checkbox.
        subTotalsFormatPanel.add(subTotalsFontColorLabel);
        subTotalsFormatPanel.add(Box.createRigidArea(new Dimension(2, 0)));
        subTotalsFormatPanel.add(subTotalsFontColorPicker);
        subTotalsFormatPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        subTotalsFormatPanel.add(subTotalsBoldCheckBox);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 5;
        contentPanel.add(subTotalsFormatPanel, c);

        //	###########################################################
        //	Section: Total-Zeilen Formatierung
        //	###########################################################

        JLabel totalsFormatLabel = new JLabel(Localization.getCaption("totalsFormat"));
        // The totals section repeats the subtotal layout and rules, but writes the totals font
        // settings.
        totalsFormatLabel.setFont(new Font(totalsFormatLabel.getFont().getFamily(), Font.BOLD, totalsFormatLabel.getFont().getSize()));
        totalsFormatLabel.setOpaque(false);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 5;
        contentPanel.add(totalsFormatLabel, c);

        JPanel totalsFormatPanel = new JPanel();
        totalsFormatPanel.setLayout(new BoxLayout(totalsFormatPanel, BoxLayout.LINE_AXIS));
        totalsFormatPanel.setOpaque(false);

        JCheckBox totalsBoldCheckBox = new JCheckBox(Localization.getCaption("bold"));
        totalsBoldCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        totalsBoldCheckBox.setOpaque(false);
        totalsBoldCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JCheckBox box = (JCheckBox)e.getSource();
                settings.setTotalsFontBold(box.isSelected());
            }

        });
        totalsBoldCheckBox.setSelected(settings.isTotalsFontBold());

        JLabel totalsFontColorLabel = new JLabel(Localization.getCaption("color"));
        totalsFontColorLabel.setOpaque(false);

        JComboBox<ColorModel> totalsFontColorPicker = new JComboBox<>();
        totalsFontColorPicker.setRenderer(new ColorModelRenderer());
        totalsFontColorPicker.setOpaque(false);
        totalsFontColorPicker.addItem(new ColorModel(Color.black, Localization.getCaption("color.black")));        
        totalsFontColorPicker.addItem(new ColorModel(new Color(200, 0, 0), Localization.getCaption("color.red")));
        totalsFontColorPicker.addItem(new ColorModel(new Color(0, 0, 200), Localization.getCaption("color.blue")));
        totalsFontColorPicker.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JComboBox box = (JComboBox)e.getSource();
                ColorModel model = (ColorModel)box.getSelectedItem();
                box.setForeground(model.getColor());
                settings.setTotalsFontColor(model.getColor());
            }

        });
        // The found flag is reused. As above, an unknown stored totals color is replaced by black
        // once index 0 is selected.
        found = false;
        for(int idx1 = 0; idx1 < totalsFontColorPicker.getItemCount(); idx1++) {
            ColorModel model = totalsFontColorPicker.getItemAt(idx1);
            if(model.getColor().equals(settings.getTotalsFontColor())) {
                totalsFontColorPicker.setSelectedIndex(idx1);
                found = true;
                break;
            }
        }
        if(!found) {
            totalsFontColorPicker.setSelectedIndex(0);
        }

        totalsFormatPanel.add(totalsFontColorLabel);
        totalsFormatPanel.add(Box.createRigidArea(new Dimension(2, 0)));
        totalsFormatPanel.add(totalsFontColorPicker);
        totalsFormatPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        totalsFormatPanel.add(totalsBoldCheckBox);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 5;
        contentPanel.add(totalsFormatPanel, c);

        //	###########################################################
        //	Section: Additional costs
        //	###########################################################
        manualTotalLabel = new JLabel(Localization.getCaption("manualTotalLabel")); 
        // Start of the additional-costs section.
        manualTotalLabel.setFont(new Font(manualTotalLabel.getFont().getFamily(), Font.BOLD, manualTotalLabel.getFont().getSize()));
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
        contentPanel.add(manualTotalLabel, c);
		

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		// The additional costs are edited in their own panel built from the current project and
		// placed across five columns.
		JPanel manualTotalsPanel = new AdditionalCostsPanel(GuiController.getProject());
		contentPanel.add(manualTotalsPanel, c);
		
        // An empty label in column 5 with both weights set to 1 takes up all extra space, which
        // keeps the real controls packed at the top left of the scrolled content.
        c.weighty = 1;
        c.weightx = 1;
        c.gridx = 5;
        c.gridy++;
        JLabel label = new JLabel("");
        contentPanel.add(label, c);

        this.setLayout(new GridBagLayout());
        // Fresh constraints anchored at the north-west with the settings insets; they are used
        // below for the password panel's contents and its placement.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = GuiController.getGuiSettings().getSettingsInsets();

        // The scroll pane is placed with constraints taken from the GUI settings rather than the
        // local constraints object.
        scrollPanel = new JScrollPane(contentPanel);
        scrollPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        scrollPanel.setPreferredSize(GuiController.getGuiSettings().getDataPanelSize());
        this.setLayout(new GridBagLayout());
        GridBagConstraints scrollPaneConstraints = GuiController.getGuiSettings().getDataGridScrollPaneConstraints();
        this.add(scrollPanel, scrollPaneConstraints);
        scrollPanel.setOpaque(false);

        
        // The password panel is shown instead of the settings content until the password has been
        // checked.
        enterPasswordPanel = new JPanel();
        enterPasswordPanel.setBackground(GuiController.getGuiSettings().getPanelColor());
        enterPasswordPanel.setLayout(new GridBagLayout());
        
        JLabel passwordLabel = new JLabel(Localization.getCaption("password"));
        passwordLabel.setFont(new Font(passwordLabel.getFont().getFamily(), Font.BOLD, passwordLabel.getFont().getSize()));
        
        passwordField = new JPasswordField();
        // Pressing Enter in the password field runs the same check as the OK button.
        passwordField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					checkPassword();
				}
			}
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
		});
        passwordField.setColumns(20);
        passwordField.setMinimumSize(new Dimension(80,20));
        
        JButton checkPasswordButton = new JButton();
        checkPasswordButton.setText(Localization.getCaption("dialog.button.ok"));
        checkPasswordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkPassword();
            }
        });

        // c is still at gridx 0 and gridy 0 here, so label, field and button are placed in columns
        // 0, 1 and 2 of the password panel.
        enterPasswordPanel.add(passwordLabel, c);
        c.gridx = 1;
        enterPasswordPanel.add(passwordField, c);
        c.gridx++;
        enterPasswordPanel.add(checkPasswordButton, c);
        enterPasswordPanel.setOpaque(false);
                
        // The password panel itself goes into cell 0,0 of this panel.
        c.gridx = 0;
        c.gridy = 0;
        this.add(enterPasswordPanel, c);

        setOpaque(false);

        // The two panels are shown one at a time based on the same flag, so exactly one of them is
        // visible after construction.
        scrollPanel.setVisible(GuiController.isPasswordChecked());
        enterPasswordPanel.setVisible(!GuiController.isPasswordChecked());
        // Focus goes to the handling field of the first layout group, if the project has that
        // group.
        if (internalHandlingFeeField[0] != null) internalHandlingFeeField[0].grabFocus();
    }


    /**
     * The typed characters are turned into a String and handed to GuiController. On success
     * displayPanels swaps the scroll pane in; on failure a localized alert is shown and the typed
     * text stays in the field.
     */
    protected void checkPassword() {
    	if(GuiController.checkPassword(new String(passwordField.getPassword()))) {
    		displayPanels();
    	} else {
    		GuiController.alert("passwordDialog.title", "passwordDialog.wrongPassword");    		
    	}
	}

	/**
	 * Both focus loss and Enter route into the same handler. When both fire for one edit, the
	 * second run finds the text equal to the stored formatted text and skips it if the two match.
	 */
	public void focusLost(FocusEvent e) {
        handleTextFields(e);
    }

    public void actionPerformed(ActionEvent e) {
        handleTextFields(e);
    }

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Expects a JTextField as the event source. Text is trimmed first, so surrounding spaces never
	 * reach parsing or the stored fee names.
	 */
	private void handleTextFields(AWTEvent e) {
        JTextField source = (JTextField) e.getSource();
        source.setText(source.getText().trim());

        NumberFormat nf = NumberFormat.getInstance(new Locale("EN"));
        nf.setMinimumFractionDigits(1);

        // The two header fields are recognised by identity and return early, so they never go
        // through the per-index name search below. Each renamed fee also relabels its
        // negative-position checkbox.
        if(source.equals(handlingFeeLabel)) {
        	GuiController.getProject().getGenericSettings().setHandlingFeeName(handlingFeeLabel.getText());
        	includeFeesForInsurance.setText(handlingFeeLabel.getText());
        	 return;
        } else if(source.equals(productionFeeLabel)) {
        	GuiController.getProject().getGenericSettings().setProductionFeeName(productionFeeLabel.getText());
        	includeProvisionForInsurance.setText(productionFeeLabel.getText());
        	return;
        }

        // The loop index is the layout position used when the field names were built, and
        // groups[i] maps it back to a fee group id. With a layout of {5, 2}, for example, a field
        // named "hfi1" updates fee group 2. This relies on getFeeLayout returning the same order
        // as when the panel was built.
        final int[] groups = GuiController.getFeeLayout();

        for (int i = 0; i < groups.length; i++) {

            if (source.getName().equals(
            		String.format(internalProductionFee, i))) {
                // Parsing runs only when the text differs from the stored value's display text. A
                // null parse result, as for empty input, counts as zero. The value is stored, the
                // project is recalculated, and the field is rewritten in the display format.
                if (!source.getText().equals(GuiController.getInternalProductionFeeText(groups[i]))) {
                    try {
                        BigDecimal value = Localization.parseCurrency(source.getText());
                        if (value == null) value = BigDecimal.ZERO;
                        GuiController.setInternalProductionFeeValue(groups[i], value);
                        GuiController.recalculate();
                        source.setText(Localization.formatDays(value));
                    } catch (ParseException pe) {
                        // While the error dialog has focus, this field's focus listener is removed
                        // so the focus loss caused by the dialog does not re-enter this method and
                        // open a second dialog. Focus is requested back so the user can correct
                        // the text, and the listener is added again afterwards.
                        internalProductionFeeField[i].removeFocusListener(this);
                        source.requestFocus();
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog(owner, Localization.getCaption("grid.productionFeeError"), Localization.getCaption("grid.inputError"), JOptionPane.ERROR_MESSAGE);
                        internalProductionFeeField[i].addFocusListener(this);
                    }
                }
                
            } else if (source.getName().equals(
            		String.format(externalProductionFee, i))) {
                // The same steps apply to the external production fee of the group at this layout
                // position.
                if (!source.getText().equals(GuiController.getExternalProductionFeeText(groups[i]))) {
                    try {
                        BigDecimal value = Localization.parseCurrency(source.getText());
                        if (value == null) value = BigDecimal.ZERO;
                        GuiController.setExternalProductionFeeValue(groups[i], value);
                        GuiController.recalculate();
                        source.setText(Localization.formatDays(value));
                    } catch (ParseException pe) {
                        externalProductionFeeField[i].removeFocusListener(this);
                        source.requestFocus();
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog(owner, Localization.getCaption("grid.productionFeeError"), Localization.getCaption("grid.inputError"), JOptionPane.ERROR_MESSAGE);
                        externalProductionFeeField[i].addFocusListener(this);
                    }
                }
                
            } else if (source.getName().equals(
            		String.format(internalHandlingFee, i))) {
                // The same steps apply to the internal handling fee, with the handling-fee error
                // caption on failure.
                if (!source.getText().equals(GuiController.getInternalHandlingFeeText(groups[i]))) {
                    try {
                        BigDecimal value = Localization.parseCurrency(source.getText());
                        if (value == null) value = BigDecimal.ZERO;
                        GuiController.setInternalHandlingFeeValue(groups[i], value);
                        GuiController.recalculate();
                        source.setText(Localization.formatDays(value));
                    } catch (ParseException pe) {
                        internalHandlingFeeField[i].removeFocusListener(this);
                        source.requestFocus();
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog(owner, Localization.getCaption("grid.handlingFeeError"), Localization.getCaption("grid.inputError"), JOptionPane.ERROR_MESSAGE);
                        internalHandlingFeeField[i].addFocusListener(this);
                    }
                }
            } else if (source.getName().equals(
            		String.format(externalHandlingFee, i))) {
                // The same steps apply to the external handling fee.
                if (!source.getText().equals(GuiController.getExternalHandlingFeeText(groups[i]))) {
                    try {
                        BigDecimal value = Localization.parseCurrency(source.getText());
                        if (value == null) value = BigDecimal.ZERO;
                        GuiController.setExternalHandlingFeeValue(groups[i], value);
                        GuiController.recalculate();
                        source.setText(Localization.formatDays(value));
                    } catch (ParseException pe) {
                        externalHandlingFeeField[i].removeFocusListener(this);
                        source.requestFocus();
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog(owner, Localization.getCaption("grid.handlingFeeError"), Localization.getCaption("grid.inputError"), JOptionPane.ERROR_MESSAGE);
                        externalHandlingFeeField[i].addFocusListener(this);
                    }
                }
            } else if (source.getName().equals(
            		String.format(actualsMarkup, i))) {
                // The same steps apply to the actuals markup, which also uses the handling-fee
                // error caption when parsing fails.
                if (!source.getText().equals(GuiController.getActualsMarkupText(groups[i]))) {
                    try {
                        BigDecimal value = Localization.parseCurrency(source.getText());
                        if (value == null) value = BigDecimal.ZERO;
                        GuiController.setActualsMarkupValue(groups[i], value);
                        GuiController.recalculate();
                        source.setText(Localization.formatDays(value));
                    } catch (ParseException pe) {
                        actualsMarkupField[i].removeFocusListener(this);
                        source.requestFocus();
                        Component owner = GuiController.getMainWindow();
                        JOptionPane.showMessageDialog(owner, Localization.getCaption("grid.handlingFeeError"), Localization.getCaption("grid.inputError"), JOptionPane.ERROR_MESSAGE);
                        actualsMarkupField[i].addFocusListener(this);
                    }
                }
            }
        }
    }


	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Instead of changing this panel's own enabled state, enabling or disabling is forwarded
		// to the main window's header, its navigation and the settings tabbed pane.
		GuiController.getMainWindow().setHeaderEnabled(enabled);
		GuiController.getMainWindow().setNavigationEnabled(enabled);
		GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel()
				.getSettingsTabbedPane().setEnabled(enabled);
	}
	/**
	 * @see java.awt.Component#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// Reports enabled only when all three forwarded parts are enabled, mirroring what
		// setEnabled changes.
		if (!GuiController.getMainWindow().isHeaderEnabled())
			return false;
		if (!GuiController.getMainWindow().isNavigationEnabled())
			return false;
		if (!GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel()
				.getSettingsTabbedPane().isEnabled())
			return false;
		return true;
	}

	/*
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
		log.info("component hidden");
	}

	/*
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/*
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
	}

	/*
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
		// Each time the tab is shown, the password state is checked again, so a password entered
		// elsewhere also unlocks the content.
		log.info("component shown");
		displayPanels();
	}

	/**
	 * Exactly one of the two panels is visible afterwards. The password field gets focus only
	 * while the password panel is the one shown.
	 */
	private void displayPanels() {
		enterPasswordPanel.setVisible(!GuiController.isPasswordChecked());
		scrollPanel.setVisible(GuiController.isPasswordChecked());
		if(enterPasswordPanel.isVisible()) passwordField.requestFocus();
	}
	
	public void stopEditing() {
		// Moving focus to the scroll pane makes a focused fee field lose focus, so its focusLost
		// handler commits the typed value before the caller continues.
		scrollPanel.requestFocusInWindow();
	}
    
}
