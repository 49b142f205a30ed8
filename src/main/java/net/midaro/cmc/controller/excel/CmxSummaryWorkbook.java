/*
 * Builds a one-sheet Excel (.xls) summary of a calculation project and writes it to a file.
 * saveWorkbookFile does all the work in one pass. It registers the base styles and then the extra
 * underlined styles from createAdditionalStyles. It then writes, in order, the inherited header,
 * the project descriptions in two columns, a block of rows for each calculation group, optional
 * subtotal and fee rows, and a final total row, and finally sets column widths and places a logo.
 * The field currentRow is the row cursor shared by these steps, and each block moves it before
 * creating its rows.
 */
package net.midaro.cmc.controller.excel;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.Description;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;

public class CmxSummaryWorkbook extends BaseWorkbook
{
	/**
	 * Row cursor used only within saveWorkbookFile; in the description loop it points at the next
	 * free row, and from the group blocks on it points at the last row written.
	 */
	private int currentRow;

	public CmxSummaryWorkbook(CalculationProject project)
	{
		super(project);
	}

	public void saveWorkbookFile(String filename) throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();

		// Base styles come first, and the underlined styles are added to the same inherited styles
		// map; every styles.get lookup below depends on both calls having run.
		createStyles(wb);
		createAdditionalStyles(wb);

		HSSFSheet ws = wb.createSheet("Calculation Details");

		// The value addHeaderInfo returns becomes the cursor, and adding two leaves blank rows
		// between the header and the descriptions.
		currentRow = addHeaderInfo(ws);
		currentRow += 2;

		List<Description> descriptions = new ArrayList<Description>();
		for (Description d : project.getProjectSettings().getDescriptions())
		{
			// With editable keys, only descriptions whose value is non-null and non-empty are
			// listed, and their own names are kept; otherwise every description is listed, empty
			// ones included, as a new Description carrying the localized caption
			// "descriptions.<key>" as its name.
			if (AppSettings.getConfiguration().isEditDescriptionKeys())
			{
				if ((d.getValue() != null) && ((!d.getValue().equals(""))))
			        descriptions.add(d);
			}
			else
			{
				Description d1 = new Description(d.getKey(), d.getValue());

				d1.setName(Localization.getLanguage(), Localization.getCaption("descriptions." + d.getKey()));
				descriptions.add(d1);
			}
		}

		// Descriptions are laid out in two columns; the first column takes the extra item
		int itemsPerColumn = (descriptions.size() + 1) / 2;
        // Example: with 5 descriptions itemsPerColumn is 3, so the rows pair items 0 and 3, then 1
        // and 4, and item 2 stands alone; with none, no rows are written.
        for (int i = 0; i < itemsPerColumn; i++)
        {
        	// Post-increment creates the row at the cursor and leaves the cursor on the next free
        	// row.
        	HSSFRow row = ws.createRow(currentRow++);
        	Description item = descriptions.get(i);

        	HSSFCell cell = row.createCell(0);
        	cell.setCellValue(item.getName(Localization.getLanguage()));
        	cell.setCellStyle(styles.get("bold_text_cell"));

        	cell = row.createCell(2);
        	cell.setCellValue(item.getValue());
        	cell.setCellStyle(styles.get("text_cell"));

        	// This guard stops the right-hand lookup from running past the list when the count is
        	// odd.
        	if (i + itemsPerColumn < descriptions.size())
        	{
            	item = descriptions.get(i + itemsPerColumn);

            	cell = row.createCell(3);
            	cell.setCellValue(item.getName(Localization.getLanguage()));
            	cell.setCellStyle(styles.get("bold_text_cell"));

            	cell = row.createCell(4);
            	cell.setCellValue(item.getValue());
            	cell.setCellStyle(styles.get("text_cell"));
        	}
        }

        String language = Localization.getLanguage();

        // From here on the cursor is incremented before each createRow; together with the
        // increment at the top of each group, this leaves two empty rows after the descriptions.
        currentRow++;

