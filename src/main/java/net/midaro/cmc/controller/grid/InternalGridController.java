/*
 * Builds and edits the table behind a calculation group's internal entries, with a column layout
 * that changes with project, application and group settings. Column order is worked out the same
 * way in getCalculationEntries, getColumnClass, getColumnNames, getColumnType, getColumnWidths,
 * isCellEditable and setValue, so each optional column must be added or skipped in the same place
 * in all of them. The group last loaded (or the current GUI group) is kept in a field for the
 * per-column queries. getColumnWidths also records the column count, which isCellEditable and
 * setValue use to find the memo column. Row indexes always refer to the filtered list from
 * getEntries, not to the group's raw entry list.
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
 * Each row is one entry. The optional columns, in order, are the prep flag, travel checkbox,
 * bad-weather flag, overtime-default flag, cost type, one or three day columns, overtime total,
 * travel days and rate, agency commission, payroll category, buyout pair and formula overtime.
 * They sit among fixed name, quantity, rate, total, icon and memo columns.
 */
public class InternalGridController extends BaseGridController  implements GridController{

    /**
     * Set by getCalculationEntries. The column queries fall back to
     * GuiController.getCurrentGroup() while it is still null, and they reuse whatever group was
     * loaded last.
     */
    private CalculationGroup group;
    /**
     * Written only by getColumnWidths. Until that runs it is 0, so the memo check "column ==
     * columnCount - 1" looks for column -1 and never matches.
     */
    private int columnCount;

