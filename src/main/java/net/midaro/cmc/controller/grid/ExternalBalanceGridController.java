/*
 * Drives a balance grid over a calculation group's external entries, setting planned totals
 * against actual totals. getCalculationEntries builds formatted row vectors. The other methods
 * describe the same columns by position: class, type, caption, width, editability, and how an
 * edited cell is written back. Day presentation, travel, buyout, overtime and the project's
 * split-actuals setting each add or drop columns, so every method must walk the optional blocks in
 * the same order. Row indices always refer to the filtered list from getEntries, not the group's
 * full external list.
 */
package net.midaro.cmc.controller.grid;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.Currency;

public class ExternalBalanceGridController extends BaseGridController implements GridController {

	/**
	 * Group cached by getCalculationEntries. getColumnClass, getColumnType and isCellEditable fall
	 * back to the current group only while this is null, so after one load they keep describing
	 * that group until another load replaces it.
	 */
	private CalculationGroup group;

	public ExternalBalanceGridController() {
		super();
	}

	@Override
	public Vector<Vector> getCalculationEntries(CalculationInterface item) {
		Vector<Vector> externalRowData = new Vector<Vector>();

		// A null item yields null, while a project yields an empty vector, so callers must handle
		// both results.
		if (item == null) {
			return null;
		}
		if ("CalculationProject".equals(item.getType())) {
			return new Vector<Vector>(0);
		}
		// The group is resolved by id and cached for the per-column methods. The cast requires any
		// non-project item to resolve to a CalculationGroup.
		group = (CalculationGroup) GuiController.getGroupById(item.getId());

		GridDefinition gridDefinition = new GridDefinition(group);

		// Each row is a vector of display strings rather than numbers or booleans, laid out in
		// exactly the order used by getColumnNames and the per-column methods.
		for (CalculationEntry entry : getEntries(group)) {
			Vector<Object> row = new Vector<Object>();

			row.add(entry.getName(Localization.getLanguage()));

			if (gridDefinition.hasPercentage()) {
				row.add(Localization.formatCurrency(entry.getQuantity()));
			} else {
				row.add(Localization.formatQuantity(entry.getQuantity()));
			}
			// The standard layout adds one days column and the PSW layout adds three. Any other
			// presentation type adds none, and every other method skips those columns too.
			if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
				row.add(Localization.formatDays(entry.getDays()));
			}
			if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
				row.add(Localization.formatDays(entry.getPrep()));
				row.add(Localization.formatDays(entry.getShoot()));
				row.add(Localization.formatDays(entry.getWrap()));
			}
			row.add(Localization.formatCurrency(entry.getRateValue()));
			row.add(entry.getCurrency().getCurrencyCode());

			if (gridDefinition.hasTravelFields()) {
				row.add(Localization.formatDays(entry.getTravelDays()));
				row.add(Localization.formatCurrency(entry.getTravelRate()));
			}
			if (gridDefinition.hasBuyout()) {
				row.add(Localization.formatCurrency(entry.getCurrency().getForeignValue(entry.getBuyoutResult())));
			}
			if (gridDefinition.hasOvertimeCalculation()) {
				row.add(Localization.formatCurrency(entry.getCurrency().getForeignValue(entry.getOvertimeResult())));
			}
			row.add(Localization.formatCurrency(entry.getForeignTotal()));

			row.add(Localization.formatCurrency(entry.getPlannedTotal()));
			// The plan currency is the entry's own currency code. The actual total carries a
			// separate currency that the user can change in this grid.
			row.add(entry.getCurrency().getCurrencyCode());

			row.add(Localization.formatCurrency(entry.getActualTotal()));
			row.add(entry.getActualTotalCurrency().getCurrencyCode());

			// Split actuals is read from the project on every call. If it changes between building
			// rows and building column names, the row width and the column count no longer agree.
			if (GuiController.getProject().getProjectSettings().doSplitActuals()) {
				// Booleans go into the row as the strings "true" or "false"; setValue reads them
				// back with Boolean.valueOf.
				row.add(String.valueOf(entry.isInvoiced()));

				row.add(Localization.formatCurrency(entry
						.getPlannedExternalTotal()));
				row.add(Localization.formatCurrency(entry
						.getInvoicedExternalTotal()));

				row.add(Localization.formatCurrency(entry.getInternalTotal()));
			}

			// The balance is computed once, when the row is built, so edits to plan or actual show
			// in this column only after the rows are rebuilt.
			row.add(Localization.formatCurrency(entry.calculateBalance()));
			row.add(entry.getBalanceRemarks());
			row.add(entry.isBalanceChecked().toString());