        // One-based group number, shown in column 0 and used as the prefix of subgroup numbers
        // such as 2.1.
        int i = 0;
        for (CalculationGroup g : project.getCalculationGroups())
        {
        	i++;
        	// Because the cursor points at the last written row, this increment also leaves one
        	// blank row before every group after the first.
        	currentRow++;

        	// A group without subgroups is a single underlined row: number, name, an empty
        	// underlined column 2, the group total in column 3 and the currency in column 4.
        	if (g.getSubGroups().size() == 0)
        	{
            	HSSFRow row = ws.createRow(currentRow);
            	int col = 0;

            	HSSFCell cell = row.createCell(col);
            	cell.setCellValue(i);
            	cell.setCellStyle(styles.get("underlined_text"));

            	col++;
            	cell = row.createCell(col);
            	cell.setCellValue(g.getName(language));
            	cell.setCellStyle(styles.get("underlined_text"));

            	col++;
            	cell = row.createCell(col);
            	// This cell has no value and exists only so the bottom border runs unbroken across
            	// the row.
            	cell.setCellStyle(styles.get("underlined_text"));

            	col++;
            	cell = row.createCell(col);
            	cell.setCellValue(g.getTotal().doubleValue());
            	cell.setCellStyle(styles.get("underlined_number"));

            	col++;
            	cell = row.createCell(col);
            	cell.setCellValue(project.getDefaultCurrency());
            	cell.setCellStyle(styles.get("underlined_text"));
        	}
        	else
        	{
        		// A group with subgroups gets a plain header row, then one row per subgroup, then
        		// a bold closing row holding the group's grand total.
        		HSSFRow row = ws.createRow(currentRow);
              	int col = 0;

              	HSSFCell cell = row.createCell(col);
              	cell.setCellValue(i);
              	cell.setCellStyle(styles.get("text_cell"));

              	col++;
            	cell = row.createCell(col);
            	cell.setCellValue(g.getName(language));
            	cell.setCellStyle(styles.get("text_cell"));

                int j = 0;
            	for (CalculationGroup sg : g.getSubGroups())
            	{
            		GridDefinition gridDefinition = new GridDefinition(sg);
            		// When a subgroup splits buyouts, its row shows the total minus the buyout
            		// total and an extra row shows the buyouts; for example, a total of 1000 with
            		// 200 in buyouts gives a row of 800 and a Buyouts row of 200.
            		boolean splitBuyout = gridDefinition.hasBuyout() && sg.doSplitBuyouts();
            		BigDecimal groupTotal = sg.getTotal();

            		if (splitBuyout)
            			groupTotal = groupTotal.subtract(sg.getBuyoutTotal());

            		j++;
            		currentRow++;
            		row = ws.createRow(currentRow);
            		col = 0;

           			// col starts at 0 and is incremented before the first cell, so subgroup labels
           			// start in column 1 and column 0 stays empty under the group number.
           			col++;
           			cell = row.createCell(col);
           			cell.setCellValue((i + "." + j) + " " + sg.getName(language));
           			cell.setCellStyle(styles.get("underlined_text"));

           			col++;
           			cell = row.createCell(col);
           			cell.setCellStyle(styles.get("underlined_text"));

           			col++;
           			cell = row.createCell(col);
           			cell.setCellValue(groupTotal.doubleValue());
            		cell.setCellStyle(styles.get("underlined_number"));

           			col++;
           			cell = row.createCell(col);
           			cell.setCellValue(project.getDefaultCurrency());
            		cell.setCellStyle(styles.get("underlined_text"));

            		if (splitBuyout)
            		{
                		// j is incremented again so the buyout row takes the next number, as in
                		// 1.2 for subgroup 1.1, and later subgroups continue from there.
                		j++;
                		currentRow++;
                		row = ws.createRow(currentRow);
                		col = 0;

               			col++;
               			cell = row.createCell(col);
               			cell.setCellValue((i + "." + j) + " " + sg.getName(language) + " Buyouts");
               			cell.setCellStyle(styles.get("underlined_text"));

               			col++;
               			cell = row.createCell(col);
               			cell.setCellStyle(styles.get("underlined_text"));

               			col++;
               			cell = row.createCell(col);
               			cell.setCellValue(sg.getBuyoutTotal().doubleValue());
                		cell.setCellStyle(styles.get("underlined_number"));

               			col++;
               			cell = row.createCell(col);
               			cell.setCellValue(project.getDefaultCurrency());
                		cell.setCellStyle(styles.get("underlined_text"));
            		}
            	}

            	// Closing row for the group: columns 0 to 2 are empty underlined cells, and the
            	// amount comes from getGrandTotal rather than getTotal.
            	currentRow++;
            	row = ws.createRow(currentRow);
           		col = 0;

      			cell = row.createCell(col);
       			cell.setCellStyle(styles.get("underlined_text"));

       			col++;
       			cell = row.createCell(col);
       			cell.setCellStyle(styles.get("underlined_text"));

       			col++;
       			cell = row.createCell(col);
       			cell.setCellStyle(styles.get("underlined_text"));

       			col++;
       			cell = row.createCell(col);
       			cell.setCellValue(g.getGrandTotal().doubleValue());
        		cell.setCellStyle(styles.get("bold_underlined_number"));

       			col++;
       			cell = row.createCell(col);
       			cell.setCellValue(project.getDefaultCurrency());
        		cell.setCellStyle(styles.get("bold_underlined_text"));
	          	}
        }

