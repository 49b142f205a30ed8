/*
 * Builds a settings tab of PDF export options as check boxes and radio buttons, each taking its
 * starting state from a settings object and writing back to it on every click. Most controls edit
 * the PdfSettings instance fetched once from GuiController when the panel is built. The fee and
 * signature boxes edit the project's PBS settings instead, and the IWC and descriptions-first
 * boxes fetch the project's PDF settings again on each click. All controls are created first and
 * then stacked top to bottom, with the carbon, preproduction and scope sections added only under
 * configuration or project conditions. There is no apply step: every change lands on the settings
 * objects as soon as it is made.
 */
package net.midaro.cmc.gui.tab.settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.PdfSettings;

/**
 * Tab panel whose whole state lives in the listeners wired up by the constructor; it keeps no
 * fields besides the serial version.
 */
public class PdfSettingsTabPanel extends JPanel {
	private static final long serialVersionUID = 7407150890275534751L;

	public PdfSettingsTabPanel() {
		
		// Declared final so the anonymous listeners below can capture it, which means every
		// listener that uses it writes to this one instance held from construction onward.
		final PdfSettings pdfSettings = GuiController.getPdfSettings();
		
		JCheckBox summaryCheckBox = new JCheckBox(Localization.getCaption("pdfDialog.option.summary"));
		// Setting the selection before the listener is attached is not required, since setSelected
		// fires no ActionEvent, so building the panel never writes back to the settings.
		summaryCheckBox.setSelected(pdfSettings.doPrintSummary());
		summaryCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast on the event source holds because this listener is registered only on
				// this check box; the same pattern recurs in the other check box listeners.
				JCheckBox box = (JCheckBox) e.getSource();
				pdfSettings.setPrintSummary(box.isSelected());
			}
		});
		summaryCheckBox.setOpaque(false);
		
		final JRadioButton cmcLayoutRadioButton = new JRadioButton(Localization.getCaption("export.cmcLayout"));
		// deriveFont(Font.BOLD) keeps the family and size and only changes the style, marking the
		// two layout buttons as section headers.
		cmcLayoutRadioButton.setFont(cmcLayoutRadioButton.getFont().deriveFont(Font.BOLD));
		cmcLayoutRadioButton.setOpaque(false);
		
		final JRadioButton scopeLayoutRadioButton = new JRadioButton(Localization.getCaption("export.scopeLayout"));
		scopeLayoutRadioButton.setFont(scopeLayoutRadioButton.getFont().deriveFont(Font.BOLD));
		scopeLayoutRadioButton.setOpaque(false);
	
		// The group keeps at most one layout button selected at a time.
		ButtonGroup layoutOptionGroup = new ButtonGroup();
		layoutOptionGroup.add(cmcLayoutRadioButton);
		layoutOptionGroup.add(scopeLayoutRadioButton);

		// The case labels must be compile-time constants. If the stored mode matches neither, both
		// buttons start unselected and the mode stays unchanged until the user picks one.
		switch(pdfSettings.getOutlineMode()) {
		case PdfSettings.OUTLINE_MODE_CMC: cmcLayoutRadioButton.setSelected(true); break;
		case PdfSettings.OUTLINE_MODE_SCOPE: scopeLayoutRadioButton.setSelected(true); break;
		}

		// One listener serves both buttons and reads which button is selected instead of the event
		// source; after a click inside the group exactly one is selected.
		ActionListener layoutOptionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(cmcLayoutRadioButton.isSelected())
					pdfSettings.setOutlineMode(PdfSettings.OUTLINE_MODE_CMC);
				else if(scopeLayoutRadioButton.isSelected())
					pdfSettings.setOutlineMode(PdfSettings.OUTLINE_MODE_SCOPE);
			}
		};
	
		cmcLayoutRadioButton.addActionListener(layoutOptionListener);
		scopeLayoutRadioButton.addActionListener(layoutOptionListener);
		
		// Declared final because its listener reads the box directly rather than through the event
		// source.
		final JCheckBox printPbsCheckBox = new JCheckBox(Localization.getCaption("pbs"));
		printPbsCheckBox.setOpaque(false);
		printPbsCheckBox.setSelected(pdfSettings.isPrintPbs());
		printPbsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				pdfSettings.setPrintPbs(printPbsCheckBox.isSelected());
			}
		});
		
		final JRadioButton excludeDetailsRadioButton = new JRadioButton(Localization.getCaption("export.modeNoDetails"));
		excludeDetailsRadioButton.setOpaque(false);

		final JRadioButton tabularDetailsRadioButton = new JRadioButton(Localization.getCaption("export.modeTabular"));
		tabularDetailsRadioButton.setOpaque(false);

		ButtonGroup detailsOptionGroup = new ButtonGroup();
		detailsOptionGroup.add(excludeDetailsRadioButton);
		detailsOptionGroup.add(tabularDetailsRadioButton);

		// Same pattern as the layout options: an unknown details mode leaves both buttons
		// unselected.
		switch(pdfSettings.getDetailsMode()) {
		case PdfSettings.DETAILS_MODE_NONE: excludeDetailsRadioButton.setSelected(true); break;
		case PdfSettings.DETAILS_MODE_TABULAR: tabularDetailsRadioButton.setSelected(true); break;
		}
		
		ActionListener detailsOptionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(excludeDetailsRadioButton.isSelected())
					pdfSettings.setDetailsMode(PdfSettings.DETAILS_MODE_NONE);
				else if(tabularDetailsRadioButton.isSelected())
					pdfSettings.setDetailsMode(PdfSettings.DETAILS_MODE_TABULAR);
			}
		};
	
		excludeDetailsRadioButton.addActionListener(detailsOptionListener);
		tabularDetailsRadioButton.addActionListener(detailsOptionListener);
		
		final JRadioButton textDetailsRadioButton = new JRadioButton(Localization.getCaption("export.modeText"));
		textDetailsRadioButton.setOpaque(false);

		final JRadioButton textDetailsWithCostsRadioButton = new JRadioButton(Localization.getCaption("export.modeTextWithCosts"));
		textDetailsWithCostsRadioButton.setOpaque(false);

		ButtonGroup scopeDetailsOptionGroup = new ButtonGroup();
		scopeDetailsOptionGroup.add(textDetailsRadioButton);
		scopeDetailsOptionGroup.add(textDetailsWithCostsRadioButton);

		// Scope details are read and written through their own getter and setter, so this choice
		// is stored apart from the details mode above, even though both use DETAILS_MODE
		// constants.
		switch(pdfSettings.getScopeDetailsMode()) {
		case PdfSettings.DETAILS_MODE_TEXT: textDetailsRadioButton.setSelected(true); break;
		case PdfSettings.DETAILS_MODE_TEXTANDCOSTS: textDetailsWithCostsRadioButton.setSelected(true); break;
		}
		
		ActionListener scopeDetailsOptionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(textDetailsRadioButton.isSelected())
					pdfSettings.setScopeDetailsMode(PdfSettings.DETAILS_MODE_TEXT);
				else if(textDetailsWithCostsRadioButton.isSelected())
					pdfSettings.setScopeDetailsMode(PdfSettings.DETAILS_MODE_TEXTANDCOSTS);
			}
		};
	
		textDetailsRadioButton.addActionListener(scopeDetailsOptionListener);
		textDetailsWithCostsRadioButton.addActionListener(scopeDetailsOptionListener);
		
		JCheckBox colorsCheckBox = new JCheckBox(Localization.getCaption("pdfDialog.option.colors"));
		colorsCheckBox.setOpaque(false);
		colorsCheckBox.setSelected(pdfSettings.doPrintCellColors());
		colorsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox box = (JCheckBox) e.getSource();
				pdfSettings.setPrintCellColors(box.isSelected());
			}
		});

		JCheckBox markupsCheckBox = new JCheckBox(Localization.getCaption("pdf.printMarkups"));
		markupsCheckBox.setOpaque(false);
		markupsCheckBox.setSelected(pdfSettings.doPrintMarkups());
		markupsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox box = (JCheckBox) e.getSource();
				pdfSettings.setPrintMarkups(box.isSelected());
			}
		});

		JCheckBox carbonCheckBox = new JCheckBox(Localization.getCaption("pdfDialog.option.carbonFootprint"));
		carbonCheckBox.setOpaque(false);
		carbonCheckBox.setSelected(pdfSettings.doPrintCarbonEmission());
		carbonCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox box = (JCheckBox) e.getSource();
				pdfSettings.setPrintCarbonEmission(box.isSelected());
			}
		});

		JCheckBox emissionFactsCheckBox = new JCheckBox(Localization.getCaption("pdfDialog.option.emissionfacts"));
		emissionFactsCheckBox.setOpaque(false);
		emissionFactsCheckBox.setSelected(pdfSettings.doPrintEmissionFacts());
		emissionFactsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox box = (JCheckBox) e.getSource();
				pdfSettings.setPrintEmissionFacts(box.isSelected());
			}
		});

		JCheckBox weatherdayCheckBox = new JCheckBox(Localization.getCaption("pdfDialog.option.weatherday"));
		weatherdayCheckBox.setSelected(pdfSettings.doPrintWeatherday());
		weatherdayCheckBox.setOpaque(false);
		weatherdayCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox box = (JCheckBox) e.getSource();
				pdfSettings.setPrintWeatherday(box.isSelected());
			}
		});
		
		// Stays null unless the configuration has preproduction cost handling; the layout code
		// checks the same condition before adding it, so a null box is never added.
		JCheckBox prepCheckBox = null;
		if(AppSettings.getConfiguration().hasPrepCostHandling()){
			prepCheckBox = new JCheckBox(Localization.getCaption("pdfDialog.option.preProduction"));
			prepCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBox box = (JCheckBox) e.getSource();
					pdfSettings.setPreProduction(box.isSelected());
				}
			});
			prepCheckBox.setOpaque(false);
			// Set after the listener is attached, which is harmless because setSelected fires no
			// ActionEvent.
			prepCheckBox.setSelected(pdfSettings.isPreProduction());
		}

		
		JCheckBox displayFeesCheckBox = new JCheckBox(Localization.getCaption("showFeesInPbs"));
		displayFeesCheckBox.setOpaque(false);
		// Rebuilding the font with Font.PLAIN at the same family and size gives these
		// project-level boxes a plain style whatever the default font style is.
		displayFeesCheckBox.setFont(new Font(displayFeesCheckBox.getFont().getFamily(), Font.PLAIN, displayFeesCheckBox.getFont().getSize()));
		displayFeesCheckBox.setSelected(GuiController.getProject().getPbsSettings().isShowFees());
		displayFeesCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				JCheckBox cb = (JCheckBox)actionEvent.getSource();
				GuiController.getProject().getPbsSettings().setShowFees(cb.isSelected());
				// One click sets both showFees and showCastFees to the same value. The starting
				// state reads only isShowFees, so if the two flags differ the box shows the fees
				// flag.
				GuiController.getProject().getPbsSettings().setShowCastFees(cb.isSelected()); // set cast fees, if all are displayed
			}
			
		});
		
		JCheckBox hideIwcCheckBox = new JCheckBox(Localization.getCaption("hideIWC"));
		hideIwcCheckBox.setOpaque(false);
		hideIwcCheckBox.setFont(new Font(hideIwcCheckBox.getFont().getFamily(), Font.PLAIN, hideIwcCheckBox.getFont().getSize()));
		// Reads the project's PDF settings, and its listener fetches them again on each click
		// rather than using the captured pdfSettings.
		hideIwcCheckBox.setSelected(GuiController.getProject().getPdfSettings().doHideIwc());
		hideIwcCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				JCheckBox cb = (JCheckBox)actionEvent.getSource();
				GuiController.getProject().getPdfSettings().setHideIwc(cb.isSelected());
			}
			
		});
		
		JCheckBox putDescriptionsFirstCheckBox = new JCheckBox(Localization.getCaption("putDescriptionsFirst"));
		putDescriptionsFirstCheckBox.setOpaque(false);
		putDescriptionsFirstCheckBox.setFont(new Font(putDescriptionsFirstCheckBox.getFont().getFamily(), Font.PLAIN, putDescriptionsFirstCheckBox.getFont().getSize()));
		putDescriptionsFirstCheckBox.setSelected(GuiController.getProject().getPdfSettings().putDescriptionsFirst());
		putDescriptionsFirstCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				JCheckBox cb = (JCheckBox)actionEvent.getSource();
				GuiController.getProject().getPdfSettings().setDescriptionsFirst(cb.isSelected());
			}
			
		});
		
		JCheckBox addSignatureCheckBox = new JCheckBox(Localization.getCaption("addSignature"));
		addSignatureCheckBox.setOpaque(false);
		addSignatureCheckBox.setFont(new Font(addSignatureCheckBox.getFont().getFamily(), Font.PLAIN, addSignatureCheckBox.getFont().getSize()));
		// Writes to the project's PBS settings, like the fees box, not to the PDF settings.
		addSignatureCheckBox.setSelected(GuiController.getProject().getPbsSettings().addSignature());
		addSignatureCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				JCheckBox cb = (JCheckBox)actionEvent.getSource();
				GuiController.getProject().getPbsSettings().setSignature(cb.isSelected());
			}
			
		});
		
		
