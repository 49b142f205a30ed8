/*
 * A Swing tab that shows and edits the overtime defaults stored in the current project's
 * ProjectSettings: hours-per-day base and default days for the internal and external sides, plus
 * one row for each configured overtime percentage. Each row has editable internal and external
 * defaults and a computed total label beside each. Field values are read from the settings once,
 * at construction. When a field commits, the parsed value is written back to the settings and
 * refreshTotals runs: it calls GuiController.recalculate, then fires every callback in
 * totalListeners, and each callback asks the project for one total and shows it in its label.
 * Totals are also recomputed whenever the panel is shown.
 */
package net.midaro.cmc.gui.tab.settings;

import java.awt.AWTEvent;
import java.awt.Color;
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
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.ProjectSettings;

/**
 * The panel itself is the focus and action listener for the four fixed fields, and its own
 * component listener. The per-percentage fields use separate anonymous listeners instead.
 */
public class OvertimeTabPanel extends JPanel implements FocusListener, ActionListener, ComponentListener {

	private static final long serialVersionUID = 8597625762043965643L;
	private JTextArea descriptionText;
	private JLabel internalDescriptionLabel;
	private JLabel internalOvertimeHoursPerDayLabel;
	private JLabel internalOvertimeDaysLabel;
	/**
	 * The four fixed fields are kept as members because handleFields tells them apart by identity.
	 * The per-percentage fields live only inside the constructor's loop.
	 */
	private JTextField internalOvertimeHoursPerDayTextField;
	private JTextField internalOvertimeDaysTextField;
	private JLabel externalDescriptionLabel;
	private JTextField externalOvertimeHoursPerDayTextField;
	private JTextField externalOvertimeDaysTextField;

	/**
	 * Holds two callbacks per overtime percentage, one for the internal total label and one for
	 * the external. They are filled in the constructor loop and never registered with a component;
	 * refreshTotals invokes them directly after recalculation.
	 */
	private List<ActionListener> totalListeners = new ArrayList<ActionListener>();

