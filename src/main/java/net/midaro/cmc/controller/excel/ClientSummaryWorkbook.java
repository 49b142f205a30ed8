/*
 * Builds a one-sheet Excel (.xls) summary of a calculation project with Apache POI and writes it
 * to a file. saveWorkbookFile drives the work: it registers the inherited base styles and the
 * underlined styles from createAdditionalStyles, then places the logo and lets addHeaderInfo write
 * the header. It then lists each non-zero calculation group as numbered rows and passes the next
 * row to createSummaryFooter for subtotal, fees, total and additional costs. Rows are written
 * strictly downward through a row cursor, and every cell style is looked up by key in the
 * inherited styles map, so all keys must be registered before the first row is written.
 */
package net.midaro.cmc.controller.excel;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.AdditionalCosts;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;

public class ClientSummaryWorkbook extends BaseWorkbook {    
    
    /**
     * Row cursor for saveWorkbookFile; each new row is created at ++currentRow so rows never
     * overlap. createSummaryFooter works on its own parameter copy and does not move this field.
     */
    private int currentRow;
    
    public ClientSummaryWorkbook(CalculationProject project) {
        super(project);
    }

    /**
     * Builds the whole workbook in memory and writes it to filename in one pass at the end;
     * FileOutputStream replaces any existing file of that name.
     */
    public void saveWorkbookFile(String filename) throws IOException
    {
        // create workbook and its styles
        HSSFWorkbook wb = new HSSFWorkbook();
        // Base styles first, then the summary-specific ones go into the same map; every style key
        // used by the row code below must be present before any cell is styled.
        createStyles(wb);
        createAdditionalStyles(wb);
        
        
        // create sheet
        HSSFSheet ws = wb.createSheet("Calculation Details");
        
        // add logo
        try {
            // Any exception while loading or placing the logo ends up in the empty catch below, so
            // the sheet is still produced, just without a logo.
            int picIndex = wb.addPicture(AppSettings.getLogoImage(), HSSFWorkbook.PICTURE_TYPE_PNG);
            HSSFPatriarch pat = ws.createDrawingPatriarch();
            HSSFClientAnchor anchor = new HSSFClientAnchor();

            // The picture is anchored at column 5, row 0, and does not move or resize with the
            // cells around it.
            anchor.setAnchorType(ClientAnchor.DONT_MOVE_AND_RESIZE);
            anchor.setCol1((short) 5);
            anchor.setRow1(0);
            HSSFPicture pic = pat.createPicture(anchor, picIndex);
            
            // very wide logos are scaled by height, others by width
            Dimension d = pic.getImageDimension();
            // A 600x50 logo has ratio 12, so scale is 25/50 = 0.5 and it becomes 300x25; a 300x100
            // logo has ratio 3, so scale is 150/300 = 0.5 and it becomes 150x50. Height is capped
            // for banner-like logos, width for all others.
            double ratio = ((double)d.width) / ((double)d.height);
            double scale;
            if (ratio > 6) scale = 25.0 / d.height; else scale = 150.0 / d.width;
            
            pic.resize(scale);
        }
        catch (Exception ex) { }

        
        // header info - settings and project name
        currentRow = addHeaderInfo(ws);
        
        // Leaves one empty row after the header before the overview caption.
        currentRow += 2;
        HSSFRow row = ws.createRow(currentRow);
        HSSFCell cell = row.createCell(0);
        cell.setCellValue(Localization.getCaption("overview"));
        cell.setCellStyle(styles.get("bold_text_cell"));
        
        // other attributes
        String defaultCurrency = project.getProjectSettings().getInternalCurrency().getCurrencyCode();
        // forPreProduction is passed to the total lookups and, when true, disables buyout
        // splitting here and additional costs in the footer.
        boolean forPreProduction = project.getPdfSettings().isPreProduction();
        
        // write table
        currentRow++;
        String lng = Localization.getLanguage();
        // i numbers the top-level groups actually shown; skipped zero-total groups don't use up a
        // number.
        int i = 0;
        for (CalculationGroup group : project.getCalculationGroups()) {
            // Groups whose grand total is zero are left out entirely; compareTo ignores scale, so
            // 0.00 also counts as zero.
            if (group.getGrandTotal(forPreProduction).compareTo(BigDecimal.ZERO)==0) continue;
                        
            // iSub numbers the lines inside a group and j is the current column. A group that
            // doesn't include its subgroups but has some is shown as a summary block with one line
            // per subgroup plus a total line; any other group gets a single line.
            int iSub = 0, j = 0;
            
            // summary group
            if (!group.doIncludeSubGroups() && group.getSubGroups().size() != 0) {
                // first line: group name
                row = ws.createRow(++currentRow);
                cell = row.createCell(j);
                cell.setCellValue(Integer.toString(++i));
                cell.setCellStyle(styles.get("text_cell"));
                j++;

                cell = row.createCell(j);
                cell.setCellValue(group.getName(lng));
                cell.setCellStyle(styles.get("text_cell"));

                // An index loop rather than for-each, because keep-with-next chains advance iGroup
                // inside the body.
                for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
                    CalculationGroup subgroup = group.getSubGroups().get(iGroup);
                                        
                    if (subgroup.getGrandTotal(forPreProduction).compareTo(BigDecimal.ZERO)==0) continue;

                    GridDefinition gridDefinition = new GridDefinition(subgroup);
                    
                    // One combined line is written unless buyouts must be shown separately, which
                    // needs all of: not pre-production, a buyout in the grid, buyout splitting
                    // enabled and a non-zero buyout total.
                    if (forPreProduction || !gridDefinition.hasBuyout() || !subgroup.doSplitBuyouts() ||
                        subgroup.getBuyoutTotal().compareTo(BigDecimal.ZERO)==0) 
                    {
                        BigDecimal grandTotal = subgroup.getGrandTotal(forPreProduction);
                        // Subgroups flagged keep-with-next are merged with the following ones into
                        // one line: totals are summed and iGroup skips past them, so the label
                        // comes from the last subgroup of the chain. E.g. totals 200 (flagged) and
                        // 300 give one line of 500.
                        while (subgroup.isKeepWithNext()) {
                            iGroup++;
                            subgroup = group.getSubGroups().get(iGroup);
                            grandTotal = grandTotal.add(subgroup.getGrandTotal(forPreProduction));
                        }
                        
                        // sub group total line
                        row = ws.createRow(++currentRow);
                        iSub++;
                        // Subgroup lines are indented to column 1 with the amount in column 2 and
                        // currency in column 3, left of the group totals in columns 4 and 5.
                        j = 1;
                        cell = row.createCell(j);
                        // Labels combine group and line number, e.g. 2.3 for the third line of the
                        // second listed group.
                        cell.setCellValue(i+"."+iSub+" "+subgroup.getSummaryName(lng));
                        cell.setCellStyle(styles.get("underlined_text"));

                        j++;
                        cell = row.createCell(j);
                        cell.setCellValue(grandTotal.doubleValue());
                        cell.setCellStyle(styles.get("underlined_number"));

                        j++;
                        cell = row.createCell(j);
                        cell.setCellValue(defaultCurrency);
                        cell.setCellStyle(styles.get("underlined_text"));                        
                    }
                    else {
                        // The non-buyout part is listed only when something besides buyouts
                        // remains; e.g. grand total 1000 with 400 buyouts gives a 600 line and a
                        // 400 Buyouts line, while 400 with 400 gives only the Buyouts line.
                        if (subgroup.getGrandTotal().compareTo(subgroup.getBuyoutTotal())!=0) {
                            row = ws.createRow(++currentRow);
                            iSub++;
                            j = 1;
                            cell = row.createCell(j);
                            cell.setCellValue(i+"."+iSub+" "+subgroup.getSummaryName(lng));
                            cell.setCellStyle(styles.get("underlined_text"));

                            j++;
                            cell = row.createCell(j);
                            cell.setCellValue(subgroup.getGrandTotal(forPreProduction).subtract(subgroup.getBuyoutTotal()).doubleValue());
                            cell.setCellStyle(styles.get("underlined_number"));

                            j++;
                            cell = row.createCell(j);
                            cell.setCellValue(defaultCurrency);
                            cell.setCellStyle(styles.get("underlined_text"));                                                        
                        }
                        // sub group buyouts line
                        row = ws.createRow(++currentRow);
                        iSub++;
                        j = 1;
                        cell = row.createCell(j);
                        cell.setCellValue(i+"."+iSub+" Buyouts");
                        cell.setCellStyle(styles.get("underlined_text"));

                        j++;
                        cell = row.createCell(j);
                        cell.setCellValue(subgroup.getBuyoutTotal(forPreProduction).doubleValue());
                        cell.setCellStyle(styles.get("underlined_number"));

                        j++;
                        cell = row.createCell(j);
                        cell.setCellValue(defaultCurrency);
                        cell.setCellStyle(styles.get("underlined_text"));                    
                    }                    
                }
                
                // group total line
                row = ws.createRow(++currentRow);
                j = 0;
                // Columns 0 to 3 get empty cells only so the bold bottom border runs across the
                // row up to the amount in column 4.
                for(int k=0; k<4; k++){
                    cell = row.createCell(j);
                    cell.setCellStyle(styles.get("bold_underlined_text"));
                    j++;
                }
                cell = row.createCell(j);
                cell.setCellValue(group.getGrandTotal(forPreProduction).doubleValue());
                cell.setCellStyle(styles.get("bold_underlined_number"));

                j++;
                cell = row.createCell(j);
                cell.setCellValue(defaultCurrency);
                cell.setCellStyle(styles.get("bold_underlined_text"));                
            }
            // detailed group
            else {
                // group full total line
                row = ws.createRow(++currentRow);
                j = 0;
                cell = row.createCell(j);
                cell.setCellValue(Integer.toString(++i));
                cell.setCellStyle(styles.get("underlined_text"));

                j++;
                cell = row.createCell(j);
                cell.setCellValue(group.getName(lng));
                cell.setCellStyle(styles.get("underlined_text"));

                // Jumps from the name in column 1 to column 4 so the amount lines up with the
                // group totals of summary blocks.
                j+=3;
                cell = row.createCell(j);
                cell.setCellValue(group.getGrandTotal(forPreProduction).doubleValue());
                cell.setCellStyle(styles.get("underlined_number"));

                j++;
                cell = row.createCell(j);
                cell.setCellValue(defaultCurrency);
                cell.setCellStyle(styles.get("underlined_text"));                                
            }
        }
        