			externalRowData.add(row);
		}

		return externalRowData;
	}

	/**
	 * Walks the column sequence with a counter that advances once per column present in this
	 * layout. i++ == column compares before incrementing, so the first match returns that column's
	 * class. Example: standard days, no travel, buyout or overtime, and no split actuals give 13
	 * columns, with the currency at 4 and the balance at 10.
	 */
	@Override
	public Class<?> getColumnClass(int groupType, int column) {
		// Falls back to the current group only when no rows have been loaded yet.
		if (group == null) {
			group = GuiController.getCurrentGroup();
		}
		GridDefinition gridDefinition = new GridDefinition(group);

		int i = 0;

		// name
		if (i++ == column) {
			return String.class;
		}

		// quantity
		if (i++ == column) {
			return BigDecimal.class;
		}

		// days or
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
			if (i++ == column) {
				return BigDecimal.class;
			}
		}
		// prep, shoot, wrap
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
			if (i++ == column) {
				return BigDecimal.class;
			}
			if (i++ == column) {
				return BigDecimal.class;
			}
			if (i++ == column) {
				return BigDecimal.class;
			}
		}

		// rate
		if (i++ == column) {
			return BigDecimal.class;
		}
		// currency
		if (i++ == column) {
			return Currency.class;
		}
		// travel days & rate
		if (gridDefinition.hasTravelFields()) {
			if (i++ == column) {
				return BigDecimal.class;
			}
			if (i++ == column) {
				return BigDecimal.class;
			}
		}
		// buyout
		if (gridDefinition.hasBuyout()) {
			if (i++ == column) {
				return BigDecimal.class;
			}
		}
		// overtime
		if (gridDefinition.hasOvertimeCalculation()) {
			if (i++ == column) {
				return BigDecimal.class;
			}
		}
		// calculated
		if (i++ == column) {
			return BigDecimal.class;
		}
		// plan
		if (i++ == column) {
			return BigDecimal.class;
		}
		// plan currency
		if (i++ == column) {
			return Currency.class;
		}
		// actual
		if (i++ == column) {
			return BigDecimal.class;
		}
		// act currency
		if (i++ == column) {
			return Currency.class;
		}
		// split actuals
		if (GuiController.getProject().getProjectSettings().doSplitActuals()) {
			// invoiced
			if (i++ == column) {
				return Boolean.class;
			}
			// plan ext
			if (i++ == column) {
				return BigDecimal.class;
			}
			// invoiced ext
			if (i++ == column) {
				return BigDecimal.class;
			}
			// plan int
			if (i++ == column) {
				return BigDecimal.class;
			}
		}

		// balance
		if (i++ == column) {
			return BigDecimal.class;
		}
		// balance remarks
		if (i++ == column) {
			return String.class;
		}
		// checked
		if (i++ == column) {
			return Boolean.class;
		}

		// Any index past the last column also reports Boolean.
		return Boolean.class;
	}

	/**
	 * Builds captions from the group passed in, not the cached field, in the same order as the row
	 * builder. The caption keys for quantity, days and rate come from the grid definition, so
	 * their text varies with the group.
	 */
	@Override
	public Vector<String> getColumnNames(CalculationInterface group) {

		Vector<String> columnNames = new Vector<String>();

		GridDefinition gridDefinition = new GridDefinition(group);

		columnNames.add(Localization.getCaption("grid.name"));

		// quantity
		columnNames.add(Localization.getCaption("grid."
				+ gridDefinition.getQuantityFieldCaptionKey()));

		// days or
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
			columnNames.add(Localization.getCaption("grid."
					+ gridDefinition.getDayFieldCaptionKey()));
		}
		// prep, shoot, wrap
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
			columnNames.add(Localization.getCaption("grid.prep"));
			columnNames.add(Localization.getCaption("grid.shoot"));
			columnNames.add(Localization.getCaption("grid.wrap"));
		}

		// rate
		columnNames.add(Localization.getCaption("grid."
				+ gridDefinition.getRateFieldCaptionKey()));
		// currency
		columnNames.add(Localization.getCaption("grid.currency"));
		// travel days & travel rate
		if (gridDefinition.hasTravelFields()) {
			columnNames.add(Localization.getCaption("grid.travelDays"));
			columnNames.add(Localization.getCaption("grid.travelRate"));
		}
		// buyout
		if (gridDefinition.hasBuyout()) {
			columnNames.add(Localization.getCaption("grid.buyout_total"));
		}
		// overtime
		if (gridDefinition.hasOvertimeCalculation()) {
			columnNames.add(Localization.getCaption("grid.overtime"));
		}
		// calculated
		columnNames.add(Localization.getCaption("grid.calculated"));
		// plan
		columnNames.add(Localization.getCaption("grid.plan"));
		// plan currency
		columnNames.add(Localization.getCaption("grid.currency"));
		// actual
		columnNames.add(Localization.getCaption("grid.actual"));
		// actual currency
		columnNames.add(Localization.getCaption("grid.currency"));

		// show split actuals?
		if (GuiController.getProject().getProjectSettings().doSplitActuals()) {
			// invoiced
			columnNames.add(Localization.getCaption("grid.invoiced"));
			// plan ext
			columnNames.add(Localization.getCaption("grid.plannedExternal"));
			// invoiced ext
			columnNames.add(Localization.getCaption("grid.invoicedExternal"));
			// plan int
			columnNames.add(Localization.getCaption("costType.internal"));
		}
		// balance
		columnNames.add(String.format(
				Localization.getCaption("grid.balanceICU"), GuiController
						.getProject().getDefaultCurrency()));
		// balance remarks
		columnNames.add(Localization.getCaption("grid.remarks"));
		// checked
		columnNames.add(Localization.getCaption("grid.ok"));

		return columnNames;
	}

	/**
	 * Follows the same column walk as getColumnClass but returns the grid definition's type codes.
	 * Indices past the last column report the boolean type.
	 */
	@Override
	public int getColumnType(int groupType, int column) {
		if (group == null) {
			group = GuiController.getCurrentGroup();
		}
		GridDefinition gridDefinition = new GridDefinition(group);

		int i = 0;

		// name
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_STRING;
		}

		// quantity
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_NUMBER;
		}

		// days or
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
		}
		// prep, shoot, wrap
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
		}

		// rate
		if (i++ == column) {
			// The rate is typed as a percentage when the group uses percentages, while
			// getColumnClass reports BigDecimal for it either way.
			return gridDefinition.hasPercentage() ? GridDefinition.COLUMN_TYPE_PERCENTAGE
					: GridDefinition.COLUMN_TYPE_NUMBER;
		}
		// currency
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_CURRENCY;
		}
		// travel days & rate
		if (gridDefinition.hasTravelFields()) {
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
		}
		// buyout
		if (gridDefinition.hasBuyout()) {
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
		}
		// overtime
		if (gridDefinition.hasOvertimeCalculation()) {
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
		}
		// calculated
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		// plan
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		// plan currency
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_CURRENCY;
		}
		// actual
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		// act currency
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_CURRENCY;
		}
		// split actuals
		if (GuiController.getProject().getProjectSettings().doSplitActuals()) {
			// invoiced
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_BOOLEAN;
			}
			// plan ext
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
			// invoiced ext
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
			// plan int
			if (i++ == column) {
				return GridDefinition.COLUMN_TYPE_NUMBER;
			}
		}

		// balance
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_NUMBER;
		}
		// balance remarks
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_STRING;
		}
		// checked
		if (i++ == column) {
			return GridDefinition.COLUMN_TYPE_BOOLEAN;
		}

		return GridDefinition.COLUMN_TYPE_BOOLEAN;
	}

	/**
	 * Returns one width per column in the shared order. Unlike the other per-column methods, it
	 * uses the cached group with no fallback, so it describes whichever group was last loaded.
	 */
	@Override
	public Vector<Integer> getColumnWidths(int groupType) {
		Vector<Integer> columnWidths = new Vector<Integer>();

		GridDefinition gridDefinition = new GridDefinition(group);

		// name
		int descriptionWidth = 250;
		if (groupType == CalculationGroup.GROUP_TYPE_CAST) {
			descriptionWidth = 165; // 250 - 85
		}
		if (groupType == CalculationGroup.GROUP_TYPE_CAST) {
			descriptionWidth = 165; // 250 - 85
		}
		columnWidths.add(descriptionWidth);

		// quantity
		if (gridDefinition.hasPercentage()) {
			columnWidths.add(80);
		} else {
			columnWidths.add(50);
		}
		// days or
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
			columnWidths.add(80);
		}
		// prep, shoot, wrap
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
			columnWidths.add(50);
			columnWidths.add(50);
			columnWidths.add(50);
		}
		// rate
		columnWidths.add(80);
		// currency
		columnWidths.add(65);
		// travel days & travel rate
		if (gridDefinition.hasTravelFields()) {
			columnWidths.add(55);
			columnWidths.add(70);
		}
		// buyout
		if (gridDefinition.hasBuyout()) {
			columnWidths.add(70);
		}
		// overtime
		if (gridDefinition.hasOvertimeCalculation()) {
			columnWidths.add(65);
		}
		// calculated
		columnWidths.add(80);
		// plan
		columnWidths.add(65);
		// plan currency
		columnWidths.add(80);
		// actual
		columnWidths.add(80);
		// actual currency
		columnWidths.add(65);
		// split actuals
		if (GuiController.getProject().getProjectSettings().doSplitActuals()) {
			// invoiced
			columnWidths.add(75);
			// plan ext
			columnWidths.add(80);
			// invoiced ext
			columnWidths.add(80);
			// plan int
			columnWidths.add(80);
		}

		// balance
		columnWidths.add(80);
		// balance remarks
		columnWidths.add(300);
		// checked
		columnWidths.add(40);

		return columnWidths;
	}

	/**
	 * Only name, plan, actual, actual currency, invoiced, balance remarks and checked are
	 * editable; setValue accepts writes to exactly these columns. Any index past the last column
	 * is reported as editable.
	 */
	@Override
	public boolean isCellEditable(int groupType, int column) {

		if (group == null) {
			group = GuiController.getCurrentGroup();
		}

		GridDefinition gridDefinition = new GridDefinition(group);

		int i = 0;

		// name
		if (i++ == column) {
			return true;
		}
		// quantity
		if (i++ == column) {
			return false;
		}
		// days or
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
			if (i++ == column) {
				return false;
			}
		}
		// prep, shoot, wrap
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
			if (i++ == column) {
				return false;
			}
			if (i++ == column) {
				return false;
			}
			if (i++ == column) {
				return false;
			}
		}
		// rate
		if (i++ == column) {
			return false;
		}
		// currency
		if (i++ == column) {
			return false;
		}
		// travel days & rate
		if (gridDefinition.hasTravelFields()) {
			if (i++ == column) {
				return false;
			}
			if (i++ == column) {
				return false;
			}
		}
		// buyout
		if (gridDefinition.hasBuyout()) {
			if (i++ == column) {
				return false;
			}
		}
		// overtime
		if (gridDefinition.hasOvertimeCalculation()) {
			if (i++ == column) {
				return false;
			}
		}
		// calculated
		if (i++ == column) {
			return false;
		}
		// plan
		if (i++ == column) {
			return true;
		}
		// plan currency
		if (i++ == column) {
			return false;
		}
		// actual
		if (i++ == column) {
			return true;
		}
		// act currency
		if (i++ == column) {
			return true;
		}
		// split actuals
		if (GuiController.getProject().getProjectSettings().doSplitActuals()) {
			// invoiced
			if (i++ == column) {
				return true;
			}
			// plan ext
			if (i++ == column) {
				return false;
			}
			// invoiced ext
			if (i++ == column) {
				return false;
			}
			// plan int
			if (i++ == column) {
				return false;
			}
		}

		// balance
		if (i++ == column) {
			return false;
		}
		// balance remarks
		if (i++ == column) {
			return true;
		}
		// checked
		if (i++ == column) {
			return true;
		}

		return true;
	}

	/**
	 * Writes an edited cell into the entry at the given row of the filtered list. It returns true
	 * only when a value was stored. Read-only columns, unknown columns and unparsable amounts
	 * return false and leave the entry untouched.
	 */
	@Override
	public boolean setValue(CalculationInterface group, Object value,
			int groupType, int row, int column) {
		GridDefinition gridDefinition = new GridDefinition(group);

		// A null value becomes an empty string. That clears the name or the remarks, and sets a
		// boolean column to false.
		String stringValue = value == null ? "" : value.toString();
		// The row must be below the number of visible entries from getEntries, or get throws.
		CalculationEntry entry = getEntries(group).get(row);

		try {
			int i = 0;

			// name
			if (i++ == column) {
				entry.setName(Localization.getLanguage(), stringValue);
				return true;
			}
			// quantity
			if (i++ == column) {
				return false;
			}
			// days or
			if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
				if (i++ == column) {
					return false;
				}
			}
			// prep, shoot, wrap
			if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
				if (i++ == column) {
					return false;
				}
				if (i++ == column) {
					return false;
				}
				if (i++ == column) {
					return false;
				}
			}
			// rate
			if (i++ == column) {
				return false;
			}
			// currency
			if (i++ == column) {
				return false;
			}
			// travel days & rate
			if (gridDefinition.hasTravelFields()) {
				if (i++ == column) {
					return false;
				}
				if (i++ == column) {
					return false;
				}
			}
			// buyout
			if (gridDefinition.hasBuyout()) {
				if (i++ == column) {
					return false;
				}
			}
			// overtime
			if (gridDefinition.hasOvertimeCalculation()) {
				if (i++ == column) {
					return false;
				}
			}
			// calculated
			if (i++ == column) {
				return false;
			}
			// plan
			if (i++ == column) {
				// A parse failure throws before the setter runs, so a bad amount is rejected
				// without changing the entry.
				entry.setPlannedTotal(Localization.parseCurrency(stringValue));
				return true;
			}
			// plan currency
			if (i++ == column) {
				return false;
			}
			// actual
			if (i++ == column) {
				entry.setActualTotal(Localization.parseCurrency(stringValue));
				return true;
			}
			// act currency
			if (i++ == column) {
				// The cell holds a currency code string, which GuiController resolves to a
				// Currency.
				entry.setActualTotalCurrency(GuiController
						.getCurrency(stringValue));
				return true;
			}
			// split actuals
			if (GuiController.getProject().getProjectSettings().doSplitActuals()) {
				// invoiced
				if (i++ == column) {
					// Boolean.valueOf is true only for "true" in any letter case, so any other
					// text counts as false.
					entry.setInvoiced(Boolean.valueOf(stringValue));
					return true;
				}
				// plan ext
				if (i++ == column) {
					return false;
				}
				// invoiced ext
				if (i++ == column) {
					return false;
				}
				// plan int
				if (i++ == column) {
					return false;
				}
			}

			// balance
			if (i++ == column) {
				return false;
			}
			// balance remarks
			if (i++ == column) {
				entry.setBalanceRemarks(stringValue);
				return true;
			}
			// checked
			if (i++ == column) {
				entry.setBalanceChecked(Boolean.valueOf(stringValue));
				return true;
			}

		} catch (ParseException pe) {
			return false;
		}
		
		return false;
	}

	@Override
	public boolean isCellEditable(int groupType, int column, int row) {
		// Editability depends only on the column; the row is ignored.
		return isCellEditable(groupType, column);
	}

	@Override
	public void insertEntry(CalculationInterface group,
			CalculationEntry entry, int position) {

		// Translates the visible position into an index in the full external list, so the new
		// entry lands directly before the entry shown at that row even when hidden entries come
		// first. Example: the list is [A with zero total and no balance flag, B with a nonzero
		// total], so only B is visible. Position 0 finds B at index 1, and the new entry goes in
		// at 1, between A and B. The position must be an existing row, or get throws.
		CalculationEntry currentEntry = getEntries(group).get(position);
		int index = group.getExternalEntries().indexOf(
				currentEntry);
		// Marking the entry as a balance entry keeps it visible in getEntries even while its total
		// is zero.
		entry.setBalanceEntry(true);

		group.getExternalEntries().add(index, entry);

	}

	@Override
	public void insertEntry(CalculationInterface group,
			CalculationEntry entry) {
		// Appends after every entry, hidden ones included. It is marked as a balance entry so the
		// new zero-total entry is not filtered out.
		entry.setBalanceEntry(true);
		group.getExternalEntries().add(entry);
	}

	@Override
	public void deleteEntry(CalculationInterface group,
			int index) {
		// Looks up the visible entry and then removes the first element equal to it from the full
		// list.
		CalculationEntry entry = getEntries(group).get(index);
		group.getExternalEntries().remove(entry);
	}

	@Override
	public List<CalculationEntry> getEntries(CalculationInterface group) {
		// Both branches return a new list. Changes to it never reach the group, which is why
		// insert and delete work on getExternalEntries directly.
		if (group.getExternalEntries() == null) {
			return new ArrayList<CalculationEntry>();
		}
		return group.getExternalEntries().stream()
				.filter(x -> {
					// Null entries are dropped. An entry is shown if it is flagged as a balance
					// entry or its total is nonzero, so other entries with a zero total stay
					// hidden.
					return x != null && 
							(x.isBalanceEntry() || x.getTotal().compareTo(BigDecimal.ZERO) != 0);
				})
				.collect(Collectors.toList());
	}

}