	/**
	 * GuiController.getProject() is read during construction, so a project must be set before this
	 * panel is built. The panel nests a grid of labels and fields (contentPanel) inside its own
	 * GridBagLayout.
	 */
	public OvertimeTabPanel() {
		internalDescriptionLabel = new JLabel(Localization.getCaption("overtimeTab.internal.description"));
		// Derives a bold font with the same family and size as the label's default font.
		internalDescriptionLabel.setFont(new Font(internalDescriptionLabel.getFont().getFamily(), Font.BOLD, internalDescriptionLabel.getFont().getSize()));
		descriptionText=new JTextArea();
		descriptionText.setText(Localization.getCaption("overtimeTab.text"));
		descriptionText.setEditable(false);
		// A read-only, unfocusable, transparent text area looks like a label but shows the line
		// breaks in the caption text.
		descriptionText.setCursor(null);
		descriptionText.setOpaque(false);
		descriptionText.setFocusable(false);
		// Uses the plain variant of the description label's font, so this text matches the labels
		// around it.
		descriptionText.setFont(new Font(internalDescriptionLabel.getFont().getFamily(), Font.PLAIN, internalDescriptionLabel.getFont().getSize()));
		
		internalOvertimeHoursPerDayLabel = new JLabel(Localization.getCaption("overtimeTab.hoursPerDay"));
		internalOvertimeHoursPerDayLabel.setFont(new Font(internalOvertimeHoursPerDayLabel.getFont().getFamily(), Font.BOLD, internalOvertimeHoursPerDayLabel.getFont().getSize()));
		internalOvertimeDaysLabel = new JLabel(Localization.getCaption("overtimeTab.days"));
		internalOvertimeDaysLabel.setFont(new Font(internalOvertimeDaysLabel.getFont().getFamily(), Font.BOLD, internalOvertimeDaysLabel.getFont().getSize()));

		// Fields:
		internalOvertimeHoursPerDayTextField = new JTextField(10);
		// Every fixed field is right-aligned and held at 120x20 for both minimum and preferred
		// size, because GridBagLayout falls back to the minimum size when space runs short.
		// Registering this panel for both focus and action events means that leaving the field and
		// pressing Enter both go through handleFields.
		internalOvertimeHoursPerDayTextField.setHorizontalAlignment(JTextField.RIGHT);
		internalOvertimeHoursPerDayTextField.setMinimumSize(new Dimension(120, 20));
		internalOvertimeHoursPerDayTextField.setPreferredSize(new Dimension(120, 20));
		internalOvertimeHoursPerDayTextField.addFocusListener(this);
		internalOvertimeHoursPerDayTextField.addActionListener(this);
		// Hours per day is shown with formatQuantity, while the days fields below use formatDays.
		internalOvertimeHoursPerDayTextField.setText(Localization.formatQuantity(GuiController.getProject().getProjectSettings().getInternalOvertimeDayBase()));

		internalOvertimeDaysTextField = new JTextField(10);
		internalOvertimeDaysTextField.setHorizontalAlignment(JTextField.RIGHT);
		internalOvertimeDaysTextField.setMinimumSize(new Dimension(120, 20));
		internalOvertimeDaysTextField.setPreferredSize(new Dimension(120, 20));
		internalOvertimeDaysTextField.addFocusListener(this);
		internalOvertimeDaysTextField.addActionListener(this);
		internalOvertimeDaysTextField.setText(Localization.formatDays(GuiController.getProject().getProjectSettings().getInternalOvertimeDaysDefault()));

		externalDescriptionLabel = new JLabel(Localization.getCaption("overtimeTab.external.description"));
		externalDescriptionLabel.setFont(new Font(externalDescriptionLabel.getFont().getFamily(), Font.BOLD, externalDescriptionLabel.getFont().getSize()));

		externalOvertimeHoursPerDayTextField = new JTextField(10);
		externalOvertimeHoursPerDayTextField.setHorizontalAlignment(JTextField.RIGHT);
		externalOvertimeHoursPerDayTextField.setMinimumSize(new Dimension(120, 20));
		externalOvertimeHoursPerDayTextField.setPreferredSize(new Dimension(120, 20));
		externalOvertimeHoursPerDayTextField.addFocusListener(this);
		externalOvertimeHoursPerDayTextField.addActionListener(this);
		externalOvertimeHoursPerDayTextField.setText(Localization.formatQuantity(GuiController.getProject().getProjectSettings().getExternalOvertimeDayBase()));

		externalOvertimeDaysTextField = new JTextField(10);
		externalOvertimeDaysTextField.setHorizontalAlignment(JTextField.RIGHT);
		externalOvertimeDaysTextField.setMinimumSize(new Dimension(120, 20));
		externalOvertimeDaysTextField.setPreferredSize(new Dimension(120, 20));
		externalOvertimeDaysTextField.addFocusListener(this);
		externalOvertimeDaysTextField.addActionListener(this);
		externalOvertimeDaysTextField.setText(Localization.formatDays(GuiController.getProject().getProjectSettings().getExternalOvertimeDaysDefault()));
		
		JPanel contentPanel=new JPanel();
		contentPanel.setBackground(GuiController.getGuiSettings().getPanelColor());
		contentPanel.setBackground(Color.green);
		contentPanel.setLayout(new GridBagLayout());
		
		// One Insets object is shared by every cell of contentPanel.
		Insets insets=new Insets(9,15,15,19);
		GridBagConstraints c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		// line 1: description
		c.gridwidth=3;
		c.insets=insets;
		c.anchor=GridBagConstraints.NORTHWEST;
		
		// Column 0 holds the row captions, so the internal heading starts at column 1, above the
		// internal fields.
		c.gridx++;
		c.gridwidth=1;
		c.anchor=GridBagConstraints.NORTHWEST;
		contentPanel.add(internalDescriptionLabel, c);			
		
		// Starts the external heading at column 3. That is where the external fields sit in the
		// rows below, since column 2 holds the internal totals in the percentage rows.
		c.gridx+=2;
		c.gridwidth=5;
		c.anchor=GridBagConstraints.NORTHWEST;
		contentPanel.add(externalDescriptionLabel, c);			
		c.gridy++;		
		
		// Line 2: hours per day
		c.gridx=0;
		c.gridwidth=1;
		contentPanel.add(internalOvertimeHoursPerDayLabel, c);		
		c.gridx++;
		contentPanel.add(internalOvertimeHoursPerDayTextField, c);		
		
		c.gridx+=2;
		contentPanel.add(externalOvertimeHoursPerDayTextField, c);		
		c.gridy++;
		
		// The explanatory text fills row 2, spanning columns 0 to 2, between the hours-per-day row
		// and the days row.
		c.gridx=0;
		c.gridwidth=3;
		c.anchor=GridBagConstraints.NORTHWEST;
		contentPanel.add(descriptionText, c);
		c.gridy++;
		
		// Line 4: days
		c.gridx=0;
		c.gridwidth=1;
		contentPanel.add(internalOvertimeDaysLabel, c);		
		c.gridx++;
		contentPanel.add(internalOvertimeDaysTextField, c);		
		
		c.gridx+=2;
		contentPanel.add(externalOvertimeDaysTextField, c);		
		
	    // These references are captured once and kept by the anonymous listeners below. If
	    // GuiController later returns a different project, these rows still read and write this
	    // one.
	    final CalculationProject project = GuiController.getProject();
		final ProjectSettings settings = project.getProjectSettings();
	    
		// Builds one row for each entry of getOvertimePercentages, in its iteration order. An
		// empty list gives no rows and no total callbacks. The captured percentage is the key for
		// every settings and total lookup in the row.
		for (final int percentage : settings.getOvertimePercentages()) {
			// For example, 25 becomes "25%"; the doubled percent sign prints a literal one.
			JLabel overtimeLabel = new JLabel(String.format("%s%%", percentage));
			overtimeLabel.setFont(new Font(overtimeLabel.getFont().getFamily(), Font.BOLD, overtimeLabel.getFont().getSize()));
			
			final JTextField internalOvertimeTextField = new JTextField(10);
			internalOvertimeTextField.setHorizontalAlignment(JTextField.RIGHT);
			internalOvertimeTextField.setMinimumSize(new Dimension(120, 20));
			internalOvertimeTextField.setPreferredSize(new Dimension(120, 20));
			internalOvertimeTextField.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent e) {
					JTextField field = (JTextField)e.getSource();
					String text = field.getText();
					try {
						BigDecimal value = Localization.parseQuantity(text);
						if (value == null) {
							value = BigDecimal.ZERO;
						}
						BigDecimal currentValue = settings.getInternalOvertimeDefault(percentage);
						if (currentValue == null) {
							currentValue = BigDecimal.ZERO;
						}
						if (value.compareTo(currentValue) == 0) {
							// No change
							return;
						}
						settings.setInternalOvertimeDefault(percentage, value);
						field.setText(Localization.formatQuantity(value));
						refreshTotals();
					}
					catch (ParseException exception) {
						// The stored default is left as it was; the red text marks the bad input
						// until the field gains focus again.
						field.setForeground(Color.red);						
					}
				}
				
				@Override
				public void focusGained(FocusEvent e) {
					JTextField field = (JTextField)e.getSource();
					field.selectAll();
					field.setForeground(Color.black);						
				}
			});
			internalOvertimeTextField.setText(Localization.formatQuantity(settings.getInternalOvertimeDefault(percentage)));
			
			final JLabel internalOvertimeTotal = new JLabel();
			internalOvertimeTotal.setHorizontalAlignment(JTextField.RIGHT);
			internalOvertimeTotal.setFont(new Font(internalOvertimeTotal.getFont().getFamily(), Font.BOLD, internalOvertimeTotal.getFont().getSize()));
			internalOvertimeTotal.setBorder(new EmptyBorder(4, 4, 4, 4));
			internalOvertimeTotal.setPreferredSize(new Dimension(120, 30));
			// When fired, this reads the internal total for this percentage from the project and
			// writes it to the label. It relies on refreshTotals having called recalculate first.
			totalListeners.add(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent event) {
					BigDecimal total = project.getInternalOvertimeTotal(percentage);
					internalOvertimeTotal.setText(Localization.formatDecimal(total));
				}
				
			});
			
			final JTextField externalOvertimeTextField = new JTextField(10);
			externalOvertimeTextField.setHorizontalAlignment(JTextField.RIGHT);
			externalOvertimeTextField.setMinimumSize(new Dimension(120, 20));
			externalOvertimeTextField.setPreferredSize(new Dimension(120, 20));
			externalOvertimeTextField.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent e) {
					JTextField field = (JTextField)e.getSource();
					String text = field.getText();
					try {
						BigDecimal value = Localization.parseQuantity(text);
						if (value == null) {
							value = BigDecimal.ZERO;
						}
						BigDecimal currentValue = settings.getExternalOvertimeDefault(percentage);
						if (currentValue == null) {
							currentValue = BigDecimal.ZERO;
						}
						if (value.compareTo(currentValue) == 0) {
							// No change
							return;
						}
						settings.setExternalOvertimeDefault(percentage, value);
						field.setText(Localization.formatQuantity(value));
						refreshTotals();
					}
					catch (ParseException exception) {
						field.setForeground(Color.red);						
					}
				}
				
				@Override
				public void focusGained(FocusEvent e) {
					JTextField field = (JTextField)e.getSource();
					field.selectAll();
					field.setForeground(Color.black);						
				}
			});
			externalOvertimeTextField.setText(Localization.formatQuantity(settings.getExternalOvertimeDefault(percentage)));
			
			final JLabel externalOvertimeTotal = new JLabel();
			externalOvertimeTotal.setHorizontalAlignment(JTextField.RIGHT);
			externalOvertimeTotal.setFont(new Font(externalOvertimeTotal.getFont().getFamily(), Font.BOLD, externalOvertimeTotal.getFont().getSize()));
			externalOvertimeTotal.setBorder(new EmptyBorder(4, 4, 4, 4));
			externalOvertimeTotal.setPreferredSize(new Dimension(120, 30));
			totalListeners.add(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent event) {
					BigDecimal total = project.getExternalOvertimeTotal(percentage);
					externalOvertimeTotal.setText(Localization.formatDecimal(total));
				}
				
			});

			// gridy is increased before adding, so the first percentage row goes on row 4, after
			// the days row on row 3. gridwidth is still 1 from the days row, so the five cells
			// fill columns 0 to 4.
			c.gridy++;
			c.gridx=0;
			contentPanel.add(overtimeLabel, c);
			c.gridx++;
			contentPanel.add(internalOvertimeTextField, c);
			c.gridx++;
			contentPanel.add(internalOvertimeTotal, c);
			c.gridx++;
			contentPanel.add(externalOvertimeTextField, c);
			c.gridx++;
			contentPanel.add(externalOvertimeTotal, c);
		}
		
		setBackground(GuiController.getGuiSettings().getPanelColor());
		setPreferredSize(GuiController.getGuiSettings().getTabSize());
		setName("OvertimePanel");
		addFocusListener(this);
		// Registering as component listener makes componentShown refresh the totals each time the
		// panel becomes visible.
		addComponentListener(this);
		
		insets=new Insets(5,5,5,3);
		setLayout(new GridBagLayout());
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		// The weights hand extra space to this single cell, and the NORTHWEST anchor keeps
		// contentPanel pinned to the top-left.
		c.weightx=1;
		c.weighty=1;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.insets=insets;	
		// Both panels are non-opaque, so the parent container's background shows through.
		contentPanel.setOpaque(false);
		setOpaque(false);
		setPreferredSize(GuiController.getGuiSettings().getTabSize());
		add(contentPanel,c);
				
		//Calculate totals
		refreshTotals();
	}


	@Override
	public void componentHidden(ComponentEvent e) {}


	@Override
	public void componentMoved(ComponentEvent e) {}


	@Override
	public void componentResized(ComponentEvent e) {}


	/**
	 * Recomputes totals on every show, so they reflect data changed while the panel was hidden.
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		refreshTotals();
	}


	/**
	 * Pressing Enter in any fixed field commits it exactly as losing focus does.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		handleFields(event);
	}


	@Override
	public void focusGained(FocusEvent e) {
		JTextField source = (JTextField)e.getSource();
		source.selectAll();
		source.setForeground(Color.black);	
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		handleFields(e);
	}

	/**
	 * The event source must be one of the four fixed fields. The text is parsed with
	 * parseCurrency, and a null result becomes zero. Unlike the percentage rows, there is no
	 * no-change check: every commit writes the value and refreshes totals. The field text is not
	 * reformatted either.
	 */
	public void handleFields(AWTEvent e) {
		JTextField source = (JTextField)e.getSource();
		"".equals(source.getText());
		//Parse the value the user just changed
		try {
			BigDecimal value = Localization.parseCurrency(source.getText());
			if (value == null) {
				value = BigDecimal.ZERO;
			}
			
			if (source.equals(internalOvertimeHoursPerDayTextField)) {
				// intValue drops any fraction, so an entry of 7.5 is stored as 7 while the field
				// still shows what was typed.
				GuiController.getProject().getProjectSettings().setInternalOvertimeDayBase(value.intValue());
			}

			if (source.equals(internalOvertimeDaysTextField)) {
				// The days setting is stored as the full BigDecimal, without truncation.
				GuiController.getProject().getProjectSettings().setInternalOvertimeDaysDefault(value);
			}

			if (source.equals(externalOvertimeHoursPerDayTextField)) {
				GuiController.getProject().getProjectSettings().setExternalOvertimeDayBase(value.intValue());
			}

			if (source.equals(externalOvertimeDaysTextField)) {
				GuiController.getProject().getProjectSettings().setExternalOvertimeDaysDefault(value);
			}
			
			// Recalculate totals
			refreshTotals();
		} catch (ParseException pe) {
			// On a parse failure nothing is stored and no refresh runs; the text turns red until
			// the next focusGained.
			source.setForeground(Color.red);
			return;
		}
	}


	/**
	 * Calls recalculate before firing the callbacks, so each one reads fresh totals. Each callback
	 * gets a new event whose source is this panel and whose command is "update", and all of them
	 * ignore it. The constructor calls this only after the loop has added every callback, so each
	 * label starts filled.
	 */
	public void refreshTotals() {
		GuiController.recalculate();
		if (totalListeners == null) {
			return;
		}
		for (ActionListener listener : totalListeners) {
			listener.actionPerformed(new ActionEvent(this, 0, "update"));
		}
	}
	
}