    /**
     * Returns one Vector per visible entry, with cells in the same order as getColumnNames. Flags
     * become the strings "true" or "false", and numbers become localized text.
     */
    public Vector<Vector> getCalculationEntries(CalculationInterface item) {
        Vector<Vector> internalRowData = new Vector<>();

        // A null item gives null rather than an empty table; callers must tell the two apart.
        if (item == null)
            return null;

        // A project node has no entries of its own, so it shows an empty grid.
        if ("CalculationProject".equals(item.getType()))
            return new Vector<>(0);

        // Storing the group here sets the layout for later getColumnClass, getColumnType,
        // getColumnWidths and isCellEditable calls.
        group = (CalculationGroup) GuiController.getGroupById(item.getId());
        GridDefinition gridDefinition = new GridDefinition(group);

        // Only entries kept by getEntries are shown, so row i here is getEntries(group).get(i) in
        // setValue, insertEntry and deleteEntry.
        for (final CalculationEntry entry : this.getEntries(group)) {
            Vector<Object> row = new Vector<>();
            row.add(entry.getName(Localization.getLanguage()));
            if (GuiController.isPrepEnabled())
                row.add(String.valueOf(entry.getIsPreProduction()));
            if (gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion())
                row.add(String.valueOf(entry.getHasTravelEntry()));
            if (group.isBadWeatherRelevant())
                row.add(String.valueOf(entry.isCausesWeatherdayCosts()));
            // This flag column follows the grid definition's overtime type, while the overtime
            // result columns below follow the application configuration's type.
            if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA)
                row.add(String.valueOf(entry.isUseInternalOvertimeDefault()));
            if (GuiController.getProject().getProjectSettings().doSplitActuals())
                row.add(entry.getCostType().toString());

            // A percentage grid shows the quantity with currency formatting, otherwise as a plain
            // quantity; setValue parses both back with parseCurrency.
            if (gridDefinition.hasPercentage())
                row.add(Localization.formatCurrency(entry.getQuantity()));
            else
                row.add(Localization.formatQuantity(entry.getQuantity()));

            // The standard layout has one day column, the PSW layout has three (prep, shoot,
            // wrap), and any other type has none.
            if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
                row.add(Localization.formatDays(entry.getDays()));
            } else if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
                row.add(Localization.formatDays(entry.getPrep()));
                row.add(Localization.formatDays(entry.getShoot()));
                row.add(Localization.formatDays(entry.getWrap()));
            }

            if (gridDefinition.hasPercentage())
                row.add(Localization.formatDecimal(entry.getRateValue()));
            else
                row.add( Localization.formatDecimal(entry.getRateValue()));

            // With the TOTAL overtime type the result comes straight after the rate. With the
            // FORMULA type it comes after the buyout columns instead, so at most one of the two
            // overtime result columns appears.
            if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && gridDefinition.hasOvertimeCalculation()) {
                row.add(Localization.formatCurrency(entry.getOvertimeResult()));
            }

            if (gridDefinition.hasTravelFields()) {
                row.add(Localization.formatDays(entry.getTravelDays()));
                row.add(Localization.formatCurrency(entry.getTravelRate()));
            }

            // Agency commission and payroll category cells hold raw ids, not formatted text.
            if (gridDefinition.hasAgp())
                row.add(entry.getAgencyCommissionId());

            if (gridDefinition.hasIwc())
                row.add(entry.getPayrollCategoryId());

            if (gridDefinition.hasBuyout()) {
                row.add(Localization.formatQuantity(entry.getBuyoutPercentage()));
                row.add( Localization.formatCurrency(entry.getBuyoutResult()));
            }

            if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && gridDefinition.hasOvertimeCalculation()) {
                row.add(Localization.formatCurrency(entry.getOvertimeResult()));
            }

            // The total is always present. Counting back from the end, the last three cells are
            // total, carbon icon and memo.
            row.add(Localization.formatCurrency(entry.getTotal()));
            if (entry.isCarbonRelevant()) {
                // The click handler captures this row's entry, so clicking the icon opens that
                // entry's carbon details.
                IconCellModel model = new IconCellModel() {
                    @Override
                    public void onIconClicked() {
                        GuiController.displayCarbonEntry(entry, true);
                    }
                };
                model.setIcon(new ImageIcon(Environment.getResourceUrl("co2.png")));
                model.setToolTip(Localization.getCaption("grid.displayCarbonEntry"));

                row.add(model);
            } else {
                // A null keeps the icon column in place for entries that aren't carbon-relevant.
                row.add(null);
            }
            row.add(entry.getFieldMemo("entry"));
            internalRowData.add(row);
        }
        return internalRowData;
    }

    /**
     * Walks the columns in the same order as getCalculationEntries, bumping counter only for
     * columns that are present. Example: with only the prep flag enabled and standard days, column
     * 0 is the name, 1 prep, 2 quantity, 3 days and 4 rate.
     */
    public Class<?> getColumnClass(int groupType, int column) {
        // A null group is replaced by the current GUI group, which then stays in the field.
        if (group == null)
            group = GuiController.getCurrentGroup();

        GridDefinition gridDefinition = new GridDefinition(group);
        // The "++counter == column" inside each "&&" runs only when the column's condition holds,
        // so absent columns take no index.
        int counter = 0;
        if (counter == column)
            return String.class;

        if (GuiController.isPrepEnabled() && ++counter == column)
            return Boolean.class;

        if (gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion() && ++counter == column)
            return Boolean.class;

        if (group.isBadWeatherRelevant() && ++counter == column)
            return Boolean.class;

        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && ++counter == column)
            return Boolean.class;

        // The cost type column is typed as the enum, although its cells are filled with toString()
        // text.
        if (GuiController.getProject().getProjectSettings().doSplitActuals() && ++counter == column)
            return CalculationEntry.CostType.class;

        if (++counter == column)
            return BigDecimal.class;

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && ++counter == column)
            return BigDecimal.class;

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
            if (++counter == column)
                return BigDecimal.class;
            if (++counter == column)
                return BigDecimal.class;
            if (++counter == column)
                return BigDecimal.class;
        }

        if (++counter == column)
            return BigDecimal.class;

        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && gridDefinition.hasOvertimeCalculation() && ++counter == column)
            return BigDecimal.class;

        if (gridDefinition.hasTravelFields()) {
            if (++counter == column)
                return BigDecimal.class;
            if (++counter == column)
                return BigDecimal.class;
        }

        if (gridDefinition.hasAgp())
            if (++counter == column)
                return AgencyCommission.class;

        if (gridDefinition.hasIwc())
            if (++counter == column)
                return PayrollCategory.class;

        if (gridDefinition.hasBuyout()) {
            if (++counter == column)
                return BigDecimal.class;
            if (++counter == column)
                return BigDecimal.class;
        }

        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && gridDefinition.hasOvertimeCalculation()) {
            if (++counter == column)
                return BigDecimal.class;
        }

        // After the optional columns come total, icon and memo; any higher index also falls
        // through to String.
        if (++counter == column)
            return BigDecimal.class;

        if (++counter == column)
            return IconCellModel.class;

        if (++counter == column)
            return String.class;

        return String.class;
    }

    /**
     * Headers come from localization keys in the same order as the row cells. The quantity, day
     * and rate captions come from keys supplied by the grid definition.
     */
    public Vector<String> getColumnNames(CalculationInterface group) {
        Vector<String> columnNames = new Vector<>();

        // This parameter hides the field, so a fallback to the current group here doesn't change
        // the stored group.
        if (group == null)
            group = GuiController.getCurrentGroup();

        GridDefinition gridDefinition = new GridDefinition(group);
        columnNames.add(Localization.getCaption("grid.name"));

        if (GuiController.isPrepEnabled())
            columnNames.add(Localization.getCaption("grid.isPrep"));

        if (gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion())
            columnNames.add(Localization.getCaption("grid.travel"));

        if (group.isBadWeatherRelevant())
            columnNames.add(Localization.getCaption("grid.badWeatherRelevant"));

        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA)
            columnNames.add(Localization.getCaption("grid.overtimeDefault"));

        if (GuiController.getProject().getProjectSettings().doSplitActuals())
            columnNames.add(Localization.getCaption("grid.costType"));


        columnNames.add(Localization.getCaption("grid." + gridDefinition.getQuantityFieldCaptionKey()));
        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD)
            columnNames.add(Localization.getCaption("grid." + gridDefinition.getDayFieldCaptionKey()));

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
            columnNames.add(Localization.getCaption("grid.prep"));
            columnNames.add(Localization.getCaption("grid.shoot"));
            columnNames.add(Localization.getCaption("grid.wrap"));
        }

        columnNames.add(Localization.getCaption("grid." + gridDefinition.getRateFieldCaptionKey()));
        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && gridDefinition.hasOvertimeCalculation())
            columnNames.add(Localization.getCaption("grid.overtime"));

        if (gridDefinition.hasTravelFields()) {
            columnNames.add(Localization.getCaption("grid.travelDays"));
            columnNames.add(Localization.getCaption("grid.travelRate"));
        }

        if (gridDefinition.hasAgp())
            columnNames.add(Localization.getCaption("grid.agencyCommission"));

        if (gridDefinition.hasIwc())
            columnNames.add(Localization.getCaption("grid.employerOutlay"));

        if (gridDefinition.hasBuyout()) {
            columnNames.add(Localization.getCaption("grid.buyout_percentage"));
            columnNames.add(Localization.getCaption("grid.buyout_total"));
        }

        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && gridDefinition.hasOvertimeCalculation()) {
            columnNames.add(Localization.getCaption("grid.overtime"));
        }

        columnNames.add(Localization.getCaption("grid.domestic"));
        // The carbon icon column has an empty header.
        columnNames.add("");
        columnNames.add(Localization.getCaption("grid.memo"));
        return columnNames;
    }

    /**
     * Gives the editor kind for each column, using the same walk as getColumnClass. The rate
     * column is a percentage column when the grid uses percentages.
     */
    public int getColumnType(int groupType, int column) {
        if (this.group == null)
            this.group = GuiController.getCurrentGroup();

        GridDefinition gridDefinition = new GridDefinition(group);
        int counter = 0;
        if (counter == column)
            return GridDefinition.COLUMN_TYPE_STRING;

        if (GuiController.isPrepEnabled() && ++counter == column)
            return GridDefinition.COLUMN_TYPE_BOOLEAN;

        if (gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion() && ++counter == column)
            return GridDefinition.COLUMN_TYPE_BOOLEAN;

        if (group.isBadWeatherRelevant() && ++counter == column)
            return GridDefinition.COLUMN_TYPE_BOOLEAN;

        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && ++counter == column)
            return GridDefinition.COLUMN_TYPE_BOOLEAN;

        if (GuiController.getProject().getProjectSettings().doSplitActuals() && ++counter == column)
            return GridDefinition.COLUMN_TYPE_COSTTYPE;

        if (++counter == column)
            return GridDefinition.COLUMN_TYPE_NUMBER;

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && ++counter == column)
            return GridDefinition.COLUMN_TYPE_NUMBER;

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_NUMBER;
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_NUMBER;
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_NUMBER;
        }

        if (++counter == column)
            return gridDefinition.hasPercentage() ? GridDefinition.COLUMN_TYPE_PERCENTAGE : GridDefinition.COLUMN_TYPE_NUMBER;

        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && gridDefinition.hasOvertimeCalculation() && ++counter == column)
            return GridDefinition.COLUMN_TYPE_NUMBER;

        if (gridDefinition.hasTravelFields()) {
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_NUMBER;
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_NUMBER;
        }

        if (gridDefinition.hasAgp())
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_AGP;

        if (gridDefinition.hasIwc())
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_IWC;

        if (gridDefinition.hasBuyout()) {
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_PERCENTAGE;
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_NUMBER;
        }

        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && gridDefinition.hasOvertimeCalculation()) {
            if (++counter == column)
                return GridDefinition.COLUMN_TYPE_NUMBER;
        }

        if (++counter == column)
            return GridDefinition.COLUMN_TYPE_NUMBER;

        if (++counter == column)
            return GridDefinition.COLUMN_TYPE_ICON;

        // Covers the name as well as the memo and any index past the end.
        return GridDefinition.COLUMN_TYPE_STRING;
    }

    /**
     * Besides returning widths in column order, this sets columnCount, the value used to find the
     * memo column.
     */
    public Vector<Integer> getColumnWidths(int groupType) {

        final Vector<Integer> columnSizes = new Vector<>();
        if (group == null)
            group = GuiController.getCurrentGroup();

        GridDefinition gridDefinition = new GridDefinition(group);
        // Cast groups get a narrower name column (165) than all others (250).
        int descriptionWidth = (groupType == CalculationGroup.GROUP_TYPE_CAST || groupType == CalculationGroup.GROUP_TYPE_CAST) ? 165 : 250;

        columnSizes.add(descriptionWidth);
        if (GuiController.isPrepEnabled())
            columnSizes.add(35);

        if (gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion())
            columnSizes.add(35);

        if (group.isBadWeatherRelevant())
            columnSizes.add(35);

        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA)
            columnSizes.add(35);

        if (GuiController.getProject().getProjectSettings().doSplitActuals())
            columnSizes.add(60);

        if (gridDefinition.hasPercentage())
            columnSizes.add(80);
        else
            columnSizes.add(50);

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD)
            columnSizes.add(80);


        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
            columnSizes.add(50);
            columnSizes.add(50);
            columnSizes.add(50);
        }

        columnSizes.add(80);

        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && gridDefinition.hasOvertimeCalculation())
            columnSizes.add(65);

        if (gridDefinition.hasTravelFields()) {
            columnSizes.add(55);
            columnSizes.add(70);
        }

        if (gridDefinition.hasAgp())
            columnSizes.add(60);

        if (gridDefinition.hasIwc())
            columnSizes.add(60);

        if (gridDefinition.hasBuyout()) {
            columnSizes.add(45);
            columnSizes.add(70);
        }

        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && gridDefinition.hasOvertimeCalculation()) {
            columnSizes.add(65);
        }

        columnSizes.add(80);

        columnSizes.add(30);

        columnSizes.add(200);

        // Example: a grid with only standard days and no optional columns has name, quantity,
        // days, rate, total, icon and memo, so columnCount is 7 and the memo is column 6.
        this.columnCount = columnSizes.size();

        return columnSizes;
    }

    /**
     * The row doesn't matter; every row has the same editable columns.
     */
    public boolean isCellEditable(int groupType, int column, int row) {
        return this.isCellEditable(groupType, column);
    }

    /**
     * Returns true for every column up to and including the buyout percentage, and false for the
     * buyout result. Formula overtime, total and icon are read-only; only the memo is editable
     * after them.
     */
    public boolean isCellEditable(int groupType, int column) {
        if (this.group == null)
            this.group = GuiController.getCurrentGroup();

        GridDefinition gridDefinition = new GridDefinition(this.group);
        int counter = 0;
        // The name column is always editable.
        if (counter == column)
            return true;

        if (GuiController.isPrepEnabled() && ++counter == column)
            return true;

        if (gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion() && ++counter == column)
            return true;

        if (group.isBadWeatherRelevant() && ++counter == column)
            return true;

        if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && ++counter == column)
            return true;

        if (GuiController.getProject().getProjectSettings().doSplitActuals() && ++counter == column)
            return true;

        if (++counter == column)
            return true;

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && ++counter == column)
            return true;

        if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
            if (++counter == column)
                return true;

            if (++counter == column)
                return true;

            if (++counter == column)
                return true;
        }

        if (++counter == column)
            return true;

        // The TOTAL-type overtime result is an input column here, and setValue writes it back.
        if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && gridDefinition.hasOvertimeCalculation() && ++counter == column)
            return true;

        if (gridDefinition.hasTravelFields()) {
            if (++counter == column)
                return true;
            if (++counter == column)
                return true;
        }

        if (gridDefinition.hasAgp())
            if (++counter == column)
                return true;

        if (gridDefinition.hasIwc())
            if (++counter == column)
                return true;

        if (gridDefinition.hasBuyout()) {
            if (++counter == column)
                return true;
            // The buyout result is computed, so it is read-only.
            if (++counter == column)
                return false;
        }

        // The memo is matched by position from the end, which only works once getColumnWidths has
        // set columnCount.
        if (column == columnCount - 1)
            return true;

        return false;
    }

    /**
     * Writes one edited cell back into the entry at the given row of the filtered list. It returns
     * false only when a numeric value can't be parsed, and then leaves that field unchanged.
     */
    public boolean setValue(CalculationInterface group, Object value, int groupType, int row, int column) {
        GridDefinition gridDefinition = new GridDefinition(group);
        int counter = 0;
        // A null value stays null; Boolean.valueOf(null) then gives false for the flag columns.
        String stringValue = value != null ? value.toString() : null;

        // Row is an index into getEntries, so hidden balance-exclusive and null entries are
        // skipped.
        final CalculationEntry entry = this.getEntries(group).get(row);

        try {
            if (counter == column)
                entry.setName(Localization.getLanguage(), stringValue);

            // Boolean.valueOf accepts "true" in any letter case; any other text sets the flag to
            // false.
            if (GuiController.isPrepEnabled() && ++counter == column)
                entry.setIsPreProduction(Boolean.valueOf(stringValue));

            if (gridDefinition.hasTravelCheckbox() && !AppSettings.isLiteVersion() && ++counter == column)
                entry.setHasTravelEntry(Boolean.valueOf(stringValue));

            if (group.isBadWeatherRelevant() && ++counter == column)
                entry.setCausesWeatherdayCosts(Boolean.valueOf(stringValue));

            if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA && ++counter == column)
                entry.setUseInternalOvertimeDefault(Boolean.valueOf(stringValue));

            // The cost type text must match an enum constant name exactly.
            if (GuiController.getProject().getProjectSettings().doSplitActuals() && ++counter == column)
                entry.setCostType(CalculationEntry.CostType.valueOf(stringValue));

            // All numeric columns, quantity and days included, are parsed with the currency
            // parser.
            if (++counter == column)
                entry.setQuantity(Localization.parseCurrency(stringValue));

            if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD && ++counter == column)
                entry.setDays(Localization.parseCurrency(stringValue));

            if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
                if (++counter == column)
                    entry.setPrep(Localization.parseCurrency(stringValue));

                if (++counter == column)
                    entry.setShoot(Localization.parseCurrency(stringValue));

                if (++counter == column)
                    entry.setWrap(Localization.parseCurrency(stringValue));
            }

            if (++counter == column)
                entry.setRateValue(Localization.parseCurrency(stringValue));

            if (AppSettings.getConfiguration().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL && gridDefinition.hasOvertimeCalculation() && ++counter == column)
                entry.setOvertimeResult(Localization.parseCurrency( stringValue));



            if (gridDefinition.hasTravelFields()) {
                if (++counter == column)
                    entry.setTravelDays(Localization.parseCurrency( stringValue));
                if (++counter == column)
                    entry.setTravelRate(Localization.parseCurrency(stringValue));
            }

            if (gridDefinition.hasAgp())
                if (++counter == column) {
                    // An empty selection clears the id by storing null instead of an empty string.
                    entry.setAgencyCommissionId("".equals(stringValue) ? null : stringValue);
                }

            if (gridDefinition.hasIwc())
                if (++counter == column) {
                    entry.setPayrollCategoryId("".equals(stringValue) ? null : stringValue);
                }

            if (gridDefinition.hasBuyout()) {
                if (++counter == column)
                    entry.setBuyoutPercentage(Localization.parseCurrency( stringValue));
                // Skips the read-only buyout result so the counter stays in step with the other
                // column walks. Total and icon aren't handled here because they aren't editable.
                ++counter;
            }

        } catch (ParseException ex) {

            // A ParseException from any parse call ends the edit, and the memo step below is
            // skipped.
            return false;
        }

        // the memo is always the last column
        if (column == this.columnCount - 1) {
            // The memo value is cast directly, so this column expects a String; an empty memo is
            // stored as null.
            String memo = (String) value;
            entry.setFieldMemo("entry", "".equals(memo) ? null : memo);
        }

        return true;
    }

    /**
     * Position is a row index in the filtered view. The entry showing there is found in the raw
     * list, and the new entry goes right before it, so hidden entries in between keep their
     * places.
     */
    public void insertEntry(CalculationInterface group, final CalculationEntry entry, int position) {
        final CalculationEntry currentEntry = this.getEntries(group).get(position);
        final int index = group.getInternalEntries().indexOf(currentEntry);
        group.getInternalEntries().add(index, entry);
    }

    /**
     * Appends at the end of the raw list, so the entry shows as the last row unless getEntries
     * hides it.
     */
    public void insertEntry(CalculationInterface group, final CalculationEntry entry) {
        group.getInternalEntries().add(entry);
    }

    /**
     * Removes by object rather than by raw index, because the row index only counts visible
     * entries.
     */
    public void deleteEntry(CalculationInterface group, int index) {
        final CalculationEntry entry = this.getEntries(group).get(index);
        group.getInternalEntries().remove(entry);
    }

    /**
     * Returns a new list of the group's entries without nulls and balance-exclusive ones. A null
     * entry list gives an empty list, so callers can iterate without a null check.
     */
    public List<CalculationEntry> getEntries(CalculationInterface group) {
        if (group.getInternalEntries() == null)
            return new ArrayList<CalculationEntry>();
        // The result is a separate list, so adding to or removing from it doesn't change the
        // group; edits go through getInternalEntries() as above.
        return group.getInternalEntries().stream().filter(x -> x != null && !x.isBalanceExclusive()).collect(Collectors.toList());
    }

}
