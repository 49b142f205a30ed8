/*
 * Builds an Excel (.xls) summary sheet for a calculation project with Apache POI and writes it to
 * a file. saveWorkbookFile drives the whole export. It prepares the inherited styles plus the
 * extra ones from createAdditionalStyles, places an optional logo and writes the inherited header
 * block. It then emits one or more rows per calculation group, optional fee rows and a closing
 * total row. The currentRow field carries the sheet position from step to step. Value rows use
 * eight columns: number, name, total, currency, actual, currency, balance, currency.
 */
package net.midaro.cmc.controller.excel;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.FeeLayout;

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

/**
 * creates a workbook containing a summary of the calculation groups
 * with their totals, actuals and balances
 */
public class SummaryWorkbook extends BaseWorkbook 
{
	/**
	 * Zero-based index of the most recently created row; each block advances it before calling
	 * createRow, so rows never overwrite each other.
	 */
	private int currentRow;
	
	/**
	 * creates the summary workbook for the given project
	 * @param project
	 */
	public SummaryWorkbook(CalculationProject project) 
	{
		super(project);
	}
	
	/**
	 * main method that saves the workbook
	 * @param filename
	 */
	public void saveWorkbookFile(String filename) throws IOException 
	{
		// A fresh workbook per call, so calling saveWorkbookFile twice writes two independent
		// files.
		HSSFWorkbook wb = new HSSFWorkbook();
		// Both style calls must run before any styles.get below, since every cell looks its style
		// up by key in the inherited styles map.
		createStyles(wb);		
		createAdditionalStyles(wb);
		
		HSSFSheet ws = wb.createSheet("Calculation Details");
		
		// Any exception while loading or placing the logo is swallowed, so the sheet is still
		// produced, just without a picture.
		try
		{
			// try to include the logo image if available
			int picIndex = wb.addPicture(AppSettings.getLogoImage(), HSSFWorkbook.PICTURE_TYPE_PNG);
			HSSFPatriarch pat = ws.createDrawingPatriarch();   
			HSSFClientAnchor anchor = new HSSFClientAnchor();
			// The picture is pinned with its top-left corner at column 5, row 0 and is not moved
			// or resized with cells.
			anchor.setAnchorType(ClientAnchor.DONT_MOVE_AND_RESIZE);
			anchor.setCol1((short)5);
			anchor.setRow1(0);
			HSSFPicture pic = pat.createPicture(anchor,  picIndex);
			Dimension d = pic.getImageDimension();
			double ratio = (double)d.width/(double)d.height;
			// Images wider than 6:1 are scaled to a height of 25, others to a width of 150; e.g.
			// 600x50 gives ratio 12 and scale 25/50 = 0.5, while 300x100 gives ratio 3 and scale
			// 150/300 = 0.5.
			double scale = ratio > 6? 25.0/(double)d.height : 150.0/(double)d.width;
			pic.resize(scale);
		}
		catch (Exception x) {}
		
		// Starts the table two rows below the index returned by addHeaderInfo.
		currentRow = addHeaderInfo(ws) + 2;
		
		// Column headings sit over columns 0, 4 and 6, matching where the actual and balance
		// values land in the rows below.
		HSSFRow row = ws.createRow(currentRow);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue(Localization.getCaption("overview"));
		cell.setCellStyle(styles.get("bold_text_cell"));
	
		cell = row.createCell(4);
		cell.setCellValue(Localization.getCaption("summary.actual"));
		cell.setCellStyle(styles.get("bold_text_cell"));
	
		cell = row.createCell(6);
		cell.setCellValue(Localization.getCaption("summary.balance"));
		cell.setCellStyle(styles.get("bold_text_cell"));
		
		int col;
		String language = Localization.getLanguage();
		
		// Together with the increment at the top of the loop, this leaves one blank row between
		// the headings and the first group.
		currentRow++;
		// One-based group number, shown in column 0 and used as the prefix of subgroup labels.
		int i=0;
		for(CalculationGroup g : project.getCalculationGroups())
		{
			i++;
			currentRow++;
			
			// A group without subgroups gets a single underlined row holding all eight columns.
			if (g.getSubGroups().size() == 0)
			{
				row = ws.createRow(currentRow);
				
				col=0;
				cell = row.createCell(col);
				cell.setCellValue(i);
				cell.setCellStyle(styles.get("underlined_text"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(g.getName(language));
				cell.setCellStyle(styles.get("underlined_text"));

				col++;
				cell = row.createCell(col);
				cell.setCellValue(g.getTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(g.getActualTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
	
				col++;
				cell = row.createCell(col);
				// The balance is subtracted in BigDecimal and only converted to double for the
				// cell, so rounding happens once.
				cell.setCellValue(g.getTotal().subtract(g.getActualTotal()).doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
			}
			else
			{
				// A group with subgroups gets a plain row with only number and name, then one row
				// per subgroup, then a bold closing row.
				row = ws.createRow(currentRow);
				
				col=0;
				cell = row.createCell(col);
				cell.setCellValue(i);
				cell.setCellStyle(styles.get("text_cell"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(g.getName(language));
				cell.setCellStyle(styles.get("text_cell"));
				
				int j=0;
				// Only direct subgroups are listed; their label combines both numbers, e.g. the
				// third subgroup of group 2 reads "2.3 name" in column 1, leaving column 0 empty.
				for(CalculationGroup sg : g.getSubGroups())
				{
					j++;
					currentRow++;
	
					row = ws.createRow(currentRow);
					
					col=0;
					col++;
					cell = row.createCell(col);
					cell.setCellValue(i + "." + j + " " + sg.getName(language));
					cell.setCellStyle(styles.get("underlined_text"));
					
					col++;
					cell = row.createCell(col);
					cell.setCellValue(sg.getTotal().doubleValue());
					cell.setCellStyle(styles.get("underlined_number"));
					
					col++;
					cell = row.createCell(col);
					cell.setCellValue(project.getDefaultCurrency());
					cell.setCellStyle(styles.get("underlined_text"));
					
					col++;
					cell = row.createCell(col);
					cell.setCellValue(sg.getActualTotal().doubleValue());
					cell.setCellStyle(styles.get("underlined_number"));
					
					col++;
					cell = row.createCell(col);
					cell.setCellValue(project.getDefaultCurrency());
					cell.setCellStyle(styles.get("underlined_text"));
		
					col++;
					cell = row.createCell(col);
					cell.setCellValue(sg.getTotal().subtract(sg.getActualTotal()).doubleValue());
					cell.setCellStyle(styles.get("underlined_number"));
					
					col++;
					cell = row.createCell(col);
					cell.setCellValue(project.getDefaultCurrency());
					cell.setCellStyle(styles.get("underlined_text"));
				}
				
				// Closing row for the group; columns 0 and 1 get no value but are styled so the
				// bottom border runs across the whole row.
				currentRow ++;
				row = ws.createRow(currentRow);
				col=0;
				
				cell = row.createCell(col);
				cell.setCellStyle(styles.get("underlined_text"));

				col++;
				cell = row.createCell(col);
				cell.setCellStyle(styles.get("underlined_text"));

				col++;
				cell = row.createCell(col);
				// This row takes the group's total from getGrandTotal, whereas single-row groups
				// and subgroups use getTotal; the actual value still comes from getActualTotal.
				cell.setCellValue(g.getGrandTotal().doubleValue());
				cell.setCellStyle(styles.get("bold_underlined_number"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("bold_underlined_text"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(g.getActualTotal().doubleValue());
				cell.setCellStyle(styles.get("bold_underlined_number"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("bold_underlined_text"));
	
				col++;
				cell = row.createCell(col);
				cell.setCellValue(g.getGrandTotal().subtract(g.getActualTotal()).doubleValue());
				cell.setCellStyle(styles.get("bold_underlined_number"));
				
				col++;
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("bold_underlined_text"));
			}
		}
		
		// add calculation totals
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE;
		// The fee breakdown is written only when the project does not include fees and the
		// configured fee layout is not NONE.
		if (! project.getProjectSettings().isIncludeFees() && showMarkups)
		{
			// subtotal regular costs
			currentRow++;
			row = ws.createRow(currentRow);
			
			col=0;
			cell = row.createCell(col);
			cell.setCellValue(Localization.getCaption("summary.subtotal"));
			cell.setCellStyle(styles.get("bold_underlined_text"));
			
			col++;
			cell = row.createCell(col);
			cell.setCellStyle(styles.get("bold_underlined_text"));
			
			// Project-wide subtotal of regular costs; the balance is grand total minus actual
			// total.
			BigDecimal grandTotal = project.getGrandTotal();
			BigDecimal actualTotal = project.getActualTotal();
			BigDecimal balanceTotal = grandTotal.subtract(actualTotal);
			
			col++;
			cell = row.createCell(col);
			cell.setCellValue(grandTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
	
			col++;
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
	
			col++;
			cell = row.createCell(col);
			cell.setCellValue(actualTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));

			col++;
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
			
			col++;
			cell = row.createCell(col);
			cell.setCellValue(balanceTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));

			col++;
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
	
			// handling fee
			row = ws.createRow(++currentRow);
			col=0;
			
			cell = row.createCell(col);
			// The caption is read from the project held by GuiController, not from the project
			// passed to the constructor.
			cell.setCellValue(GuiController.getProject().getGenericSettings().getHandlingFeeName());
			cell.setCellStyle(styles.get("text_cell"));
			
			// Column 1 stays empty so the amount lines up under the totals in column 2.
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
					
			col++;
			cell = row.createCell(col);
			BigDecimal actualsMarkup = project.getActualsMarkupTotal();
			cell.setCellValue(actualsMarkup.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			col++;
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("text_cell"));
	
			col++;
			cell = row.createCell(col);
			// Fee balance is planned handling fee minus the actuals markup, e.g. 50 - 40 = 10.
			cell.setCellValue(handlingFee.subtract(actualsMarkup).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			col++;
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("text_cell"));
	
			// The production fee gets its own row only when markups are not combined, and that row
			// carries only a planned amount, no actual or balance.
			if (! GuiController.isCombineMarkups())
			{
				// production fee
				row = ws.createRow(++currentRow);
				col=0;
				
				cell = row.createCell(col);
				cell.setCellValue(GuiController.getProject().getGenericSettings().getProductionFeeName());
				cell.setCellStyle(styles.get("text_cell"));
				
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
		
		// summary row
		row = ws.createRow(++currentRow);
		col=0;
		
		cell = row.createCell(col);
		cell.setCellValue(Localization.getCaption("totalcosts"));
		cell.setCellStyle(styles.get("bold_underlined_text"));
		
		col++;
		cell = row.createCell(col);
		cell.setCellStyle(styles.get("bold_underlined_text"));
		
		// The total always adds both fee totals to the grand total, e.g. 1000 + 50 + 30 = 1080,
		// even when no fee rows were shown.
		BigDecimal total = project.getGrandTotal().add(project.getHandlingFeeTotal()).add(project.getProductionFeeTotal());
		
		col++;
		cell = row.createCell(col);
		cell.setCellValue(total.doubleValue());
		cell.setCellStyle(styles.get("bold_underlined_number"));

		col++;
		cell = row.createCell(col);
		cell.setCellValue(project.getDefaultCurrency());
		cell.setCellStyle(styles.get("bold_underlined_text"));

		// Actual and balance appear only when markups are shown; actual adds the actuals markup,
		// e.g. 900 + 40 = 940, giving a balance of 1080 - 940 = 140.
		if (showMarkups)
		{	
			BigDecimal actualTotal = project.getActualTotal().add(project.getActualsMarkupTotal());

			col++;
			cell = row.createCell(col);
			cell.setCellValue(actualTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));

			col++;
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));

			col++;
			cell = row.createCell(col);
			cell.setCellValue(total.subtract(actualTotal).doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));

			col++;
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
		}
		
		// POI widths are in 1/256 of a character, so these give 3 characters for numbers, 40 for
		// names, 12 for amounts and 6 for currency codes.
		ws.setColumnWidth(0,256*3);
		ws.setColumnWidth(1,256*40);
		ws.setColumnWidth(2,256*12);
		ws.setColumnWidth(3,256*6);
		ws.setColumnWidth(4,256*12);
		ws.setColumnWidth(5,256*6);
		ws.setColumnWidth(6,256*12);
		ws.setColumnWidth(7,256*6);

		// Creates the file or truncates an existing one with the same name.
		FileOutputStream out = new FileOutputStream(filename);
		wb.write(out);
		out.close();
	}
	
	/**
	 * Adds four styles, all with a thin bottom border, to the inherited styles map. The bold pair
	 * share one bold font and the plain pair share one default font. The number styles are
	 * right-aligned with format #,##0.00, so 1234.5 shows as 1,234.50.
	 */
	private void createAdditionalStyles(HSSFWorkbook wb)
	{
		DataFormat df = wb.createDataFormat();

		// One font object is created and shared by both bold styles rather than created per style.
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

		// A separate default font backs the two plain underlined styles.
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
