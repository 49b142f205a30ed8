/*
 * Shows the project's shoot locations as a table of thirteen text columns: four plain fields
 * (name, city, country, service company) followed by nine day values formatted through
 * Localization. Every cell holds a String; on edit, the day columns are parsed back to BigDecimal
 * before being written to the ShootLocation. After each accepted edit, setValueAt rebuilds all row
 * vectors from the project and then fires a row update, so the grid shows what the domain now
 * holds. Row i always stands for the i-th entry of the project's location list, and getItemAt
 * relies on the same mapping.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.scope.ShootLocation;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.DescriptionHeaderCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

public class ShootLocationsGridModel extends GridModel {

	private static final long serialVersionUID = -4396989727120688989L;

	public ShootLocationsGridModel() {
		super();
		// Rows are filled before the captions exist; the column count comes from
		// columnIdentifiers, which is set right below.
		updateDataVector();
		// Spaltenbezeichnungen
		columnIdentifiers = new Vector<Object>();
		columnIdentifiers.add(Localization.getCaption("location.name"));
		columnIdentifiers.add(Localization.getCaption("location.city"));
		columnIdentifiers.add(Localization.getCaption("location.country"));
		columnIdentifiers.add(Localization.getCaption("location.company"));
		columnIdentifiers.add(Localization.getCaption("location.prepDays"));
		columnIdentifiers.add(Localization.getCaption("location.prepCrew"));
		columnIdentifiers.add(Localization.getCaption("location.prepOvertime"));
		columnIdentifiers.add(Localization.getCaption("location.shootDays"));
		columnIdentifiers.add(Localization.getCaption("location.shootCrew"));
		columnIdentifiers.add(Localization.getCaption("location.shootOvertime"));
		columnIdentifiers.add(Localization.getCaption("location.downDays"));
		columnIdentifiers.add(Localization.getCaption("location.offTime"));
		columnIdentifiers.add(Localization.getCaption("location.travelDays"));
	}

	/**
	 * Replaces the whole row data. Each row's thirteen entries must stay in the order that the
	 * column indexes in setValueAt expect, for example index 7 for shoot days.
	 */
	public void updateDataVector() {
		dataVector = new Vector<Vector>();
		List<ShootLocation> locations = GuiController.getProject().getProjectSettings().getShootLocations();
		for (ShootLocation location : locations) {
			Vector<String> currentRow = new Vector<String>();
			currentRow.add(location.getName());
			currentRow.add(location.getCity());
			currentRow.add(location.getCountry());
			currentRow.add(location.getServiceCompany());
			currentRow.add(Localization.formatDays(location.getPrep()));
			currentRow.add(Localization.formatDays(location.getPrepCrew()));
			currentRow.add(Localization.formatDays(location.getPrepOvertime()));
			currentRow.add(Localization.formatDays(location.getShoot()));
			currentRow.add(Localization.formatDays(location.getShootCrew()));
			currentRow.add(Localization.formatDays(location.getShootOvertime()));
			currentRow.add(Localization.formatDays(location.getDownDays()));
			currentRow.add(Localization.formatDays(location.getOffTime()));
			currentRow.add(Localization.formatDays(location.getTravelDays()));
			dataVector.add(currentRow);
		} 
	}
	
	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}

	public Vector<Vector> getRowData() {
		return dataVector;
	}

	/**
	 * Every column reports String because the day values are held as formatted text, not numbers.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int columns) {
		return true;
	}

	public TableColumnModel getTableColumnModel() {
		TableColumnModel columns = new DefaultTableColumnModel();
		for (int i=0; i<getColumnCount(); i++) {
			String columnName = getColumnName(i);
			TableColumn column = new TableColumn(i);
			// Column 0 gets the description-header renderer and the others the plain string
			// renderer; every column is edited as text.
			column.setHeaderValue(columnName);
			
			// Alle Spalten vom Typ String
			column.setCellRenderer(i==0 ? new DescriptionHeaderCellRenderer()
					                    : new StringCellRenderer());
			column.setCellEditor(new StringCellEditor());
			columns.addColumn(column);
		}
		return columns;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Im Domain-Projekt entsprechende ShootLocation aktualisieren
		ShootLocation location = null;
		try {
			// If the row has no location, or the lookup fails in any way, the edit is dropped
			// without changing the table.
			location = GuiController.getProject().getProjectSettings().getShootLocations().get(row);
		} catch (Exception ex) {
			return;
		}
		if (location == null) { 
			return;
		}
		
		// This cast sits outside any try block, so a value that is not a String throws here for
		// every column.
		String stringValue = (String) value;
		// Columns 4 to 12 hold day values. A null value clears the field, and text that cannot be
		// parsed returns before the rebuild, so the cell goes back to the old value on the next
		// repaint.
		if (column > 3) {
			try {
				BigDecimal dayValue = null;
				if (value != null) {
					dayValue = Localization.parseDays((String) value);
				}
				switch (column) {
				case 4: location.setPrep(dayValue);break;
				case 5: location.setPrepCrew(dayValue);break;
				case 6: location.setPrepOvertime(dayValue);break;
				case 7: location.setShoot(dayValue);break;
				case 8: location.setShootCrew(dayValue);break;
				case 9: location.setShootOvertime(dayValue);break;
				case 10: location.setDownDays(dayValue);break;
				case 11: location.setOffTime(dayValue);break;
				case 12: location.setTravelDays(dayValue);break;
				}
			} catch (Exception ex) {
				return;
			}
		} else {
			// column == 0, 1, 2, 3
			switch (column) {
			case 0: location.setName(stringValue);break;
			case 1: location.setCity(stringValue);break;
			case 2: location.setCountry(stringValue);break;
			case 3: location.setServiceCompany(stringValue);break;
			}
		}
		// Tabellendaten komplett neu aus dem Projekt aufbauen
		updateDataVector();
		
		// The whole vector was replaced, but only the edited row is announced as changed.
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Uses the same index mapping as the rows; a row outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public ShootLocation getItemAt(int row) {
		List<ShootLocation> locations = GuiController.getProject().getProjectSettings().getShootLocations();
		return locations.get(row);
	}
	
}
