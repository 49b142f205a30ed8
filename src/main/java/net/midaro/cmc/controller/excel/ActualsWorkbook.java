/*
 * Builds a two-sheet Excel (.xls) report that compares calculated, planned and actual costs of one
 * project, using Apache POI's HSSF classes. saveWorkbookFile drives everything: it fills the
 * shared styles map, draws the logo and header block, writes the summary rows group by group, adds
 * optional fee rows and a grand total, then calls createDetailsSheet and writes the file. The
 * details sheet lists each group's entries through the addDetailsTable, add…EntriesToDetailsTable
 * and add…TotalsToDetailsTable helpers. These helpers share the instance fields currentRow, the
 * row cursor, and pos, the entry counter, and each one advances them as it writes. Because of this
 * shared state, the helpers must run in the order saveWorkbookFile calls them.
 */
package net.midaro.cmc.controller.excel;

import com.lowagie.text.DocumentException;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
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
 * Relies on BaseWorkbook for the project and styles fields and for the createStyles and
 * addHeaderInfo helpers used below.
 */
public class ActualsWorkbook extends BaseWorkbook {
	
	/**
	 * Index of the last row written on the sheet being built. Writers usually pre-increment it
	 * before createRow, so rows only move downward. createDetailsSheet resets it to 0 for the
	 * second sheet.
	 */
	private int currentRow;
	
	/**
	 * Running number shown in the first column of each details entry row. It starts at zero for a
	 * new instance and grows across every internal and external table. Skipped all-zero entries do
	 * not use up a number.
	 */
	private int pos;

	/**
	 * The project passed here becomes the inherited project field that every report value is read
	 * from.
	 */
	public ActualsWorkbook(CalculationProject project) {
		super(project);
	}

