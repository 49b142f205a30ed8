/*
 * Gets and sets a column's cell value on a calculation entry.
 */
package net.midaro.cmc.controller.grid.draft;

import net.midaro.cmc.domain.CalculationEntry;

public interface IColumnValueHandler {
	public Object getValue(CalculationEntry e);

	public void setValue(CalculationEntry e, Object value);
}
