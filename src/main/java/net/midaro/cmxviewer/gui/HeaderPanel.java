/*
 * Stacks the toolbar vertically above a left-aligned row that shows the loaded project's
 * description as its title.
 */
package net.midaro.cmxviewer.gui;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.midaro.cmc.domain.ProjectSummary;
import net.midaro.cmxviewer.controller.CmxController;

public class HeaderPanel extends JPanel {

	private static final long serialVersionUID = -5124108244206893953L;

	public HeaderPanel(CmxController controller) {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	
		add(new ToolbarPanel(controller));
		
		JPanel projectInfoPanel = new JPanel();

		projectInfoPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		String projectTitle = getDisplayName(controller.getProject());
		projectInfoPanel.add(new JLabel(projectTitle));
		add(projectInfoPanel);
		
		
	}
	
	/**
	 * The description of the project summary is used as its display title.
	 */
	private String getDisplayName(ProjectSummary projectSummary) {
		return projectSummary.getDescription();
	}
	
}