	/**
	 * Any IOException from creating or writing the file reaches the caller. Failures while adding
	 * the logo are swallowed so the workbook is still produced without a logo.
	 */
	public void saveWorkbookFile(String filename) throws IOException {
		// create workbook
		HSSFWorkbook wb = new HSSFWorkbook();
		
		// Base styles go into the styles map first and the underlined variants are added to the
		// same map. Both must exist before any cell looks up a style by key.
		createStyles(wb);
		createAdditionalStyles(wb);
		
		// create worksheet
		HSSFSheet ws = wb.createSheet("Actuals Summary");
		
		// add logo
		try {
			// The whole picture block sits in a catch-all. A missing or unreadable logo, or a
			// failure while sizing it, only leaves the sheet without an image.
			int picIndex = wb.addPicture(AppSettings.getLogoImage(), HSSFWorkbook.PICTURE_TYPE_PNG);
			HSSFPatriarch pat = ws.createDrawingPatriarch();
			HSSFClientAnchor anchor = new HSSFClientAnchor();
			// The anchor is fixed at column 5, row 0, and is set not to move or resize with cells,
			// so later column widths do not stretch the logo.
			anchor.setAnchorType(ClientAnchor.DONT_MOVE_AND_RESIZE);
			anchor.setCol1((short)5);
			anchor.setRow1(0);
			HSSFPicture pic = pat.createPicture(anchor, picIndex);
			Dimension d = pic.getImageDimension();
			// Worked example: a 600×50 logo has ratio 12, which is above 6, so scale = 25/50 = 0.5
			// and it ends at 300×25. A 300×100 logo has ratio 3, so scale = 150/300 = 0.5 and it
			// ends at 150×50.
			double ratio = (double)d.width / (double)d.height;
			double scale = ratio > 6 ? 25.0 / (double)d.height : 150.0 / (double)d.width;
			pic.resize(scale); // very wide logos are scaled to a height of 25 pixels, others to a width of 150 pixels
		} catch(Exception ex) {
			
		}
		
		// add the header information
		currentRow = addHeaderInfo(ws);
		
		// add header
		currentRow += 2;
		// The caption row sits two rows below the last row returned by addHeaderInfo. Value
		// columns are 2, 4, 6 and 8, and each has its currency text in the column to its right.
		// Column 1 holds group names under the "overview" caption.
		HSSFRow row = ws.createRow(currentRow);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue(Localization.getCaption("overview"));
		cell.setCellStyle(styles.get("bold_text_cell"));
		
		cell = row.createCell(2);
		cell.setCellValue(Localization.getCaption("grid.calculated"));
		cell.setCellStyle(styles.get("bold_text_cell"));
		
		cell = row.createCell(4);
		cell.setCellValue(Localization.getCaption("grid.plan"));
		cell.setCellStyle(styles.get("bold_text_cell"));
		
		cell = row.createCell(6);
		cell.setCellValue(Localization.getCaption("summary.actual"));
		cell.setCellStyle(styles.get("bold_text_cell"));
		
		cell = row.createCell(8);
		cell.setCellValue(Localization.getCaption("summary.balance"));
		cell.setCellStyle(styles.get("bold_text_cell"));
		
		// The language is read once and used for every group and subgroup name on this sheet.
		String language = Localization.getLanguage();
		
		// handle each calculation group
		int i = 0;
		// Together with the increment at the top of the loop, this leaves one blank row between
		// the caption row and the first group.
		currentRow++;
		// i numbers every group in project order, including groups whose totals are zero. The
		// details sheet numbers only non-zero groups, so the two sheets can disagree.
		for (CalculationGroup g : project.getCalculationGroups()) {
			i++;
			currentRow++;
			
			// A group without subgroups gets a single underlined row with its own figures.
			// continue skips the title, subgroup and total rows used for nested groups.
			if (g.getSubGroups().size() == 0) {
				row = ws.createRow(currentRow);
				int col = 0;
				
				// key field
				cell = row.createCell(col);
				cell.setCellValue(i);
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// name
				cell = row.createCell(col);
				cell.setCellValue(g.getName(language));
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// total
				cell = row.createCell(col);
				cell.setCellValue(g.getTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// total currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// planned total
				cell = row.createCell(col);
				cell.setCellValue(g.getPlannedTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// planned total currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// actual total
				cell = row.createCell(col);
				cell.setCellValue(g.getActualTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// actual total currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// balance
				cell = row.createCell(col);
				// Balance is calculated total minus actual. For example, 1000 calculated and 1200
				// actual gives -200.
				cell.setCellValue(g.getTotal().subtract(g.getActualTotal()).doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// balance currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				
				continue;
			}
			
			// A group with subgroups gets a plain title row carrying only its number and name. One
			// row per subgroup follows, then a bold total row for the group.
			row = ws.createRow(currentRow);
			int col = 0;
			
			// key field
			cell = row.createCell(col);
			cell.setCellValue(i);
			cell.setCellStyle(styles.get("text_cell"));
			col++;
			
			// name
			cell = row.createCell(col);
			cell.setCellValue(g.getName(language));
			cell.setCellStyle(styles.get("text_cell"));
			
			// handle all sub-groups
			int j = 0;
			// Subgroup rows leave column 0 empty and put the label in column 1. For example, the
			// second subgroup of group 3 reads "3.2 <name>".
			for (CalculationGroup sg : g.getSubGroups()) {
				j++;
				currentRow++;
				
				row = ws.createRow(currentRow);
				col = 0;
				
				// name
				col++;
				cell = row.createCell(col);
				// i and j are ints, but concatenation with the "." string turns the label into
				// text, for example "3.2 Travel".
				cell.setCellValue(i + "." + j + " " + sg.getName(language));
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// total
				cell = row.createCell(col);
				cell.setCellValue(sg.getTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// total currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// planned total
				cell = row.createCell(col);
				cell.setCellValue(sg.getPlannedTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// planned total currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// actual total
				cell = row.createCell(col);
				cell.setCellValue(sg.getActualTotal().doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// actual total currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
				col++;
				
				// balance
				cell = row.createCell(col);
				cell.setCellValue(sg.getTotal().subtract(sg.getActualTotal()).doubleValue());
				cell.setCellStyle(styles.get("underlined_number"));
				col++;
				
				// balance currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("underlined_text"));
			}
			
			// total
			currentRow++;
			// Columns 0 and 1 get empty cells that carry only the underlined style, so the bottom
			// border runs across the whole total row.
			row = ws.createRow(currentRow);
			col = 0;
			
			// dots
			cell = row.createCell(col);
			cell.setCellStyle(styles.get("underlined_text"));
			col++;
			
			cell = row.createCell(col);
			cell.setCellStyle(styles.get("underlined_text"));
			col++;
			
			// total
			cell = row.createCell(col);
			// The group total row uses getGrandTotal. The single-row branch above uses getTotal.
			cell.setCellValue(g.getGrandTotal().doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
						
			// total currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
			col++;			

			// planned total
			cell = row.createCell(col);
			cell.setCellValue(g.getPlannedTotal().doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// planned total currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
			col++;

			// actual total
			cell = row.createCell(col);
			cell.setCellValue(g.getActualTotal().doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// actual total currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
			col++;

			// balance
			cell = row.createCell(col);
			// Balance here is getGrandTotal minus getActualTotal. For example, 5000 and 4200 give
			// 800.
			cell.setCellValue(g.getGrandTotal().subtract(g.getActualTotal()).doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// balance currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
		}

		// With FeeLayout.NONE, neither the subtotal and fee rows nor the actual and balance cells
		// of the grand total row are written.
		boolean showMarkups = (AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE);

		// handle markups and totals only if they are not combined into the model cost page
		if (!project.getProjectSettings().isIncludeFees() && showMarkups) {
			// sub total
			currentRow++;
			// The subtotal row follows the layout of a group total row but uses project-wide
			// totals. It is written only when fees are shown separately.
			row = ws.createRow(currentRow);
			int col = 0;
			cell = row.createCell(col);
			cell.setCellValue(Localization.getCaption("summary.subtotal"));
			cell.setCellStyle(styles.get("bold_underlined_text"));
			col++;

			// dots
			cell = row.createCell(col);
			cell.setCellStyle(styles.get("bold_underlined_text"));

			// total
			BigDecimal grandTotal = project.getGrandTotal();
			BigDecimal plannedTotal = project.getPlannedTotal();
			BigDecimal actualTotal = project.getActualTotal(); 
			// For example, a grand total of 10000 and an actual total of 9000 give a subtotal
			// balance of 1000.
			BigDecimal balanceTotal = grandTotal.subtract(actualTotal);
			col++;
			cell = row.createCell(col);
			cell.setCellValue(grandTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// total currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
			col++;
			
			// planned total
			cell = row.createCell(col);
			cell.setCellValue(plannedTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// planned total currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
			col++;
			
			// actual total
			cell = row.createCell(col);
			cell.setCellValue(actualTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// actual total currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
			col++;
			
			// balance
			cell = row.createCell(col);
			cell.setCellValue(balanceTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// balance currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
		
			// handling fee
			row = ws.createRow(++currentRow);
			// Handling fee row. Its caption comes from GuiController.getProject()'s generic
			// settings, not from the project field. Column 1 stays empty as a percentage slot, and
			// columns 4 and 5 (plan) stay empty.
			col = 0;
			cell = row.createCell(col);
			cell.setCellValue(GuiController.getProject().getGenericSettings().getHandlingFeeName());
			cell.setCellStyle(styles.get("text_cell"));
			col++;
			
			// percentage
			col++;
			
			// handling fee
			cell = row.createCell(col);
			BigDecimal handlingFee = project.getHandlingFeeTotal();
			cell.setCellValue(handlingFee.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			col++;
			
			// handling fee currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("text_cell"));
			col++;
			
			// additional columns
			col += 2;
			
			// actuals markup
			cell = row.createCell(col);
			BigDecimal actualsMarkup = project.getActualsMarkupTotal();
			cell.setCellValue(actualsMarkup.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			col++;
			
			// actuals markup currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("text_cell"));
			col++;
			
			// handling fee balance
			cell = row.createCell(col);
			// Fee balance is planned handling fee minus actuals markup. For example, 500 minus 450
			// gives 50 in column 8.
			cell.setCellValue(handlingFee.subtract(actualsMarkup).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			col++;
			
			// handling fee balance currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("text_cell"));
			
			// A separate production fee row is written only when markups are not combined. It
			// fills only the amount and currency columns, with no actual or balance.
			if (!GuiController.isCombineMarkups()) {
				row = ws.createRow(++currentRow);
				col = 0;
				cell = row.createCell(col);
				cell.setCellValue(GuiController.getProject().getGenericSettings().getProductionFeeName());
				cell.setCellStyle(styles.get("text_cell"));
				col++;
				
				// percentage
				col++;
				
				// total
				cell = row.createCell(col);
				cell.setCellValue(project.getProductionFeeTotal().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
				col++;
				
				// total currency
				cell = row.createCell(col);
				cell.setCellValue(project.getDefaultCurrency());
				cell.setCellStyle(styles.get("text_cell"));
			}
		}
		
		// grand total
		row = ws.createRow(++currentRow);
		int col = 0;
		cell = row.createCell(col);
		// The grand total row is always written, whichever fee branch ran above.
		cell.setCellValue(Localization.getCaption("totalcosts"));
		cell.setCellStyle(styles.get("bold_underlined_text"));
		col++;
		
		// dots
		cell = row.createCell(col);
		cell.setCellStyle(styles.get("bold_underlined_text"));
		
		// total
		BigDecimal total = project.getGrandTotal().add(project.getHandlingFeeTotal()).add(project.getProductionFeeTotal());
		col++;
		cell = row.createCell(col);
		cell.setCellValue(total.doubleValue());
		cell.setCellStyle(styles.get("bold_underlined_number"));
		col++;
		
		// total currency
		cell = row.createCell(col);
		cell.setCellValue(project.getDefaultCurrency());
		cell.setCellStyle(styles.get("bold_underlined_text"));
		col++;
		
		// planned total
		cell = row.createCell(col);
		cell.setCellValue(project.getPlannedTotal().doubleValue());
		cell.setCellStyle(styles.get("bold_underlined_number"));
		col++;
		
		// planned total currency
		cell = row.createCell(col);
		cell.setCellValue(project.getDefaultCurrency());
		cell.setCellStyle(styles.get("bold_underlined_text"));

		// Actual is project actuals plus the actuals markup, and balance is the fee-inclusive
		// total minus that. For example, 9000 + 450 = 9450, and 10800 − 9450 = 1350.
		if (showMarkups) {
			// actual total
			BigDecimal actualTotal = project.getActualTotal().add(project.getActualsMarkupTotal());
			col++;
			cell = row.createCell(col);
			cell.setCellValue(actualTotal.doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// actual total currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));

			// balance
			col++;
			cell = row.createCell(col);
			cell.setCellValue(total.subtract(actualTotal).doubleValue());
			cell.setCellStyle(styles.get("bold_underlined_number"));
			col++;
			
			// balance currency
			cell = row.createCell(col);
			cell.setCellValue(project.getDefaultCurrency());
			cell.setCellStyle(styles.get("bold_underlined_text"));
		}
		
		// POI widths are in 1/256ths of a character width, so 40 * 256 is about 40 characters.
		// Column 1 is wide for names, and columns 3, 5, 7 and 9 are narrow for currency codes.
		ws.setColumnWidth(0, 3 * 256);
		ws.setColumnWidth(1, 40 * 256);
		ws.setColumnWidth(2, 12 * 256);
		ws.setColumnWidth(3, 6 * 256);
		ws.setColumnWidth(4, 12 * 256);
		ws.setColumnWidth(5, 6 * 256);
		ws.setColumnWidth(6, 12 * 256);
		ws.setColumnWidth(7, 6 * 256);
		ws.setColumnWidth(8, 12 * 256);
		ws.setColumnWidth(9, 6 * 256);
		
		// create details sheet
		createDetailsSheet(wb);
		
		// write workbook to stream
		FileOutputStream out = new FileOutputStream(filename);
		// By this point the details sheet has been added, so both sheets go into the file.
		// FileOutputStream creates the file or overwrites an existing one.
		wb.write(out);
		out.close();
	}
	
	/**
	 * Adds four styles with a thin bottom border. The two bold styles share one bold font and the
	 * two plain styles share one default font. The number format "#,##0.00" shows 1234.5 as
	 * 1,234.50.
	 */
	private void createAdditionalStyles(HSSFWorkbook wb) {
		DataFormat df = wb.createDataFormat();

		// bold text with underline
		Font headerFont = wb.createFont();
		headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

		CellStyle style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_LEFT);
		style.setFont(headerFont);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("bold_underlined_text", style);

		// bold numbers with underline
		style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_RIGHT);
		style.setFont(headerFont);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setDataFormat(df.getFormat("#,##0.00"));
		styles.put("bold_underlined_number", style);

		// standard text with underline
		Font font = wb.createFont();

		style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_LEFT);
		style.setFont(font);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("underlined_text", style);

		// standard number with underline
		style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_RIGHT);
		style.setFont(font);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setDataFormat(df.getFormat("#,##0.00"));
		styles.put("underlined_number", style);
	}
	
	/**
	 * Builds the "Actuals Details" sheet from row 0. Each group with a non-zero grand total gets a
	 * numbered heading and, where it has direct entries, a domestic table and an abroad table.
	 * Each non-zero subgroup then gets its own numbered heading and tables. forPreProduction stays
	 * false for every total queried here.
	 */
	private void createDetailsSheet(HSSFWorkbook wb) {
		// prepare data.
		boolean showPercentages = project.getPdfSettings().isDisplayPercentages();
		int headingLevel1 = 0;
		String language = Localization.getLanguage();
		boolean forPreProduction = false;
		
		// prepare sheet.
		HSSFSheet ws = wb.createSheet("Actuals Details");
		
		currentRow = 0;
		
		// add a section for each calculation group which has total costs.			
		for (CalculationGroup group : project.getCalculationGroups()) {
			// compareTo is used rather than equals because BigDecimal.equals also compares scale,
			// so 0.00 would not equal 0.
			if(group.getGrandTotal(forPreProduction).compareTo(new BigDecimal(0)) == 0) {
				continue;
			}
			
			// groupPath becomes the table caption, and "<path> / <domestic or abroad caption>" is
			// built from it when a group has both kinds of cost.
			String groupPath = group.getSummaryName(language);
			headingLevel1++;
			
			HSSFRow row = ws.createRow(currentRow);
			HSSFCell cell = row.createCell(0);
			cell.setCellValue(headingLevel1 + ". " + group.getSummaryName(language));
			cell.setCellStyle(styles.get("bold_text_cell"));
			
			// getColumnNames builds a new array per group. Index 1 is overwritten before each
			// header row is written, including inside addDetailsTable for the subgroups.
			String[] tableHeaderFields = getColumnNames();
			if (group.getInternalEntries().size() > 0 || group.getExternalEntries().size() > 0) {
				// handle direct members of this group.
				if (group.getInternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0 && group.getExternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0) {
					// In Formatter syntax, "%1s" is a minimum width of 1, not an argument index,
					// so the two arguments are used in order.
					tableHeaderFields[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("domestic"));
				} else {
					tableHeaderFields[1] = groupPath;
				}
				
				if (group.getInternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0) {
					// Advancing by two leaves a blank row between the heading or previous table
					// and this header.
					currentRow += 2;
					row = ws.createRow(currentRow);
					createTableHeader(row, tableHeaderFields);
					addInternalEntriesToDetailsTable(ws, group, showPercentages, forPreProduction);	
				}
				
				if (group.getExternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0) {
					tableHeaderFields[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("abroad"));
					currentRow += 2;
					row = ws.createRow(currentRow);
					createTableHeader(row, tableHeaderFields);
					addExternalEntriesToDetailsTable(ws, group, showPercentages, forPreProduction);
				}
			}
			
			// headingLevel2 counts only subgroups with a non-zero grand total, giving labels such
			// as "2.1 <name>".
			int headingLevel2 = 0;
			for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
				// handle subgroups.
				CalculationGroup subGroup = group.getSubGroups().get(iGroup);
				if(subGroup.getGrandTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0) {
					headingLevel2++;
					currentRow += 2;
					String subGroupPath = String.format("%1s / %2s", groupPath, subGroup.getSummaryName(language));
					row = ws.createRow(currentRow);
					cell = row.createCell(0);
					cell.setCellValue(headingLevel1 + "." + headingLevel2 + " " + subGroup.getSummaryName(language));
					cell.setCellStyle(styles.get("bold_text_cell"));
					try {
						addDetailsTable(ws, subGroup, tableHeaderFields, subGroupPath, showPercentages, forPreProduction);
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}
			}
			// Moves past the last written row, so the next group's heading lands directly on the
			// following row.
			currentRow++;
		}
		
		// set column widths.
		int col = 0;
		// The widths match getColumnNames: six columns normally, or nine when actuals are split,
		// with the last column (remarks) 40 wide.
		ws.setColumnWidth(col, 6 * 256);
		col++;
		ws.setColumnWidth(col, 40 * 256);
		col++;
		ws.setColumnWidth(col, 10 * 256);
		col++;
		ws.setColumnWidth(col, 10 * 256);
		if (project.getProjectSettings().doSplitActuals()) {
			col++;
			ws.setColumnWidth(col, 10 * 256);
			col++;
			ws.setColumnWidth(col, 10 * 256);
			col++;
			ws.setColumnWidth(col, 10 * 256);			
		}
		col++;
		ws.setColumnWidth(col, 10 * 256);
		col++;
		ws.setColumnWidth(col, 40 * 256);
	}
	
	/**
	 * Same domestic/abroad split as the direct-entry block in createDetailsSheet, but decided by
	 * getDomesticTotal and getAbroadTotal. It writes into the caller's headers array, changing
	 * index 1.
	 */
	private void addDetailsTable(HSSFSheet ws, CalculationGroup group, String[] headers, String groupPath, boolean showPercentages, boolean forPreProduction) throws DocumentException {
		if (group.getDomesticTotal().compareTo(BigDecimal.valueOf(0)) != 0 && group.getAbroadTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
			headers[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("domestic"));
		} else {
			headers[1] = groupPath;
		}
		
		if (group.getDomesticTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
			currentRow += 2;
			HSSFRow row = ws.createRow(currentRow);
			createTableHeader(row, headers);
			addInternalEntriesToDetailsTable(ws, group, showPercentages, forPreProduction);	
		}
		
		if (group.getAbroadTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
			headers[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("abroad"));
			currentRow += 2;
			HSSFRow row = ws.createRow(currentRow);
			createTableHeader(row, headers);
			addExternalEntriesToDetailsTable(ws, group, showPercentages, forPreProduction);
		}
	}
	
	/**
	 * The first two captions are empty because column 0 holds the position number and column 1
	 * receives the table path. Split mode adds planned-external, invoiced-external and internal
	 * columns between plan and actual.
	 */
	private String[] getColumnNames() {
		 return project.getProjectSettings().doSplitActuals() ? 
			 new String[] {"", "", Localization.getCaption("summary.plan"), Localization.getCaption("grid.plannedExternal"), Localization.getCaption("grid.invoicedExternal"), Localization.getCaption("costType.internal"), Localization.getCaption("summary.actual"), Localization.getCaption("summary.balance"), Localization.getCaption("grid.remarks")} :
			 new String[] {"", "", Localization.getCaption("summary.plan"), Localization.getCaption("summary.actual"), Localization.getCaption("summary.balance"), Localization.getCaption("grid.remarks") };
	}
	
	/**
	 * Writes every caption from column 0 onward. Empty captions still get a cell, so the underline
	 * runs across the whole header.
	 */
	private void createTableHeader(HSSFRow row, String[] contents) {
		int i = 0;
		for(String content : contents) {
			HSSFCell cell = row.createCell(i);
			cell.setCellValue(content);
			cell.setCellStyle(styles.get("underlined_text"));
			i++;
		}
	}
	
	/**
	 * Writes one totals row under the internal entries. The caption sits in column 1 so the
	 * amounts line up with the entry columns. Plan is the domestic total, and balance = plan −
	 * internal actual, e.g. 800 − 650 = 150.
	 */
	private void addInternalTotalsToDetailsTable(HSSFSheet ws, CalculationGroup group, boolean showPercentages, boolean forPreProduction) {
		String name = Localization.getCaption("total");
		BigDecimal plan = group.getDomesticTotal();
		BigDecimal actual = group.getInternalActualTotal();
		BigDecimal balance = plan.subtract(actual);
		
		HSSFRow row = ws.createRow(++currentRow);
		int i = 1;

		HSSFCell cell = row.createCell(i);
		cell.setCellValue(name);
		cell.setCellStyle(styles.get("text_cell"));
		i++;
		
		cell = row.createCell(i);
		cell.setCellValue(plan.doubleValue());
		cell.setCellStyle(styles.get("currency_cell"));

		if (project.getProjectSettings().doSplitActuals()) {
			i++;
			cell = row.createCell(i);
			// In split mode, the three breakdown columns are filled from the group's DOMESTIC
			// figures, matching the extra header columns.
			cell.setCellValue(group.getPlannedExternalActualsTotal(CalculationGroup.DOMESTIC).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			i++;
			cell = row.createCell(i);
			cell.setCellValue(group.getInvoicedExternalActualsTotal(CalculationGroup.DOMESTIC).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			i++;
			cell = row.createCell(i);
			cell.setCellValue(group.getInternalActualsTotal(CalculationGroup.DOMESTIC).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
		}
		
		i++;
		cell = row.createCell(i);
		cell.setCellValue(actual.doubleValue());
		cell.setCellStyle(styles.get("currency_cell"));

		i++;
		cell = row.createCell(i);
		cell.setCellValue(balance.doubleValue());
		cell.setCellStyle(styles.get("currency_cell"));
	}
	
	/**
	 * Mirror of the internal totals row for the abroad table. Plan is getAbroadTotal, and the
	 * split breakdown uses the ABROAD figures.
	 */
	private void addExternalTotalsToDetailsTable(HSSFSheet ws, CalculationGroup group,boolean showPercentages, boolean forPreProduction) {
		String name = Localization.getCaption("total");
		BigDecimal plan = group.getAbroadTotal();
		BigDecimal actual = group.getExternalActualTotal();
		BigDecimal balance = plan.subtract(actual);
		
		HSSFRow row = ws.createRow(++currentRow);
		int i = 1;

		HSSFCell cell = row.createCell(i);
		cell.setCellValue(name);
		cell.setCellStyle(styles.get("text_cell"));
		i++;
	
		cell = row.createCell(i);
		cell.setCellValue(plan.doubleValue());
		cell.setCellStyle(styles.get("currency_cell"));

		if (project.getProjectSettings().doSplitActuals()) {
			i++;
			cell = row.createCell(i);
			cell.setCellValue(group.getPlannedExternalActualsTotal(CalculationGroup.ABROAD).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			i++;
			cell = row.createCell(i);
			cell.setCellValue(group.getInvoicedExternalActualsTotal(CalculationGroup.ABROAD).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			i++;
			cell = row.createCell(i);
			cell.setCellValue(group.getInternalActualsTotal(CalculationGroup.ABROAD).doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
		}
		
		i++;
		cell = row.createCell(i);
		cell.setCellValue(actual.doubleValue());
		cell.setCellStyle(styles.get("currency_cell"));

		i++;
		cell = row.createCell(i);
		cell.setCellValue(balance.doubleValue());
		cell.setCellStyle(styles.get("currency_cell"));
	}
	
	/**
	 * Writes one row per external entry of the group and then its totals row. Null totals or
	 * actuals count as zero. An entry whose plan and actual are both zero is skipped without using
	 * a position number.
	 */
	private void addExternalEntriesToDetailsTable(HSSFSheet ws, CalculationGroup group,boolean showPercentages, boolean forPreProduction) {
		for (CalculationEntry entry : group.getExternalEntries()) {
	
			BigDecimal total = entry.getTotal();
			BigDecimal actual = entry.getActualTotal();

			if (total == null)
				total = BigDecimal.ZERO;
			
			if (actual == null)
				actual = BigDecimal.ZERO;
			
			if (total.compareTo(BigDecimal.ZERO) == 0 && actual.compareTo(BigDecimal.ZERO) == 0)
				continue;
			
			// Only the actual is converted with the entry currency's getDomesticValue before
			// computing the balance; the plan is used as stored. For example, plan 1000 and
			// converted actual 950 give 50.
			actual = entry.getCurrency().getDomesticValue(actual);
			
			BigDecimal balance = total.subtract(actual);
			String name = entry.getName(Localization.getLanguage());
			
			// number column.
			String posText = String.format("%s", ++pos);
	
			HSSFRow row = ws.createRow(++currentRow);
			int i = 0;

			HSSFCell cell = row.createCell(i);
			cell.setCellValue(posText);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(name);
			cell.setCellStyle(styles.get("text_cell"));
			i++;

			// Plan
		
			cell = row.createCell(i);
			cell.setCellValue(total.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));

			if (project.getProjectSettings().doSplitActuals()) {
				i++;
				cell = row.createCell(i);
				// A null split amount leaves the cell without a value, but it still gets the
				// currency style.
				if (entry.getPlannedExternalTotal() != null)
					cell.setCellValue(entry.getPlannedExternalTotal().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
		
				i++;
				cell = row.createCell(i);
				if (entry.getInvoicedExternalTotal() != null)
					cell.setCellValue(entry.getInvoicedExternalTotal().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
		
				i++;
				cell = row.createCell(i);
				if (entry.getInternalTotal() != null)
					cell.setCellValue(entry.getInternalTotal().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
			}
			
			i++;
			cell = row.createCell(i);
			cell.setCellValue(actual.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));

			i++;
			cell = row.createCell(i);
			cell.setCellValue(balance.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			i++;
			cell = row.createCell(i);
			// Remarks go in the last column, after balance. Its index shifts by three in split
			// mode.
			cell.setCellValue(entry.getBalanceRemarks());
			cell.setCellStyle(styles.get("text_cell"));
		}
		
		// The totals row is written after all entries, even if every entry was skipped.
		addExternalTotalsToDetailsTable(ws, group, showPercentages, forPreProduction);
	}

	/**
	 * Same row layout as the external version, but the actual is used without currency conversion.
	 * For example, plan 300 and actual 320 give a balance of -20.
	 */
	private void addInternalEntriesToDetailsTable(HSSFSheet ws, CalculationGroup group,boolean showPercentages, boolean forPreProduction) {
		for (CalculationEntry entry : group.getInternalEntries()) {
			BigDecimal total = entry.getTotal();
			BigDecimal actual = entry.getActualTotal();

			if (total == null)
				total = BigDecimal.ZERO;
			
			if (actual == null)
				actual = BigDecimal.ZERO;
			
			if (total.compareTo(BigDecimal.ZERO) == 0 && actual.compareTo(BigDecimal.ZERO) == 0)
				continue;

			BigDecimal balance = total.subtract(actual);
			
			String name = entry.getName(Localization.getLanguage());
			
			// number column.
			String posText = String.format("%s", ++pos);
	
			HSSFRow row = ws.createRow(++currentRow);
			int i = 0;

			HSSFCell cell = row.createCell(i);
			cell.setCellValue(posText);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(name);
			cell.setCellStyle(styles.get("text_cell"));
			i++;

			// Plan
		
			cell = row.createCell(i);
			cell.setCellValue(total.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));

			if (project.getProjectSettings().doSplitActuals()) {
				i++;
				cell = row.createCell(i);
				if (entry.getPlannedExternalTotal() != null)
					cell.setCellValue(entry.getPlannedExternalTotal().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
		
				i++;
				cell = row.createCell(i);
				if (entry.getInvoicedExternalTotal() != null)
					cell.setCellValue(entry.getInvoicedExternalTotal().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
		
				i++;
				cell = row.createCell(i);
				if (entry.getInternalTotal() != null)
					cell.setCellValue(entry.getInternalTotal().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
			}
				
			i++;
			cell = row.createCell(i);
			cell.setCellValue(actual.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));

			i++;
			cell = row.createCell(i);
			cell.setCellValue(balance.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
	
			i++;
			cell = row.createCell(i);
			cell.setCellValue(entry.getBalanceRemarks());
			cell.setCellStyle(styles.get("text_cell"));
		}
		
		// Appends the domestic totals row directly below the last internal entry row.
		addInternalTotalsToDetailsTable(ws, group, showPercentages, forPreProduction);
	}
}
