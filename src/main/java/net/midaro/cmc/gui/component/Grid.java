package net.midaro.cmc.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.midaro.cmc.gui.model.GridModel;
import net.midaro.cmc.gui.model.IconCellModel;

/**
 * Table of the grids. The column model is the one the caller built, with the renderers and
 * editors of its model. Icon cells (IconCellModel values) are drawn here, and a click on one starts
 * its job. With a GridModel, the row colour from its FieldInfo is used as font colour.
 */
public class Grid extends JTable {

	private static final long serialVersionUID = -2093470862826187286L;

	/**
	 * One renderer is shared by all icon cells. setValue is replaced, so no text is ever set and
	 * only the icon shows.
	 */
	private DefaultTableCellRenderer iconRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void setValue(Object value) {
			// The cast holds because getCellRenderer hands this renderer out only for
			// IconCellModel values.
			setIcon(((IconCellModel) value).getIcon());
		}
	};

	public Grid(TableModel model, TableColumnModel columns) {
		super(model, columns);
		iconRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		// JTable moves the row selection with Ctrl+Up/Down. Those keys are left to the tab panels,
		// where they go to the previous or next page. The Edit menu's accelerators (undo, redo,
		// copy, paste, insert row) are left to the menu: JTable copies and pastes cell text with two
		// of them and starts a cell editor with the others.
		InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), "none");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), "none");
		// The menu shortcut mask is Ctrl on Windows and Linux and Command on macOS, matching the
		// menu accelerators.
		for (int key : new int[] { KeyEvent.VK_Z, KeyEvent.VK_Y, KeyEvent.VK_C, KeyEvent.VK_V, KeyEvent.VK_I })
			inputMap.put(KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "none");

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click outside every cell gives null and does nothing.
				Object value = getValueAtPoint(e.getPoint());
				if (value instanceof IconCellModel)
					((IconCellModel) value).onIconClicked();
			}
		});
	}

	/**
	 * Keys bound to "none" go on to the panels and the menu; JTable would start a cell editor with
	 * them.
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Only the ancestor map is checked, so keys bound for the focused component itself still
		// run. Returning false leaves the key unconsumed.
		if (condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && "none".equals(getInputMap(condition).get(ks)))
			return false;
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	private Object getValueAtPoint(Point point) {
		int row = rowAtPoint(point);
		int column = columnAtPoint(point);
		// rowAtPoint and columnAtPoint give -1 outside the cells, e.g. below the last row.
		if (row == -1 || column == -1)
			return null;
		// getValueAt takes view indices, so sorted rows and moved columns are followed.
		return getValueAt(row, column);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Decided per value, not per column, so one column may mix icon and text cells.
		if (getValueAt(row, column) instanceof IconCellModel)
			return iconRenderer;
		return super.getCellRenderer(row, column);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		// Selected cells keep the selection foreground.
		if (getModel() instanceof GridModel && !isCellSelected(row, column)) {
			// The model uses model indices. With a sorted view, view row 0 may be model row 5.
			Color color = ((GridModel) getModel()).getFontColor(convertRowIndexToModel(row),
					convertColumnIndexToModel(column));
			// Set in every case, because the renderers of a column are shared by its rows.
			component.setForeground(color != null ? color : getForeground());
		}
		return component;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		Object value = getValueAtPoint(e.getPoint());
		if (value instanceof IconCellModel)
			return ((IconCellModel) value).getToolTip();
		return super.getToolTipText(e);
	}

	public void setColumnWidth(int column, int width) {
		// Only the preferred width. The auto-resize mode may still change the width shown.
		getColumnModel().getColumn(column).setPreferredWidth(width);
	}

	/**
	 * Commits an edit that is still open, so the typed value reaches the model.
	 */
	public void stopEditing() {
		// Does nothing when no edit is open. stopCellEditing keeps the edit open when the editor
		// refuses the value.
		if (isEditing())
			getCellEditor().stopCellEditing();
	}
}
