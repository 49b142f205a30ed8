package net.midaro.cmc.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.midaro.cmc.controller.GuiController;

/**
 * Selects the next calculation group in the navigation tree.
 */
public class NextPageAction extends AbstractAction {

	private static final long serialVersionUID = -1843316367410387432L;

	@Override
	public void actionPerformed(ActionEvent e) {
		// Does no check of its own. What happens at the last group is up to GuiController.
		GuiController.gotoNextPage();
	}
}
