package net.midaro.cmc.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.midaro.cmc.controller.GuiController;

/**
 * Selects the previous calculation group in the navigation tree.
 */
public class PreviousPageAction extends AbstractAction {

	private static final long serialVersionUID = 4937707140186521357L;

	@Override
	public void actionPerformed(ActionEvent e) {
		// Does no check of its own. What happens at the first group is up to GuiController.
		GuiController.gotoPreviousPage();
	}
}
