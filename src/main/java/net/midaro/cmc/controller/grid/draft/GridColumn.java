/*
 * Describes one grid column: display metadata fixed once in the constructor, plus two strategies
 * it delegates to, one reading and writing an entry's cell value and one deciding visibility and
 * editability against a grid definition.
 */
package net.midaro.cmc.controller.grid.draft;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.GridDefinition;

public class GridColumn {

	private IColumnValueHandler valueHandler;
	private IColumnBehaviour behaviour;
	private String name;
	private int width;
	private int type;
	private Class<?> dataType;

	public GridColumn(String name, int width, int type, Class<?> dataType, IColumnValueHandler valueHandler,
			IColumnBehaviour behaviour) {
		this.name = name;
		this.width = width;
		this.type = type;
		this.dataType = dataType;
		this.valueHandler = valueHandler;
		this.behaviour = behaviour;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getType() {
		return type;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	public boolean isVisible(GridDefinition d) {
		// Both strategies are called without null checks, so the constructor must be given each
		// one.
		return behaviour.isVisible(d);
	}

	public boolean isEditable(GridDefinition d, CalculationEntry e) {
		return behaviour.isEditable(d, e);
	}

	public Object getValue(CalculationEntry e) {
		return valueHandler.getValue(e);
	}

	public void setValue(CalculationEntry e, Object value) {
		valueHandler.setValue(e, value);
	}
}