        // When fees are not included, a bold subtotal of the project grand total is written,
        // followed by fee rows whose names come from GuiController.getProject() while their
        // amounts come from this workbook's project.
        if (!project.getProjectSettings().isIncludeFees())
        {
        	currentRow++;
          	HSSFRow row = ws.createRow(currentRow);
        	int col = 0;

          	HSSFCell cell = row.createCell(col);
         	cell.setCellValue(Localization.getCaption("summary.subtotal"));
        	cell.setCellStyle(styles.get("bold_underlined_text"));

        	col++;
           	cell = row.createCell(col);
        	cell.setCellStyle(styles.get("bold_underlined_text"));

        	col++;
           	cell = row.createCell(col);
        	cell.setCellStyle(styles.get("bold_underlined_text"));

            BigDecimal grandTotal = project.getGrandTotal();
        	col++;
           	cell = row.createCell(col);
           	cell.setCellValue(grandTotal.doubleValue());
        	cell.setCellStyle(styles.get("bold_underlined_number"));

       	col++;
           	cell = row.createCell(col);
           	cell.setCellValue(project.getDefaultCurrency());
        	cell.setCellStyle(styles.get("bold_underlined_text"));

        	row = ws.createRow(++currentRow);
           	col = 0;

          	cell = row.createCell(col);
           	cell.setCellValue(GuiController.getProject().getGenericSettings().getHandlingFeeName());
            cell.setCellStyle(styles.get("text_cell"));

        	// Three increments skip columns 1 and 2, so the fee amount lines up with the totals in
        	// column 3.
        	col++;
        	col++;
        	col++;
           	cell = row.createCell(col);
           	BigDecimal handlingFee = project.getHandlingFeeTotal();
           	cell.setCellValue(handlingFee.doubleValue());
            cell.setCellStyle(styles.get("currency_cell"));

        	col++;
           	cell = row.createCell(col);
           	cell.setCellValue(project.getDefaultCurrency());
            cell.setCellStyle(styles.get("text_cell"));

            // The production fee row is shown only when markups are not combined.
            if (!GuiController.isCombineMarkups())
            {
                row = ws.createRow(++currentRow);
                col = 0;

                cell = row.createCell(col);
                cell.setCellValue(GuiController.getProject().getGenericSettings().getProductionFeeName());
                cell.setCellStyle(styles.get("text_cell"));

                col++;
                col++;
                col++;
                cell = row.createCell(col);
                cell.setCellValue(project.getProductionFeeTotal().doubleValue());
                cell.setCellStyle(styles.get("currency_cell"));

                col++;
                cell = row.createCell(col);
                cell.setCellValue(project.getDefaultCurrency());
                cell.setCellStyle(styles.get("text_cell"));
            }
        }

        // Pre-increment puts the total row directly after the last row written, with no gap.
        HSSFRow row = ws.createRow(++currentRow);
    	int col = 0;

      	HSSFCell cell = row.createCell(col);
     	cell.setCellValue(Localization.getCaption("totalcosts"));
    	cell.setCellStyle(styles.get("bold_underlined_text"));

    	col++;
       	cell = row.createCell(col);
    	cell.setCellStyle(styles.get("bold_underlined_text"));

    	col++;
       	cell = row.createCell(col);
    	cell.setCellStyle(styles.get("bold_underlined_text"));

