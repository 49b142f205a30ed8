/*
 * Walks two stub actions through undo and redo the way an undo stack does, and passes as long as
 * no call throws.
 */
package net.midaro.cmc.controller;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import net.midaro.cmc.controller.action.StubAction;
import net.midaro.cmc.controller.action.UndoableAction;

public class UndoableActionTest extends TestCase {
	
	public void testUndoWithStub() {
		List<UndoableAction> undoList = new ArrayList<>();
		List<UndoableAction> redoList = new ArrayList<>();
		
		undoList.add(new StubAction("action 1"));
		undoList.add(new StubAction("action 2"));
		
		// Undoes newest first, action 2 then action 1, leaving redoList as [2, 1]; redo then takes
		// action 1 first and restores undoList to [1, 2].
		while (undoList.size() > 0) {
			UndoableAction action = undoList.get(undoList.size() - 1);
			action.undo();
			redoList.add(action);
			undoList.remove(action);
		}

		while (redoList.size() > 0) {
			UndoableAction action = redoList.get(redoList.size() - 1);
			action.redo();
			undoList.add(action);
			redoList.remove(action);
		}
	}
}
