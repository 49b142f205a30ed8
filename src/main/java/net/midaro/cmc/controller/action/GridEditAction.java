/*
 * Records a single grid cell edit, located by group, group type, tab, row and column, so it can be
 * undone and redone. Both directions switch to the stored project when one is known, write the old
 * or new value through GuiController.setValue and refresh the edited row.
 */
package net.midaro.cmc.controller.action;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.CalculationProject;

public class GridEditAction implements UndoableAction {

	private Object newValue;
	private Object oldValue;
	private int dataTab;
	private CalculationInterface group;
	private CalculationProject project;
	private int row;
	private int column;
	private int groupType;

	public GridEditAction(CalculationInterface group, Object oldValue, Object newValue, int groupType, int dataTab, int row, int column) {
		this.group = group;
		// Only a CalculationGroup yields a project; otherwise it stays null until setProject is
		// called, and no project switch happens.
		if (group instanceof CalculationGroup) 
			this.project = ((CalculationGroup)this.group).getProject();
		this.newValue = newValue;
		this.oldValue = oldValue;
		this.groupType = groupType;
		this.dataTab = dataTab;
		this.row = row;
		this.column = column;

	}
	
	public CalculationProject getProject() {
		return project;
	}

	public void setProject(CalculationProject project) {
		this.project = project;
	}

	@Override
	public String getDescription() {
		// With %s, a null old or new value prints as 'null'.
		return String.format("Value change from '%s' to '%s'",this.oldValue,this.newValue);
	}

	@Override
	public void redo() {
		if (this.project != null)
			GuiController.switchToProject(this.project);
		GuiController.setValue(this.group, this.newValue, this.groupType, this.dataTab, this.row, this.column);
		GuiController.refreshEntry(this.group.getId(), this.dataTab, this.row);
	}

	@Override
	public void undo() {
		if (this.project != null)
			GuiController.switchToProject(this.project);
		GuiController.setValue(this.group, this.oldValue, this.groupType, this.dataTab, this.row, this.column);
		GuiController.refreshEntry(this.group.getId(), this.dataTab, this.row);
	}	

}
