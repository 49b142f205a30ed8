/*
 * Table cell showing the project's currency details inside a 1-point box. The first row of four
 * cells (relative widths 20:30:20:30) holds the abroad currency code, the exchange rate as "1
 * internal = rate abroad", the rate date and an optional external total. A memo spanning all four
 * columns follows, taken from the generic settings or a default caption.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationProject;

public class PbsCurrencyTable extends PdfPCell
{
  public PbsCurrencyTable(CalculationProject cp)
  {
    float[] cols = new float[4];
    cols[0] = 20;
    cols[1] = 30;
    cols[2] = 20;
    cols[3] = 30;
    
    PdfPTable table = new PdfPTable(cols);
    table.setWidthPercentage(100);
    
    String exCurrencySymbol = cp.getProjectSettings().getDefaultAbroadCurrency().getCurrencyCode();
    String defCurrencySymbol = cp.getProjectSettings().getInternalCurrency().getCurrencyCode();
    String exchangeRate = Localization.formatExchangeRate(cp.getProjectSettings().getDefaultAbroadCurrency().getExchangeRate());
    
    // The date uses a fixed day.month.year pattern regardless of locale; a missing date leaves the
    // text after the caption empty.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    Date d = cp.getProjectSettings().getExchangeRateDate();
    String exchangeRateDate = d == null ? "" : dateFormat.format(d);

    String externalTotal = Localization.formatCurrency(cp.getAbroadGrandTotal());
    
    String value = String.format("%s: %s", Localization.getCaption("pdf.abroadCurrency"), exCurrencySymbol);
    table.addCell(new DefaultCell(value, PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
    
    value = String.format("%s: 1 %s = %s %s", Localization.getCaption("pdf.exchangeRate"), defCurrencySymbol, exchangeRate, exCurrencySymbol);
    table.addCell(new DefaultCell(value, PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));

    value = String.format("%s: %s", Localization.getCaption("pdf.exchangeRateDate"), exchangeRateDate);
    table.addCell(new DefaultCell(value, PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
    
    // The external total is labelled with the application's default currency code, not the abroad
    // code used above.
    value = cp.getPbsSettings().isShowExternalTotal() 
      ? String.format("%s: %s %s", Localization.getCaption("pdf.externalTotal"), externalTotal, GuiController.getDefaultCurrency().getCurrencyCode()) : 
      "";
    // The cell is added even when the value is empty, so the first row always has four cells and
    // the memo spanning four columns starts a row of its own.
    table.addCell(new DefaultCell(value, PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
    
    // A custom memo replaces the default exchange-rate caption only when the setting is enabled.
    String currencyMemo = cp.getGenericSettings().isUseCustomCurrencyMemo() 
      ? cp.getGenericSettings().getCurrencyMemo()
      :
      Localization.getCaption("exchangeRateInfo");
    
    DefaultCell c = new DefaultCell(currencyMemo, PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT);
    c.setColspan(4);
    table.addCell(c);
    
    addElement(table);
    // The outer cell draws a full box, 1 unit wide, around the whole currency table.
    this.setBorder(Rectangle.BOX);
    this.setBorderWidth(1F);
  }
}
