/*
 * Decides whether a column is shown and whether a given entry's cell may be edited.
 */
package net.midaro.cmc.controller.grid.draft;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.GridDefinition;

public interface IColumnBehaviour {
	public boolean isEditable(GridDefinition d, CalculationEntry e);

	public boolean isVisible(GridDefinition d);
}
