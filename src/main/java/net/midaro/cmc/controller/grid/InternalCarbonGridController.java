/*
 * Presents a group's carbon-relevant internal entries as a fixed ten-column grid: name, quantity,
 * carbon days, total, formula, emission rate, unit, formula text, CO2 total and a link. The layout
 * does not depend on grid settings, so the switches in getColumnClass, getColumnType and
 * isCellEditable and the lists built by getColumnNames, getColumnWidths and getCalculationEntries
 * line up index for index. Only the name, formula and emission rate cells accept edits, entries
 * cannot be inserted here, and every row index refers to the filtered list from getEntries.
 */
package net.midaro.cmc.controller.grid;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.CarbonFormula;

public class InternalCarbonGridController extends BaseGridController implements GridController {	
	@Override
	public Vector<Vector> getCalculationEntries(CalculationInterface item) {
		Vector<Vector> rowData = new Vector<>();
		String language = Localization.getLanguage();
		for( CalculationEntry entry : getEntries(item) ) {
			Vector<Object> row = new Vector<>();					
			row.add(entry.getName(language));
			row.add(Localization.formatQuantity(entry.getQuantity()));
			row.add(Localization.formatQuantity(entry.getCarbonDays()));
			row.add(Localization.formatQuantity(entry.getTotal()));
			// Without a formula the cell shows "#:" followed by the entry's formula group,
			// otherwise the formula's key; unit and formula text then stay null.
			row.add(entry.getCarbonFormula() == null ? "#:" + String.valueOf(entry.getCarbonFormulaGroup()) : entry.getCarbonFormula().getKey());
			row.add(Localization.formatCurrency(entry.getEmissionRate()));
			row.add(entry.getCarbonFormula() == null ? null : entry.getCarbonFormula().getUnit());
			row.add(entry.getCarbonFormula() == null ? null : entry.getCarbonFormula().getFormulaText(language));
			row.add(Localization.formatCurrency(entry.getCarbonEmissionTotal()));
			row.add(entry.getCarbonUrl());
			
			rowData.add(row);														
		}
		return rowData;								
	}

	@Override
	public Class<?> getColumnClass( int groupType, int columnIndex) {
		// Indexes beyond 9 fall back to BigDecimal.
		switch( columnIndex ) {
			case 0: return String.class;
			case 1: return BigDecimal.class;
			case 2: return BigDecimal.class;
			case 3: return BigDecimal.class;
			case 4: return CarbonFormula.class;
			case 5: return BigDecimal.class;
			case 6: return String.class;
			case 7: return String.class;
			case 8: return BigDecimal.class;
			
			case 9: return String.class;
			default: return BigDecimal.class;
		} 
	}

	@Override
	public Vector<String> getColumnNames(CalculationInterface group) {				
		Vector<String> columnNames = new Vector<>();
		
		columnNames.add(Localization.getCaption("grid.name"));
		columnNames.add(Localization.getCaption("grid.amount"));
		columnNames.add(Localization.getCaption("grid.days"));
		columnNames.add(Localization.getCaption("grid.total"));
		columnNames.add(Localization.getCaption("grid.formula"));
		columnNames.add(Localization.getCaption("grid.consumption"));
		columnNames.add(Localization.getCaption("grid.unit"));
		columnNames.add(Localization.getCaption("grid.factor"));
		columnNames.add(Localization.getCaption("grid.co2kg"));
		// The link column has an empty caption.
		columnNames.add("");
		
		return columnNames;
	}
	
	@Override
	public int getColumnType(int groupType, int columnIndex) {
		// column types: 0 text, 1 decimal, 8 carbon formula, 9 link
		switch( columnIndex ) {
			case 0: return GridDefinition.COLUMN_TYPE_STRING;
			case 1: return GridDefinition.COLUMN_TYPE_NUMBER;
			case 2: return GridDefinition.COLUMN_TYPE_NUMBER;
			case 3: return GridDefinition.COLUMN_TYPE_NUMBER;
			case 4: return GridDefinition.COLUMN_TYPE_CARBON_FORMULA;
			case 5: return GridDefinition.COLUMN_TYPE_NUMBER;
			case 6: return GridDefinition.COLUMN_TYPE_STRING;
			case 7: return GridDefinition.COLUMN_TYPE_STRING;
			case 8: return GridDefinition.COLUMN_TYPE_NUMBER;
			case 9: return GridDefinition.COLUMN_TYPE_URL;
			default: return GridDefinition.COLUMN_TYPE_NUMBER;
		} 	
	}

