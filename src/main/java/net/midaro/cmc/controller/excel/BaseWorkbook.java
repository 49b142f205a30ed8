package net.midaro.cmc.controller.excel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;

import org.apache.commons.lang.SystemUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class BaseWorkbook {

	protected CalculationProject project;
	/**
	 * This stays null until createStyles runs, so addHeaderInfo must not be called before it.
	 */
	protected Map<String, CellStyle> styles;   // styles are created within method createStyles(wb)
	
	public BaseWorkbook(CalculationProject project) {
		this.project = project;
	}
	
	/**
     * Create the cell-styles that are used in the excel worksheets. 
     * These styles must be applied to the target cells.
     */
    protected void createStyles(Workbook wb){
    	
    	// Each call builds a new map, and every style in it belongs to the workbook passed in;
    	// reusing these styles with another workbook is not valid.
    	styles = new HashMap<String, CellStyle>();
    	
        DataFormat df = wb.createDataFormat();

		Font headerFont = wb.createFont();
        headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        CellStyle style = wb.createCellStyle();        
        style.setAlignment(CellStyle.ALIGN_LEFT);
        style.setFont(headerFont);
        styles.put("bold_text_cell", style);
        
        style = wb.createCellStyle();        
        style.setAlignment(CellStyle.ALIGN_LEFT);
        // A new font is made because the bold header font is still in use by bold_text_cell;
        // changing that font would recolor it too.
        headerFont = wb.createFont();
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        style.setFont(headerFont);
        style.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styles.put("header_cell", style);
        
        // default text, left-aligned
        Font font1 = wb.createFont();
        style = wb.createCellStyle();        
        style.setAlignment(CellStyle.ALIGN_LEFT);
        style.setFont(font1);
        styles.put("text_cell", style);
        
        // number (quantity), right-aligned
        style = wb.createCellStyle();        
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setFont(font1);
        style.setDataFormat(df.getFormat("#,##0.00"));
        styles.put("quantity_cell", style);
        
        // percentage, right-aligned
        style = wb.createCellStyle();        
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setFont(font1);
        // The quoted % is a literal suffix, so no scaling by 100 happens: a stored 12.5 shows as
        // 12.50%.
        style.setDataFormat(df.getFormat("0.00\"%\""));
        styles.put("percentage_cell", style);
        
        // currency (exchange rate), right-aligned
        style = wb.createCellStyle();        
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setFont(font1);
        // Uses the same pattern as quantity_cell, so 1234.5 shows as 1,234.50.
        style.setDataFormat(df.getFormat("#,##0.00"));
        styles.put("currency_cell", style);
        
    }
    
	/**
     * Add standard report header-info at the top of the worksheet
     * @param ws the worksheet containing the items
     * @return the number of rows used by the header
     */
	protected int addHeaderInfo(HSSFSheet ws) {
		// Rows start at 0 and the count that is returned is the first free row index, so the
		// callers can go on writing below the header.
		int rowCounter = 0;
				
		Row row = ws.createRow(rowCounter);		
        Cell cell = row.createCell(0);
        cell.setCellValue(AppSettings.getCompanyName());
        cell.setCellStyle(styles.get("bold_text_cell"));
        rowCounter++;
		
        row = ws.createRow(rowCounter);		
		cell = row.createCell(0);
		cell.setCellValue(this.project.getName());
		cell.setCellStyle(styles.get("bold_text_cell"));
		rowCounter++;
		
		// if we enable edit keys and descriptions then we must hide the version-info to avoid misunderstanding
		if (!AppSettings.getConfiguration().isEditDescriptionKeys()) {
			
			row = ws.createRow(rowCounter);
			cell = row.createCell(0);
			cell.setCellValue(String.format("%s, %s",this.project.getProjectSettings().getVersionNumber(),
					this.project.getProjectSettings().getVersionInfo()));
			cell.setCellStyle(styles.get("bold_text_cell"));
			rowCounter++;
			
			// if a job-number has been entered, we also add it to the report
			if (this.project.getProjectSettings().getJobNumber() != null) {
				row = ws.createRow(rowCounter);
				cell = row.createCell(0);
				// This row gets no style, unlike the rows above it, so it uses the workbook's
				// default look.
				cell.setCellValue(String.format("%s: %s",Localization.getCaption("jobNumber"),this.project.getProjectSettings().getJobNumber()));
				rowCounter++;
			}
		}
		
		return rowCounter;
	}

	// opens the file with the default application of the operating system
	public void open(String path) throws IOException {
		// Only macOS and Windows are supported; any other system gets an IllegalArgumentException.
		if (SystemUtils.IS_OS_MAC) {
			String cmds[] = {"open", path};
			Runtime.getRuntime().exec(cmds);
		}
		else if (SystemUtils.IS_OS_WINDOWS) {
			// The path is quoted so paths that contain spaces stay a single argument.
			String cmd = String.format("rundll32 url.dll,FileProtocolHandler \"%s\"", path);
			// exec starts the process and returns at once; this method does not wait for the file
			// to open.
			Runtime.getRuntime().exec(cmd);
		}
		else {
			throw new IllegalArgumentException("Unknown operating-system!");			
		}
	}
	
}
