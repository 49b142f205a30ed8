package net.midaro.cmc.gui.renderer;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for number cells. The cells mostly hold numbers already formatted as text, so any
 * value is shown by its text, aligned to the right.
 */
public class NumberCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 2893446162709433180L;

	public NumberCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Sets the background of the cells that are not selected, e.g. to mark them as editable or not.
	 */
	public void colorRenderer(Color background) {
		// Kept as the unselected background: selected cells still take the table's selection
		// colour.
		setBackground(background);
	}
}
