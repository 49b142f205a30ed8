package net.midaro.cmc.controller.grid;

import java.util.List;
import java.util.Vector;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.details.FieldInfo;

/**
 * Controller for working with grid windows.
 */
public interface GridController {
    /**
     * Retrieve grid field info.
     *
     * @param group
     *            Source group.
     * @return grid field info.
     */
    Vector<Vector<FieldInfo>> getFieldInfos(final CalculationInterface group);

    /**
     * Retrieve the rows of the grid.
     *
     * @param group
     *            Source group.
     * @return entry rows.
     */
    Vector<Vector> getCalculationEntries(final CalculationInterface group);

    /**
     * Retrieve class of table column.
     *
     * @param groupType
     *            Group type.
     * @param column
     *            Column ID.
     * @return column class.
     */
    Class<?> getColumnClass(final int groupType, final int column);

    /**
     * Retrieve names of table columns.
     *
     * @param group
     *            Source group.
     * @return column names.
     */
    Vector<String> getColumnNames(final CalculationInterface group);

    /**
     * Retrieve the type of a table column.
     *
     * @param groupType
     *            Group type.
     * @param column
     *            Column id.
     * @return column type.
     */
    int getColumnType(final int groupType, final int column);

    /**
     * Retrieve column widths of table columns.
     *
     * @param groupType
     *            Group type.
     * @return column widths.
     */
    Vector<Integer> getColumnWidths(final int groupType);

    /**
     * Find out whether some field is editable in the entry list.
     *
     * @param groupType
     *            Group type.
     * @param column
     *            Column ID.
     * @return whether some field is editable.
     */
    boolean isCellEditable(final int groupType, final int column);

    /**
     * Find out whether some field is editable in the entry list.
     *
     * @param groupType
     *            Group type.
     * @param column
     *            Column ID.
     * @param row
     *            Row id.
     * @return whether some field is editable.
     */
    boolean isCellEditable(final int groupType, final int column, final int row);

    /**
     * Insert entry into group before given index.
     *
     * @param entry
     *            Source entry.
     * @param index
     *            Free entry position.
     * @param group
     *            Owning group.
     */
    void insertEntry(CalculationInterface group, final CalculationEntry entry, final int index);

    /**
     * Append new entry to group.
     *
     * @param entry
     *            Source entry.
     * @param group
     *            Owning group.
     */
    void insertEntry(CalculationInterface group, final CalculationEntry entry);

    /**
     * Delete entry with given index from group.
     *
     * @param index
     *            Index.
     * @param group
     *            Owning group.
     */
    void deleteEntry(CalculationInterface group, final int index);

    /**
     * Set value of the cell at the given row and column.
     *
     * @param group
     *            Owning group.
     * @param value
     *            Source value.
     * @param groupType
     *            Group type.
     * @param row
     *            Row.
     * @param column
     *            Column.
     * @return Whether setting the value was successful.
     */
    boolean setValue(CalculationInterface group, final Object value, final int groupType, final int row, final int column);

    /**
     * Retrieve the list of entries.
     *
     * @param group
     *            Source group.
     * @return entries.
     */
    List<CalculationEntry> getEntries(CalculationInterface group);
}
