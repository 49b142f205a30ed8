/*
 * A tree of table rows, each holding its column strings and child rows, used to compute how many
 * leaf rows a cell must span.
 */
package net.midaro.cmc.controller.pdf.components;

import java.util.ArrayList;
import java.util.List;

public class TableRow {
	private List<String> columnValues = new ArrayList<String>();
	private List<TableRow> children = new ArrayList<TableRow>();

	public List<String> getColumnValues() {
		return columnValues;
	}
	
	public void addColumnValue(String value) {
		// Null values are stored as empty strings, so only addSpacer puts null into the list.
		columnValues.add(value == null ? "" : value);
	}

	public void addSpacer() {
		columnValues.add(null);
	}
	
	public int getRowSpan() {
		return getRowSpan(this);
	}
	
	/**
	 * A row without children spans 1, and otherwise it spans the sum over its children. For
	 * example, a row whose two children have three leaves and none spans 3 + 1 = 4.
	 */
	public int getRowSpan(TableRow root) {
		if (children.size() == 0)
			return 1;
		
		int rowSpan = 0;
		for(TableRow row : children)
			rowSpan += row.getRowSpan();
		return rowSpan;
	}

	public List<TableRow> getChildren() {
		return children;
	}

	public void addChild(TableRow row) {
		children.add(row);
	}

}
