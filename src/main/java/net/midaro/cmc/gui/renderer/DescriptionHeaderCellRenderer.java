package net.midaro.cmc.gui.renderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the key column of the description grids: the key is shown in bold like a caption.
 */
public class DescriptionHeaderCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 7721309460524383920L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The super call sets the table's font again on each call, so bold is derived from the
		// plain font every time and does not build up.
		setFont(getFont().deriveFont(Font.BOLD));
		return this;
	}
}
