/*
 * Fills a row of toggle buttons, one per open project, when tab mode is on; the current project's
 * button is selected and disabled. Clicking another button activates that project and shows its
 * window. With fewer than two projects the panel stays empty.
 */
package net.midaro.cmc.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.GuiProject;
import net.midaro.cmc.gui.util.WrapLayout;

public class OpenFilesPanel extends JPanel {
	private static final long serialVersionUID = 3958909699776838930L;

	public OpenFilesPanel() {
		// Zero gaps place the buttons directly next to each other.
		FlowLayout flow = new WrapLayout(FlowLayout.LEADING);
		flow.setHgap(0);
		flow.setVgap(0);

		setLayout(flow);
		
		if (!GuiController.isTabMode()) {
			this.setVisible(false);
		}
		else {
			this.refresh();
		}
	}
	
	public void refresh() {
		// Clearing first lets refresh run repeatedly without duplicating buttons.
		removeAll();
		
		List<GuiProject> projectList = GuiController.getProjectList(); 
		
		// A single open project needs no switcher, so the panel is left empty.
		if (projectList.size() <= 1) {
			return;
		}
		else {
			for (final GuiProject project : projectList) {
				JToggleButton button = new JToggleButton(project.getDisplayName());
				button.setToolTipText(project.getStoragePath());
				
				// The current project is found by identity of the underlying project object.
				if (project.getProject() == GuiController.getProject()) {
					button.setSelected(true);
					button.setEnabled(false);
				}
				else {
					button.setSelected(false);
					button.setEnabled(true);
					// Only buttons for other projects get a handler; the loop variable is final so
					// the listener can capture it.
					button.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							GuiController.activateProject(project);
							GuiController.showWindow(project.getWindow());
						}
					});
				}
				
				add(button);
			}
		}
		
		repaint();
	}
}
