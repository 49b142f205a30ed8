/*
 * Edits the project's list of additional costs, showing one row per entry. Each row has a
 * description field, a value field, a color choice, a bold box and buttons to insert or remove an
 * entry. Each row's listeners capture that row's AdditionalCosts object and write every edit
 * straight into it. Adding or removing an entry changes the shared list first, then rebuilds all
 * rows through refresh, which is told which row should take focus.
 */
package net.midaro.cmc.gui.tab.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.gui.model.ColorModel;
import net.midaro.cmc.gui.renderer.ColorModelRenderer;

public class AdditionalCostsPanel extends JPanel{

	private static final long serialVersionUID = 1200557466723454459L;
	/**
	 * The cost list is read again from project on every rebuild, so the rows always mirror the
	 * list as it is at that moment.
	 */
	private CalculationProject project;

	public AdditionalCostsPanel(CalculationProject project){

		this.project = project;

		setBackground(Color.WHITE);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		refresh();
	}

	private void refresh(){
		refresh(0);
	}

	/**
	 * Discards all rows and builds one per list entry. activatePosition is the index of the row
	 * whose description field asks for focus; refresh() passes 0 for the first row.
	 */
	private void refresh(int activatePosition){

		this.removeAll();

		final List<AdditionalCosts> list = project.getAdditionalCosts();
		// Remove buttons appear only when the list holds at least two entries, so the panel never
		// offers to delete the last remaining entry.
		boolean canRemove = list.size() > 1;
		int currentPosition = 0;

		final Dimension horizontalSpacing = new Dimension(4, 0);
		final Dimension verticalSpacing = new Dimension(0, 4);

		for(final AdditionalCosts costs : list){

			JPanel rowPanel = new JPanel();
			rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.LINE_AXIS));
			rowPanel.setBackground(getBackground());

			JTextField descriptionText = new JTextField(costs.getDescription(), 25);
			if(currentPosition == activatePosition){
				descriptionText.grabFocus();
			}
			rowPanel.add(descriptionText);
			rowPanel.add(Box.createRigidArea(horizontalSpacing));

			descriptionText.addFocusListener(new FocusListener(){

				@Override
				public void focusGained(FocusEvent e){

				}

				// The description is stored only when the field loses focus, not on each
				// keystroke.
				@Override
				public void focusLost(FocusEvent e){

					JTextField field = (JTextField) e.getSource();
					costs.setDescription(field.getText());
				}
			});

			JTextField valueText = new JTextField(Localization.formatDecimal(costs.getValue()), 15);
			valueText.setHorizontalAlignment(SwingConstants.RIGHT);
			rowPanel.add(valueText);
			rowPanel.add(Box.createRigidArea(horizontalSpacing));

			valueText.addFocusListener(new FocusListener(){

				// Clears the red error color that focusLost sets, once the user returns to the
				// field.
				@Override
				public void focusGained(FocusEvent e){

					JTextField field = (JTextField) e.getSource();
					field.setForeground(Color.black);
				}

				// On success, stores the parsed value and rewrites the text in the localized
				// format. On a ParseException the text turns red and costs keeps its previous
				// value.
				@Override
				public void focusLost(FocusEvent e){

					JTextField field = (JTextField) e.getSource();

					String text = field.getText();

					try{
						BigDecimal value = Localization.parseDecimal(text);
						costs.setValue(value);
						field.setText(Localization.formatDecimal(value));

					}catch(ParseException ex){
						field.setForeground(Color.red);
					}

				}
			});

			final JCheckBox boldCheckBox = new JCheckBox(Localization.getCaption("bold"));
			boldCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
			boldCheckBox.setOpaque(false);
			boldCheckBox.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e){

					JCheckBox box = (JCheckBox) e.getSource();
					costs.setBold(box.isSelected());

				}
			});
			// setSelected fires no action event, so calling it after the listener is attached
			// shows the stored flag without writing it back.
			boldCheckBox.setSelected(costs.isBold());

			final JLabel colorLabel = new JLabel(Localization.getCaption("color"));
			final JComboBox<ColorModel> colorPicker = new JComboBox<ColorModel>();
			colorPicker.setRenderer(new ColorModelRenderer());
			colorPicker.addItem(new ColorModel(Color.black, Localization.getCaption("color.black")));
			colorPicker.addItem(new ColorModel(new Color(200, 0, 0), Localization.getCaption("color.red")));
			colorPicker.addItem(new ColorModel(new Color(0, 0, 200), Localization.getCaption("color.blue")));

			colorPicker.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e){

					@SuppressWarnings("unchecked")
					JComboBox<ColorModel> box = (JComboBox<ColorModel>) e.getSource();
					ColorModel model = (ColorModel) box.getSelectedItem();
					box.setForeground(model.getColor());
					costs.setColor(model.getColor());
				}
			});

			// Color.equals compares RGB values, so a stored 200, 0, 0 matches the red entry; any
			// other color, or null, falls back to index 0.
			boolean found = false;
			for(int i = 0; i < colorPicker.getItemCount(); i++){

				ColorModel model = colorPicker.getItemAt(i);
				if(model.getColor().equals(costs.getColor())){
					colorPicker.setSelectedIndex(i);
					found = true;
					break;
				}

			}
			// setSelectedIndex makes JComboBox fire the action listener above, even for the item
			// already selected. The box is therefore tinted and costs receives the chosen color,
			// so an unmatched color is stored as black.
			if(!found){
				colorPicker.setSelectedIndex(0);
			}

			rowPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			rowPanel.add(colorLabel);
			rowPanel.add(Box.createRigidArea(new Dimension(2, 0)));
			rowPanel.add(colorPicker);
			rowPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			rowPanel.add(boldCheckBox);

			final JButton addButton = new JButton("+");
			rowPanel.add(addButton);
			rowPanel.add(Box.createRigidArea(horizontalSpacing));
			addButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e){

					// Inserts a blank entry right after this one and rebuilds with focus on it.
					// For example, the + of the row at index 2 adds at index 3 and calls
					// refresh(3).
					int position = list.indexOf(costs);
					list.add(++position, new AdditionalCosts());
					refresh(position);
				}
			});

			if(canRemove){
				JButton removeButton = new JButton("-");
				removeButton.setForeground(Color.RED);
				rowPanel.add(removeButton);
				removeButton.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e){

						// The index is taken before removal, so refresh focuses the row that moves
						// into the removed entry's place.
						int position = list.indexOf(costs);
						list.remove(costs);
						refresh(position);
					}
				});
			}

			this.add(rowPanel);
			this.add(Box.createRigidArea(verticalSpacing));

			currentPosition++;
		}

		// Lays the panel out again after removeAll and the new rows.
		revalidate();

	}
}
