/*
 * Turns the external entries of a calculation group into Swing table rows and writes cell edits
 * back onto those entries. Every column method walks the same ordered layout: name, up to five
 * optional flag or cost-type columns, quantity, one or three day columns, rate, optional overtime
 * total, currency, optional travel, commission, payroll and buyout columns, optional formula
 * overtime, foreign and domestic totals with their currencies, a carbon icon and the memo. A
 * column added under a condition in one method must be added under the same condition in all the
 * others, or every later index shifts. getCalculationEntries sets the group field that the column
 * methods read, and getColumnNames or getColumnWidths sets columnCount, which is used to find the
 * memo column. Row indices always refer to the filtered list from getEntries, not the group's raw
 * entry list.
 */
package net.midaro.cmc.controller.grid;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.gui.model.IconCellModel;

/**
 * Grid controller for a group's external entries; between calls it keeps the two pieces of state
 * described on the fields below.
 */
public class ExternalGridController extends BaseGridController implements GridController { 
	/**
	 * Group whose grid is shown. getCalculationEntries replaces it for each group, and
	 * getColumnClass, getColumnType and isCellEditable fill it from
	 * GuiController.getCurrentGroup() while it is still null. getColumnWidths reads it without
	 * that fallback, so it must already be set when widths are requested.
	 */
	private CalculationGroup group;
	/**
	 * Column total from the last getColumnNames or getColumnWidths call. It is zero until one of
	 * them runs, so columnCount-1 is -1 and isCellEditable and setValue then treat no column as
	 * the memo.
	 */
	private int columnCount;

