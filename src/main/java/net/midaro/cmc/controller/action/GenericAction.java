package net.midaro.cmc.controller.action;

/**
 * An action that can be executed.
 */
public interface GenericAction {
	/**
	 * Runs the action once; it has no undo.
	 */
	public void execute();
}
