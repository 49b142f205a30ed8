/*
 * Table cell holding the project's buyout terms in a four-column table (name, period, media,
 * countries; relative widths 20:20:30:30) under an unlabelled first header. One row is added per
 * `BuyoutInfo`, with the name taken in the current UI language. The outer cell draws only a top
 * border.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;

public class PbsBuyoutTable extends PdfPCell
{
  public PbsBuyoutTable(CalculationProject cp)
  {
    float[] cols = new float[4];
    cols[0] = 20; // name
    cols[1] = 20; // period
    cols[2] = 30; // media
    cols[3] = 30; // countries
    
    PdfPTable table = new PdfPTable(cols);
    table.setWidthPercentage(100);
    String language = Localization.getLanguage();
    
    List<BuyoutInfo> buyoutInfos = cp.getPbsSettings().getBuyoutInfos();
    
    // A missing list is treated as empty, so the table then holds only its header row.
    if (buyoutInfos == null)
    {
      buyoutInfos = new ArrayList<>();
    }
    
    // Header row: the name column has no caption, so its header cell is empty.
    table.addCell(new GroupCell("", PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
    table.addCell(new GroupCell(Localization.getCaption("period"), PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
    table.addCell(new GroupCell(Localization.getCaption("media"), PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
    table.addCell(new GroupCell(Localization.getCaption("countries"), PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
        
    for (BuyoutInfo info : buyoutInfos)
    {
      table.addCell(new DefaultCell(info.getName(language), PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
      table.addCell(new DefaultCell(info.getBuyoutPeriod(), PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
      table.addCell(new DefaultCell(info.getBuyoutMedia(), PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
      table.addCell(new DefaultCell(info.getBuyoutCountries(), PdfResourceController.getTableFont(), Rectangle.NO_BORDER, Rectangle.ALIGN_LEFT));
    }
    
    addElement(table);
    
    // Only the top edge of the outer cell is drawn, 0.5 wide, separating the buyout table from
    // what comes above.
    this.setBorder(Rectangle.TOP);
    this.setBorderWidth(0.5F);
  }
}
