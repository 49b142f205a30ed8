/*
 * Builds a settings panel with one checkbox that writes the project's include-fees flag back to
 * the project settings on every click, with a wrapping warning text below it, pinned to the
 * top-left of the tab.
 */
package net.midaro.cmc.gui.tab.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.gui.component.JBoldLabel;

public class GrossEstimateTabPanel extends JPanel {

	private static final long serialVersionUID = 567984988797960255L;

	public GrossEstimateTabPanel(){
				
		JPanel content = new JPanel();
				
		content.setLayout(new GridBagLayout());

		Insets standardInsets = new Insets(3, 3, 3, 3);
		GridBagConstraints c = new GridBagConstraints();
		
		// Add checkbox to include fees in calculation
		c.gridx = 0;
		c.gridy = 0;
		c.insets = standardInsets;
		c.anchor = GridBagConstraints.LINE_START;
		
		JLabel includeFeesLabel = new JBoldLabel(Localization.getCaption("includeFees"));
		JCheckBox includeFees = new JCheckBox(); 
		// The checkbox starts from the stored setting, and the listener saves each toggle at once,
		// so there is no separate save step.
		includeFees.setSelected(GuiController.getProject().getProjectSettings().isIncludeFees());
		includeFees.setOpaque(false);
		includeFees.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				JCheckBox cb = (JCheckBox) actionEvent.getSource();
				GuiController.getProject().getProjectSettings().setIncludeFees(cb.isSelected());
			}
			
		});
		
		// The row counter is bumped before the first add, so the label and checkbox land in row 1
		// and the warning in row 2.
		c.gridy++;
		c.gridx = 0;
		content.add(includeFeesLabel, c);
		c.gridx = 1;
		content.add(includeFees, c);
		c.gridy++;
		c.gridx = 0;
		// The warning spans both columns and reuses the earlier insets and LINE_START anchor,
		// since c is not recreated.
		c.gridwidth = 2;
		JTextArea warning = new JTextArea(Localization.getCaption("includeFeesWarning"), 4, 60);
		// The font is taken from a fresh JLabel so the warning matches the labels instead of using
		// the text area's own default font.
		warning.setFont(new JLabel().getFont());
		warning.setLineWrap(true);
		warning.setWrapStyleWord(true);
		warning.setOpaque(false);
		content.add(warning, c);
		
				
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// Full weights take up the spare space, and NORTHWEST keeps the content in the top-left
		// corner instead of centring it.
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.insets = GuiController.getGuiSettings().getSettingsInsets();

		content.setOpaque(false);
		setOpaque(false);
		setPreferredSize(GuiController.getGuiSettings().getTabSize());

		add(content, gbc);
	}
	
}