        // This pre-increment plus the footer's own increment before its first row leaves one blank
        // row between table and footer.
        createSummaryFooter(ws, ++currentRow);
        
        // adjust widths
        ws.setColumnWidth(0,768);
        ws.setColumnWidth(1,10240);
        ws.setColumnWidth(2,3072);
        ws.setColumnWidth(3,1536);
        ws.setColumnWidth(4,3072);
        ws.setColumnWidth(5,1536);

        FileOutputStream s = new FileOutputStream(filename);
        wb.write(s);
        s.close();        
    }
    
    /**
     * create summary footer
     * @param ws sheet to write into
     * @param currentRow row after which the footer starts
     */
    private void createSummaryFooter(HSSFSheet ws, int currentRow) {
        String defaultCurrency = project.getProjectSettings().getInternalCurrency().getCurrencyCode();
        boolean forPreProduction = project.getPdfSettings().isPreProduction();
        
        BigDecimal handlingFee = BigDecimal.ZERO, provision = BigDecimal.ZERO;
        // Fees get their own rows only when the project totals don't already include them; then a
        // subtotal and fee rows are written and those amounts are added to the total. Otherwise
        // handlingFee and provision stay zero and the total equals the project grand total.
        if (!project.getProjectSettings().isIncludeFees()) {
            currentRow++;
            HSSFRow row = ws.createRow(currentRow);
            int col = 0;
            HSSFCell cell = row.createCell(col);
            cell.setCellValue(Localization.getCaption("subtotal"));
            cell.setCellStyle(styles.get("bold_underlined_text"));

            for (int i=0; i<3; i++) {
                col++;
                cell = row.createCell(col);
                cell.setCellStyle(styles.get("bold_underlined_text"));            
            }
            col++;
            cell = row.createCell(col);
            cell.setCellValue(project.getGrandTotal(forPreProduction).doubleValue());
            cell.setCellStyle(styles.get("bold_underlined_number"));

            col++;
            cell = row.createCell(col);
            cell.setCellValue(defaultCurrency);
            cell.setCellStyle(styles.get("bold_underlined_text"));    

            // handling fee row
            currentRow++;
            row = ws.createRow(currentRow);
            col = 0;
            cell = row.createCell(col);
            // Fee captions come from the generic settings of the GuiController's project, not from
            // the project field.
            cell.setCellValue(GuiController.getProject().getGenericSettings().getHandlingFeeName());
            cell.setCellStyle(styles.get("text_cell"));
            
            col = 4;
            cell = row.createCell(col);
            handlingFee = project.getHandlingFeeTotal(forPreProduction);
            cell.setCellValue(handlingFee.doubleValue());
            cell.setCellStyle(styles.get("currency_cell"));

            col++;        
            cell = row.createCell(col);
            cell.setCellValue(defaultCurrency);
            cell.setCellStyle(styles.get("text_cell"));
    
            // second fee row when markups are not combined
            if (!GuiController.isCombineMarkups()) {
                currentRow++;
                row = ws.createRow(currentRow);
                col = 0;
                cell = row.createCell(col);
                cell.setCellValue(GuiController.getProject().getGenericSettings().getProductionFeeName());
                cell.setCellStyle(styles.get("text_cell"));

                col = 4;
                cell = row.createCell(col);
                provision = project.getProductionFeeTotal(forPreProduction);
                cell.setCellValue(provision.doubleValue());
                cell.setCellStyle(styles.get("currency_cell"));

                col++;
                cell = row.createCell(col);
                cell.setCellValue(defaultCurrency);
                cell.setCellStyle(styles.get("text_cell"));            
            }
        }
            
        // E.g. grand total 1000, handling fee 50 and production fee 30 give 1080, scaled to six
        // decimals with half-up rounding before the conversion to double.
        BigDecimal total = project.getGrandTotal(forPreProduction).add(handlingFee).add(provision);                                                        
        
        total = total.setScale(6, RoundingMode.HALF_UP);
        
        currentRow++;
        HSSFRow row = ws.createRow(currentRow);
        int col = 0;
        HSSFCell cell = row.createCell(col);
        cell.setCellValue(Localization.getCaption("totalcosts"));
        cell.setCellStyle(styles.get("bold_underlined_text"));
        
        for (int i=0; i<3; i++) {
            col++;
            cell = row.createCell(col);
            cell.setCellStyle(styles.get("bold_underlined_text"));            
        }
        col++;
        cell = row.createCell(col);
        cell.setCellValue(total.doubleValue());
        cell.setCellStyle(styles.get("bold_underlined_number"));
        
        col++;
        cell = row.createCell(col);
        cell.setCellValue(defaultCurrency);
        cell.setCellStyle(styles.get("bold_underlined_text"));    
        
        // Additional costs are listed below the total and are not added to it; they are omitted
        // for pre-production, and entries without a value are skipped.
        if (project.hasAdditionalCosts() && !forPreProduction) {         
            for (AdditionalCosts costs : project.getAdditionalCosts()) {
                if (costs.getValue()==null) continue;
                
                // additional cost row
                currentRow++;
                row = ws.createRow(currentRow);
                col = 0;
                cell = row.createCell(col);
                cell.setCellValue(costs.getDescription());
                cell.setCellStyle(styles.get("text_cell"));
                
                col = 4;
                cell = row.createCell(col);
                cell.setCellValue(costs.getValue().doubleValue());
                cell.setCellStyle(styles.get("currency_cell"));

                col++;        
                cell = row.createCell(col);
                cell.setCellValue(defaultCurrency);
                cell.setCellStyle(styles.get("text_cell"));
            }
        }
    }

    /**
     * create additional cell styles for the summary sheet
     * @param wb workbook the styles belong to
     */
    private void createAdditionalStyles(HSSFWorkbook wb) {   
        // The four styles are stored in the shared styles map under the keys the sheet code looks
        // up; both number styles display values as #,##0.00, so 1234.5 shows as 1,234.50.
        DataFormat df = wb.createDataFormat();
        
        Font headerFont = wb.createFont();
        headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        
        CellStyle style = wb.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_LEFT);
        style.setFont(headerFont);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        styles.put("bold_underlined_text",style);
        
        style = wb.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setFont(headerFont);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setDataFormat(df.getFormat("#,##0.00"));
        styles.put("bold_underlined_number",style);        
        
        // A separate default font keeps the plain underlined styles from being bold like those
        // using headerFont.
        Font font = wb.createFont();
        
        style = wb.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_LEFT);
        style.setFont(font);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        styles.put("underlined_text",style);
        
        style = wb.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setFont(font);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setDataFormat(df.getFormat("#,##0.00"));
        styles.put("underlined_number",style);    
    }    
}
