/*
 * Builds the table behind a project summary grid: one row per top-level cost group followed by its
 * direct subgroups, then a subtotal row and, depending on settings, handling fee, production fee,
 * total, additional-cost and weather-day rows. The constructor fixes two layout flags, builds the
 * header vector, collects SummaryRow objects holding BigDecimal cells in column order, and finally
 * turns them into formatted strings in the inherited data vector; refresh repeats only the last
 * two steps. Cells are placed purely by position, so every row must append values in exactly the
 * order initColumnHeaders adds headers, and short rows are padded with nulls at the end.
 */
package net.midaro.cmc.gui.model.management;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.AdditionalCosts;

public class SummaryGridModel extends DefaultTableModel {

    private static final long serialVersionUID = 8545841051183312231L;
    /**
     * Kept in the same order as the data vector, so getRow(i) returns the SummaryRow behind table
     * row i.
     */
    private Vector<SummaryRow> rows;
    /**
     * When true, three extra measures (planned external, invoiced external and internal actuals)
     * sit between the plan and actual columns.
     */
    private boolean splitActuals;
    /**
     * True when the project's abroad grand total is nonzero; each numeric measure then takes three
     * columns (domestic, abroad, total) instead of one.
     */
    private boolean splitAbroad;
    private CalculationProject project;

    public SummaryGridModel(CalculationProject project) {
        // Both flags must be set before initColumnHeaders and initDataRows, which read them to
        // decide which columns exist.
        splitActuals = project.getProjectSettings().doSplitActuals();
        splitAbroad = project.getAbroadGrandTotal().compareTo(BigDecimal.ZERO) != 0;
        this.project = project;
        // Headers must exist before rows are built, because the fee rows pad themselves against
        // columnIdentifiers.size().
        initColumnHeaders();
        initDataRows();
        fillDataVector();
    }

    /**
     * Returns the inherited header vector itself, so changes made through it affect this model.
     */
    public Vector<Object> getColumnNames() {
        return columnIdentifiers;
    }

