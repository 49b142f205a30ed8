package net.midaro.cmc.gui.renderer;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for text cells.
 */
public class StringCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -1420880127213736581L;

	/**
	 * Sets the background of the cells that are not selected, e.g. to mark them as editable or not.
	 */
	public void colorRenderer(Color background) {
		// Kept as the unselected background; selected cells still take the selection colour.
		setBackground(background);
	}
}
