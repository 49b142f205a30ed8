package net.midaro.cmc.gui.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Check box renderer. The models hand over Boolean values, the text "true" or "false", or null,
 * which shows an unchecked box.
 */
public class BooleanCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = -2380410542364536425L;

	public BooleanCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The same component draws every cell, so both colours are set on each call; otherwise one
		// row's selection colours would stay on the next cell.
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		// Null is tested first because toString would throw on it. Only a Boolean true or the text
		// "true", in any case, is checked.
		setSelected(value != null && Boolean.parseBoolean(value.toString()));
		return this;
	}
}
