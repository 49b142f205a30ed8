/*
 * Records one memo edit applied to several entries at once so it can be undone and redone. Redo
 * writes the single new memo to every entry, while undo restores each entry's own previous memo.
 * Each write is followed by a refresh of that entry's row in the stored tab.
 */
package net.midaro.cmc.controller.action;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.CalculationProject;

public class EditMemoAction implements UndoableAction {

	private CalculationEntry[] entries;
	private String fieldName;
	private String newValue;
	/**
	 * Parallel to entries and rows: index i holds the memo to restore for entries[i], whose
	 * display row is rows[i].
	 */
	private String[] oldValues;
	private int dataTab;
	private int[] rows;
	private CalculationInterface group;
	private CalculationProject project;
	
	public EditMemoAction(CalculationEntry[] entries, String fieldName, String[] oldValues, String newValue, 
			int dataTab, int[] rows) {
		this.entries = entries;
		// Every refresh uses this first entry's group id; an empty entries array throws here.
		this.group = entries[0].getParentGroup();
		// The project stays null for groups that are not a CalculationGroup, so redo and undo skip
		// the project switch unless setProject supplies one.
		if (group instanceof CalculationGroup)
			this.project = ((CalculationGroup)this.group).getProject();
		this.fieldName = fieldName;
		this.newValue = newValue;
		this.oldValues = oldValues;
		this.dataTab = dataTab;
		this.rows = rows;
	}
	
	public CalculationProject getProject() {
		return project;
	}

	public void setProject(CalculationProject project) {
		this.project = project;
	}
	
	@Override
	public String getDescription() {
		return String.format("Memo set to '%s'",this.newValue);
	}

	@Override
	public void redo() {
		if (this.project != null)
			GuiController.switchToProject(this.project);		
		for(int i=0; i< this.entries.length; i++) {
			CalculationEntry entry = this.entries[i];
			entry.setFieldMemo(this.fieldName, this.newValue);
			GuiController.refreshEntry(this.group.getId(), this.dataTab, this.rows[i]);
		}		
	}

	@Override
	public void undo() {
		if (this.project != null)
			GuiController.switchToProject(this.project);		
		for(int i=0; i< this.entries.length; i++) {
			CalculationEntry entry = this.entries[i];		
			String oldValue = this.oldValues[i];
			entry.setFieldMemo(this.fieldName, oldValue);
			GuiController.refreshEntry(this.group.getId(), this.dataTab, this.rows[i]);
		}
	}

}
