/*
 * Builds a cost summary of a calculation project by export group, either as a semicolon-separated
 * CSV file or as an A4 PDF table that is written to a temporary file and then opened in the system
 * viewer. Both outputs walk the project's export groups the same way. Each group or subgroup
 * amount comes from getExportGroupTotal, which recurses through the calculation tree and sums the
 * entries assigned to that group. The amount goes into a running non-cast total or a running cast
 * total, and subgroups marked as subtotals move those running totals into the grand totals. The
 * footer rows either add the two grand totals together or, when fees are not included, show the
 * project's markup and grand-grand totals split into non-cast and cast parts.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.components.SubGroupCell;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.util.NullableNumberFormat;

import org.apache.commons.lang.SystemUtils;

public class GwaSummaryController extends BasePdfController {

	/**
	 * Stores the project whose export groups, settings and fee totals every later call reads.
	 */
	public GwaSummaryController(CalculationProject project) {
		this.project = project;
	}	
	/**
	 * Hands the file to the platform viewer. On macOS it runs "open" with the path as a separate
	 * argument, and on Windows the rundll32 file handler with the path quoted inside one command
	 * string. Any other system gets only an alert, and the file stays unopened.
	 */
	private void openPDF(String filename) throws IOException {
					
		if (SystemUtils.IS_OS_MAC) {
			String[] cmds = {"open", filename};
			Runtime.getRuntime().exec(cmds);			
		} else if (SystemUtils.IS_OS_WINDOWS) {		
			String cmd = String.format("rundll32 url.dll,FileProtocolHandler \"%s\"", filename);
			Runtime.getRuntime().exec(cmd);
		} else {
			GuiController.alertPlain("PDF-Error", "Unknown operating-system!");
		}
	}
	
	/**
	 * Writes one line per row with three semicolon-separated fields: amount, running non-cast
	 * total and running cast total, leaving a field empty where no total is shown. The first line
	 * carries the company name. Numbers are formatted with the "DE" setting, not with the UI
	 * language that the PDF uses.
	 */
	public void saveAsCsv(String csv) throws IOException {
		NullableNumberFormat numberFormat = new NullableNumberFormat("DE", false, false);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s;;\r\n", project.getProjectSettings().getCompanyName()));
		
		// These hold the grand totals across all groups. castMarkupTotal gathers the markup of
		// cast groups so the footer can split the project's fee total into non-cast and cast
		// parts.
		BigDecimal groupGrandTotal = BigDecimal.ZERO,
				   castGrandTotal = BigDecimal.ZERO,
				   castMarkupTotal = BigDecimal.ZERO;
		for (ExportGroup group : project.getExportGroups()) {
			BigDecimal groupTotal = BigDecimal.ZERO,
					   castTotal = BigDecimal.ZERO;

			// A group without subgroups writes its total twice. A cast group puts it in the third
			// field and a non-cast group in the second. A cast group's total is added to
			// castGrandTotal and a non-cast group's total to groupGrandTotal.
			if (group.getSubGroups().size() == 0) {
				groupTotal = getExportGroupTotal(group, project);
				String formattedTotal = numberFormat.format(groupTotal);
				
				if (group.isCast()) {
					castGrandTotal = castGrandTotal.add(groupTotal);
					castMarkupTotal = castMarkupTotal.add(getMarkupTotal(group, project));
					sb.append(String.format("%s;;%s\r\n", formattedTotal, formattedTotal));
				} else {
					groupGrandTotal = groupGrandTotal.add(groupTotal);
					sb.append(String.format("%s;%s;\r\n", formattedTotal, formattedTotal));
				}
				
			} else {
				// Counts the subgroups seen so far, so that the last one can be recognised.
				int i = 0;
				for (ExportGroup subGroup : group.getSubGroups()) {				
					BigDecimal total = getExportGroupTotal(subGroup, project);
					String formattedTotal = numberFormat.format(total);
					
					if (subGroup.isCast()) {
						castTotal = castTotal.add(total);
						castMarkupTotal = castMarkupTotal.add(getMarkupTotal(subGroup, project));
					} else {
						groupTotal = groupTotal.add(total);
					}
					
					// A row closes a block when it is the last subgroup or is marked as a
					// subtotal, and it then shows both running totals. Example: a (non-cast 100),
					// b (cast 40, subtotal), c (non-cast 10). Row a writes "100;;". Row b writes
					// "40;100;40" and moves 100 and 40 into the grand totals. Row c writes
					// "10;10;0", each value formatted.
					if(i == group.getSubGroups().size() - 1 || subGroup.isSubtotal()) {
						String formattedGrand = numberFormat.format(groupTotal);
						String formattedCast = numberFormat.format(castTotal);
						sb.append(String.format("%s;%s;%s\r\n", formattedTotal, formattedGrand, formattedCast));
						// Resetting after a subtotal stops the add after this loop from counting
						// the same amounts a second time.
						if (subGroup.isSubtotal()) {
							groupGrandTotal = groupGrandTotal.add(groupTotal);
							castGrandTotal = castGrandTotal.add(castTotal);
							groupTotal = BigDecimal.ZERO;
							castTotal = BigDecimal.ZERO;
						}						
					} else {						
						sb.append(String.format("%s;;\r\n", formattedTotal));
					}				
					
					i++;
				}
				// Adds whatever built up after the last subtotal. When the last subgroup is itself
				// a subtotal, the running totals are already zero here.
				groupGrandTotal = groupGrandTotal.add(groupTotal);
				castGrandTotal = castGrandTotal.add(castTotal);			
			}
		}

		// With fees included, the footer is one totals line (non-cast plus cast, then non-cast,
		// then cast), then an empty line, then the non-cast grand total with the internal currency
		// code.
		if (project.getProjectSettings().isIncludeFees()) {
			String formattedTotal = numberFormat.format(groupGrandTotal.add(castGrandTotal));
			String formattedGrand = numberFormat.format(groupGrandTotal);
			String formattedCast = numberFormat.format(castGrandTotal);
			sb.append(String.format("%s;%s;%s\r\n", formattedTotal, formattedGrand, formattedCast));
			sb.append(";;\r\n");
			String currencyCode = project.getProjectSettings().getInternalCurrency().getCurrencyCode();
			sb.append(String.format("%s;%s;\r\n", formattedGrand, currencyCode));
		} else {
			// Without fees, the footer has a subtotal line led by the project's grand total, then
			// a markup line, then a grand-grand line. Each of these lines is split into a non-cast
			// part and a cast part.
			String formattedTotal = numberFormat.format(project.getGrandTotal());
			String formattedGrand = numberFormat.format(groupGrandTotal);
			String formattedCast = numberFormat.format(castGrandTotal);
			sb.append(String.format("%s;%s;%s\r\n", formattedTotal, formattedGrand, formattedCast));
				
			// Markup is the production fee plus the handling fee, and its non-cast part is what
			// remains after cast markup. Example: 50 + 30 = 80 with cast markup 20 gives
			// "80;60;20".
			BigDecimal markupTotal = project.getProductionFeeTotal().add(project.getHandlingFeeTotal());
			String formattedMarkupTotal = numberFormat.format(markupTotal);
			String formattedMarkupGrand = numberFormat.format(markupTotal.subtract(castMarkupTotal));
			String formattedMarkupCast = numberFormat.format(castMarkupTotal);
			sb.append(String.format("%s;%s;%s\r\n", formattedMarkupTotal, formattedMarkupGrand, formattedMarkupCast));
					
			// groupGrandTotal is reused here to hold the project's grand-grand total, and the cast
			// part gains its markup. The middle field is the difference. Example: 1000 with cast
			// 200 + 20 gives "1000;780;220".
			groupGrandTotal = project.getGrandGrandTotal();
			castGrandTotal = castGrandTotal.add(castMarkupTotal);

			String formattedGrandTotal = numberFormat.format(groupGrandTotal);
			String formattedGrandGrand = numberFormat.format(groupGrandTotal.subtract(castGrandTotal));
			String formattedGrandCast = numberFormat.format(castGrandTotal);
			sb.append(String.format("%s;%s;%s\r\n", formattedGrandTotal, formattedGrandGrand, formattedGrandCast));
			
			String currencyCode = project.getProjectSettings().getInternalCurrency().getCurrencyCode();
			sb.append(String.format("%s;%s;\r\n", formattedGrandTotal, currencyCode));
		}
		// FileWriter overwrites any existing file at this path and uses the platform default
		// encoding.
		FileWriter fw = new FileWriter(csv);
		fw.write(sb.toString());
		fw.close();
	}
	
	/**
	 * pageNo starts at 1 on every print. The controller is registered for the writer's page events
	 * before document.open() so the events cover the first page. The document is closed before the
	 * viewer is started, so the file is complete by then. Failures end in an alert and are not
	 * rethrown.
	 */
	public void print() {
		pageNo = 1;
		File file = null;
		try {								
			setHeaderFooterDimensions(true);
			
			file = PdfTempFile.create();
			String path = file.getAbsolutePath();

			float[] docMargins = getDocMargins();
			Document document = new Document(PageSize.A4, docMargins[0], docMargins[1], docMargins[2], docMargins[3]);
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
			writer.setPageEvent(this);
			document.open();						   	   	   		    		
	        createEuroSummary(document, writer); 
	        document.close();
			openPDF(path);
		} catch (FileNotFoundException e) {
			GuiController.alertPlain("PDF-Error", "Could not open PDF file, maybe it is already opened by another Program.");			
		} catch (IOException e) {
			GuiController.alertPlain("PDF-Error", "Error while opening file.");			
		} catch (DocumentException e) {
			GuiController.alertPlain("PDF-Error", "Could generate PDF.");			
		}
	}
		
	
	/**
	 * Fills a five-column table: group name, subgroup name, amount, running non-cast total and
	 * running cast total. setHeaderRows(1) repeats the header row on each page. The running totals
	 * follow the same rules as saveAsCsv, so the PDF columns match the CSV fields. Numbers use the
	 * current UI language.
	 */
	public void createEuroSummary(Document document, PdfWriter writer) throws DocumentException {     				
		String language = Localization.getLanguage();
		NullableNumberFormat numberFormat = new NullableNumberFormat(language, true);
			
		float[] widths = new float[] {0.25f, 0.30f, 0.15f, 0.15f, 0.15f};
		PdfPTable table = new PdfPTable(widths);
	    table.setSpacingBefore(15);
	    table.setWidthPercentage(100);
	    table.setHeaderRows(1);
	    table.getDefaultCell().setBorderWidth(0);
	    
	    String currency = project.getProjectSettings().getInternalCurrency().getCurrencyCode();
   	    document.add(new Paragraph(" "));
	    // In the header row the first three cells are blank, and only the two total columns are
	    // labelled with the internal currency code.
	    table.addCell(createFirstTableHeadlineCell(""));
	    table.addCell(createFirstTableHeadlineCell(""));
	    table.addCell(createFirstTableHeadlineCell(""));
	    table.addCell(createFirstTableHeadlineCell(Localization.getCaption("total") + " " + currency));
	    table.addCell(createFirstTableHeadlineCell(Localization.getCaption("cast") + " " + currency));	 
									
		   
	    BigDecimal groupGrandTotal = BigDecimal.ZERO,
				   castGrandTotal = BigDecimal.ZERO,
				   castMarkupTotal = BigDecimal.ZERO;
	    
	    for (ExportGroup group : project.getExportGroups()) {
			String groupName = String.format("%s. %s", group.getGroupNumber(), group.getName(language));
			PdfPCell groupCell = createTableHeadlineCell(groupName);			
			
			BigDecimal groupTotal = BigDecimal.ZERO,
					   castTotal = BigDecimal.ZERO;
			
			if (group.getSubGroups().size() == 0) {
				// A group without subgroups puts its total in the amount column and, like the CSV,
				// in the cast column for a cast group and in the total column otherwise.
				table.addCell(groupCell);
				// The subgroup-name column stays empty because the group has no subgroups.
				table.addCell(new SubGroupCell("", PdfResourceController.getTableFont
						(), 15, Element.ALIGN_RIGHT, 10));
				
				groupTotal = getExportGroupTotal(group, project);
				String formattedTotal = numberFormat.format(groupTotal);
				table.addCell(new SubGroupCell(formattedTotal, PdfResourceController.getTableFont
						(), 15, Element.ALIGN_RIGHT, 10));
				table.addCell(new SubGroupCell(group.isCast() ? "" : formattedTotal, PdfResourceController.getTableSumFont
						(), 15, Element.ALIGN_RIGHT, 10));
				table.addCell(new SubGroupCell(group.isCast() ? formattedTotal : "", PdfResourceController.getTableSumFont
						(), 15, Element.ALIGN_RIGHT, 10));
				if (group.isCast()) {
					castGrandTotal = castGrandTotal.add(groupTotal);
					castMarkupTotal = castMarkupTotal.add(getMarkupTotal(group, project));					
				} else {
					groupGrandTotal = groupGrandTotal.add(groupTotal);
				}
				// The totals have already gone into the grand totals, so this skips both the
				// subgroup rows and the add at the end of the loop.
				continue;
			}
			
			// Without a bottom border, the group name cell runs on into the cells of the rows
			// below it.
			groupCell.disableBorderSide(PdfPCell.BOTTOM);
		
			
			int i = 0;
			for (ExportGroup subGroup : group.getSubGroups()) {	
										
				// The group cell is added on every subgroup row. After a row that does not close a
				// block, it is replaced with an empty cell without top and bottom borders, so the
				// name shows once and the first column looks like one merged cell.
				table.addCell(groupCell);
				PdfPCell cell = new SubGroupCell(String.format("%s) %s", subGroup.getNumberChar(), subGroup.getName(language)), 
												 PdfResourceController.getTableFont
												 (), 15, 
												 Element.ALIGN_LEFT, 10);
				table.addCell(cell);
										
				BigDecimal total = getExportGroupTotal(subGroup, project);
				cell = new SubGroupCell(numberFormat.format(total), 
										PdfResourceController.getTableFont
										(), 15, 
										Element.ALIGN_RIGHT, 10);				
				table.addCell(cell);
				
				if (subGroup.isCast()) {
					castTotal = castTotal.add(total);
					castMarkupTotal = castMarkupTotal.add(getMarkupTotal(subGroup, project));
				} else {
					groupTotal = groupTotal.add(total);
				}
				
				// A closing row shows the running totals in sum font, with no top border. The
				// other rows get empty total cells with no bottom border, and after the first row
				// no top border either, so a block's totals look like one cell.
				if(i == group.getSubGroups().size() - 1 || subGroup.isSubtotal()) {
					cell = new SubGroupCell(numberFormat.format(groupTotal), PdfResourceController.getTableSumFont
											(), 15, 
											Element.ALIGN_RIGHT, 0);
					cell.disableBorderSide(PdfPCell.TOP);
					table.addCell(cell);
					cell = new SubGroupCell(numberFormat.format(castTotal), PdfResourceController.getTableSumFont
											(), 15, 
											Element.ALIGN_RIGHT, 0);
					cell.disableBorderSide(PdfPCell.TOP);
					table.addCell(cell);
					
					if (subGroup.isSubtotal()) {
						groupGrandTotal = groupGrandTotal.add(groupTotal);
						castGrandTotal = castGrandTotal.add(castTotal);
						groupTotal = BigDecimal.ZERO;
						castTotal = BigDecimal.ZERO;
					}					
				} else {
					cell = new SubGroupCell("", PdfResourceController.getTableFont(), 
											15, 
											Element.ALIGN_RIGHT, 0);
					cell.disableBorderSide(PdfPCell.BOTTOM);
					if (i > 0) {
						cell.disableBorderSide(PdfPCell.TOP);
					}
					table.addCell(cell);
					cell = new SubGroupCell("", PdfResourceController.getTableFont(), 
											15, 
											Element.ALIGN_RIGHT, 0);
					cell.disableBorderSide(PdfPCell.BOTTOM);
					if (i > 0) {
						cell.disableBorderSide(PdfPCell.TOP);
					}					
					table.addCell(cell);					
					// Formatting with the pattern "" ignores the arguments and always yields an
					// empty string.
					groupCell = createTableHeadlineCell(String.format("", group.getGroupNumber(), group.getName(language)));
					groupCell.disableBorderSide(PdfPCell.TOP);
					groupCell.disableBorderSide(PdfPCell.BOTTOM);
				}
				i++;
				
			}
			groupGrandTotal = groupGrandTotal.add(groupTotal);
			castGrandTotal = castGrandTotal.add(castTotal);
		}

	    // With fees included, the footer is one "totalcosts" row. The amount column shows non-cast
	    // plus cast, followed by the two grand totals.
	    if (project.getProjectSettings().isIncludeFees()) {
	    	table.addCell(createTableHeadlineCell(Localization.getCaption("totalcosts")));
	    	table.addCell(new SubGroupCell("", PdfResourceController.getTableSumFont
					(), 15, Element.ALIGN_RIGHT, 10));
	    	table.addCell(new SubGroupCell(numberFormat.format(groupGrandTotal.add(castGrandTotal)), 
										   PdfResourceController.getTableSumFont
										   (), 15,
										   Element.ALIGN_RIGHT, 0));	    	
	    	table.addCell(new SubGroupCell(numberFormat.format(groupGrandTotal), 
					   					   PdfResourceController.getTableSumFont
					   					   (), 15,
					   					   Element.ALIGN_RIGHT, 0));
	    	table.addCell(new SubGroupCell(numberFormat.format(castGrandTotal), 
					   					   PdfResourceController.getTableSumFont
					   					   (), 15,
					   					   Element.ALIGN_RIGHT, 0));
	    } else {
	    	// Without fees there are three rows: subtotal, markup and totalcosts. Their values
	    	// match the three footer lines of the CSV.
	    	table.addCell(createTableHeadlineCell(Localization.getCaption("subtotal")));
	    	table.addCell(new SubGroupCell("", PdfResourceController.getTableSumFont
					(), 15, Element.ALIGN_RIGHT, 10));	    	
	    	table.addCell(new SubGroupCell(numberFormat.format(project.getGrandTotal()), PdfResourceController.getTableSumFont
										   (), 15,
										   Element.ALIGN_RIGHT, 0));
	    	table.addCell(new SubGroupCell(numberFormat.format(groupGrandTotal), 
					   					   PdfResourceController.getTableSumFont
					   					   (), 15,
					   					   Element.ALIGN_RIGHT, 0));
	    	table.addCell(new SubGroupCell(numberFormat.format(castGrandTotal), 
					   					   PdfResourceController.getTableSumFont
					   					   (), 15,
					   					   Element.ALIGN_RIGHT, 0));	    			    
	    
	    	BigDecimal markupTotal = project.getProductionFeeTotal().add(project.getHandlingFeeTotal());
	    	table.addCell(createTableHeadlineCell(Localization.getCaption("markup")));
	    	table.addCell(new SubGroupCell("", PdfResourceController.getTableSumFont
										   (), 15, Element.ALIGN_RIGHT, 10));
	    	table.addCell(new SubGroupCell(numberFormat.format(markupTotal), 
										   PdfResourceController.getTableSumFont
					   					   (), 15,
					   					   Element.ALIGN_RIGHT, 0));
	    	table.addCell(new SubGroupCell(numberFormat.format(markupTotal.subtract(castMarkupTotal)), 
										   PdfResourceController.getTableSumFont
	   					   				   (), 15,
	   					   				   Element.ALIGN_RIGHT, 0));
	    	table.addCell(new SubGroupCell(numberFormat.format(castMarkupTotal), 
										   PdfResourceController.getTableSumFont
	   					   				   (), 15,
	   					   				   Element.ALIGN_RIGHT, 0));	    	
	    	
	    	// As in the CSV, the total column shows the project's grand-grand total, the cast
	    	// column includes the cast markup, and the middle column is the difference.
	    	groupGrandTotal = project.getGrandGrandTotal();
	    	castGrandTotal = castGrandTotal.add(castMarkupTotal);
	    	
	    	table.addCell(createTableHeadlineCell(Localization.getCaption("totalcosts")));
	    	table.addCell(new SubGroupCell("", PdfResourceController.getTableSumFont
										   (), 15, Element.ALIGN_RIGHT, 10));	    	
	    	table.addCell(new SubGroupCell(numberFormat.format(groupGrandTotal), 
										   PdfResourceController.getTableSumFont
					   					   (), 15,
					   					   Element.ALIGN_RIGHT, 0));
	    	table.addCell(new SubGroupCell(numberFormat.format(groupGrandTotal.subtract(castGrandTotal)), 
										   PdfResourceController.getTableSumFont
	   					   				   (), 15,
	   					   				   Element.ALIGN_RIGHT, 0));
	    	table.addCell(new SubGroupCell(numberFormat.format(castGrandTotal), 
										   PdfResourceController.getTableSumFont
	   					   				   (), 15,
	   					   				   Element.ALIGN_RIGHT, 0));	    	
	    }
	    
   	    document.add(table);				
	}
	
	/**
	 * Only a node whose exact class is CalculationGroup adds its own internal and external
	 * entries. The children of every node are still visited. As a result the project object at the
	 * root never adds its own entries here, while getExportGroupTotal does include the root's
	 * entries.
	 */
	private BigDecimal getMarkupTotal(ExportGroup group, CalculationInterface calc) {
	    BigDecimal result = BigDecimal.ZERO;

		if (calc.getClass() == CalculationGroup.class) {
			CalculationGroup cgroup = (CalculationGroup)calc;
			result = result.add(getEntryMarkupTotal(cgroup, group, calc.getInternalEntries()))
					.add(getEntryMarkupTotal(cgroup, group, calc.getExternalEntries()));
		}
		
		for (CalculationGroup subGroup : calc.getChildren()) {			
			result = result.add(getMarkupTotal(group, subGroup));
		}
		
		return result;
	}
	
	/**
	 * An entry matches when the id or the buyout-group id of its export group equals the group's
	 * id. Example with markup 12 and buyout markup 5: constraint 1 gives 7, constraint 2 gives 5,
	 * and any other value gives 12. The sum is scaled to 6 places, rounding half up.
	 */
	private BigDecimal getEntryMarkupTotal(CalculationGroup cgroup, ExportGroup group, List<CalculationEntry> entries) {
		BigDecimal result = BigDecimal.ZERO;
		for (CalculationEntry entry : entries) {									
			if (entry.getExportGroup() != null
					&& (entry.getExportGroup().getGroupId() == group.getGroupId() || entry.getExportGroup().getBuyoutGroupId() == group.getGroupId())) {
				BigDecimal markupTotal = entry.getMarkupTotal();
				
				switch (group.getBuyoutConstraints()) {						
					case 1: // markup without buyout part
						markupTotal = markupTotal.subtract(entry.getBuyoutMarkupTotal());
						break;
					case 2: // buyout markup only
						markupTotal = entry.getBuyoutMarkupTotal();
						break;			
				}						
				result = result.add(markupTotal);
			}	
		}			
		return result.setScale(6, RoundingMode.HALF_UP);
	}	
	
	/**
	 * Adds the calculation node's own entries, then recurses into each child, so the whole tree
	 * below the node is counted.
	 */
	public BigDecimal getExportGroupTotal(ExportGroup group, CalculationInterface calc) {
	    BigDecimal result = BigDecimal.ZERO;			
		result = result.add(getEntryTotal(group, calc.getInternalEntries()))
				.add(getEntryTotal(group, calc.getExternalEntries()));
		
		for (CalculationGroup subGroup : calc.getChildren()) {			
			result = result.add(getExportGroupTotal(group, subGroup));
		}
		
		return result;
	}
	
	/**
	 * A group with id 0 returns zero at once and never collects any entries. Entries with a null
	 * total are skipped. Example with total 100 and buyout 30: constraint 1 gives 70, constraint 2
	 * gives 30, and any other value gives 100.
	 */
	private BigDecimal getEntryTotal(ExportGroup group, List<CalculationEntry> entries) {
		BigDecimal result = BigDecimal.ZERO;
		if (group.getGroupId() == 0) {
			return result;
		}
		for (CalculationEntry entry : entries) {									
			if (entry.getExportGroup() != null
				&& entry.getTotal() != null
				&& (entry.getExportGroup().getGroupId() == group.getGroupId() || entry.getExportGroup().getBuyoutGroupId() == group.getGroupId())) {
				switch (group.getBuyoutConstraints()) {						
					case 1: // total without buyout part
						result = result.add(entry.getTotal().subtract(entry.getBuyoutTotal()));
						break;
					case 2: // buyout only
						result = result.add(entry.getBuyoutTotal());
						break;
					default:
						result = result.add(entry.getTotal());  
				}						
			}	
		}			
		return result;
	}
		
	/**
	 * Header cells use the headline font and the headline background colour.
	 */
	private PdfPCell createFirstTableHeadlineCell(String text) {
		Font font = new Font();		
		font = PdfResourceController.getTableHeadlineFont();
		
		Paragraph paragraph = new Paragraph(text, font);
		PdfPCell cell = new PdfPCell(paragraph);
		cell.setBackgroundColor(PdfResourceController.getTableHeadlineBackgroundColor());
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		return cell;		
	}
	
	/**
	 * Group and footer label cells use the sum font with no background. Callers switch their
	 * borders off side by side.
	 */
	private PdfPCell createTableHeadlineCell(String text) {
		Font font = new Font();		
		font = PdfResourceController.getTableSumFont();
		
		Paragraph paragraph = new Paragraph(text, font);
		PdfPCell cell = new PdfPCell(paragraph);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		return cell;		
	}		
		
	/**
	 * Returns a single space for null. Otherwise it appends one space to the string.
	 */
	public String toBlank(String string) {		
		if (string == null) {
			return " ";
		} else {
			return string + " ";
		}
	}

  
}