    public Vector<Vector> getRowData() {
        return dataVector;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? String.class : BigDecimal.class;
    }
    /**
     * Rebuilds rows from scratch on each call. Each group's domestic, abroad and total figures are
     * summed into the local accumulators that feed the subtotal row; subgroup figures are never
     * added to them, so the subtotal covers top-level groups only. Balances are calculated minus
     * actual, e.g. calculated 1,000 and actual 750 give 250.
     */
    private void initDataRows() {
        rows = new Vector<>();
        // Only the exact string "True" enables hiding; any other value, including null, leaves
        // empty groups shown.
        boolean hideEmptyGroups = "True".equals(AppSettings.get("summary.hideEmptyGroups"));
        String lang = Localization.getLanguage();
        BigDecimal grandTotal = BigDecimal.ZERO;
        BigDecimal actualGrandTotal = BigDecimal.ZERO;
        BigDecimal grandTotalDomestic = BigDecimal.ZERO;
        BigDecimal actualGrandTotalDomestic = BigDecimal.ZERO;
        BigDecimal grandTotalAbroad = BigDecimal.ZERO;
        BigDecimal actualGrandTotalAbroad = BigDecimal.ZERO;
        BigDecimal plannedTotalDomestic = BigDecimal.ZERO;
        BigDecimal plannedExternalTotalDomestic = BigDecimal.ZERO;
        BigDecimal invoicedExternalTotalDomestic = BigDecimal.ZERO;
        BigDecimal internalTotalDomestic = BigDecimal.ZERO;
        BigDecimal plannedTotalAbroad = BigDecimal.ZERO;
        BigDecimal plannedExternalTotalAbroad = BigDecimal.ZERO;
        BigDecimal invoicedExternalTotalAbroad = BigDecimal.ZERO;
        BigDecimal internalTotalAbroad = BigDecimal.ZERO;
        BigDecimal plannedTotal = BigDecimal.ZERO;
        BigDecimal plannedExternalTotal = BigDecimal.ZERO;
        BigDecimal invoicedExternalTotal = BigDecimal.ZERO;
        BigDecimal internalTotal = BigDecimal.ZERO;
        for (CalculationGroup group : project.getCalculationGroups()) {
            // A group counts as empty when its grand total compares equal to zero regardless of
            // scale, so 0.00 is hidden too; its subgroups vanish with it because addSubgroups is
            // not reached.
            if (hideEmptyGroups && BigDecimal.ZERO.compareTo(group.getGrandTotal())==0) continue;
            SummaryRow r = new SummaryRow(group.getName(lang), SummaryRow.ROW_TYPE_GROUP);
            rows.add(r);
            BigDecimal domestic = group.getDomesticGrandTotal();
            BigDecimal abroad = group.getAbroadGrandTotal();
            // Domestic and abroad sums accumulate even when splitAbroad is false, though they are
            // only written to the grid when it is true.
            grandTotalDomestic = grandTotalDomestic.add(domestic);
            grandTotalAbroad = grandTotalAbroad.add(abroad);
            if (splitAbroad) {
                r.addValue(domestic);
                r.addValue(abroad);
            }
            BigDecimal total = group.getGrandTotal();
            grandTotal = grandTotal.add(total);
            r.addValue(total);

            BigDecimal plannedDomestic = group.getPlannedTotalDomestic();
            plannedTotalDomestic = plannedTotalDomestic.add(plannedDomestic);
            BigDecimal plannedAbroad = group.getPlannedTotalAbroad();
            plannedTotalAbroad = plannedTotalAbroad.add(plannedAbroad);
            BigDecimal planned = group.getPlannedTotal();
            plannedTotal = plannedTotal.add(planned);
            if (splitAbroad) {
                r.addValue(plannedDomestic);
                r.addValue(plannedAbroad);
            }
            r.addValue(planned);

            // The actuals breakdown is fetched and accumulated only under the same condition that
            // adds its three header blocks.
            if (splitActuals) {
                BigDecimal plannedExternalDomestic = group.getPlannedExternalActualsTotal(CalculationGroup.DOMESTIC);
                BigDecimal invoicedExternalDomestic = group.getInvoicedExternalActualsTotal(CalculationGroup.DOMESTIC);
                BigDecimal internalDomestic = group.getInternalActualsTotal(CalculationGroup.DOMESTIC);
                plannedExternalTotalDomestic = plannedExternalTotalDomestic.add(plannedExternalDomestic);
                invoicedExternalTotalDomestic = invoicedExternalTotalDomestic.add(invoicedExternalDomestic);
                internalTotalDomestic = internalTotalDomestic.add(internalDomestic);
                BigDecimal plannedExternalAbroad = group.getPlannedExternalActualsTotal(CalculationGroup.ABROAD);
                BigDecimal invoicedExternalAbroad = group.getInvoicedExternalActualsTotal(CalculationGroup.ABROAD);
                BigDecimal internalAbroad = group.getInternalActualsTotal(CalculationGroup.ABROAD);
                plannedExternalTotalAbroad = plannedExternalTotalAbroad.add(plannedExternalAbroad);
                invoicedExternalTotalAbroad = invoicedExternalTotalAbroad.add(invoicedExternalAbroad);
                internalTotalAbroad = internalTotalAbroad.add(internalAbroad);
                BigDecimal plannedExternal = group.getPlannedExternalActualsTotal();
                BigDecimal invoicedExternal = group.getInvoicedExternalActualsTotal();
                BigDecimal internal = group.getInternalActualsTotal();
                plannedExternalTotal = plannedExternalTotal.add(plannedExternal);
                invoicedExternalTotal = invoicedExternalTotal.add(invoicedExternal);
                internalTotal = internalTotal.add(internal);
                // Within each block the order is domestic, abroad, then total, matching the
                // headers.
                if (splitAbroad) {
                    r.addValue(plannedExternalDomestic);
                    r.addValue(plannedExternalAbroad);
                }
                r.addValue(plannedExternal);
                if (splitAbroad) {
                    r.addValue(invoicedExternalDomestic);
                    r.addValue(invoicedExternalAbroad);
                }
                r.addValue(invoicedExternal);
                if (splitAbroad) {
                    r.addValue(internalDomestic);
                    r.addValue(internalAbroad);
                }
                r.addValue(internal);
            }

            BigDecimal actualDomestic = group.getActualTotal(CalculationGroup.DOMESTIC);
            BigDecimal actualAbroad = group.getActualTotal(CalculationGroup.ABROAD);
            BigDecimal actual = group.getActualTotal();
            actualGrandTotalDomestic = actualGrandTotalDomestic.add(actualDomestic);
            actualGrandTotalAbroad = actualGrandTotalAbroad.add(actualAbroad);
            actualGrandTotal = actualGrandTotal.add(actual);

            if (splitAbroad) {
                r.addValue(actualDomestic);
                r.addValue(actualAbroad);
            }
            r.addValue(actual);

            // Per-region balances use the same rule, e.g. domestic calculated 500 with domestic
            // actual 300 gives 200.
            BigDecimal balanceDomestic = domestic.subtract(actualDomestic);
            BigDecimal balanceAbroad = abroad.subtract(actualAbroad);
            BigDecimal balance = total.subtract(actual);

            if (splitAbroad) {
                r.addValue(balanceDomestic);
                r.addValue(balanceAbroad);
            }
            r.addValue(balance);
            // Subgroup rows follow their parent's row directly, before the next group.
            addSubgroups(group, lang, hideEmptyGroups);
        }
        boolean fontBold = project.getProjectSettings().isSubTotalsFontBold();
        Color fontColor  = project.getProjectSettings().getSubTotalsFontColor();

        // With fees included, the subtotal row is captioned as total costs and the separate fee
        // and total rows below are not produced.
        String subtotalLabelId = project.getProjectSettings().isIncludeFees() ? "totalcosts" : "summary.subtotal";
        SummaryRow r = new SummaryRow(Localization.getCaption(subtotalLabelId),
                                      SummaryRow.ROW_TYPE_TOTAL, fontBold, fontColor);
        rows.add(r);
        BigDecimal balanceTotal = grandTotal.subtract(actualGrandTotal);
        if (splitAbroad) {
            r.addValue(grandTotalDomestic);
            r.addValue(grandTotalAbroad);
        }
        r.addValue(grandTotal);

        if (splitAbroad) {
            r.addValue(plannedTotalDomestic);
            r.addValue(plannedTotalAbroad);
        }
        r.addValue(plannedTotal);
        if (splitActuals) {
            if (splitAbroad) {
                r.addValue(plannedExternalTotalDomestic);
                r.addValue(plannedExternalTotalAbroad);
            }
            r.addValue(plannedExternalTotal);
            if (splitAbroad) {
                r.addValue(invoicedExternalTotalDomestic);
                r.addValue(invoicedExternalTotalAbroad);
            }
            r.addValue(invoicedExternalTotal);
            if (splitAbroad) {
                r.addValue(internalTotalDomestic);
                r.addValue(internalTotalAbroad);
            }
            r.addValue(internalTotal);
        }
        if (splitAbroad) {
            r.addValue(actualGrandTotalDomestic);
            r.addValue(actualGrandTotalAbroad);
        }
        r.addValue(actualGrandTotal);

        if (splitAbroad) {
            // Region balances for the subtotal row are derived from the accumulated sums, not
            // summed from the group balances.
            r.addValue(grandTotalDomestic.subtract(actualGrandTotalDomestic));
            r.addValue(grandTotalAbroad.subtract(actualGrandTotalAbroad));
        }
        r.addValue(balanceTotal);
        // handling fee
        if (!project.getProjectSettings().isIncludeFees()) {

            // The handling fee row fills only two cells: the calculated total column and the final
            // balance column, the latter holding the fee less the actuals markup. Its name is read
            // from GuiController's current project rather than from the project field.
            r = new SummaryRow(GuiController.getProject().getGenericSettings().getHandlingFeeName(),
                               SummaryRow.ROW_TYPE_TOTAL, fontBold, fontColor);
            rows.add(r);
            BigDecimal handlingFee = project.getHandlingFeeTotal();
            BigDecimal actualsMarkup = project.getActualsMarkupTotal();
            if (splitAbroad) {
                // Skipping two cells passes the calculated domestic and abroad columns, so the fee
                // lands in the calculated total column.
                r.skip(2);
            }
            r.addValue(handlingFee);
            // size() counts the caption, so padding stops when one column is left and the next
            // value lands in the last (balance) column. With five columns (no splits) the row
            // becomes caption, fee, null, null, fee minus markup.
            while (r.size() < columnIdentifiers.size() - 1) {
                r.addValue(null);
            }
            r.addValue(handlingFee.subtract(actualsMarkup));

            // production fee
            if (!GuiController.isCombineMarkups()) {
                r = new SummaryRow(GuiController.getProject().getGenericSettings().getProductionFeeName(),
                                   SummaryRow.ROW_TYPE_TOTAL, fontBold, fontColor);
                rows.add(r);
                if (splitAbroad) {
                    r.skip(2);
                }
                r.addValue(project.getProductionFeeTotal());
                while (r.size() < columnIdentifiers.size() - 1) {
                    r.addValue(null);
                }
                r.addValue(project.getProductionFeeTotal());
            }

            // The total row switches from the subtotal styling to the totals font settings.
            fontBold = project.getProjectSettings().isTotalsFontBold();
            fontColor  = project.getProjectSettings().getTotalsFontColor();
            // total inc. fees
            r = new SummaryRow(Localization.getCaption("totalcosts"),
                               SummaryRow.ROW_TYPE_TOTAL, fontBold, fontColor);
            rows.add(r);
            // Uses the project's own grand total and fee totals rather than the accumulated
            // subtotal values.
            BigDecimal total = project.getGrandTotal().add(project.getHandlingFeeTotal()).add(project.getProductionFeeTotal());
            if (splitAbroad) {
                r.skip(2);
            }
            r.addValue(total);
            BigDecimal actualTotal = project.getActualTotal().add(project.getActualsMarkupTotal());
            // Padding stops one balance block short of the end so actualTotal lands in the actual
            // total column. With both splits (22 columns) the loop stops at 17 values, actualTotal
            // goes to column 18, skip(2) passes the two regional balance cells and the balance
            // lands in column 21.
            while (r.size() < columnIdentifiers.size() - (splitAbroad ? 4 : 2)) {
                r.addValue(null);
            }
            r.addValue(actualTotal);
            if (splitAbroad) {
                r.skip(2);
            }
            r.addValue(total.subtract(actualTotal));

        }
        if (project.hasAdditionalCosts()) {
            for (AdditionalCosts costs : project.getAdditionalCosts()) {
                // Entries without a value get no row at all; the others show only their value in
                // the calculated total column, styled with their own bold and color settings.
                if (costs.getValue() == null) continue;
                r = new SummaryRow(costs.getDescription(), SummaryRow.ROW_TYPE_TOTAL, costs.isBold(), costs.getColor());
                rows.add(r);
                if (splitAbroad) {
                    r.skip(2);
                }
                r.addValue(costs.getValue());
            }
        }
        // Weather days appear only for productions not marked indoor, again in the calculated
        // total column only.
        if (!project.getProjectSettings().isIndoorProduction()) {
            r = new SummaryRow(Localization.getCaption("weatherdayTotal"), SummaryRow.ROW_TYPE_TOTAL);
            rows.add(r);
            if (splitAbroad) {
                r.skip(2);
            }
            r.addValue(project.getWeatherdayTotal());
        }

    }

