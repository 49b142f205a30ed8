/*
 * Operations a grid view uses to read rows, column metadata and editability, and to insert, delete
 * and edit entries by row and column index.
 */
package net.midaro.cmc.controller.grid.draft;

import java.util.Vector;

import net.midaro.cmc.domain.CalculationEntry;

public interface IGridController {

	Vector<Vector<Object>> getCalculationEntries();

	Class<?> getColumnClass(int columnIndex);

	Vector<String> getColumnNames();

	int getColumnType(int c);

	Vector<Integer> getColumnWidths();

	boolean isCellEditable(int c);

	boolean isCellEditable(int c, int r);

	void insertEntry(CalculationEntry e, int index);

	void insertEntry(CalculationEntry e);

	void deleteEntry(int index);

	public boolean setValue(Object o, int row, int col);

}
