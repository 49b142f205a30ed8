/*
 * Presents the external entries of a calculation group as an editable grid and writes edited cells
 * back to the entries. The grid shows rates, currency, optional overtime values, markup values and
 * optional export and scope group assignments. The column set depends on the overtime calculation
 * type, the project's overtime percentages, the combined markup layout, the hasIwc and hasBuyout
 * flags of GridDefinition, and the euro settings. Each method rebuilds this layout in the same
 * order. getCalculationEntries stores the group and getColumnNames stores the column count; the
 * column methods and the row-aware isCellEditable read both fields, so those two calls have to
 * happen first. Row indexes refer to the filtered list from getEntries.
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

/**
 * Grid controller for the external tools of a group.
 */
public class ExternalToolsGridController extends BaseGridController implements GridController {
    /**
     * Set by getCalculationEntries and read by getColumnClass, getColumnType, getColumnWidths, the
     * row-aware isCellEditable and parts of setValue; these need it set before they run.
     */
    private CalculationGroup group;
    /**
     * Number of column names from the last getColumnNames call. The export group and scope group
     * columns are located by counting back from it.
     */
    private int columnCount;

    @Override
    public Vector<Vector> getCalculationEntries(final CalculationInterface item) {
        final Vector<Vector> rowData = new Vector<>();
        // A null item gives null instead of an empty grid; a project gets an empty grid.
        if (item == null) {
            return null;
        }
        if ("CalculationProject".equals(item.getType())) {
            return new Vector<>(0);
        }
        // Any non-project item is cast to CalculationGroup, and this stored group feeds the column
        // methods.
        group = (CalculationGroup) item;
        final GridDefinition gridDefinition = new GridDefinition(group);
        for (final CalculationEntry entry : getEntries(group)) {
            final Vector<Object> row = new Vector<>();
            row.add(entry.getName(Localization.getLanguage()));
            row.add(Localization.formatDecimal(entry.getRateDefault()));
            // The currency appears as its ISO 4217 code, which setValue maps back through
            // GuiController.getCurrency.
            row.add(entry.getCurrency().getCurrencyCode());
            // Formula overtime adds an amount column, a days column and one column per project
            // overtime percentage, in that order. getColumnNames, getColumnWidths and setValue add
            // them in the same order.
            if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
                row.add(Localization.formatQuantity(entry.getOvertimeQuantity()));
                row.add(Localization.formatDays(entry.getOvertimeDays()));
                for (final int percentage : GuiController.getProject().getProjectSettings().getOvertimePercentages()) {
                    row.add(Localization.formatQuantity(entry.getOvertimeValue(percentage)));
                }
            }
            // The individual-markups flag (header IM) comes next. The markup values follow: one
            // value per kind under the combined layout, otherwise a handling fee and a production
            // fee.
            row.add(String.valueOf(entry.hasIndividualMarkups()));
            row.add(Localization.formatHours(entry.getHandlingFeeValue()));
            if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
                row.add(Localization.formatHours(entry.getProductionFeeValue()));
            }
            if (gridDefinition.hasIwc()) {
                row.add(Localization.formatHours(entry.getPayrollCostsHandlingFeeValue()));
                if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
                    row.add(Localization.formatHours(entry.getPayrollCostsProductionFeeValue()));
                }
            }
            if (gridDefinition.hasBuyout()) {
                row.add(Localization.formatHours(entry.getBuyoutHandlingFeeValue()));
                if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
                    row.add(Localization.formatHours(entry.getBuyoutProductionFeeValue()));
                }
            }
            // Export group and scope group cells hold display names, or null when no group is
            // assigned. The scope column exists only for scope calculations.
            if (AppSettings.getConfiguration().isEuroEnabled() && GuiController.getProject().isEuroCe()) {
                final ExportGroup exportGroup = entry.getExportGroup();
                if (exportGroup == null) {
                    row.add(null);
                } else {
                    row.add(GuiController.getExportGroupName(exportGroup));
                }
                if (this.group.getProject().isScopeCalculation()) {
                    final ScopeGroup scopeGroup = entry.getScopeGroup();
                    if (scopeGroup == null) {
                        row.add(null);
                    } else {
                        row.add(GuiController.getScopeGroupName(scopeGroup));
                    }
                }
            }
            rowData.add(row);
        }
        return rowData;
    }

    @Override
    public Class<?> getColumnClass(final int groupType, final int column) {
        final GridDefinition gridDefinition = new GridDefinition(group);
        switch (column) {
        case 0:
            return String.class;
        case 1:
            return BigDecimal.class;
        case 2:
            return Currency.class;
        default:
            // markupOffset is the index of the IM column. It is 3 without formula overtime;
            // otherwise it counts 3 fixed columns plus amount, days and the percentages. For
            // example, two percentages give 2 + 5 = 7, so columns 3 to 6 are numbers and column 7
            // is IM.
            int markupOffset = 3;
            if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
                final int percentageCount = GuiController.getProject().getProjectSettings().getOvertimePercentages().length;
                markupOffset = percentageCount + 5;
            }
            if (column < markupOffset) {
                return BigDecimal.class;
            }
            if (column == markupOffset) {
                return Boolean.class;
            }
            // The markup value columns follow IM: markupCount kinds (the base kind, plus one each
            // for hasIwc and hasBuyout) times one or two values each. With offset 7, both flags
            // and the split layout, columns 8 to 7 + 3 * 2 = 13 are BigDecimal.
            final int markupFactor = (group.getProject().getGenericSettings().isCombinedMarkupLayout() ? 1 : 2);
            int markupCount = 1;
            if (gridDefinition.hasIwc()) {
                markupCount++;
            }
            if (gridDefinition.hasBuyout()) {
                markupCount++;
            }
            if (column <= markupOffset + markupCount * markupFactor) {
                return BigDecimal.class;
            }
            // The trailing columns are found from columnCount. With a scope column, the export
            // group is second to last (for example 14 of 16); otherwise it is last.
            if ((!this.group.getProject().isScopeCalculation() && column == this.columnCount - 1) || (this.group.getProject().isScopeCalculation() && column == this.columnCount - 2) ) {
                return ExportGroup.class;
            }
            if (column == this.columnCount - 1) {
                return ScopeGroup.class;
            }
            return String.class;
        }
    }

    @Override
    public Vector<String> getColumnNames(final CalculationInterface group) {
        final Vector<String> columnNames = new Vector<>();
        // Projects get no columns. The cast further down assumes any other group is a
        // CalculationGroup.
        if ("CalculationProject".equals(group.getType())) {
            return columnNames;
        }
        columnNames.add(Localization.getCaption("grid.name"));
        columnNames.add(Localization.getCaption("grid.standard"));
        columnNames.add(Localization.getCaption("grid.currency"));
        final GridDefinition gridDefinition = new GridDefinition(group);
        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
            columnNames.add(Localization.getCaption("grid.amount"));
            columnNames.add(Localization.getCaption("grid.days"));
            for (final int percentage : GuiController.getProject().getProjectSettings().getOvertimePercentages()) {
                // Each percentage header is the number followed by a percent sign; for example, 25
                // becomes "25%".
                columnNames.add(String.format("%s%%", percentage));
            }
        }
        // The short markup headers follow IM in the same order as the row values. Each kind gets
        // one header under the combined layout, otherwise two.
        columnNames.add("IM");
        final CalculationGroup calculationGroup = (CalculationGroup) group;
        if (calculationGroup.getProject().getGenericSettings().isCombinedMarkupLayout()) {
            columnNames.add("MU");
        } else {
            columnNames.add("HF");
            columnNames.add("AP");
        }
        if (gridDefinition.hasIwc()) {
            if (calculationGroup.getProject().getGenericSettings().isCombinedMarkupLayout()) {
                columnNames.add("NMU");
            } else {
                columnNames.add("NHF");
                columnNames.add("NAP");
            }
        }
        if (gridDefinition.hasBuyout()) {
            if (calculationGroup.getProject().getGenericSettings().isCombinedMarkupLayout()) {
                columnNames.add("BMU");
            } else {
                columnNames.add("BHF");
                columnNames.add("BAP");
            }
        }
        if (AppSettings.getConfiguration().isEuroEnabled() && GuiController.getProject().isEuroCe()) {
            columnNames.add(Localization.getCaption("grid.exportTo"));
            if (calculationGroup.getProject().isScopeCalculation()) {
                columnNames.add(Localization.getCaption("grid.scopeGroup"));
            }
        }
        // Cached for getColumnClass and getColumnType, which locate the export and scope columns
        // from the end. A project returns early and leaves the previous count in place.
        this.columnCount = columnNames.size();
        return columnNames;
    }

    @Override
    public int getColumnType(final int groupType, final int column) {
        if (column == 0) {
            return GridDefinition.COLUMN_TYPE_STRING;
        }
        if (column == 1) {
            return GridDefinition.COLUMN_TYPE_NUMBER;
        }
        if (column == 2) {
            return GridDefinition.COLUMN_TYPE_CURRENCY;
        }
        // Repeats the offset arithmetic of getColumnClass step by step; the two have to stay in
        // step with getColumnNames.
        final GridDefinition gridDefinition = new GridDefinition(group);
        int markupOffset = 3;
        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
            final int percentageCount = GuiController.getProject().getProjectSettings().getOvertimePercentages().length;
            markupOffset = percentageCount + 5;
        }
        if (column < markupOffset) {
            return GridDefinition.COLUMN_TYPE_NUMBER;
        }
        if (column == markupOffset) {
            return GridDefinition.COLUMN_TYPE_BOOLEAN;
        }
        final int markupFactor = (group.getProject().getGenericSettings().isCombinedMarkupLayout() ? 1 : 2);
        int markupCount = 1;
        if (gridDefinition.hasIwc()) {
            markupCount++;
        }
        if (gridDefinition.hasBuyout()) {
            markupCount++;
        }
        if (column <= markupOffset + markupCount * markupFactor) {
            return GridDefinition.COLUMN_TYPE_NUMBER;
        }
        if ((!this.group.getProject().isScopeCalculation() && column == this.columnCount - 1) || (this.group.getProject().isScopeCalculation() && column == this.columnCount - 2) ) {
            return GridDefinition.COLUMN_TYPE_EXPORT_GROUP;
        }
        if (column == this.columnCount - 1) {
            return GridDefinition.COLUMN_TYPE_SCOPE_GROUP;
        }
        return GridDefinition.COLUMN_TYPE_STRING;
    }

    @Override
    public Vector<Integer> getColumnWidths(final int groupType) {
        final GridDefinition gridDefinition = new GridDefinition(group);
        final Vector<Integer> columnWidths = new Vector<>();
        columnWidths.add(Integer.valueOf(250));
        columnWidths.add(Integer.valueOf(70));
        columnWidths.add(Integer.valueOf(65));
        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
            final int percentageCount = GuiController.getProject().getProjectSettings().getOvertimePercentages().length;
            // percentageCount + 2 covers the amount and days columns plus one column per
            // percentage.
            for (int i = 0; i < percentageCount + 2; i++) {
                columnWidths.add(Integer.valueOf(65));
            }
        }
        // 30 for the IM flag column, then 50 for each markup value column, matching the header
        // count of each markup kind.
        columnWidths.add(Integer.valueOf(30));
        columnWidths.add(Integer.valueOf(50));
        if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
            columnWidths.add(Integer.valueOf(50));
        }
        if (gridDefinition.hasIwc()) {
            columnWidths.add(Integer.valueOf(50));
            if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
                columnWidths.add(Integer.valueOf(50));
            }
        }
        if (gridDefinition.hasBuyout()) {
            columnWidths.add(Integer.valueOf(50));
            if (!group.getProject().getGenericSettings().isCombinedMarkupLayout()) {
                columnWidths.add(Integer.valueOf(50));
            }
        }
        if (AppSettings.getConfiguration().isEuroEnabled() && GuiController.getProject().isEuroCe()) {
            columnWidths.add(Integer.valueOf(200));
            if (this.group.getProject().isScopeCalculation()) {
                columnWidths.add(Integer.valueOf(200));
            }
        }
        return columnWidths;
    }

    @Override
    public boolean isCellEditable(final int groupType, final int column) {
        // Every column is reported editable here; the row-aware overload narrows this per entry.
        return true;
    }

    @Override
    public boolean setValue(final CalculationInterface group, final Object value, final int groupType, final int row, final int column) {
        final GridDefinition gridDefinition = new GridDefinition(group);
        // running index of the column currently being matched
        int i = 0;
        final String stringValue = value != null ? value.toString() : null;
        // Looked up before the try, so a row past the filtered list throws
        // IndexOutOfBoundsException to the caller.
        final CalculationEntry entry = getEntries(group).get(row);
        try {
            // i++ compares before it increments, so the first test matches column 0 and each later
            // test matches the next column in getColumnNames order. Once a setter has run, i is
            // past column and no later test matches.
            if (i++ == column) {
                entry.setName(Localization.getLanguage(), stringValue);
            }
            if (i++ == column) {
                entry.setRateDefault(Localization.parseCurrency(stringValue));
            }
            if (i++ == column) {
                entry.setCurrency(GuiController.getCurrency(stringValue));
            }
            if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
                if (i++ == column) {
                    entry.setOvertimeQuantity(Localization.parseQuantity(stringValue));
                }
                if (i++ == column) {
                    entry.setOvertimeDays(Localization.parseDays(stringValue));
                }
                for (final int percentage : GuiController.getProject().getProjectSettings().getOvertimePercentages()) {
                    if (i++ == column) {
                        entry.setOvertimeValue(percentage, Localization.parseCurrency(stringValue));
                    }
                }
            }
            if (i++ == column) {
                entry.setIndividualMarkups(Boolean.valueOf(stringValue));
            }
            if (i++ == column) {
                entry.setHandlingFeeValue(Localization.parseHours(stringValue));
            }
            // && short-circuits: under the combined layout i is not advanced for the production
            // fee, because that column does not exist. The layout flag is read from the stored
            // group, not from the group argument.
            if (!this.group.getProject().getGenericSettings().isCombinedMarkupLayout() && i++ == column) {
                entry.setProductionFeeValue(Localization.parseHours(stringValue));
            }
            if (gridDefinition.hasIwc()) {
                if (i++ == column) {
                    entry.setPayrollCostsHandlingFeeValue(Localization.parseHours(stringValue));
                }
                if (!this.group.getProject().getGenericSettings().isCombinedMarkupLayout() && i++ == column) {
                    entry.setPayrollCostsProductionFeeValue(Localization.parseHours(stringValue));
                }
            }
            if (gridDefinition.hasBuyout()) {
                if (i++ == column) {
                    entry.setBuyoutHandlingFeeValue(Localization.parseHours(stringValue));
                }
                if (!this.group.getProject().getGenericSettings().isCombinedMarkupLayout() && i++ == column) {
                    entry.setBuyoutProductionFeeValue(Localization.parseHours(stringValue));
                }
            }
            if (AppSettings.getConfiguration().isEuroEnabled() && GuiController.getProject().isEuroCe()) {
                if (i++ == column) {
                    // The cell can hold an ExportGroup or its name as text. A String fails the
                    // cast and is resolved by name through GuiController.
                    try {
                        entry.setExportGroup((ExportGroup) value);
                    } catch (ClassCastException ex) {
                        GuiController.setExportGroupByName(entry, (String) value);
                    }
                }
                // The scope slot is counted in the same block. Without scope calculation, no grid
                // column has this index.
                if (i++ == column) {
                    entry.setScopeGroup((ScopeGroup) value);
                }
            }
            // Returns true even when column matched no branch. Only a ParseException from the
            // Localization parsers turns into false; other exceptions, such as a failed cast of
            // the scope value, reach the caller.
            return true;
        } catch (final ParseException e) {
        }
        return false;
    }

    @Override
    public boolean isCellEditable(final int groupType, final int column, final int row) {
        final CalculationEntry entry = getEntries(group).get(row);
        final GridDefinition gridDefinition = new GridDefinition(group);
        int markupOffset = 3;
        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA) {
            final int percentageCount = GuiController.getProject().getProjectSettings().getOvertimePercentages().length;
            markupOffset = percentageCount + 5;
        }
        // name, rate and currency
        if (column < 3) {
            return true;
        }
        if (column < markupOffset) {
            // Overtime columns are locked when the entry uses the internal overtime default.
            return !entry.isUseInternalOvertimeDefault();
        }
        // The IM flag itself is always editable, so switching it on unlocks the markup values of
        // that row.
        if (column == markupOffset) {
            return true;
        }
        final int markupFactor = (group.getProject().getGenericSettings().isCombinedMarkupLayout() ? 1 : 2);
        int markupCount = 1;
        if (gridDefinition.hasIwc()) {
            markupCount++;
        }
        if (gridDefinition.hasBuyout()) {
            markupCount++;
        }
        // Markup value columns, bounded as in getColumnClass, follow the entry's
        // individual-markups flag. For example, with IM at 7, the split layout and both extra
        // kinds, this covers columns 8 to 13.
        if (column <= markupOffset + markupCount * markupFactor) {
            return entry.hasIndividualMarkups();
        }
        // The export and scope group columns stay editable for every entry.
        return true;
    }

    @Override
    public void insertEntry(CalculationInterface group, final CalculationEntry entry, final int position) {
        // position indexes the filtered list and is mapped to the entry's index in the full
        // external list. The new entry goes directly before that entry, after any skipped entries
        // in between.
        CalculationEntry currentEntry = getEntries(group).get(position);
        final int index = group.getExternalEntries().indexOf(currentEntry);
        group.getExternalEntries().add(index, entry);
    }

    @Override
    public void insertEntry(CalculationInterface group, final CalculationEntry entry) {
        // Appends at the end of the full list, behind any skipped entries.
        group.getExternalEntries().add(entry);
    }

    @Override
    public void deleteEntry(CalculationInterface group, final int index) {
        // Removes the first element equal to the looked-up entry from the full list.
        CalculationEntry entry = getEntries(group).get(index);
        group.getExternalEntries().remove(entry);
    }

    @Override
    public List<CalculationEntry> getEntries(CalculationInterface group) {
        // Returns a new list on each call with null and balance-exclusive entries dropped; changes
        // to the result leave the group untouched.
        if (group.getExternalEntries() == null) {
            return new ArrayList<>();
        }
        return group.getExternalEntries().stream().filter(x -> x != null && !x.isBalanceExclusive()).collect(Collectors.toList());
    }
}
