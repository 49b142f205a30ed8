/*
 * Records one change to an entry's export description so it can be undone and redone. Both
 * directions switch to the entry's project, write the stored old or new text, then refresh that
 * row in the tab remembered at construction.
 */
package net.midaro.cmc.controller.action;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.domain.CalculationEntry;

public class EditDescriptionAction implements UndoableAction {

	private CalculationEntry entry;
	private String oldValue,newValue;
	private int dataTab;
	private int row;
	
	public EditDescriptionAction(CalculationEntry entry, String oldValue, String newValue, int row) {
		this.entry = entry;
		this.newValue = newValue;
		this.oldValue = oldValue;
		this.row = row;
		// The tab is captured now, so a later undo refreshes the tab where the edit happened, not
		// whichever tab is active at undo time.
		this.dataTab = GuiController.getActiveTab();
	}
	
	@Override
	public String getDescription() {
		return String.format("Export description set to '%s'",this.newValue);
	}

	@Override
	public void redo() {
		GuiController.switchToProject(this.entry.getParentGroup().getProject());
		this.entry.setExportDescription(this.newValue);
		GuiController.refreshEntry(this.entry.getParentGroup().getId(), this.dataTab, this.row);
	}

	@Override
	public void undo() {
		GuiController.switchToProject(this.entry.getParentGroup().getProject());		
		this.entry.setExportDescription(this.oldValue);
		GuiController.refreshEntry(this.entry.getParentGroup().getId(), this.dataTab, this.row);
	}		

}