       	// The total always adds both fees, whatever isIncludeFees and isCombineMarkups say; for
       	// example, 10000 + 500 + 300 gives 10800, even when the production fee row was not shown.
       	BigDecimal total = project.getGrandTotal().add(project.getHandlingFeeTotal()).add(project.getProductionFeeTotal());
    	col++;
       	cell = row.createCell(col);
       	cell.setCellValue(total.doubleValue());
    	cell.setCellStyle(styles.get("bold_underlined_number"));

   	col++;
       	cell = row.createCell(col);
       	cell.setCellValue(project.getDefaultCurrency());
    	cell.setCellStyle(styles.get("bold_underlined_text"));

        // POI widths are in 1/256 of a character, so the columns are about 3, 20, 20, 20 and 10
        // characters wide; the narrow column 0 holds the group numbers.
        ws.setColumnWidth(0, 768);
        ws.setColumnWidth(1, 5120);
        ws.setColumnWidth(2, 5120);
        ws.setColumnWidth(3, 5120);
        ws.setColumnWidth(4, 2560);

        // Any exception while adding or sizing the logo is caught and ignored, so the file is
        // still written without a logo.
        try
        {
        	int picIndex = wb.addPicture(AppSettings.getLogoImage(), HSSFWorkbook.PICTURE_TYPE_PNG);

        	HSSFPatriarch pat = ws.createDrawingPatriarch();
        	HSSFClientAnchor anchor = new HSSFClientAnchor();
        	// The logo is anchored at the top-left of column 3, row 0, and does not move or resize
        	// with the cells.
        	anchor.setAnchorType(HSSFClientAnchor.DONT_MOVE_AND_RESIZE);
        	anchor.setCol1((short)3);
        	anchor.setRow1(0);
        	HSSFPicture pic = pat.createPicture(anchor, picIndex);
        	Dimension d = pic.getImageDimension();

        	// Normal picture is 150x25 pixels
        	double ratio = (double)d.width / (double)d.height;

        	// Images wider than 6:1 are scaled to a height of 25; others are scaled to a width of
        	// 150. For example, 300x40 (ratio 7.5) gives a scale of 0.625 and a size of 187.5x25,
        	// while 200x50 (ratio 4) gives 0.75 and a size of 150x37.5.
        	double scale = 0;
        	if (ratio > 6)
        		scale = 25 / (double)d.height;
        	else
        		scale = 150 / (double)d.width;

        	pic.resize(scale);
        }
        catch (Exception ex)
        {
        }

        // The whole workbook is built in memory and is written to disk only at this point.
        FileOutputStream s = new FileOutputStream(filename);
        wb.write(s);
        s.close();
	}

	/**
	 * Adds four styles with a thin bottom border. The bold pair shares one bold font, and the
	 * plain pair shares a new font with default settings. Each pair has a left-aligned text style
	 * and a right-aligned number style formatted as #,##0.00, so 1234.5 shows as 1,234.50.
	 */
	private void createAdditionalStyles(HSSFWorkbook wb)
	{
		DataFormat df = wb.createDataFormat();
		Font headerFont = wb.createFont();
		headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

    	CellStyle style = wb.createCellStyle();
    	style.setAlignment(CellStyle.ALIGN_LEFT);
    	style.setFont(headerFont);
    	style.setBorderBottom(CellStyle.BORDER_THIN);
    	styles.put("bold_underlined_text", style);

    	style = wb.createCellStyle();
    	style.setAlignment(CellStyle.ALIGN_RIGHT);
    	style.setFont(headerFont);
    	style.setBorderBottom(CellStyle.BORDER_THIN);
       	style.setDataFormat(df.getFormat("#,##0.00"));
    	styles.put("bold_underlined_number", style);

    	// This font keeps POI defaults, so the plain underlined styles are not bold.
    	Font font = wb.createFont();

    	style = wb.createCellStyle();
    	style.setAlignment(CellStyle.ALIGN_LEFT);
    	style.setFont(font);
    	style.setBorderBottom(CellStyle.BORDER_THIN);
    	styles.put("underlined_text", style);

    	style = wb.createCellStyle();
    	style.setAlignment(CellStyle.ALIGN_RIGHT);
    	style.setFont(font);
    	style.setBorderBottom(CellStyle.BORDER_THIN);
       	style.setDataFormat(df.getFormat("#,##0.00"));
    	styles.put("underlined_number", style);
	}
}
