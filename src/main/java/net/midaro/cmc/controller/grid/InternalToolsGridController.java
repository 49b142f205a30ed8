/*
 * Presents a calculation group's internal entries as rate and markup rows whose columns depend on
 * project settings. The columns are name and default rate; then amount, days and one column per
 * overtime percentage when overtime uses the formula type; the individual-markups flag; handling
 * and production markups, merged into one in the combined layout, for normal, IWC and buyout
 * costs; and export and scope group columns when euro export applies. getColumnNames,
 * getColumnWidths, getCalculationEntries and setValue each rebuild this order on their own, so a
 * change must be repeated in all of them. Column lookups rely on the group stored by
 * getCalculationEntries and the column count stored by getColumnNames.
 */
package net.midaro.cmc.controller.grid;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.domain.details.scope.ScopeGroup;

public class InternalToolsGridController extends BaseGridController implements GridController {
	
	/**
	 * Group from the last getCalculationEntries call; the column methods, widths, row editability
	 * and setValue's layout checks all read it.
	 */
	private CalculationGroup group;
	/**
	 * Total column count from the last getColumnNames call, used to find the trailing export and
	 * scope group columns.
	 */
	private int columnCount;

	@Override
	public Vector<Vector> getCalculationEntries(CalculationInterface item) {
		Vector<Vector> rows = new Vector<Vector>();
		
		if (item == null)
			return null;
		
		if ("CalculationProject".equals(item.getType())) {
			return new Vector<Vector>(0);
		}

		group = (CalculationGroup)item;
		
		GridDefinition def = new GridDefinition(group);		
		// Skips null and balance-exclusive entries exactly as getEntries does, so a row index here
		// matches the index used by setValue and isCellEditable.
		for (CalculationEntry entry : group.getInternalEntries()) {
			if (entry == null || entry.isBalanceExclusive()) {
				continue;
			}
			
			Vector<Object> r = new Vector<Object>();
			r.add(entry.getName(Localization.getLanguage()));
			r.add(Localization.formatDecimal(entry.getRateDefault()));
			
			if (def.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
				r.add(Localization.formatQuantity(entry.getOvertimeQuantity()));
				r.add(Localization.formatDays(entry.getOvertimeDays()));
				// Overtime percentages come from the current project in GuiController, while
				// layout and scope flags come from the group's own project.
				for (int percentage : GuiController.getProject().getProjectSettings().getOvertimePercentages()) {
					r.add(Localization.formatQuantity(entry.getOvertimeValue(percentage)));											
				}				
			}
			
			r.add(String.valueOf(entry.hasIndividualMarkups()));
			r.add(Localization.formatHours(entry.getHandlingFeeValue()));
			// In the combined markup layout a single MU value is shown, so the production fee cell
			// is left out.
			if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
				r.add(Localization.formatHours(entry.getProductionFeeValue()));
			}
			
			if (def.hasIwc()) {
				r.add(Localization.formatHours(entry.getPayrollCostsHandlingFeeValue()));
				if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
					r.add(Localization.formatHours(entry.getPayrollCostsProductionFeeValue()));
				}
			}
			if (def.hasBuyout()) {
				r.add(Localization.formatHours(entry.getBuyoutHandlingFeeValue()));
				if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
					r.add(Localization.formatHours(entry.getBuyoutProductionFeeValue()));
				}
			}
			
			// Both the application configuration and the project must enable euro export for these
			// cells to appear; a missing export or scope group shows as an empty cell.
			if (AppSettings.getConfiguration().isEuroEnabled() &&
					GuiController.getProject().isEuroCe()) 
			{
				ExportGroup exportGroup = entry.getExportGroup();				
				if (exportGroup == null) {
					r.add(null);
				}
				else {
					r.add(GuiController.getExportGroupName(exportGroup));
				}
				
				if (group.getProject().isScopeCalculation()) {
					ScopeGroup scopeGroup = entry.getScopeGroup();
					if (scopeGroup == null) {
						r.add(null);
					}
					else {
						r.add(GuiController.getScopeGroupName(scopeGroup));
					}
				}
			}
			
			rows.add(r);
		}

		return rows;
	}

	@Override
	public Class<?> getColumnClass(int groupType, int column) {
		if (column == 0) {
			return String.class;
		}
		
		if (column == 1) { // rateDefault
			return Currency.class;
		}

		GridDefinition def = new GridDefinition(group);
		
		// Offset is the index of the IM column: 2 without formula overtime, otherwise 2 +
		// percentages + 2 for amount and days. Example: three percentages give offset 7, so
		// columns 2–6 are numeric and 7 is the flag.
		int offset = 2;
		if (def.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
			int[] internalPercentages = GuiController.getProject().getProjectSettings().getOvertimePercentages();
			offset += (internalPercentages.length + 2);
		}

		if (column < offset) { // amount, days and percentage columns
			return BigDecimal.class;
		}			
		if (column == offset) {
			return Boolean.class;
		}		
		
		int per = 1; // HK + PH = 1 or MU = 0
		if (group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
			per = 0;
		}
		
		// One markup group for normal costs, plus one each when IWC or buyout columns are present.
		int addition = 1;
		if (def.hasIwc()) { // and LNKHK + LNKPH
			addition++;
		}
		if (def.hasBuyout()) { // and BHK + BPH
			addition++;
		}
		
		// Markup columns run from offset + 1 to offset + (per + 1) * addition. Example: offset 7,
		// separate layout, IWC and buyout gives 7 + 2 × 3 = 13, covering HK, PH, LNKHK, LNKPH, BHK
		// and BPH in 8–13; the combined layout gives 7 + 1 × 3 = 10 for MU, LNKMU and BMU.
		if (column <= offset + (per + 1) * addition) {
			return BigDecimal.class;			
		}
		
		// The export group is the last column, or the second to last when a scope group column
		// follows it; columnCount must come from getColumnNames for the same group.
		if (!group.getProject().isScopeCalculation() && column == columnCount - 1 ||				
				group.getProject().isScopeCalculation() && column == columnCount - 2) 
		{			
			return ExportGroup.class;
		}

		if (column == columnCount - 1) {
			return ScopeGroup.class;
		}
		
		return String.class;
	}

	@Override
	public Vector<String> getColumnNames(CalculationInterface c) {
		Vector<String> names = new Vector<String>();

		// Projects get no columns, and columnCount keeps its previous value.
		if ("CalculationProject".equals(c.getType())) {
			return names; 
		}
		
		names.add(Localization.getCaption("grid.name"));
		names.add(Localization.getCaption("grid.standard"));
		
		GridDefinition def = new GridDefinition(c);
		if (def.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
			names.add(Localization.getCaption("grid.amount"));			
			names.add(Localization.getCaption("grid.days"));
			for (int percent : GuiController.getProject().getProjectSettings().getOvertimePercentages()) {				
				names.add(String.format("%s%%", percent));
			}				
		}		
		
		names.add("IM");
		
		CalculationGroup group = (CalculationGroup)c;
		if (group.getProject().getGenericSettings().isCombinedMarkupLayout()) {			
			names.add("MU");
		}
		else {
			names.add("HK");
			names.add("PH");
		}
		
		if (def.hasIwc()) {
			if (group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
				names.add("LNKMU");
			}
			else {
				names.add("LNKHK");
				names.add("LNKPH");
			}
		}
		if (def.hasBuyout()) {
			if (group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
				names.add("BMU");
			}
			else {
				names.add("BHK");
				names.add("BPH");
			}
		}		
		
		if (AppSettings.getConfiguration().isEuroEnabled() && GuiController.getProject().isEuroCe()) {
			names.add(Localization.getCaption("grid.exportTo"));
			
			if (group.getProject().isScopeCalculation()) {
				names.add(Localization.getCaption("grid.scopeGroup"));
			}
		}
		
		// Stored so getColumnClass and getColumnType can locate the trailing columns without
		// rebuilding the list.
		columnCount = names.size();
		
		return names;
	}

	@Override
	public int getColumnType(int groupType, int column) {
		if (column == 0) {
			return GridDefinition.COLUMN_TYPE_STRING;
		}
		
		if (column == 1) { // rateDefault
			return GridDefinition.COLUMN_TYPE_NUMBER;
		}

		// Same offset and markup-range arithmetic as getColumnClass; the two must stay in step.
		GridDefinition def = new GridDefinition(group);
		
		int offset = 2;
		if (def.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
			int[] internalPercentages = GuiController.getProject().getProjectSettings().getOvertimePercentages();
			offset += (internalPercentages.length + 2);
		}

		if (column < offset) { // amount, days and percentage columns
			return GridDefinition.COLUMN_TYPE_NUMBER;
		}			
		if (column == offset) {
			return GridDefinition.COLUMN_TYPE_BOOLEAN;
		}		
		
		int per = 1; // HK + PH = 1 or MU = 0
		if (group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
			per = 0;
		}
		
		int addition = 1;
		if (def.hasIwc()) { // and LNKHK + LNKPH
			addition++;
		}
		if (def.hasBuyout()) { // and BHK + BPH
			addition++;
		}
		
		if (column <= offset + (per + 1) * addition) {
			return GridDefinition.COLUMN_TYPE_NUMBER;			
		}
		
		if (!group.getProject().isScopeCalculation() && column == columnCount - 1 ||				
				group.getProject().isScopeCalculation() && column == columnCount - 2) {			
			return GridDefinition.COLUMN_TYPE_EXPORT_GROUP;
		}

		if (column == columnCount - 1) {
			return GridDefinition.COLUMN_TYPE_SCOPE_GROUP;
		}

		return GridDefinition.COLUMN_TYPE_STRING;
	}

	@Override
	public Vector<Integer> getColumnWidths(int groupType) {
		GridDefinition def = new GridDefinition(group);
		
		Vector<Integer> width = new Vector<Integer>();
		width.add(250);
		width.add(65);
		
		if (def.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
			// Two widths for amount and days plus one per overtime percentage, matching the
			// formula-overtime columns.
			int count = 2 + (GuiController.getProject().getProjectSettings().getOvertimePercentages()).length;
			
			for (int i = 0; i < count; i++) {
				width.add(65);
			}				
		}
		width.add(30); // IM
		width.add(50); // HK/MU
		if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
			width.add(50); // PH
		}
		
		if (def.hasIwc()) {
			width.add(50); // LNKHK/LNKMU
			if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
				width.add(50); // LNKPH
			}
		}
		
		if (def.hasBuyout()) {
			width.add(50); // BHK/BMU
			if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
				width.add(50); // BPH
			}
		}
		
		if (AppSettings.getConfiguration().isEuroEnabled() && GuiController.getProject().isEuroCe()) {
			width.add(200); // EXPORTTO
			
			if (group.getProject().isScopeCalculation()) {
				width.add(200); // ScopeGroup
			}
		}
		
		return width;
	}

	@Override
	public boolean isCellEditable(int groupType, int column) {
		return true;
	}

	@Override
	public boolean isCellEditable(int groupType, int column, int row) {
		// Row indexes the filtered entries of the stored group, so getCalculationEntries must have
		// been called for it.
		CalculationEntry entry = getEntries(group).get(row);
		GridDefinition def = new GridDefinition(group);
		
		int offset = 2;
		if (def.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
			int[] internalPercentages = GuiController.getProject().getProjectSettings().getOvertimePercentages();
			offset += (internalPercentages.length + 2);
		}

		if (column < 2) { // Name + rate are always editable
			return true;
		}	

		if (column < offset) { // overtime columns are only editable without the internal overtime default
			return !entry.isUseInternalOvertimeDefault();
		}			
		if (column == offset) {
			return true;
		}		
		
		int per = 1; // HK + PH = 1 or MU = 0
		if (group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
			per = 0;
		}
		
		int addition = 1;
		if (def.hasIwc()) { // and LNKHK + LNKPH
			addition++;
		}
		if (def.hasBuyout()) { // and BHK + BPH
			addition++;
		}
		
		// Markup columns are locked unless the entry has individual markups; the IM flag column
		// above stays editable, which is how they become editable.
		if (column <= offset + (per + 1) * addition) {
			return entry.hasIndividualMarkups();			
		}
		
		// Export and scope group columns are always editable.
		return true;
	}

	@Override
	public boolean setValue(CalculationInterface item, Object value,
			int groupType, int row, int column) {
		
		GridDefinition def = new GridDefinition(item);		
		// Position walks the columns in display order; each position++ == column test compares and
		// then advances, so only the matching column's setter runs.
		int position = 0;
		String strValue = value != null ? value.toString() : null;
		CalculationEntry entry = getEntries(item).get(row);
		
		try {
			if (position++ == column) { // name
				entry.setName(Localization.getLanguage(), strValue);
			}
			if (position++ == column) { // defaultvalue
				entry.setRateDefault(Localization.parseCurrency(strValue));
			}						
			
			if (def.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
				// Position advances even when the entry uses the internal overtime default, since
				// it is the left operand; only the write is skipped.
				if (position++ == column && !entry.isUseInternalOvertimeDefault()) { // overtime
					entry.setOvertimeQuantity(Localization.parseQuantity(strValue));
				}
				if (position++ == column) { // days
					entry.setOvertimeDays(Localization.parseDays(strValue));
				}
				
				for (int percentage : GuiController.getProject().getProjectSettings().getOvertimePercentages()) {
					if (position++ == column) {
						entry.setOvertimeValue(percentage, Localization.parseCurrency(strValue));
					}
				}
			}
			
			if (position++ == column) { // has individual markups
				entry.setIndividualMarkups(Boolean.valueOf(strValue));
			}
			
			if (position++ == column) { // hk
				entry.setHandlingFeeValue(Localization.parseHours(strValue));				
			}
			
			// The layout check comes first, so position advances only when a PH column exists; in
			// the combined layout the next column is the IWC or buyout markup.
			if (!group.getProject().getGenericSettings().isCombinedMarkupLayout() && position++ == column) { // ph
				entry.setProductionFeeValue(Localization.parseHours(strValue));				
			}
			
			if (def.hasIwc()) {
				if (position++ == column) { // payroll costs hk
					entry.setPayrollCostsHandlingFeeValue(Localization.parseHours(strValue));					
				}
				if (!group.getProject().getGenericSettings().isCombinedMarkupLayout() && position++ == column) { // payroll costs ph
					entry.setPayrollCostsProductionFeeValue(Localization.parseHours(strValue));
				}
			}
			if (def.hasBuyout()) {
				if (position++ == column) { // buyout hk
					entry.setBuyoutHandlingFeeValue(Localization.parseHours(strValue));
				}
				if (!group.getProject().getGenericSettings().isCombinedMarkupLayout() && position++ == column) { // buyout ph
					entry.setBuyoutProductionFeeValue(Localization.parseHours(strValue));
				}
			}
			
			if (AppSettings.getConfiguration().isEuroEnabled() && GuiController.getProject().isEuroCe()) {
				if (position++ == column) { // ExportGroup
					entry.setExportGroup((ExportGroup)value);
				}
				
				// Without scope calculation there is no such column, so this test never matches.
				if (position++ == column) { // ScopeGroup
					entry.setScopeGroup((ScopeGroup)value);
				}
			}
			
			// A column that matched no test, or whose write was skipped, still returns true.
			return true;
		}
		catch(ParseException ex) {}
		return false;	
	}

	@Override
	public void insertEntry(CalculationInterface item, CalculationEntry entry, int position) {
		// As in InternalPdfToolsController, the new entry is placed before the internal position
		// of the entry shown at that row, which must exist.
		CalculationEntry entryAtPosition = getEntries(item).get(position);
		int internalPos = item.getInternalEntries().indexOf(entryAtPosition);
		item.getInternalEntries().add(internalPos, entry);
	}
	
	@Override
	public void insertEntry(CalculationInterface item, CalculationEntry entry) {
		// Appends after all internal entries, including hidden balance-exclusive ones.
		item.getInternalEntries().add(entry);		
	}

	@Override
	public void deleteEntry(CalculationInterface item, int position) {
		CalculationEntry entryAtPosition = getEntries(item).get(position);
		// Removes the first internal entry equal to the one shown at that row.
		item.getInternalEntries().remove(entryAtPosition);
	}

	@Override
	public List<CalculationEntry> getEntries(CalculationInterface item) {		
		if (item.getInternalEntries() == null) {
			return new ArrayList<CalculationEntry>();
		}
		
		// Drops null and balance-exclusive entries; the result is a new list, so edits go through
		// insertEntry and deleteEntry.
		return item.getInternalEntries().stream().filter(x -> x != null && !x.isBalanceExclusive()).collect(Collectors.toList());
	}
}
