package net.midaro.cmc.gui.renderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.midaro.cmc.gui.model.ColorModel;

/**
 * List renderer of the colour combo boxes: each caption is written in its colour.
 */
public class ColorModelRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1370921586016935232L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Selected items keep the list's selection foreground so they stay readable. Other values
		// keep the foreground the super call set.
		if (!isSelected && value instanceof ColorModel)
			setForeground(((ColorModel) value).getColor());
		return this;
	}
}
