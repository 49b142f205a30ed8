/*
 * Records a colour change for one named field across several entries so it can be undone and
 * redone. Redo applies the one new colour to every entry; undo puts back each entry's own previous
 * colour. After each write, that entry's row in the stored tab is refreshed using the first
 * entry's group id.
 */
package net.midaro.cmc.controller.action;

import java.awt.Color;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.CalculationProject;

public class SetColorAction implements UndoableAction {

	private CalculationEntry[] entries;
	private String fieldName;
	private Color newValue;
	/**
	 * oldValues[i] and rows[i] belong to entries[i]; shorter arrays cause
	 * ArrayIndexOutOfBoundsException in the loops.
	 */
	private Color[] oldValues;
	private int dataTab;
	private int[] rows;
	private CalculationInterface group;
	private CalculationProject project;
	
	
	public SetColorAction(CalculationEntry[] entries, String fieldName, Color[] oldValues, Color newValue, 
			int dataTab, int[] rows) {
		this.entries = entries;
		this.group = entries[0].getParentGroup();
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
		return String.format("Color change to '%s'",this.newValue);
	}

	@Override
	public void redo() {
		// With a null project (group not a CalculationGroup and none set later) the switch is
		// skipped, so the refreshes go to whichever project is currently shown.
		if (this.project != null)
			GuiController.switchToProject(this.project);
		for(int i=0; i< this.entries.length; i++) {
			CalculationEntry entry = this.entries[i];
			entry.setFieldColor(this.fieldName, this.newValue);
			GuiController.refreshEntry(this.group.getId(), this.dataTab, this.rows[i]);
		}
	}

	@Override
	public void undo() {
		if (this.project != null)
			GuiController.switchToProject(this.project);
		for(int i=0; i< this.entries.length; i++) {
			CalculationEntry entry = this.entries[i];		
			entry.setFieldColor(this.fieldName, this.oldValues[i]);
			GuiController.refreshEntry(this.group.getId(), this.dataTab, this.rows[i]);
		}	
	}
}
