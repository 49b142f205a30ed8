/*
 * Builds the format-summary page of the PDF: a table with one block per title, listing each format
 * variant with its resolution, frame rate, aspect ratios, languages, clean flag and adaption
 * count, followed by a legend table. `create` first narrows the project's aspect ratios and
 * languages to those used by some format that has adaptions, and adds nothing when none are left.
 * It then lays out the column widths, a two-row header, and a three-level `TableRow` tree (title,
 * duration group, adaption row) that is flattened into cells using row spans. The spot and
 * adaption totals and then the legend come last. The small `add…Cell` helpers fix the font,
 * padding, alignment and border of each cell kind.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.scope.AspectRatio;
import net.midaro.cmc.domain.details.scope.FormatInfo;
import net.midaro.cmc.domain.details.scope.ScreenResolution;
import net.midaro.cmc.domain.details.scope.SpotLanguage;
import net.midaro.cmc.domain.details.scope.Title;

public class FormatSummary
{
  public static void create(CalculationProject cp, Document document) throws DocumentException
  {
    // Resolutions are not filtered like ratios and languages below, so every available resolution
    // gets a column even if no format uses it.
    List<ScreenResolution> screenResolutions = cp.getProjectSettings().getAvailableResolutions();
    List<AspectRatio> aspectRatios = new ArrayList<>();
    List<SpotLanguage> languages = new ArrayList<>();
    List<Title> titles = cp.getProjectSettings().getTitles();
    
    // With no titles the method adds nothing to the document, not even a page break.
    if (titles.size() == 0)
    {
      return;
    }
    
    // A language is kept only if at least one format of any title has non-zero adaptions and lists
    // it. The flag stops the search at the first hit, so each language is added at most once and
    // in the order of the available languages.
    for (SpotLanguage lang : cp.getProjectSettings().getAvailableLanguages())
    {
      boolean isIn = false;
      for (Title title : titles)
      {
        if (title.getFormats() == null)
        {
          continue;
        }
        
        for (FormatInfo info : title.getFormats())
        {
          if (info.getAdaptions() == 0)
          {
            continue;
          }
          
          // Membership uses the list's `contains`, so languages match by `equals`.
          if (info.getLanguages() != null && info.getLanguages().contains(lang))
          {
            languages.add(lang);
            isIn = true;
          }
          
          if (isIn)
          {
            break;
          }
        }
        
        if (isIn)
        {
          break;
        }
      }
    }
    
    // Same filtering as for languages: a ratio is kept only if some format with non-zero adaptions
    // lists it, and it is added once, in the order of the available ratios.
    for (AspectRatio ratio : cp.getProjectSettings().getAvailableRatios())
    {
      boolean isIn = false;
      for (Title title : titles)
      {
        if (title.getFormats() == null)
        {
          continue;
        }
        
        for (FormatInfo info : title.getFormats())
        {
          if (info.getAdaptions() == 0)
          {
            continue;
          }
          
          if (info.getRatios() != null && info.getRatios().contains(ratio))
          {
            aspectRatios.add(ratio);
            isIn = true;
          }
          
          if (isIn)
          {
            break;
          }
        }
        
        if (isIn)
        {
          break;
        }
      }
    }
    
    // Without at least one used ratio and one used language there would be nothing to summarize,
    // so no page or table is produced.
    if (titles.size() == 0 || aspectRatios.size() == 0 || languages.size() == 0)
    {
      return;
    }
    
    // Runs before the font getters below and before the new page is started.
    PdfResourceController.initialize();
    document.newPage();

    Font headerFont = PdfResourceController.getHeaderFont();

    Paragraph headline = new Paragraph(Localization.getCaption("formatSummary.headline"), headerFont);
    headline.setSpacingAfter(5);
    document.add(headline);
    
    // Tabelle
    int columnsNum = 9 + screenResolutions.size() + aspectRatios.size() + languages.size();
    // Fixed columns are title, spacer, duration, frame rate, spacer, spacer, clean, spacer and
    // total (9), plus one column per resolution, ratio and language. The values are relative
    // widths, because the table is stretched to 100% of the page width.
    float[] spotColumns = new float[columnsNum];

    int columnIndex = 0;
    spotColumns[columnIndex++] = 5; // Title
    spotColumns[columnIndex++] = 0.3F; // Spacer
    spotColumns[columnIndex++] = 2; // Duration
    
    Font font = PdfResourceController.getDefaultFont();
    for (ScreenResolution res : screenResolutions)
    {
      try
      {
        // The name is measured in Helvetica at the default font size and scaled down by 10 to
        // match the other relative widths. For example, a name 30 points wide gets width 3.
        float width = BaseFont.createFont("Helvetica", "Cp1252", false).getWidthPoint(res.getName(), font.getSize());
        width /= 10;
        spotColumns[columnIndex++] = width;
      }
      catch (Exception ex)
      {
        // If the font cannot be created, the width falls back to six units per character of the
        // name.
        spotColumns[columnIndex++] = res.getName().length() * 6;
        ex.printStackTrace();
      }
    }
    
    spotColumns[columnIndex++] = 1.8F; // Frame rate
    spotColumns[columnIndex++] = 0.3F; // Spacer
    
    for (int i = 0; i < aspectRatios.size(); i++)
    {
      spotColumns[columnIndex++] = 1.8F;
    }
    
    spotColumns[columnIndex++] = 0.3F; // Spacer
    
    for (int i = 0; i < languages.size(); i++)
    {
      spotColumns[columnIndex++] = 1.5F;
    }
    
    // Clean column and the spacer before the total column.
    spotColumns[columnIndex++] = 1.5F;
    spotColumns[columnIndex++] = 0.3F;

    spotColumns[columnIndex] = 2; // Anzahl Fassungen
    
    List<TableRow> tableRows = new ArrayList<>();
    PdfPTable table = new PdfPTable(spotColumns);
    table.setWidthPercentage(100);

    // Tabellenkopf
    // ------------------------
    addHeaderCell(table, Localization.getCaption("formatSummary.title"), 2, 1);
    // The header takes two table rows. Cells with row span 2 (title, spacers, length, frame rate,
    // total) occupy both rows, while the resolution, ratio and language captions span their groups
    // in the first row. Their per-column labels fill the second row.
    addSpacer(table, 2, 1);
    addHeaderCell(table, Localization.getCaption("formatSummary.length"), 2, 1);
    addHeaderCell(table, Localization.getCaption("formatSummary.resolutions"), 1, screenResolutions.size());
    addHeaderCell(table, Localization.getCaption("formatSummary.framerate"), 2, 1);
    addSpacer(table, 2, 1);
    addHeaderCell(table, Localization.getCaption("formatSummary.ratios"), 1, aspectRatios.size());
    addSpacer(table, 2, 1);
    // The extra column covers the clean column, whose label sits under the language caption.
    addHeaderCell(table, Localization.getCaption("formatSummary.languages"), 1, languages.size() + 1);
    addSpacer(table, 2, 1);
    addHeaderCell(table, Localization.getCaption("formatSummary.total"), 2, 1);
    
    // Second header row: these labels must follow the same column order as the widths above.
    for (ScreenResolution res : screenResolutions)
    {
      addHeaderCell(table, res.getName(), 1, 1);
    }
    
    for (AspectRatio ratio : aspectRatios)
    {
      addHeaderCell(table, ratio.getName(), 1, 1);
    }
    
    for (SpotLanguage language : languages)
    {
      addHeaderCell(table, language.getCode(), 1, 1);
    }
    
    addHeaderCell(table, Localization.getCaption("formatSummary.clean"), 1, 1);
    // Full-width empty row separating the header from the body.
    addSpacer(table, 1, spotColumns.length);
    
    // `spotCount` counts duration groups and `adaptionCount` sums the adaptions of every format
    // that is shown.
    int spotCount = 0;
    int adaptionCount = 0;
    
    for (Title title : titles)
    {
      // Titles with no formats, or with no format that has positive adaptions, produce no rows.
      if (title.getFormats() == null || title.getFormats().size() == 0)
      {
        continue;
      }
      
      List<FormatInfo> formatInfos = new ArrayList<>();
      
      for (FormatInfo finfo : title.getFormats())
      {
        if (finfo.getAdaptions() > 0)
        {
          formatInfos.add(finfo);
        }
      }
      
      if (formatInfos.size() == 0)
      {
        continue;
      }
      
      // Titel hinzufügen
      // ---------------------
      TableRow row = new TableRow();
      // First column value of the title row is the title name, drawn later as a cell spanning all
      // of its rows.
      row.addColumnValue(title.getName());
      tableRows.add(row);
      
      TableRow currRow = null;
      String currDuration = null;
      
      // FormatInfos hinzufügen
      // ---------------------
      for (FormatInfo info : formatInfos)
      {
        // Neue FormatInfo-Zeile anlegen und Spot-Zeile füllen
        // ---------------------------------------------------
        if (currRow == null || !Objects.equals(info.getDuration(), currDuration))
        {
          // A new duration group starts only when the duration differs from the previous format's,
          // so only consecutive equal durations share a group. For example, durations 30, 30, 15,
          // 30 give three groups and add 3 to `spotCount`.
          currRow = new TableRow();
          currDuration = info.getDuration();
          currRow.addColumnValue(info.getDuration());
          row.addChild(currRow);
          spotCount++;
        }
        
        // Adaptions-Zeile anlegen
        // ---------------------------------------------------
        TableRow adaptionsRow = new TableRow();
        // Each format gets its own adaption row under the current duration group.
        currRow.addChild(adaptionsRow);

        for (ScreenResolution res : screenResolutions)
        {
          // The resolution is marked by reference identity, so only the very same
          // `ScreenResolution` instance gets the "X".
          String isSet = info.getResolution() == res ? "X" : "";
          adaptionsRow.addColumnValue(isSet);
        }

        // The frame rate is shown with a "p" suffix; for example, an fps of 25 becomes "25p".
        String fps = String.format("%sp", info.getFps());
        adaptionsRow.addColumnValue(fps);
        // The order of values and spacers here mirrors the column layout after the duration
        // column. That is n resolutions, fps, spacer, ratios, spacer, languages, clean, spacer and
        // adaptions, which with the title, its spacer and the duration add up to `columnsNum`.
        adaptionsRow.addSpacer();

        for (AspectRatio ratio : aspectRatios)
        {
          String isSet = info.getRatios() != null && info.getRatios().contains(ratio) ? "X" : "";
          adaptionsRow.addColumnValue(isSet);
        }
        
        adaptionsRow.addSpacer();
        
        for (SpotLanguage language : languages)
        {
          String isSet = info.getLanguages() != null && info.getLanguages().contains(language) ? "X" : "";
          adaptionsRow.addColumnValue(isSet);
        }

        String isSet = info.isClean() ? "X" : "";
        adaptionsRow.addColumnValue(isSet);
        adaptionsRow.addSpacer();

        String adaptions = String.format("%s", info.getAdaptions());
        adaptionsRow.addColumnValue(adaptions);
        // Adds the format's adaption count to the running total shown in the footer.
        adaptionCount += info.getAdaptions();
      }
    }
    

    // Tabellenzeilen
    // =====================
    for (TableRow row : tableRows)
    {
      // The title cell spans `getRowSpan()` rows. Because `PdfPTable` fills cells left to right,
      // the layout lines up only if that span equals the number of adaption rows emitted below it;
      // the same holds for the duration cell.
      addSpotCell(table, row.getColumnValues().get(0), row.getRowSpan());
      addSpacer(table, row.getRowSpan(), 1);

      for (TableRow formatInfoRow : row.getChildren())
      {
        addCell(table, formatInfoRow.getColumnValues().get(0), formatInfoRow.getRowSpan());
        
        for (TableRow adaptionRow : formatInfoRow.getChildren())
        {
          for (String value : adaptionRow.getColumnValues())
          {
            // A null column value is drawn as a borderless spacer cell instead of text.
            if (value == null)
            {
              addSpacer(table, 1, 1);
            }
            else
            {
              addCell(table, value, 1);
            }
          }
        }
      }
      
      // Full-width empty row after each title block.
      addSpacer(table, 1, spotColumns.length);
    }
    
    // Each footer row spans all columns: `columns - 7` of spacer, a label spanning 5, one spacer
    // and the value. For example, with 14 columns the leading spacer spans 7.
    addSpacer(table, 1, spotColumns.length - 7);
    addBoldCell(table, Localization.getCaption("formatSummary.totalSpots"), 1, 5, true);
    addSpacer(table, 1, 1);
    addBoldCell(table, String.format("%s", spotCount), 1, 1, false);
    addSpacer(table, 1, spotColumns.length - 7);
    addBoldCell(table, Localization.getCaption("formatSummary.totalAdaptions"), 1, 5, true);
    addSpacer(table, 1, 1);
    addBoldCell(table, String.format("%s", adaptionCount), 1, 1, false);
    
    document.add(table);

    // Keys
    Font boldFont = PdfResourceController.getTableBoldFont();
    // The legend sits below the table in three columns (key, "=", meaning) with relative widths 5,
    // 1 and 30.
    Paragraph keyTitle = new Paragraph(Localization.getCaption("formatSummary.keyTitle"), boldFont);
    keyTitle.setSpacingBefore(15);
    keyTitle.setSpacingAfter(5);
    document.add(keyTitle);

    float[] keyCols = new float[3];
    keyCols[0] = 5;
    keyCols[1] = 1;
    keyCols[2] = 30;
    
    PdfPTable keyTable = new PdfPTable(keyCols);
    keyTable.setWidthPercentage(100);
    
    String keyContent = Localization.getCaption("formatSummary.keyContent");
    // Each line of the caption is one legend entry and must contain "=", otherwise `keyValues[1]`
    // throws. Only the text before the second "=" of a line is shown as its meaning.
    String[] keyList = keyContent.split("\n");
    
    for (int i = 0; i < keyList.length; i++)
    {
      String keyStr = keyList[i];
      String[] keyValues = keyStr.split("=");
      
      addKeyCell(keyTable, keyValues[0]);
      addKeyCell(keyTable, "=");
      addKeyCell(keyTable, keyValues[1]);
    }
    
    document.add(keyTable);
  }
  
  /**
   * Gray, bold, centered header cell with extra vertical padding; `rowSpan`/`colSpan` place it in
   * the two-row header.
   */
  private static void addHeaderCell(PdfPTable table, String text, int rowSpan, int colSpan)
  {
    Font defaultFont = PdfResourceController.getTableBoldFont();
    Phrase mediaPhrase = new Phrase(text, defaultFont);
    PdfPCell mediaCell = new PdfPCell(mediaPhrase);
    mediaCell.setPaddingTop(8);
    mediaCell.setPaddingBottom(8);
    mediaCell.setRowspan(rowSpan);
    mediaCell.setColspan(colSpan);
    mediaCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    mediaCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    mediaCell.setGrayFill(0.9F);
    table.addCell(mediaCell);
  }
  
  /**
   * Left-aligned cell used for the title name, spanning all rows of its block.
   */
  private static void addSpotCell(PdfPTable table, String text, int rowSpan)
  {
    Font defaultFont = PdfResourceController.getTableFont();
    Phrase mediaPhrase = new Phrase(text, defaultFont);
    PdfPCell mediaCell = new PdfPCell(mediaPhrase);
    mediaCell.setPaddingTop(4);
    mediaCell.setPaddingBottom(4);
    mediaCell.setRowspan(rowSpan);
    mediaCell.setHorizontalAlignment(Element.ALIGN_LEFT);
    mediaCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    table.addCell(mediaCell);
  }
  
  /**
   * Borderless, left-aligned cell for legend entries.
   */
  private static void addKeyCell(PdfPTable table, String text)
  {
    Font defaultFont = PdfResourceController.getTableFont();
    Phrase mediaPhrase = new Phrase(text, defaultFont);
    PdfPCell mediaCell = new PdfPCell(mediaPhrase);
    mediaCell.setPaddingTop(6);
    mediaCell.setBorder(Rectangle.NO_BORDER);
    mediaCell.setHorizontalAlignment(Element.ALIGN_LEFT);
    mediaCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    table.addCell(mediaCell);
  }
  
  /**
   * Centered body cell for durations and marks; the row span lets duration cells cover their
   * adaption rows.
   */
  private static void addCell(PdfPTable table, String text, int rowSpan)
  {
    Font defaultFont = PdfResourceController.getTableFont();
    Phrase mediaPhrase = new Phrase(text, defaultFont);
    PdfPCell mediaCell = new PdfPCell(mediaPhrase);
    mediaCell.setPaddingTop(4);
    mediaCell.setPaddingBottom(4);
    mediaCell.setRowspan(rowSpan);
    mediaCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    mediaCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    table.addCell(mediaCell);
  }
  
  /**
   * Borderless bold cell for the totals footer, left-aligned for labels and centered for numbers.
   */
  private static void addBoldCell(PdfPTable table, String text, int rowSpan, int colSpan, boolean leftAligned)
  {
    Font defaultFont = PdfResourceController.getTableBoldFont();
    Phrase mediaPhrase = new Phrase(text, defaultFont);
    PdfPCell mediaCell = new PdfPCell(mediaPhrase);
    mediaCell.setBorder(Rectangle.NO_BORDER);
    mediaCell.setPaddingTop(4);
    mediaCell.setPaddingBottom(4);
    mediaCell.setRowspan(rowSpan);
    mediaCell.setColspan(colSpan);
    mediaCell.setHorizontalAlignment(leftAligned ? Element.ALIGN_LEFT : Element.ALIGN_CENTER);
    mediaCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    table.addCell(mediaCell);
  }

  /**
   * Empty borderless cell that keeps columns and rows aligned without drawing anything.
   */
  private static void addSpacer(PdfPTable table, int rowSpan, int colSpan)
  {
    PdfPCell mediaCell = new PdfPCell();
    mediaCell.setRowspan(rowSpan);
    mediaCell.setColspan(colSpan);
    mediaCell.setBorder(Rectangle.NO_BORDER);
    table.addCell(mediaCell);
  }
}