////////////////////////////////////////////////////////////////////////////////////////////////////////
// Layout
////////////////////////////////////////////////////////////////////////////////////////////////////////

		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// PAGE_AXIS stacks the children top to bottom; left alignment in addComponent keeps
		// BoxLayout from centering them.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		// A left margin of 2 marks section headers, while 20 indents the options beneath them.
		addComponent(cmcLayoutRadioButton, 2);
		addComponent(summaryCheckBox, 20);
		addComponent(printPbsCheckBox, 20);
		addComponent(displayFeesCheckBox, 20);
		addComponent(hideIwcCheckBox, 20);
		// A horizontal row that puts the two details radio buttons side by side. The buttons are
		// added through the overload that sets no border, and the row itself then gets the
		// 20-pixel indent.
		JPanel detailOptionsPanel = new JPanel();
		detailOptionsPanel.setLayout(new BoxLayout(detailOptionsPanel, BoxLayout.LINE_AXIS));
		detailOptionsPanel.setOpaque(false);
		addComponent(detailOptionsPanel, excludeDetailsRadioButton);
		addComponent(detailOptionsPanel, tabularDetailsRadioButton);
		addComponent(detailOptionsPanel, 20);
		addComponent(markupsCheckBox, 20);
		addComponent(colorsCheckBox, 20);
		// The carbon boxes and their listeners are always created, but they appear only when
		// carbon footprint mode is active.
		if(GuiController.isCarbonFootprint()){
			addComponent(carbonCheckBox, 20);
			addComponent(emissionFactsCheckBox, 20);
		}
		addComponent(weatherdayCheckBox, 20);
		if(AppSettings.getConfiguration().hasPrepCostHandling())
			addComponent(prepCheckBox, 20);
		
		addComponent(putDescriptionsFirstCheckBox, 20);
		addComponent(addSignatureCheckBox, 20);
		
		// The scope layout section is added only for scope calculation projects. Its radio button
		// stays in the layout group either way, so a stored scope outline mode in another project
		// leaves the visible layout button unselected.
		if(GuiController.getProject().isScopeCalculation()) {
			addComponent(scopeLayoutRadioButton, 2);
			JLabel scopeInfoLabel = new JLabel(Localization.getCaption("scopeLayout.info"));
			// The red foreground sets the scope layout notice apart from the options around it.
			scopeInfoLabel.setForeground(Color.RED);
			addComponent(scopeInfoLabel, 20);
			JPanel scopeDetailOptionsPanel = new JPanel();
			scopeDetailOptionsPanel.setLayout(new BoxLayout(scopeDetailOptionsPanel, BoxLayout.LINE_AXIS));
			scopeDetailOptionsPanel.setOpaque(false);
			addComponent(scopeDetailOptionsPanel, textDetailsRadioButton);
			addComponent(scopeDetailOptionsPanel, textDetailsWithCostsRadioButton);			
			addComponent(scopeDetailOptionsPanel, 20);
		}
		
		setOpaque(false);
		// The preferred size comes from the shared GUI settings rather than from this panel's
		// contents.
		setPreferredSize(GuiController.getGuiSettings().getTabSize());		
	}
	
	/**
	 * Used for children of a row panel: it sets left and top alignment only, with no border, so
	 * the spacing comes from the row's own border.
	 */
	private void addComponent(JPanel panel, JComponent comp) {
		/* align to left */
		comp.setAlignmentX(Component.LEFT_ALIGNMENT);
		comp.setAlignmentY(Component.TOP_ALIGNMENT);
		panel.add(comp);
	}
	
	/**
	 * Adds directly to this panel and replaces any existing border on the component with empty
	 * insets of 4 on top, bottom and right and marginLeft on the left; for example, a margin of 20
	 * gives insets of 4, 20, 4, 4.
	 */
	private void addComponent(JComponent comp, int marginLeft) {
		/* align to left */
		comp.setAlignmentX(Component.LEFT_ALIGNMENT);
		comp.setAlignmentY(Component.TOP_ALIGNMENT);
		comp.setBorder(BorderFactory.createEmptyBorder(4, marginLeft, 4, 4));
		add(comp);
	}
}
