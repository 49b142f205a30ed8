/*
 * Table cell editor that offers the current project's available resolutions in a combo box. The
 * list is read from GuiController.getProject() once, in the constructor. The renderer shows each
 * item's name, and getTableCellEditorComponent selects the item whose name equals the cell's
 * string. DefaultCellEditor then returns the selected ScreenResolution object.
 */
package net.midaro.cmc.gui.editor;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.domain.details.scope.ScreenResolution;

/**
 * Offers the project's available resolutions. The cell holds the name of the resolution, while the
 * model takes the chosen ScreenResolution itself.
 */
public class ScreenResolutionEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -3916021946113606337L;

	private JComboBox<ScreenResolution> resolutionBox;

	@SuppressWarnings("unchecked")
	public ScreenResolutionEditor() {
		// The list is copied into a Vector here, so resolutions added later do not appear in this
		// editor.
		super(new JComboBox<ScreenResolution>(new Vector<ScreenResolution>(
				GuiController.getProject().getProjectSettings().getAvailableResolutions())));
		resolutionBox = (JComboBox<ScreenResolution>) getComponent();
		resolutionBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// A null value, as in an empty selection, is rendered as empty text.
				String name = value == null ? null : ((ScreenResolution) value).getName();
				return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		for (int i = 0; i < resolutionBox.getItemCount(); i++) {
			// A name with no match leaves the current selection unchanged. With duplicate names
			// the last match wins, since the loop never breaks.
			if (resolutionBox.getItemAt(i).getName().equals(value))
				resolutionBox.setSelectedIndex(i);
		}
		return component;
	}
}
