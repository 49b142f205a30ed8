/*
 * Reads and writes one cell's value on a calculation entry.
 */
package net.midaro.cmc.controller.grid.draft;

import net.midaro.cmc.domain.CalculationEntry;

public interface CellValueHandler {
    Object getValue(CalculationEntry object);
    void setValue(CalculationEntry object, Object newValue);
}
