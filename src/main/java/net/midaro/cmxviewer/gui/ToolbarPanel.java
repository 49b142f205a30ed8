/*
 * Shows a left-aligned row with localized print and close buttons on the system menu background
 * colour. Each button passes its action to the shared controller.
 */
package net.midaro.cmxviewer.gui;

import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmxviewer.controller.CmxController;

public class ToolbarPanel extends JPanel {

	private static final long serialVersionUID = 8125339401559397148L;

	public ToolbarPanel(final CmxController controller) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
	
		JButton printButton = new JButton(Localization.getCaption("menu.print"));
		printButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Print sends the controller's loaded project to its PDF print controller.
				controller.print();
				
			}
		});
		JButton closeButton = new JButton(Localization.getCaption("menu.file.close"));
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Close disposes the controller's window, which holds this toolbar.
				controller.dispose();
				
			}
		});
	
		add(printButton);
		add(closeButton);
		setBackground(SystemColor.menu);
	}
	
	
	
}
