package net.midaro.cmc.gui.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the duration of a format row. The column also holds the title names, so the
 * duration is indented below its title.
 */
public class DurationCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -5136186404452474683L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Set after the super call, which sets its own border on each call. This also replaces the
		// focus border. The 16 pixels on the left make the indent.
		setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
		return this;
	}
}
