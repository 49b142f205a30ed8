/*
 * Stands in as an UndoableAction whose description is the given name and whose undo and redo
 * change no data.
 */
package net.midaro.cmc.controller.action;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;

/**
 * Placeholder action that only writes its name to System.out
 * when it is undone or redone.
 */
public class StubAction implements UndoableAction {

	private String actionName;
	
	public StubAction(String actionName) {
		this.actionName = actionName; 
	}
	
	/**
	 * All getAffected methods report nothing: a null entry, a null group and tab 0.
	 */
	public CalculationEntry getAffectedEntry() {
		return null;
	}
	
	public CalculationGroup getAffectedGroup() {
		return null;
	}
	
	public int getAffectedTab() {
		return 0;
	}
	
	@Override
	public String getDescription() {
		return actionName;
	}
	
	@Override
	public void redo() {
		System.out.println(String.format("%s redone",this.actionName));
		
	}

	@Override
	public void undo() {
		System.out.println(String.format("%s undone",this.actionName));
		
	}

}
