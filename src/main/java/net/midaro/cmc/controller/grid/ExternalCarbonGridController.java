/*
 * Presents a calculation item's carbon-relevant external entries as an eleven-column table. The
 * row values, headers, column classes, render types and widths all use the same column order,
 * running from name to the emission link. Rows come from getEntries, which filters the item's
 * external list again on each call. Row indices that setValue and deleteEntry receive therefore
 * point into that filtered view, not the underlying list. Only the name, carbon formula and
 * emission rate columns are editable, and setValue writes straight into the shared entry objects.
 */
package net.midaro.cmc.controller.grid;

import com.ibm.icu.util.Currency;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.CarbonFormula;

public class ExternalCarbonGridController extends BaseGridController implements GridController {
	
	@Override
	public Vector<Vector> getCalculationEntries(CalculationInterface item) {
		Vector<Vector> rowData = new Vector<Vector>();
				
		String language = Localization.getLanguage();
		
		for (CalculationEntry entry : this.getEntries(item)) {
			Vector<Object> row = new Vector<Object>();
			row.add(entry.getName(language));
			row.add(Localization.formatQuantity(entry.getQuantity()));
			row.add(Localization.formatQuantity(entry.getCarbonDays()));
			row.add(Localization.formatCurrency(entry.getForeignTotal()));
			row.add(entry.getCurrency().getCurrencyCode());			
			// Without a chosen formula the cell shows the formula group number after a "#:"
			// prefix, so group 3 shows "#:3", and the unit and formula text cells stay null.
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
	public Class<?> getColumnClass(int groupType, int column) {
		switch (column) {
			case 0:		// Name
			case 7:		// Unit
			case 8:		// Formula
				return String.class;
			case 4:		// Currency
				return Currency.class;
			case 5:		// Carbon formula
				return CarbonFormula.class;
			case 3:		// Total
			case 6:		// Consumption
			case 9:		// Carbon emission
			// The amount and days columns 1 and 2 also land here, since they have no case of their
			// own.
			default:
				return BigDecimal.class;
		}
	}

	@Override
	public Vector<String> getColumnNames(CalculationInterface group) {
		Vector<String> columnNames = new Vector<String>();
		columnNames.add(Localization.getCaption("grid.name"));
		columnNames.add(Localization.getCaption("grid.amount"));
		columnNames.add(Localization.getCaption("grid.days"));
		columnNames.add(Localization.getCaption("grid.total"));
		columnNames.add(Localization.getCaption("grid.currency"));
		columnNames.add(Localization.getCaption("grid.formula"));
		columnNames.add(Localization.getCaption("grid.consumption"));
		columnNames.add(Localization.getCaption("grid.unit"));
		columnNames.add(Localization.getCaption("grid.factor"));
		columnNames.add(Localization.getCaption("grid.co2kg"));
		// The link column has an empty header.
		columnNames.add("");

		return columnNames;
	}

	@Override
	public int getColumnType(int groupType, int column) {
		switch (column) {
			case 0:		// Name
			case 7:		// Unit
			case 8:		// Formula
				return GridDefinition.COLUMN_TYPE_STRING;
			case 4:		// Currency
				return GridDefinition.COLUMN_TYPE_CURRENCY;
			case 5:		// Carbon formula
				return GridDefinition.COLUMN_TYPE_CARBON_FORMULA;
			case 10:	// Carbon URL
				return GridDefinition.COLUMN_TYPE_URL;
			case 3:		// Total
			case 6:		// Consumption
			case 9:		// Carbon emission
			default:
				return GridDefinition.COLUMN_TYPE_NUMBER;
		}
	}

	@Override
	public Vector<Integer> getColumnWidths(int groupType) {
		Vector<Integer> columnWidths = new Vector<Integer>();
		columnWidths.add(200);	// Nombre
		columnWidths.add(70);	// Cantidad
		columnWidths.add(70);	// Días
		columnWidths.add(70);	// Total
		columnWidths.add(65);	// Moneda
		columnWidths.add(150);	// Fórmula
		columnWidths.add(70);	// Consumo
		columnWidths.add(50);	// Unidad
		columnWidths.add(100);	// Información
		columnWidths.add(80);	// kgCO2
		columnWidths.add(200);	// Link

		return columnWidths;
	}

	@Override
	public boolean isCellEditable(int groupType, int column) {
		switch (column) {
			case 0:		// Name
			case 5:		// Carbon formula
			case 6:		// Carbon emission rate
				return true;
			default:
				return false;

		}
	}

	@Override
	public boolean isCellEditable(int groupType, int column, int row) {
		// Editability depends only on the column; the row is ignored.
		return this.isCellEditable(groupType, column);
	}

	@Override
	public boolean setValue(CalculationInterface group, Object value, int groupType, int row, int column) {
		// The counter steps once per column. For any column other than 0 it equals 5 at the
		// formula check and 6 at the rate check, which matches the editable columns.
		int currentColumn = 0;
		String stringValue = (value == null ? "" : value.toString());
		CalculationEntry entry = this.getEntries(group).get(row);

		if (entry == null) {
			return false;
		}

		try {
			if (currentColumn++ == column) // Name
			{
				entry.setName(Localization.getLanguage(), stringValue);
			}
			else
			currentColumn++;	// Quantity

			currentColumn++;	// Days
			currentColumn++;	// Total
			currentColumn++;	// Currency

			if (currentColumn++ == column) // Carbon formula
			{
				// The value is an Integer index into the formula list for the entry's group, so 2
				// picks the third formula, while -1 clears the formula and returns at once.
				int index = (int)value;

				if (index == -1) {
					entry.setCarbonFormula(null);
					return true;
				}
				else {
					// The group is taken from the current formula when one is set, so the new
					// formula is chosen from the same group; otherwise the entry's stored group is
					// used.
					int cfgroup = entry.getCarbonFormula() == null ? entry.getCarbonFormulaGroup() : entry.getCarbonFormula().getCarbonFormulaGroup();
					List<CarbonFormula> formulas = GuiController.getCarbonFormulas(cfgroup);
					entry.setCarbonFormula(formulas.get(index));
				}
			}

			if (currentColumn++ == column) { // Emission rate
				entry.setEmissionRate(Localization.parseCurrency(stringValue));
			}

			// Columns with no branch here are left unchanged but still report success.
			return true;
		}
		catch (ParseException e) {
			return false;
		}
	}

	@Override
	public void insertEntry(CalculationInterface group, CalculationEntry entry, int position) {
		// Not implemented
	}

	@Override
	public void insertEntry(CalculationInterface group, CalculationEntry entry) {
		// Not implemented
	}

	@Override
	public void deleteEntry(CalculationInterface group, int index) {
		// The index is a position in the filtered view. The entry found there is then removed from
		// the full external list using equals matching.
		CalculationEntry entry = this.getEntries(group).get(index);
		group.getExternalEntries().remove(entry);
	}

	@Override
	public List<CalculationEntry> getEntries(CalculationInterface group) {
		// A missing external list yields a fresh empty list instead of null.
		if (group.getExternalEntries() == null) {
			return new ArrayList<CalculationEntry>();
		}
		else {
			// Null and non-carbon-relevant entries are dropped. The collected list is new, but it
			// holds the same entry objects, so edits made through it reach the item.
			return group.getExternalEntries().stream().filter(x -> x != null && x.isCarbonRelevant()).collect(Collectors.toList());
		}
	}
}
