package net.midaro.cmc.gui.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.midaro.cmc.domain.CalculationProject;

/**
 * List renderer of the sub-project combo box: the short name of each project in the project's
 * colour, black when it has none.
 */
public class ProjectItemRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -8905011406300245064L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof CalculationProject) {
			CalculationProject project = (CalculationProject) value;
			// Replaces the toString text the super call set.
			setText(project.getShortName());
			// Selected items keep the selection colour. A project without colour gets explicit
			// black rather than the list's foreground.
			if (!isSelected)
				setForeground(project.getProjectColor() != null ? project.getProjectColor() : Color.black);
		}
		return this;
	}
}
