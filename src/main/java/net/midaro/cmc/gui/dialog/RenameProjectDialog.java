/*
 * A modal dialog edits the name and colour of the sub-project currently selected in GuiController.
 * The constructor fills the name field with the project's short name and preselects the matching
 * entry among five fixed colours, falling back to black. OK calls renameProject, which checks the
 * name and hands it with the colour to GuiController.renameSelectedSubProject. The dialog closes
 * only when that call returns true, while Cancel hides it without any change.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.gui.model.ColorModel;
import net.midaro.cmc.gui.renderer.ColorModelRenderer;

public class RenameProjectDialog extends JDialog {
	
	private static final long serialVersionUID = 6035604811319146009L;
	private JTextField nameBox;
	private JComboBox<ColorModel> colorPicker;
	/**
	 * Used both as the caption key for the dialog title and as the title key of the empty-name
	 * alert.
	 */
	private String titleKey = "renameSubProject";

	
	public RenameProjectDialog() {
		
		// An instance field cannot be read in the arguments to super(), so the title is passed as
		// empty here and set from titleKey on the next line.
		super(GuiController.getMainWindow(), "", true);
		
		this.setTitle(Localization.getCaption(titleKey));
		
		// Dialog's content panel ('glue' other panels together)
		final JPanel dialogPanel = new JPanel();
		dialogPanel.setOpaque(true);
		dialogPanel.setLayout(new GridBagLayout());
		
		// Panel with options
		final JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		
		// gridy is incremented before each row, so the name and colour rows become rows 1 and 2,
		// with labels in column 0 and inputs in column 1.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_START;
		
		JLabel nameLabel = new JLabel(Localization.getCaption("addProjectDialog.nameLabel"));
		c.gridx = 0;
		c.gridy++;
		optionPanel.add(nameLabel, c);
		
		this.nameBox = new JTextField(30);
		// The constructor reads the selected sub-project straight away, so the dialog needs one to
		// be selected when it is created.
		CalculationProject project = GuiController.getSelectedSubProject();
		this.nameBox.setText(project.getShortName());
		c.gridx++;
		optionPanel.add(nameBox, c);
		
		JLabel colorLabel = new JLabel(Localization.getCaption("color"));
		c.gridx = 0;
		c.gridy++;
		optionPanel.add(colorLabel, c);
		this.colorPicker = new JComboBox<ColorModel>();
		this.colorPicker.setRenderer(new ColorModelRenderer());
		this.colorPicker.addItem(new ColorModel(Color.black, Localization.getCaption("color.black")));
		this.colorPicker.addItem(new ColorModel(new Color(0,150,0), Localization.getCaption("color.green")));
		this.colorPicker.addItem(new ColorModel(new Color(200,0,0), Localization.getCaption("color.red")));
		this.colorPicker.addItem(new ColorModel(new Color(0,0,200), Localization.getCaption("color.blue")));
		this.colorPicker.addItem(new ColorModel(new Color(255,150,0), Localization.getCaption("color.orange")));
	    this.colorPicker.setRenderer(new ColorModelRenderer());
	    // Paints the combo box's text in the chosen colour, so the current selection is shown in
	    // its own colour.
	    this.colorPicker.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				JComboBox<ColorModel> box = (JComboBox<ColorModel>) e.getSource();
				ColorModel model = (ColorModel) box.getSelectedItem();
				box.setForeground(model.getColor());
			}
		});
	    
	    // A linear scan selects the first entry whose colour equals the project's colour under
	    // Color.equals, which compares RGB and alpha values. A colour outside the five, such as
	    // (0,100,0), or a null project colour, finds no match and falls back to black at index 0.
	    boolean found = false;
	    for(int i=0; i<this.colorPicker.getItemCount(); i++) {
	    	ColorModel model = this.colorPicker.getItemAt(i);
	    	Color color = model.getColor();
	    	if (color.equals(project.getProjectColor())) {
	    		this.colorPicker.setSelectedIndex(i);
	    		found = true;
	    		break;
	    	}
	    }
	    if (!found) {
	    	this.colorPicker.setSelectedIndex(0);
	    }
	    
	    c.gridx++;
	    optionPanel.add(this.colorPicker, c);
		
		// Panel with buttons
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 0));
		final JButton okButton = new JButton(Localization.getCaption("dialog.button.ok"));
		
		final JButton cancelButton = new JButton(Localization.getCaption("dialog.button.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				RenameProjectDialog.this.setVisible(false);
			}
		});
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The dialog stays open when renameProject returns false, so the user can correct an
				// empty name.
				if (renameProject()) {
					RenameProjectDialog.this.setVisible(false);	
				}
			}
		});
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		this.rootPane.setDefaultButton(okButton);

		
		// Add components to dialog
		c.insets = new Insets(10,10,10,10);
		// The outer panel reuses c with wider 10-pixel insets, placing the options in row 0 and
		// the buttons in row 1.
		c.gridx = 0;
		c.gridy = 0;
		dialogPanel.add(optionPanel, c);
		
		c.gridy++;
		dialogPanel.add(buttonPanel, c);
		
		// Add panels to dialog
		this.setContentPane(dialogPanel);
		this.setResizable(false);
		this.pack();
		// Centres the dialog over the main window. For a window at y=50 with height 600 and a
		// dialog of height 200, top = 50 + (600 - 200) / 2 = 250.
		int left = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - this.getWidth())/2;
		int top = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() - this.getHeight())/2;
		this.setBounds(left, top, this.getWidth(), this.getHeight());
		
		this.nameBox.requestFocus();
	}
	
	/**
	 * Accepts the name only when its trimmed text is not empty and passes the trimmed name with
	 * the selected colour, returning the rename's result; otherwise shows an alert and returns false.
	 */
	private boolean renameProject() {
		// A name of "   " trims to "" and leads to the alert. A name of " Alpha " is passed on as
		// "Alpha".
		if ((this.nameBox.getText() != null) && (!this.nameBox.getText().trim().equals(""))) {
			ColorModel model = (ColorModel) this.colorPicker.getSelectedItem();
			Color color = model.getColor();
			// This boolean decides whether the OK handler closes the dialog.
			return GuiController.renameSelectedSubProject(this.nameBox.getText().trim(), color);
		}
		else {
			GuiController.alert(titleKey, "addProjectDialog.nameCannotBeEmpty");
			return false;
		}
	}

}
