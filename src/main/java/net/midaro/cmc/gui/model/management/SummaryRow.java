/*
 * Holds one summary grid row: a caption, a row type, optional font styling and BigDecimal cells
 * appended in column order, which getRowData turns into display values.
 */
package net.midaro.cmc.gui.model.management;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Vector;

import net.midaro.cmc.controller.AppSettings;

public class SummaryRow {

    public static final int ROW_TYPE_SUBGROUP = 0;
    public static final int ROW_TYPE_GROUP = 1;
    public static final int ROW_TYPE_TOTAL = 2;

    private int rowType;
    private String caption;
    /**
     * Cells after the caption, in column order; null marks an empty cell.
     */
    private Vector<BigDecimal> values;
    private Color fontColor;
    private boolean fontBold;

    public SummaryRow(String caption, int rowType) {
        this.setRowType(rowType);
        this.caption = caption;
        this.values = new Vector<BigDecimal>();
    }

    /**
     * Rows made with the shorter constructor keep a null color and a non-bold font.
     */
    public SummaryRow(String caption, int rowType, boolean bold, Color color) {
        this(caption, rowType);
        fontBold = bold;
        fontColor = color;
    }

    public void addValue(BigDecimal value) {
        values.add(value);
    }

    public Vector<Object> getRowData(NumberFormat numberFormat, String currency) {
        // Zeros are matched regardless of scale, so 0.00 counts; with the setting exactly "True"
        // they become empty cells like nulls. Other cells become the formatted number, a space and
        // the currency.
        boolean hideZeros = "True".equals(AppSettings.get("summary.hideZeros"));
        Vector<Object> rowData = new Vector<Object>();
        rowData.add(caption);
        for (BigDecimal value : values) {
            if (value == null || (hideZeros && BigDecimal.ZERO.compareTo(value)==0)) {
                rowData.add(null);
            } else {
                rowData.add(numberFormat.format(value) + " " + currency);
            }
        }
        return rowData;
    }


    public int getRowType() {
        return rowType;
    }


    public void setRowType(int rowType) {
        this.rowType = rowType;
    }


    public void skip(int columns) {
        for (int i=0;i<columns;i++) {
            values.add(null);
        }
    }

    /**
     * Includes the caption, so the result equals the column index the next added value will
     * occupy.
     */
    public int size() {
        return values.size()+1;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }
}
