/*
 * Supplies row data and column metadata for the internal balance view of a calculation group,
 * where plan, actual, invoiced state, balance remarks and a check flag are edited per entry. Every
 * layout method walks the same column sequence: name, quantity, day columns, rate, optional
 * travel, buyout and overtime, calculated, plan and actual, an optional split-actuals block, then
 * balance, remarks and check. GridDefinition flags and the project's split-actuals setting decide
 * which columns exist, so every layout method has to change together. getCalculationEntries stores
 * the group it loads in a field that the column class, type, width and editability lookups read.
 * Row indexes refer to the filtered list from getEntries, not to the group's raw internal entries.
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
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;

public class InternalBalanceGridController extends BaseGridController implements GridController {	
	/**
	 * Group last stored by getCalculationEntries, or taken from the current GUI group when a
	 * column lookup runs first; the column lookups describe whichever group was stored most
	 * recently, not one passed to them.
	 */
	private CalculationGroup group;
	
	@Override
	public Vector<Vector> getCalculationEntries(CalculationInterface item) {
		Vector<Vector> internalRowData = new Vector<>();
		// A null selection yields null rather than an empty vector, while a project node yields an
		// empty row set.
		if( item == null )
			return null;
		if( "CalculationProject".equals(item.getType()) )
			return new Vector<>(0);		
		// Looks the group up again by id and keeps it in the field for the later column lookups;
		// any non-project item is treated as a group here.
		group = (CalculationGroup) GuiController.getGroupById(item.getId());
		GridDefinition gridDefinition = new GridDefinition(group);
		// Rows come from the filtered getEntries list, so row n here is the same entry as row n in
		// setValue, insertEntry and deleteEntry.
		for( CalculationEntry entry : getEntries(group) ) {
			Vector<Object> row = new Vector<>();					
			row.add(entry.getName(Localization.getLanguage()));
			// In a percentage grid the quantity cell is formatted as currency instead of as a
			// quantity.
			if( gridDefinition.hasPercentage() )
				row.add(Localization.formatCurrency(entry.getQuantity()));
			else
				row.add(Localization.formatQuantity(entry.getQuantity()));
			// day presentation 1: single days column, 2: prep/shoot/wrap columns
			if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD )
				row.add(Localization.formatDays(entry.getDays()));				
			// Both day checks are independent ifs; a presentation type other than these two adds
			// no day column, and all the other layout methods skip it the same way.
			if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW )
			{
				row.add(Localization.formatDays(entry.getPrep()));				
				row.add(Localization.formatDays(entry.getShoot()));				
				row.add(Localization.formatDays(entry.getWrap()));				
			}
			row.add(Localization.formatCurrency(entry.getRateValue()));
			if( gridDefinition.hasTravelFields() )
			{
				row.add(Localization.formatDays(entry.getTravelDays()));
				row.add(Localization.formatCurrency(entry.getTravelRate()));
			}
			if( gridDefinition.hasBuyout() )
				row.add(Localization.formatCurrency(entry.getBuyoutResult()));
			if( gridDefinition.hasOvertimeCalculation() )
				row.add(Localization.formatCurrency(entry.getOvertimeResult()));
			row.add(Localization.formatCurrency(entry.getTotal()));
			row.add(Localization.formatCurrency(entry.getPlannedTotal()));					
			row.add(Localization.formatCurrency(entry.getActualTotal()));
			
			// The split-actuals block sits between the actual total and the balance; the invoiced
			// flag is stored as the string "true" or "false".
			if( GuiController.getProject().getProjectSettings().doSplitActuals() )
			{
				row.add(String.valueOf(entry.isInvoiced()));
				row.add(Localization.formatCurrency(entry.getPlannedExternalTotal()));
				row.add(Localization.formatCurrency(entry.getInvoicedExternalTotal()));
				row.add(Localization.formatCurrency(entry.getInternalTotal()));
			}			
			row.add(Localization.formatCurrency(entry.calculateBalance()));
			row.add(entry.getBalanceRemarks());
			row.add(String.valueOf(entry.isBalanceChecked()));
								
			internalRowData.add(row);														
		}
		return internalRowData;								
	}

	@Override
	public Class<?> getColumnClass(int groupType, int columnIndex) {
		// Falls back to the GUI's current group when no rows have been loaded yet.
		if( group == null )
			group = GuiController.getCurrentGroup();
		GridDefinition gridDefinition = new GridDefinition(group);
		// c counts the visible columns passed so far, and each c++ == columnIndex both tests and
		// advances it. For a standard-day grid with no optional columns: 0 name, 1 quantity, 2
		// days, 3 rate, 4 calculated, 5 plan, 6 actual, 7 balance, 8 remarks, any higher index the
		// check column.
		int c = 0;
		if( c++ == columnIndex ) return String.class;
		else if( c++ == columnIndex ) return BigDecimal.class;						
		else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && c++ == columnIndex ) return BigDecimal.class;
		else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW )
		{
			if( c++ == columnIndex ) return BigDecimal.class;
			else if( c++ == columnIndex ) return BigDecimal.class;
			else if( c++ == columnIndex ) return BigDecimal.class;
		}
		if( c++ == columnIndex ) return BigDecimal.class;
		else if( gridDefinition.hasTravelFields() )
		{
			if( c++ == columnIndex ) return BigDecimal.class;
			else if( c++ == columnIndex ) return BigDecimal.class;
		}
		if( gridDefinition.hasBuyout() && c++ == columnIndex ) return BigDecimal.class;
		else if( gridDefinition.hasOvertimeCalculation() && c++ == columnIndex ) return BigDecimal.class;
		else if( c++ == columnIndex ) return BigDecimal.class;
		else if( c++ == columnIndex ) return BigDecimal.class;
		else if( c++ == columnIndex ) return BigDecimal.class;
			
		// With split actuals on, four columns come before the balance, e.g. in the standard-day
		// example the balance moves from index 7 to 11.
		if( GuiController.getProject().getProjectSettings().doSplitActuals() )
		{
			if( c++ == columnIndex ) return Boolean.class;
			else if( c++ == columnIndex ) return BigDecimal.class;			
			else if( c++ == columnIndex ) return BigDecimal.class;
			else if( c++ == columnIndex ) return BigDecimal.class;
		}
			
		if( c++ == columnIndex ) return BigDecimal.class;
		else if( c++ == columnIndex ) return String.class;			
		else return 	Boolean.class;	
	}

	@Override
	public Vector<String> getColumnNames(CalculationInterface group) {				
		Vector<String> columnNames = new Vector<>();				
		GridDefinition gridDefinition = new GridDefinition(group);

		columnNames.add(Localization.getCaption("grid.name"));
		columnNames.add(Localization.getCaption("grid." + gridDefinition.getQuantityFieldCaptionKey()));
		if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD )
			columnNames.add(Localization.getCaption("grid." + gridDefinition.getDayFieldCaptionKey()));
		if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW )
		{
			columnNames.add(Localization.getCaption("grid.prep"));
			columnNames.add(Localization.getCaption("grid.shoot"));
			columnNames.add(Localization.getCaption("grid.wrap"));
		}
		columnNames.add(Localization.getCaption("grid." + gridDefinition.getRateFieldCaptionKey()));
		if( gridDefinition.hasTravelFields() )
		{
			columnNames.add(Localization.getCaption("grid.travelDays"));
			columnNames.add(Localization.getCaption("grid.travelRate"));
		}
		if( gridDefinition.hasBuyout() )
			columnNames.add(Localization.getCaption("grid.buyout_total"));
		if( gridDefinition.hasOvertimeCalculation() )
			columnNames.add(Localization.getCaption("grid.overtime"));
		
		columnNames.add(Localization.getCaption("grid.calculated"));
		columnNames.add(Localization.getCaption("grid.plan"));
		columnNames.add(Localization.getCaption("grid.actual"));
		if( GuiController.getProject().getProjectSettings().doSplitActuals() )
		{
			columnNames.add(Localization.getCaption("grid.invoiced"));
			columnNames.add(Localization.getCaption("grid.plannedExternal"));
			columnNames.add(Localization.getCaption("grid.invoicedExternal"));
			columnNames.add(Localization.getCaption("costType.internal"));
		}
		columnNames.add(Localization.getCaption("grid.balance"));
		columnNames.add(Localization.getCaption("grid.remarks"));
		columnNames.add(Localization.getCaption("grid.ok"));					
		return columnNames;
	}
	
	@Override
	public int getColumnType(int groupType, int columnIndex) {	
		if( group == null )
			group = GuiController.getCurrentGroup();
		GridDefinition gridDefinition = new GridDefinition(group);
		int c = 0;
		// column types: 0 text, 1 decimal, 2 percentage, 6 checkbox
		if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_STRING;
		else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;						
		else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW )
		{
			if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
			else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
			else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		// In a percentage grid it is the rate column, not the quantity column, that gets the
		// percentage type.
		if( c++ == columnIndex ) return gridDefinition.hasPercentage() ? GridDefinition.COLUMN_TYPE_PERCENTAGE : GridDefinition.COLUMN_TYPE_NUMBER;
		else if( gridDefinition.hasTravelFields() )
		{
			if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
			else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		if( gridDefinition.hasBuyout() && c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		else if( gridDefinition.hasOvertimeCalculation() && c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
			
		if( GuiController.getProject().getProjectSettings().doSplitActuals() )
		{
			if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_BOOLEAN;
			else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;			
			else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
			else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		}
			
		if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_NUMBER;
		else if( c++ == columnIndex ) return GridDefinition.COLUMN_TYPE_STRING;			
		else return GridDefinition.COLUMN_TYPE_BOOLEAN;	
	}

	@Override
	public Vector<Integer> getColumnWidths(int groupType) {
		Vector<Integer> columnWidths = new Vector<>();				
		// Reads the group field without the fallback the other column lookups use, so it relies on
		// an earlier getCalculationEntries or column lookup having set it.
		GridDefinition gridDefinition = new GridDefinition(group);		
		// Cast groups get a name column width of 165, all other group types 250.
		int firstColumnWidth = (groupType == CalculationGroup.GROUP_TYPE_CAST || groupType == CalculationGroup.GROUP_TYPE_CAST) ? 165 : 250;
		columnWidths.add(firstColumnWidth);
		
		// A percentage grid widens the quantity column from 50 to 80.
		if( gridDefinition.hasPercentage() )
			columnWidths.add(80);															
		else
			columnWidths.add(50);
		
		if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD )
			columnWidths.add(80);
		
		if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW )
		{
			columnWidths.add(50);
			columnWidths.add(50);
			columnWidths.add(50);
		}
		
		columnWidths.add(80);		
		if( gridDefinition.hasTravelFields() )
		{
			columnWidths.add(55);
			columnWidths.add(70);
		}
		if( gridDefinition.hasBuyout() )
			columnWidths.add(70);
		if( gridDefinition.hasOvertimeCalculation() )
			columnWidths.add(65);
		
		columnWidths.add(80);
		columnWidths.add(80);
		columnWidths.add(80);
						
		if( GuiController.getProject().getProjectSettings().doSplitActuals() )
		{
			columnWidths.add(75);			
			columnWidths.add(80);
			columnWidths.add(80);
			columnWidths.add(80);
		}
		
		// Balance, remarks and check close the list, keeping its length in step with the captions
		// from getColumnNames.
		columnWidths.add(80);
		columnWidths.add(300);		
		columnWidths.add(40);
		return columnWidths;
	}

	@Override
	public boolean isCellEditable(int groupType, int column) {
		if( group == null )
			group = GuiController.getCurrentGroup();
		GridDefinition gridDefinition = new GridDefinition(group);
		int c = 0;
						
		// Only name, plan, actual, the invoiced flag, remarks and the check column are editable;
		// the derived values are read-only.
		if( c++ == column ) return true;
		else if( c++ == column ) return false;						
		else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && c++ == column ) return false;
		else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW )
		{
			if( c++ == column ) return false;
			else if( c++ == column ) return false;
			else if( c++ == column ) return false;
		}
		if( c++ == column ) return false;
		else if( gridDefinition.hasTravelFields() )
		{
			if( c++ == column ) return false;
			else if( c++ == column ) return false;
		}
		if( gridDefinition.hasBuyout() && c++ == column ) return false;
		else if( gridDefinition.hasOvertimeCalculation() && c++ == column ) return false;
		else if( c++ == column ) return false;
		else if( c++ == column ) return true;
		else if( c++ == column ) return true;
					
		if( GuiController.getProject().getProjectSettings().doSplitActuals() )
		{
			if( c++ == column ) return true;
			else if( c++ == column ) return false;			
			else if( c++ == column ) return false;
			else if( c++ == column ) return false;
		}
					
		if( c++ == column ) return false;
		else if( c++ == column ) return true;			
		else return true;
	}

	@Override
	public boolean setValue(CalculationInterface group, Object object, int groupType, int row, int column) {
		// Uses the passed group for both the layout and the row, independent of the group field.
		GridDefinition gridDefinition = new GridDefinition(group);
		
		int c = 0;
		// A null cell value becomes a null string, which Boolean.valueOf reads as false for the
		// flag columns.
		String value = object != null ? object.toString() : null;
		CalculationEntry rowObj = getEntries(group).get(row);				
		try	{
			if( c++ == column ) {
				rowObj.setName(Localization.getLanguage(), value);
				return true;
			}
			else if( c++ == column )
				return false;
			else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && c++ == column )
				return false;
			else if( gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW )
			{
				if( c++ == column )
					return false;				
				else if( c++ == column )
					return false;
				else if( c++ == column )
					return false;
			}					
			if( c++ == column )
					return false;
			else if( gridDefinition.hasTravelFields() )
			{
				if( c++ == column )
					return false;
				else if( c++ == column )
					return false;
			}
			if( gridDefinition.hasBuyout() && c++ == column )
				return false;
			else if( gridDefinition.hasOvertimeCalculation() && c++ == column )
				return false;
			else if( c++ == column )
				return false;
			else if( c++ == column ) {
				// Plan and actual are parsed from localized currency text; a ParseException leaves
				// the entry unchanged and returns false.
				rowObj.setPlannedTotal(Localization.parseCurrency(value));
				return true;
			}
			else if( c++ == column ) {
				rowObj.setActualTotal(Localization.parseCurrency(value));
				return true;
			}
	
			if( GuiController.getProject().getProjectSettings().doSplitActuals() )
			{
				if( c++ == column ) {
					// Boolean.valueOf accepts "true" in any letter case and maps everything else
					// to false.
					rowObj.setInvoiced(Boolean.valueOf(value));
					return true;
				}
				else if( c++ == column )					
					return false;			
				else if( c++ == column )
					return false;
				else if( c++ == column )
					return false;
			}					
			
			if( c++ == column )
				return false;
			else if( c++ == column ) {
				rowObj.setBalanceRemarks(value);
				return true;
			}
			else if( c++ == column )
				rowObj.setBalanceChecked(Boolean.valueOf(value));
			else 
				return false;
			return true;	
		} catch( ParseException e ) {
			return false;
		}
	}
	
	@Override
	public boolean isCellEditable(int groupType, int column, int row) {
		// Editability ignores the row, so every row of a column behaves alike.
		return isCellEditable(groupType, column);
	}

	@Override
	public void insertEntry(CalculationInterface group, CalculationEntry entry, int row) {
		// Translates the visible row into a position in the full internal list, so the new entry
		// lands directly before the entry shown at that row even when hidden zero-total entries
		// lie between them.
		CalculationEntry ce = getEntries(group).get(row);
		int index = group.getInternalEntries().indexOf(ce);
		// Marking it as a balance entry keeps it visible through the getEntries filter even while
		// its total is zero.
		entry.setBalanceEntry(true);
		group.getInternalEntries().add(index, entry);
	}

	@Override
	public void insertEntry(CalculationInterface group, CalculationEntry entry) {
		entry.setBalanceEntry(true);
		group.getInternalEntries().add(entry);
	}

	@Override
	public void deleteEntry(CalculationInterface group, int row) {
		// Removes by object, not by index, because a filtered row position can differ from the
		// entry's position in the internal list.
		CalculationEntry ce = getEntries(group).get(row);		
		group.getInternalEntries().remove(ce);
	}	
	
	@Override
	public List<CalculationEntry> getEntries(CalculationInterface group) {
		// A group without an internal list yields a fresh empty list, so callers can iterate
		// without a null check.
		if( group.getInternalEntries() == null )
			return new ArrayList<>();
		return group.getInternalEntries().stream().filter(new Predicate<CalculationEntry>() {			
			@Override
			public boolean test(CalculationEntry t) {
				// Keeps non-null entries that are balance entries or have a nonzero total;
				// compareTo treats 0.00 and 0 alike, so an unflagged entry with total 0.00 is
				// hidden.
				return t != null && (t.isBalanceEntry() || t.getTotal().compareTo(BigDecimal.ZERO) != 0);	
			}
		}).collect(Collectors.toList());
	}	
}
