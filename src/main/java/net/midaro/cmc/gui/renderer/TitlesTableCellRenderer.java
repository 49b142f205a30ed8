package net.midaro.cmc.gui.renderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.midaro.cmc.domain.details.scope.Title;
import net.midaro.cmc.gui.model.TitlesTableModel;

/**
 * Renderer for every column of the titles table. Title rows hold only the name in column 0 and
 * are drawn as bold text; format rows are drawn by the column's own renderer.
 */
public class TitlesTableCellRenderer implements TableCellRenderer {

	private TableCellRenderer formatRenderer;
	/**
	 * One component for every title cell, set up again on each call.
	 */
	private DefaultTableCellRenderer titleRenderer = new DefaultTableCellRenderer();

	public TitlesTableCellRenderer(TableCellRenderer formatRenderer) {
		this.formatRenderer = formatRenderer;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The table's model must be a TitlesTableModel, or this cast throws a ClassCastException.
		if (((TitlesTableModel) table.getModel()).getItemAt(row) instanceof Title) {
			titleRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The super call resets the font to the table's, so bold does not build up and does
			// not carry over to other cells.
			titleRenderer.setFont(titleRenderer.getFont().deriveFont(Font.BOLD));
			return titleRenderer;
		}
		return formatRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
