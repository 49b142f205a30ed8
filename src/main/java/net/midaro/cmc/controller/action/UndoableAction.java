/*
 * Contract for recorded edits: undo reverts, redo reapplies, getDescription summarises.
 */
package net.midaro.cmc.controller.action;

public interface UndoableAction {
		
	public abstract void undo(); 
	public abstract void redo();
	public abstract String getDescription(); 
	
}