    /**
     * Adds one row per direct subgroup, without descending further, using the same empty-group
     * rule and column order as group rows. Every value is computed up front whether or not it is
     * shown, and none of it feeds the subtotal accumulators.
     */
    private void addSubgroups(CalculationGroup group, String lang, boolean hideEmptyGroups) {
        for (CalculationGroup subgroup : group.getSubGroups()) {
            if (hideEmptyGroups && BigDecimal.ZERO.compareTo(subgroup.getGrandTotal())==0) continue;
            BigDecimal total = subgroup.getGrandTotal();
            BigDecimal plannedTotal = subgroup.getPlannedTotal();
            BigDecimal actualTotal = subgroup.getActualTotal();
            BigDecimal balanceTotal = total.subtract(actualTotal);
            BigDecimal totalAbroad = subgroup.getAbroadGrandTotal();
            BigDecimal plannedTotalAbroad = subgroup.getPlannedTotalAbroad();
            BigDecimal actualTotalAbroad = subgroup.getActualTotal(CalculationGroup.ABROAD);
            BigDecimal balanceTotalAbroad = totalAbroad.subtract(actualTotalAbroad);
            BigDecimal totalDomestic = subgroup.getDomesticGrandTotal();
            BigDecimal plannedTotalDomestic = subgroup.getPlannedTotalDomestic();
            BigDecimal actualTotalDomestic = subgroup.getActualTotal(CalculationGroup.DOMESTIC);
            BigDecimal balanceTotalDomestic = totalDomestic.subtract(actualTotalDomestic);
            SummaryRow r = new SummaryRow(subgroup.getName(lang), SummaryRow.ROW_TYPE_SUBGROUP);
            rows.add(r);
            if (splitAbroad) {
                r.addValue(totalDomestic);
                r.addValue(totalAbroad);
            }
            r.addValue(total);
            if (splitAbroad) {
                r.addValue(plannedTotalDomestic);
                r.addValue(plannedTotalAbroad);
            }
            r.addValue(plannedTotal);
            if (splitActuals) {
                BigDecimal plannedExternal = subgroup.getPlannedExternalActualsTotal();
                BigDecimal invoicedExternal = subgroup.getInvoicedExternalActualsTotal();
                BigDecimal internal = subgroup.getInternalActualsTotal();
                if (splitAbroad) {
                    r.addValue(subgroup.getPlannedExternalActualsTotal(CalculationGroup.DOMESTIC));
                    r.addValue(subgroup.getPlannedExternalActualsTotal(CalculationGroup.ABROAD));
                }
                r.addValue(plannedExternal);
                if (splitAbroad) {
                    r.addValue(subgroup.getInvoicedExternalActualsTotal(CalculationGroup.DOMESTIC));
                    r.addValue(subgroup.getInvoicedExternalActualsTotal(CalculationGroup.ABROAD));
                }
                r.addValue(invoicedExternal);
                if (splitAbroad) {
                    r.addValue(subgroup.getInternalActualsTotal(CalculationGroup.DOMESTIC));
                    r.addValue(subgroup.getInternalActualsTotal(CalculationGroup.ABROAD));
                }
                r.addValue(internal);
            }
            if (splitAbroad) {
                r.addValue(actualTotalDomestic);
                r.addValue(actualTotalAbroad);
            }
            r.addValue(actualTotal);
            if (splitAbroad) {
                r.addValue(balanceTotalDomestic);
                r.addValue(balanceTotalAbroad);
            }
            r.addValue(balanceTotal);
        }


    }