	@Override
	public Vector<Integer> getColumnWidths(int groupType) {
		Vector<Integer> columnWidths = new Vector<>();
		
		columnWidths.add(200);
		columnWidths.add( 70);
		columnWidths.add( 70);
		columnWidths.add( 80);
		columnWidths.add(150);
		columnWidths.add( 70);
		columnWidths.add( 50);
		columnWidths.add(100);
		columnWidths.add( 80);															
		columnWidths.add(200);
				
		return columnWidths;
	}

	@Override
	public boolean isCellEditable(int groupType, int column) {
		switch( column )
		{
			case 0: return true;
			case 1: return false;
			case 2: return false;
			case 3: return false;
			case 4: return true;
			case 5: return true;
			case 6: return false;
			case 7: return false;
			case 8: return false;
			case 9: return false;
			default: return false;
		}
	}

	@Override
	public boolean setValue(CalculationInterface group, Object value, int groupType, int row, int column) {
		// Text form of the edit, used by the name and emission rate cases; the formula case reads
		// the raw value instead.
		String valueString = value.toString();
		CalculationEntry rowObj = getEntries(group).get(row);				
		if( rowObj == null )
			return false;
		try	{
			switch( column )
			{
				case 0: {
					rowObj.setName(Localization.getLanguage(), valueString);
					break;
				}
				case 1: break;
				case 2: break;
				case 3: break;
				case 4: {										
					// The formula cell passes a list position: -1 clears the formula, any other
					// value indexes the formula list of the entry's group.
					int index = (int) value;
					if( index == -1 ) {
						rowObj.setCarbonFormula(null);
						break;
					}
					// The group comes from the current formula when one is set, else from the
					// entry's stored group, so a new choice stays within that group; e.g. an entry
					// with no formula in group 3 and value 2 receives element 2 of
					// GuiController.getCarbonFormulas(3).
					int cfgroup = rowObj.getCarbonFormula() == null ? rowObj.getCarbonFormulaGroup() : rowObj.getCarbonFormula().getCarbonFormulaGroup();
					List<CarbonFormula> formulas = GuiController.getCarbonFormulas(cfgroup);
					rowObj.setCarbonFormula(formulas.get(index));
					break;
				}
				case 5: {
					// The emission rate is parsed as localized currency; a ParseException returns
					// false without changing the entry.
					rowObj.setEmissionRate(Localization.parseCurrency(valueString));
					break;
				}
				case 6: break;
				case 7: break;
				case 8: break;
				case 9: break;
				default: break;
			}
		} catch( ParseException e ) {
			return false;
		}
		// Read-only and unknown columns also return true, since they pass through the switch
		// without error.
		return true;
	}
	
	@Override
	public boolean isCellEditable(int groupType, int column, int row) {
		return isCellEditable(groupType, column);
	}

	@Override
	public void insertEntry(CalculationInterface group, CalculationEntry entry, int row) {
		// Intentionally left empty
	}

	@Override
	public void insertEntry(CalculationInterface group, CalculationEntry entry) {
		// Intentionally left empty
	}

	/**
	 * Removes the shown entry by object from the full internal list, since filtered row positions
	 * can differ from internal ones.
	 */
	@Override
	public void deleteEntry(CalculationInterface group, int row ) {
		CalculationEntry ce = getEntries(group).get(row);		
		group.getInternalEntries().remove(ce);
	}

	@Override
	public List<CalculationEntry> getEntries(CalculationInterface group) {
		if( group.getInternalEntries() == null )
			return new ArrayList<>();
		return group.getInternalEntries().stream().filter(new Predicate<CalculationEntry>() {			
			@Override
			public boolean test(CalculationEntry t) {
				// Only non-null entries marked carbon relevant are shown, so row indexes here
				// differ from those of the balance grid for the same group.
				return t != null && t.isCarbonRelevant();	
			}
		}).collect(Collectors.toList());
	}	
}