	/**
	 * Builds one row Vector per filtered entry, with cells in the layout order shared by the other
	 * column methods. A null item returns null. Flag cells hold the strings "true" or "false",
	 * although getColumnClass reports Boolean for those columns.
	 */
	@Override
	public Vector<Vector> getCalculationEntries(CalculationInterface item) {
		
		Vector<Vector> externalRowData = new Vector<Vector>();
				
		if(item == null) {
			return null;
		}

		// A project item yields an empty table, not null, and leaves the group field as it was.
		if("CalculationProject".equals(item.getType())) {
			return new Vector<Vector>(0);
		}else{
			// Resolves the group by id and stores it in the field, so later class, type and
			// editability calls for this grid read the same group.
			group = (CalculationGroup) GuiController.getGroupById(item.getId());
			GridDefinition gridDefinition = new GridDefinition(group);
	
			List<CalculationEntry> entries = getEntries(group);
	
			for (final CalculationEntry entry : entries) {
				final Vector<Object> row = new Vector<Object>();			
				// The name is read in the current UI language, the same language setValue writes
				// it under.
				row.add(entry.getName(Localization.getLanguage()));
				
				if(GuiController.isPrepEnabled()){
					row.add(String.valueOf(entry.getIsPreProduction()));
				}				
				// The travel checkbox is hidden in the lite version even when the definition
				// offers one; every method repeats this same compound test.
				if(gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion()){
					row.add(String.valueOf(entry.getHasTravelEntry()));
				}
				
				if(group.isBadWeatherRelevant()){
					row.add(String.valueOf(entry.isCausesWeatherdayCosts()));
				}				
				
				// This flag column follows the grid definition's overtime type, while the two
				// overtime value columns further on follow the application configuration's type.
				if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {				
					row.add(String.valueOf(entry.isUseExternalOvertimeDefault()));
				}
				
				// The cost-type column depends on the project's settings rather than the group, so
				// it appears or disappears for every group at once.
				if(GuiController.getProject().getProjectSettings().doSplitActuals() ) {
					row.add(entry.getCostType().toString());
				}

				//Quantity decimals
				if(gridDefinition.hasPercentage()){
					// Percentage grids show the quantity with the currency formatter and others
					// with the quantity formatter; setValue parses both with parseCurrency.
					row.add(Localization.formatCurrency(entry.getQuantity()));
				}else{
					row.add(Localization.formatQuantity(entry.getQuantity()));
				}

				// Standard presentation gives one day column and PSW gives three (prep, shoot,
				// wrap). Any other type gives none, and the other methods skip the same columns.
				if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
					row.add(Localization.formatDays(entry.getDays()));
				}
				if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
					row.add(Localization.formatDays(entry.getPrep()));
					row.add(Localization.formatDays(entry.getShoot()));
					row.add(Localization.formatDays(entry.getWrap()));
				}

				if(gridDefinition.hasPercentage()){
					row.add(Localization.formatDecimal(entry.getRateValue()));
				}else{
					row.add(Localization.formatDecimal(entry.getRateValue()));
				}

				// With the configuration type TOTAL, the overtime column sits right after the rate
				// and shows the raw overtime result. The FORMULA variant below sits after buyout
				// and is converted into the entry's currency.
				if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && 
						gridDefinition.hasOvertimeCalculation()){
					row.add(Localization.formatCurrency(entry.getOvertimeResult()));
				}
				// The currency cell holds the code string; getColumnClass reports Currency here,
				// and setValue looks the currency up again from that string.
				row.add(entry.getCurrency().getCurrencyCode());
				if (gridDefinition.hasTravelFields()) {
					row.add(Localization.formatDays(entry.getTravelDays()));
					row.add(Localization.formatCurrency(entry.getTravelRate()));
				}
				if (gridDefinition.hasAgp()) {
					// Commission and payroll cells hold the raw ids; the matching setValue
					// branches turn an empty string back into null.
					row.add(entry.getAgencyCommissionId());
				}
				if (gridDefinition.hasIwc()) {
					row.add(entry.getPayrollCategoryId());
				}
				if (gridDefinition.hasBuyout()) {
					row.add(Localization.formatQuantity(entry.getBuyoutPercentage()));
					// The buyout total is converted from the stored result into the entry's
					// currency with getForeignValue, while the percentage beside it uses the
					// quantity formatter.
					row.add(Localization.formatCurrency(entry.getCurrency().getForeignValue(entry.getBuyoutResult())));
				}
				if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && 
						gridDefinition.hasOvertimeCalculation()){
					row.add(Localization.formatCurrency(entry.getCurrency().getForeignValue(entry.getOvertimeResult())));
				}
				// Every row ends with the foreign total and its currency code, then the domestic
				// total and the project's default currency.
				row.add(Localization.formatCurrency(entry.getForeignTotal()));
				row.add(entry.getCurrency().getCurrencyCode());

				row.add(Localization.formatCurrency(entry.getTotal()));
				row.add(entry.getParentGroup().getProject().getDefaultCurrency());

				// Carbon-relevant entries get a clickable icon cell; the others get a null cell,
				// so every row keeps the same cell count.
				if (entry.isCarbonRelevant()) {
					IconCellModel model = new IconCellModel() {	
						@Override
						public void onIconClicked() {
							
							// The lambda-like anonymous class captures the final loop variable, so
							// each icon opens its own entry.
							GuiController.displayCarbonEntry(entry, false);
						}
					};
					model.setIcon(new ImageIcon(Environment.getResourceUrl("co2.png")));
					model.setToolTip(Localization.getCaption("grid.displayCarbonEntry"));
					
					row.add(model);					
				}else{
					row.add(null);
				}					
				
				// The memo is always the last cell, which is why isCellEditable and setValue find
				// it at columnCount-1.
				row.add(entry.getFieldMemo("entry"));
				externalRowData.add(row);
			}
		}

		return externalRowData;
	}
	
	/**
	 * Walks the shared layout with a counter that is pre-incremented only for columns that exist,
	 * and returns the class at the requested index. Example: with prep enabled and no other flags
	 * or cost type, column 2 is the quantity; counter 0 is the name, 1 is prep and 2 matches
	 * BigDecimal.
	 */
	@Override
	public Class<?> getColumnClass(int groupType, int column) {
		
		// This fallback applies when no rows have been built yet; the field then keeps this group
		// for later calls.
		if(group == null){
			group = GuiController.getCurrentGroup();
		}
		
		GridDefinition gridDefinition = new GridDefinition(group);
		
		int counter = 0;
		
		if(counter == column) return String.class;
		
		if(GuiController.isPrepEnabled()){
			if(++counter == column) return Boolean.class;			
		}
		
		if(gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion()) {
			if(++counter == column) return Boolean.class;			
		}

		if(group.isBadWeatherRelevant()){
			if(++counter == column) return Boolean.class;
		}		

		if(gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA){		
			if(++counter == column) return Boolean.class;		
		}

		if(GuiController.getProject().getProjectSettings().doSplitActuals()){
			if(++counter == column) return CalculationEntry.CostType.class;
		}

		if(++counter == column) return BigDecimal.class;
		
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD){
			if(++counter == column) return BigDecimal.class;
		}
		
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW){
			if(++counter == column) return BigDecimal.class;
			if(++counter == column) return BigDecimal.class;
			if(++counter == column) return BigDecimal.class;
		}
		
		if(++counter == column) return BigDecimal.class;

		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && 
				gridDefinition.hasOvertimeCalculation()){
			if(++counter == column) return BigDecimal.class;
		}
		
		if(++counter == column) return Currency.class;

		if(gridDefinition.hasTravelFields()){
			if(++counter == column) return BigDecimal.class;
			if(++counter == column) return BigDecimal.class;
		}
		
		if(gridDefinition.hasAgp()){
			if(++counter == column) return AgencyCommission.class;
		}		
		
		if(gridDefinition.hasIwc()){
			if(++counter == column) return PayrollCategory.class;
		}
		
		if(gridDefinition.hasBuyout()){
			if(++counter == column) return BigDecimal.class;
			if(++counter == column) return BigDecimal.class;
		}
		
		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && 
				gridDefinition.hasOvertimeCalculation()){
			if(++counter == column) return BigDecimal.class;
		}

		if(++counter == column) return BigDecimal.class;	
		if(++counter == column) return Currency.class;
		if(++counter == column) return BigDecimal.class;
		if(++counter == column) return Currency.class;				
		if(++counter == column) return IconCellModel.class;
		
		// The memo column and any index past the layout fall through to String.
		return String.class;
	}	
	
	
	
	/**
	 * Builds localized headers in layout order from the passed group, leaving the group field
	 * untouched. The quantity, day and rate captions use keys supplied by the grid definition, so
	 * their text can differ per group.
	 */
	@Override
	public Vector<String> getColumnNames(CalculationInterface group) {
		final Vector<String> columnNames = new Vector<String>();
		GridDefinition gridDefinition = new GridDefinition(group);

		columnNames.add(Localization.getCaption("grid.name"));
		
		if(GuiController.isPrepEnabled()){
			columnNames.add(Localization.getCaption("grid.isPrep"));
		}		
		
		if(gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion()) {
			columnNames.add(Localization.getCaption("grid.travel"));
		}		

		if(group.isBadWeatherRelevant()){
			columnNames.add(Localization.getCaption("grid.badWeatherRelevant"));
		}		
		
		if(gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA){		
			columnNames.add(Localization.getCaption("grid.overtimeDefault"));
		}

		if(GuiController.getProject().getProjectSettings().doSplitActuals()){
			columnNames.add(Localization.getCaption("grid.costType"));
		}
		
		// The caption key is "grid." followed by the definition's key for the quantity field.
		columnNames.add(Localization.getCaption("grid." + gridDefinition.getQuantityFieldCaptionKey()));
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD){
			columnNames.add(Localization.getCaption("grid." + gridDefinition.getDayFieldCaptionKey()));
		}
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW){
			columnNames.add(Localization.getCaption("grid.prep"));
			columnNames.add(Localization.getCaption("grid.shoot"));
			columnNames.add(Localization.getCaption("grid.wrap"));
		}
		columnNames.add(Localization.getCaption("grid." + gridDefinition.getRateFieldCaptionKey()));
		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && 
				gridDefinition.hasOvertimeCalculation()){
			columnNames.add(Localization.getCaption("grid.overtime"));
		}
		columnNames.add(Localization.getCaption("grid.currency"));
		if(gridDefinition.hasTravelFields()) {
			columnNames.add(Localization.getCaption("grid.travelDays"));
			columnNames.add(Localization.getCaption("grid.travelRate"));
		}		
		if(gridDefinition.hasAgp()){
			columnNames.add(Localization.getCaption("grid.agencyCommission"));
		}
		if(gridDefinition.hasIwc()){
			columnNames.add(Localization.getCaption("grid.employerOutlay"));
		}		
		if(gridDefinition.hasBuyout()){
			columnNames.add(Localization.getCaption("grid.buyout_percentage"));
			columnNames.add(Localization.getCaption("grid.buyout_total"));
		}
		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && 
				gridDefinition.hasOvertimeCalculation()){
			columnNames.add(Localization.getCaption("grid.overtime"));
		}
		// Foreign and domestic totals are each followed by a column with the generic currency
		// caption.
		columnNames.add(Localization.getCaption("grid.abroad"));
		columnNames.add(Localization.getCaption("grid.currency"));
		columnNames.add(Localization.getCaption("grid.domestic"));
		columnNames.add(Localization.getCaption("grid.currency"));		

		// The icon column has an empty header.
		columnNames.add("");
		
		columnNames.add(Localization.getCaption("grid.memo"));
		// Recorded so isCellEditable and setValue can find the memo at the last index.
		columnCount = columnNames.size();
		
		return columnNames;
	}

	/**
	 * Follows the same walk as getColumnClass but returns GridDefinition column-type codes. The
	 * rate column is the only one whose type depends on hasPercentage: percentage grids report
	 * PERCENTAGE, all others NUMBER.
	 */
	@Override
	public int getColumnType(int groupType, int column) {
		
		if(group == null){
			group = GuiController.getCurrentGroup();
		}
		
		GridDefinition gridDefinition = new GridDefinition(group);
		
		int counter = 0;
		
		if(counter == column) return GridDefinition.COLUMN_TYPE_STRING;
		
		if(GuiController.isPrepEnabled()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_BOOLEAN;
		}

		if(gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion()) {
			if(++counter == column) return GridDefinition.COLUMN_TYPE_BOOLEAN;
		}

		if(group.isBadWeatherRelevant()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_BOOLEAN;
		}		
		
		if(gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA){		
			if(++counter == column) return GridDefinition.COLUMN_TYPE_BOOLEAN;
		}

		if(GuiController.getProject().getProjectSettings().doSplitActuals()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_COSTTYPE;
		}

		if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		if(++counter == column) {
			return gridDefinition.hasPercentage() ? GridDefinition.COLUMN_TYPE_PERCENTAGE : GridDefinition.COLUMN_TYPE_NUMBER;
		}

		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && 
				gridDefinition.hasOvertimeCalculation()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		
		if(++counter == column) return GridDefinition.COLUMN_TYPE_CURRENCY;

		if(gridDefinition.hasTravelFields()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		
		if(gridDefinition.hasAgp()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_AGP;
		}		
		
		if(gridDefinition.hasIwc()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_IWC;
		}
		
		if(gridDefinition.hasBuyout()){
			// The buyout percentage is typed PERCENTAGE and the buyout total NUMBER.
			if(++counter == column) return GridDefinition.COLUMN_TYPE_PERCENTAGE;
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		}

		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && 
				gridDefinition.hasOvertimeCalculation()){
			if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		}

		if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		if(++counter == column) return GridDefinition.COLUMN_TYPE_CURRENCY;				
		if(++counter == column) return GridDefinition.COLUMN_TYPE_NUMBER;
		if(++counter == column) return GridDefinition.COLUMN_TYPE_CURRENCY;				
				
		if(++counter == column) return GridDefinition.COLUMN_TYPE_ICON;				
		
		// The memo column and any index beyond the layout fall through to STRING.
		return GridDefinition.COLUMN_TYPE_STRING;
	}	
	
	
	/**
	 * Returns one width per column in layout order and, like getColumnNames, stores the count in
	 * columnCount. It reads the group field without the null fallback, so the field must have been
	 * set by an earlier call.
	 */
	@Override
	public Vector<Integer> getColumnWidths(int groupType) {
		final Vector<Integer> columnWidths = new Vector<Integer>();

		GridDefinition gridDefinition = new GridDefinition(group);
		// Cast groups get a name column 165 wide and all other groups 250.
		int wd = groupType == CalculationGroup.GROUP_TYPE_CAST ||  groupType == CalculationGroup.GROUP_TYPE_CAST ? 165 : 250;
		columnWidths.add(wd);
		
		if(GuiController.isPrepEnabled()){
			columnWidths.add(35);
		}		
		
		if(gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion()) {
			columnWidths.add(35);
		}
		
		if(group.isBadWeatherRelevant()){
			columnWidths.add(35);
		}				
		
		if(gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA){		
			columnWidths.add(35);
		}
		
		if(GuiController.getProject().getProjectSettings().doSplitActuals()){
			columnWidths.add(60);
		}
		
		// The quantity column is wider for percentage grids (80) than for others (50).
		if(gridDefinition.hasPercentage()){
			columnWidths.add(80);
		}else{
			columnWidths.add(50);
		}

		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD){
			columnWidths.add(80);
		}
		
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW){
			columnWidths.add(50);
			columnWidths.add(50);
			columnWidths.add(50);
		}
		columnWidths.add(80);

		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && 
				gridDefinition.hasOvertimeCalculation()){
			columnWidths.add(65);
		}
		
		columnWidths.add(65);  // Currency Combo
		if(gridDefinition.hasTravelFields()){
			columnWidths.add(55);
			columnWidths.add(70);
		}

		if(gridDefinition.hasAgp()){
			columnWidths.add(60);
		}		
		
		if(gridDefinition.hasIwc()){
			columnWidths.add(60);
		}		

		if(gridDefinition.hasBuyout()){
			columnWidths.add(45);
			columnWidths.add(70);
		}
		
		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && 
				gridDefinition.hasOvertimeCalculation()){
			columnWidths.add(65);
		}

		columnWidths.add(80);
		columnWidths.add(65);
		columnWidths.add(80);
		columnWidths.add(65);		

		// The icon column (30) and then the memo (200) close the row.
		columnWidths.add(30);
		
		columnWidths.add(200);
		
		columnCount = columnWidths.size();

		return columnWidths;
	}
	
	/**
	 * Walks the layout and reports whether each column is editable. Example with no optional
	 * columns and standard days: 0 name, 1 quantity, 2 days, 3 rate and 4 currency are true; 5
	 * foreign total and 6 foreign currency are false; 7 domestic total is true; 8 domestic
	 * currency and 9 icon are false; and 10 memo is true once columnCount is 11.
	 */
	@Override
	public boolean isCellEditable(int groupType, int column) {
		if(group == null){
			group = GuiController.getCurrentGroup();
		}
		
		GridDefinition gridDefinition = new GridDefinition(group);
		
		int counter = 0;
		
		if(counter == column) return true;
		
		if(GuiController.isPrepEnabled()){
			if(++counter == column) return true;
		}

		if(gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion()) {
			if(++counter == column) return true;
		}

		if(group.isBadWeatherRelevant()){
			if(++counter == column) return true;
		}				
		
		if(gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA){		
			if(++counter == column) return true;
		}

		if(GuiController.getProject().getProjectSettings().doSplitActuals()){
			if(++counter == column) return true;
		}
				
		if(++counter == column) return true;
		
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD){
			if(++counter == column) return true;
		}
								
		if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW){
			if(++counter == column) return true;
			if(++counter == column) return true;
			if(++counter == column) return true;
		}
		
		// Rate column.
		if(++counter == column) return true;

		// Tests the application configuration for this column, like the other methods, so later
		// columns stay in step.
		if(AppSettings.getConfiguration().getOvertimeCalculationType()  == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL &&
				gridDefinition.hasOvertimeCalculation()){
			if(++counter == column) return true;
		}
		
		if(++counter == column) return true;

		if(gridDefinition.hasTravelFields()){
			if(++counter == column) return true;
			if(++counter == column) return true;
		}
		
		if(gridDefinition.hasAgp()){
			if(++counter == column) return true;
		}
		
		if(gridDefinition.hasIwc()){
			if(++counter == column) return true;
		}

		if(gridDefinition.hasBuyout()){
			if(++counter == column) return true;
			// The buyout total shows the computed result, so it is read-only; setValue steps over
			// it as well.
			if(++counter == column) return false;
		}
		
		// Skips the overtime (type 1, when shown), foreign total and foreign currency columns and
		// lands on the domestic total, which is editable.
		if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && 
				gridDefinition.hasOvertimeCalculation()){
			counter++;
		}
		counter+=3;
		if(counter == column) return true;

		// Finding the memo depends on columnCount from getColumnNames or getColumnWidths matching
		// the current layout.
		if(column == (this.columnCount-1)) return true;
				
		return false;
	}	

	/**
	 * Writes one edited cell back to the entry at the given row, walking the layout in the same
	 * order as the other methods. Numeric cells are parsed with parseCurrency, and a
	 * ParseException returns false before any setter runs. Columns without a branch, such as the
	 * totals, currencies, icon and buyout total, return true without changing anything.
	 */
	@Override
	public boolean setValue(CalculationInterface group, Object value, int groupType, int row, int column) {
		GridDefinition gridDefinition = new GridDefinition(group);

		int counter = 0;
		
		// A null value is treated as an empty string throughout the walk.
		String stringValue = value == null ? "" : value.toString();
		// The row indexes getEntries' filtered list, so null or balance-exclusive entries in the
		// raw list do not shift it. An out-of-range row throws IndexOutOfBoundsException.
		final CalculationEntry entry = getEntries(group).get(row);
				
		try {
			if(counter == column){
				entry.setName(Localization.getLanguage(), stringValue);
			}
			
			if(GuiController.isPrepEnabled()){
				// Boolean.valueOf yields true only for "true", ignoring case, so a null value or
				// any other text clears the flag.
				if(++counter == column) entry.setIsPreProduction(Boolean.valueOf(stringValue));
			}

			if(gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion()) {
				if(++counter == column) entry.setHasTravelEntry(Boolean.valueOf(stringValue));
			}

			
			if(group.isBadWeatherRelevant()) {
				if(++counter == column) entry.setCausesWeatherdayCosts(Boolean.valueOf(stringValue));
			}			
			
			if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA){
				if(++counter == column) entry.setUseExternalOvertimeDefault(Boolean.valueOf(stringValue));
			}			
			
			if(GuiController.getProject().getProjectSettings().doSplitActuals()) {
				// CostType.valueOf needs the exact constant name; an unknown name throws
				// IllegalArgumentException, which the ParseException handler does not catch.
				if(++counter == column) entry.setCostType(CalculationEntry.CostType.valueOf(stringValue));
			}
			
			// The quantity, day, rate, overtime, travel and buyout values all go through
			// parseCurrency, however they were formatted for display.
			if(++counter == column) entry.setQuantity(Localization.parseCurrency(stringValue));

			
			if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD){
				if(++counter == column) entry.setDays(Localization.parseCurrency(stringValue));
			}
			if(gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW){
				if(++counter == column) entry.setPrep(Localization.parseCurrency(stringValue));
				if(++counter == column) entry.setShoot(Localization.parseCurrency(stringValue));
				if(++counter == column) entry.setWrap(Localization.parseCurrency(stringValue));
			}
			if(++counter == column) entry.setRateValue(Localization.parseCurrency(stringValue));

			if(AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && 
					gridDefinition.hasOvertimeCalculation()){
				if(++counter == column) entry.setOvertimeResult(Localization.parseCurrency(stringValue));
			}
			
			if(++counter == column) {
				// The currency is looked up by the cell's string, which is the currency code
				// written by getCalculationEntries.
				entry.setCurrency(GuiController.getCurrency(stringValue));
			}
			
			if(gridDefinition.hasTravelFields()){
				if(++counter == column) entry.setTravelDays(Localization.parseCurrency(stringValue));
				if(++counter == column) entry.setTravelRate(Localization.parseCurrency(stringValue));
			}
			
			if(gridDefinition.hasAgp()){
				// An empty selection clears the commission id to null instead of storing an empty
				// string.
				if(++counter == column) entry.setAgencyCommissionId(stringValue.equals("") ? null : stringValue);
			}			
			
			if(gridDefinition.hasIwc()){
				if(++counter == column) entry.setPayrollCategoryId(stringValue.equals("") ? null : stringValue);
			}

			if(gridDefinition.hasBuyout()){
				if(++counter == column) entry.setBuyoutPercentage(Localization.parseCurrency(stringValue));
				// Steps over the buyout total column.
				counter++;
			}

		} catch (ParseException e) {
			return false;
		}

		// The memo is matched by position against columnCount, outside the walk; an empty string
		// is stored as null, which clears the memo.
		if(column == (this.columnCount-1)){
			final String memo = (String) value;
			entry.setFieldMemo("entry", "".equals(memo) ? null : memo);
		}
		
		return true;
	}


	/**
	 * Editability depends only on the column; the row is ignored.
	 */
	@Override
	public boolean isCellEditable(int groupType, int column, int row) {
		return isCellEditable(groupType, column);
	}



	/**
	 * Maps a position in the filtered list to the raw list by finding the entry now at that
	 * position and inserting before it. Example: raw [A, X, B] with X balance-exclusive gives
	 * filtered [A, B]; position 1 finds B at raw index 2, giving [A, X, new, B]. The position must
	 * name an existing filtered row, so this overload cannot append.
	 */
	@Override
	public void insertEntry(CalculationInterface parent, CalculationEntry entry, int position) {
		CalculationEntry tempEntry = getEntries(parent).get(position);		
		int index = parent.getExternalEntries().indexOf(tempEntry);
		parent.getExternalEntries().add(index, entry);
	}

	
	/**
	 * Appends to the end of the raw list, after any balance-exclusive entries.
	 */
	@Override
	public void insertEntry(CalculationInterface parent, CalculationEntry entry) {
		parent.getExternalEntries().add(entry);
	}

	/**
	 * The index is into the filtered list; the entry found there is removed from the raw list by
	 * object, so the first element equal to it goes.
	 */
	@Override
	public void deleteEntry(CalculationInterface parent, int index) {
		CalculationEntry tempEntry = getEntries(parent).get(index);
		parent.getExternalEntries().remove(tempEntry);
	}


	//Only non-null entries that are not balance-exclusive
	@Override
	public List<CalculationEntry> getEntries(CalculationInterface group) {
		// Each call returns a new list, so changes to it do not reach the group; the insert and
		// delete methods therefore act on getExternalEntries directly. A null raw list yields an
		// empty list.
		if (group.getExternalEntries() == null){
			return new ArrayList<CalculationEntry>();
		}else{
			// Example: raw [A, null, X] with X balance-exclusive gives [A].
			return group.getExternalEntries().stream().filter(x->x != null && !x.isBalanceExclusive()).collect(Collectors.toList());
		}
	}


}