    /**
     * Installs the header vector before filling it, adding captions in the order rows append
     * values. The column count is 1 + blocks × (3 with splitAbroad, else 1), where blocks is 7
     * with splitActuals and 4 without: e.g. 22 columns with both flags, 5 with neither.
     */
    private void initColumnHeaders() {
        String domestic = Localization.getCaption("domestic");
        String abroad   = Localization.getCaption("abroad");
        Vector<String> headers= new Vector<>();
        columnIdentifiers = headers;
        headers.add(Localization.getCaption("summary.group"));
        if (splitAbroad) {
            headers.add(Localization.getCaption("grid.calculated") + "/" + domestic);
            headers.add(Localization.getCaption("grid.calculated") + "/" + abroad);
        }
        headers.add(Localization.getCaption("grid.calculated"));
        if (splitAbroad) {
            headers.add(Localization.getCaption("grid.plan") + "/" + domestic);
            headers.add(Localization.getCaption("grid.plan") + "/" + abroad);
        }
        headers.add(Localization.getCaption("grid.plan"));
        if (splitActuals) {
            if (splitAbroad) {
                headers.add(Localization.getCaption("grid.plannedExternal") + "/" + domestic);
                headers.add(Localization.getCaption("grid.plannedExternal") + "/" + abroad);
            }
            headers.add(Localization.getCaption("grid.plannedExternal"));
            if (splitAbroad) {
                headers.add(Localization.getCaption("grid.invoicedExternal") + "/" + domestic);
                headers.add(Localization.getCaption("grid.invoicedExternal") + "/" + abroad);
            }
            headers.add(Localization.getCaption("grid.invoicedExternal"));
            if (splitAbroad) {
                headers.add(Localization.getCaption("costType.internal") + "/" + domestic);
                headers.add(Localization.getCaption("costType.internal") + "/" + abroad);
            }
            headers.add(Localization.getCaption("costType.internal"));
        }

        if (splitAbroad) {
            headers.add(Localization.getCaption("grid.actual") + "/" + domestic);
            headers.add(Localization.getCaption("grid.actual") + "/" + abroad);
        }
        // The actual and balance total columns use summary captions, while their domestic and
        // abroad variants use grid captions.
        headers.add(Localization.getCaption("summary.actual"));
        if (splitAbroad) {
            headers.add(Localization.getCaption("grid.balance") + "/" + domestic);
            headers.add(Localization.getCaption("grid.balance") + "/" + abroad);
        }
        headers.add(Localization.getCaption("summary.balance"));
    }

    /**
     * Converts each SummaryRow into display values and replaces the inherited data vector as a
     * whole. Numbers use the default-locale format with exactly two decimals and grouping
     * separators, followed by the project's default currency.
     */
    private void fillDataVector() {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
        String currency = project.getDefaultCurrency();
        Vector<Vector> data = new Vector<>();
        for (SummaryRow r : rows) {
            Vector<Object> row = r.getRowData(numberFormat, currency);
            // Rows such as additional costs or weather days supply fewer cells than there are
            // columns, so they are padded with nulls to full width.
            while (row.size() < columnIdentifiers.size()) {
                row.add(null);
            }
            data.add(row);
        }
        dataVector = data;
    }

    /**
     * The index matches the table row because fillDataVector adds one data row per entry of rows,
     * in order; an out-of-range index throws from Vector.get.
     */
    public SummaryRow getRow(int row) {
        return rows.get(row);
    }

    /**
     * Recomputes rows and data from the project but keeps the headers and both split flags from
     * construction, so the column layout stays fixed; listeners are then told that all data
     * changed.
     */
    public void refresh() {
        initDataRows();
        fillDataVector();
        fireTableDataChanged();
    }
}
