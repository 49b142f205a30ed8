/*
 * Builds a PDF cost summary for a project, writes it to a temporary file and hands that file to
 * the operating system's viewer. print stores the summary and resets the page counter, then adds a
 * two-column table of descriptions and a table of group and sub-group totals with fee and
 * grand-total rows. The same object is registered as the writer's page event, so onEndPage draws
 * the logo header, the page-number footer, a rule line and an optional demo watermark on every
 * page, reading the shared pageNo field. Because print overwrites summary and pageNo, one instance
 * should not run two prints at the same time.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.CmxPrintController;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.components.GroupCell;
import net.midaro.cmc.controller.pdf.components.SubGroupCell;
import net.midaro.cmc.domain.GroupSummary;
import net.midaro.cmc.domain.ProjectSummary;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.util.NullableNumberFormat;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public class CmxPdfController extends PdfPageEventHelper implements CmxPrintController {
	
	/**
	 * left, right, top, bottom
	 */
	private static final float[] DOC_MARGINS = {50, 25, 80, 35};

	
	/**
	 * Number printed in the footer; print sets it to 1 and onEndPage increments it after drawing
	 * each page.
	 */
	private int pageNo;
	/**
	 * Project being printed; print sets it, and the table builders read it afterwards.
	 */
	private ProjectSummary summary;
	/**
	 * Used only by addDemoWatermark, to log watermark failures.
	 */
	private transient Logger log = Logger.getLogger(PdfPrintController.class);

	
	public CmxPdfController() {
		super();
		// Prepares the shared PdfResourceController before any of its font, image or colour
		// getters is called during printing.
		PdfResourceController.initialize(true);
	}
	
	
	/**
	 * On macOS the file goes to "open" and on Windows to rundll32's FileProtocolHandler. On any
	 * other system the user only gets an alert, and the finished file stays where it was written.
	 */
	private void openPDF(String path) throws IOException {
		
		if (SystemUtils.IS_OS_MAC) {
			// The array form passes the path as one argument, even if it contains spaces.
			String[] cmds = new String[]{"open", path};
			Runtime.getRuntime().exec(cmds);

		} else if (SystemUtils.IS_OS_WINDOWS) {
			String cmd = String.format("rundll32 url.dll,FileProtocolHandler \"%s\"", path);
			Runtime.getRuntime().exec(cmd);
		
		} else {
			GuiController.alertPlain("PDF-Error", "Unknown operating-system!");
		}
			
	}
	
	
	@Override
	public void print(ProjectSummary project) {
		
		summary = project;
		// The counter is reset so every print starts at page 1, even when the same controller has
		// printed before.
		pageNo = 1;
		File file = null;
		
		try {
			
			file = PdfTempFile.create();
			String path = file.getAbsolutePath();
			Document document = new Document(PageSize.A4, DOC_MARGINS[0], DOC_MARGINS[1], DOC_MARGINS[2], DOC_MARGINS[3]);
		    
		    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
		    // After this call the writer invokes onEndPage at the end of every page, including the
		    // last one, which is finished by close.
		    writer.setPageEvent(this);
		    
		    document.open();
		    
			createDescriptionsTable(document);
			createExtendedSummary(document, writer);
		    
		    // close completes the last page and its page event. It must come before openPDF, or
		    // the viewer could open an incomplete file.
		    document.close();

			openPDF(path);

		} catch (FileNotFoundException e) {
			GuiController.alertPlain("PDF-Error", "Could not open PDF file, maybe it is already opened by another Program.");
		
		} catch (IOException e) {
			GuiController.alertPlain("PDF-Error", "Error while opening file.");
		
		} catch (DocumentException e) {
			GuiController.alertPlain("PDF-Error", "Could not generate PDF.");
		}
		
	}
	
	
	/**
	 * The four columns hold two key/value pairs per row: the first half of the descriptions goes
	 * down the left pair and the second half down the right. Example with 5 items: itemsPerColumn
	 * = 2, the rows are (0,2) and (1,3), and because 5 > 4 a final row has a blank left pair and
	 * item 4 on the right. An empty list adds no rows.
	 */
	private void createDescriptionsTable(Document document) throws DocumentException {
		
		float[] columnWidths = {0.2F, 0.3F, 0.2F, 0.3F};
		PdfPTable table = new PdfPTable(columnWidths);
		table.setSpacingBefore(15F);
		table.setWidthPercentage(100);
		
		String language = Localization.getLanguage();
		List<Description> descriptions = summary.getDescriptions();
		
		// Pre-combine two columns:
		int itemsPerColumn = descriptions.size() /2;
		
		for (int i=0; i<itemsPerColumn; i++) {
			
			Description item = descriptions.get(i);
			addDescriptionToTable(item, table, language);
			
			if (i + itemsPerColumn < descriptions.size())
				item = descriptions.get(i + itemsPerColumn);
			else
				item = null;
			
			addDescriptionToTable(item, table, language);
		}
		
		// With an odd count, integer division leaves out the last item, so it gets its own row on
		// the right side.
		if (descriptions.size() > itemsPerColumn *2) {
			addDescriptionToTable(null, table, language);
			Description item = descriptions.get(descriptions.size() -1);
			addDescriptionToTable(item, table, language);
		}
		
		document.add(table);
	}
	
	
	/**
	 * A null item produces two empty cells, so each row still has four cells. Otherwise the
	 * caption is looked up under "descriptions." plus the key, and a colon is appended.
	 */
	private void addDescriptionToTable(Description item, PdfPTable topTable, String language) {
		
		String name = (item == null) ? "" : (Localization.getCaption("descriptions." +item.getKey()) + ":");
		String value = (item == null) ? "" : item.getValue();
		
        PdfPCell keyCell = new GroupCell(name, PdfResourceController.getTableBoldFont(), 0, 0);
        PdfPCell valueCell = new SubGroupCell(value, PdfResourceController.getTableFont(), 0, 0);
        
        topTable.addCell(keyCell);
        topTable.addCell(valueCell);
	}
	
		
    /**
     * The four columns are name, sub-group amount, group amount and a blank column, and every row
     * must supply exactly four cells. A group with sub-groups takes a name row, one row per
     * sub-group and a total row. A group without sub-groups puts its name and total on one row.
     * The table is split by hand: 28 counted rows on the first page and 40 on later pages.
     */
    private void createExtendedSummary(Document document, PdfWriter writer) throws DocumentException {
		
		String language = Localization.getLanguage();
		NullableNumberFormat numberFormat = new NullableNumberFormat(language);

		// A blank paragraph adds a gap between the description table and this table.
		document.add(new Paragraph(" "));
		
		float[] widths = {0.36F, 0.24F, 0.24F, 0.16F};
		PdfPTable table = new PdfPTable(widths);
		table.setSpacingBefore(15F);
		table.setWidthPercentage(100);
		// The headline row is the table's header. Continuation tables use zero header rows, so the
		// headline appears only on the first page.
		table.setHeaderRows(1);
		table.getDefaultCell().setBorderWidth(0);

		table.addCell(createFirstTableHeadlineCell(Localization.getCaption("summary.group")));
		table.addCell(createFirstTableHeadlineCell(""));
		table.addCell(createFirstTableHeadlineCell(""));
		table.addCell(new SubGroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));

		// The first group is given 0 and every later group 20 as the last GroupCell argument.
		float spacing = 0F;
		String currency = summary.getProjectCurrency();
		int rows = 0;
		int maxRows = 28;
		
		for (GroupSummary group: summary.getGroups()) {
			
			// Page break:
			if (rows > maxRows) {
				
				// All subsequent pages have more rows:
				maxRows = 40;
				
				document.add(table);
				document.newPage();
				
				table = new PdfPTable(widths);
				table.setSpacingBefore(15F);
				table.setWidthPercentage(100);
				table.setHeaderRows(0);
				table.getDefaultCell().setBorderWidth(0);
				rows = 0;
			}
				
			table.addCell(new GroupCell(group.getName(Localization.getLanguage()), PdfResourceController.getTableBoldFont(), 0, 0, spacing));
			
			// Sub groups:
			if (group.getGroups().size() > 0) {
				table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
				table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
				table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
				rows++;
			}
			
			for (GroupSummary subGroup: group.getGroups()) {

				table.addCell(new SubGroupCell(subGroup.getName(Localization.getLanguage()), PdfResourceController.getTableFont(), 0, 0, 10));
				String total = numberFormat.format(subGroup.getGrandTotal());
				table.addCell(new SubGroupCell(total +" " +currency, PdfResourceController.getTableFont(), 0, 2, 10));
				table.addCell(new SubGroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));
				table.addCell(new SubGroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));
				rows++;
			}
			
			// The group name filled its own row, so the total row starts with an empty cell:
			if (group.getGroups().size() > 0)
			table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
			String total = numberFormat.format(group.getGrandTotal());
			
			table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
			table.addCell(new GroupCell(total +" " +currency, PdfResourceController.getTableBoldFont(), 0, 2, 10));
			table.addCell(new GroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));
			rows++;
			spacing = 20F;
		}
		
		
		// These subtotal and fee rows are not counted in rows, so they never cause a page break
		// and always end up in the last table.
		if (!summary.isIncludeFees()) {
		
			// Subtotal:
			table.addCell(new GroupCell(Localization.getCaption("subtotal"), PdfResourceController.getTableBoldFont(), 0, 0, 0));
			String total = numberFormat.format(summary.getGrandTotal());
			table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
			table.addCell(new GroupCell(total +" " +currency, PdfResourceController.getTableBoldFont(), 0, 2, 10));
			table.addCell(new GroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));
			
			// Handling Fee
			String hfCaption = GuiController.getProject().getGenericSettings().getHandlingFeeName();
			table.addCell(new GroupCell(hfCaption, PdfResourceController.getTableBoldFont(), 0, 0, 0));
			total = numberFormat.format(summary.getHandlingFeeTotal());
			table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
			table.addCell(new GroupCell(total +" " +currency, PdfResourceController.getTableBoldFont(), 0, 2, 10));
			table.addCell(new GroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));
			
			// The production fee gets its own row only when markups are not combined
			if (!GuiController.isCombineMarkups())
			{		
				// Production Fee
				table.addCell(new GroupCell(GuiController.getProject().getGenericSettings().getProductionFeeName(), PdfResourceController.getTableBoldFont(), 0, 0, 0));
				total = numberFormat.format(summary.getProductionFeeTotal());
				table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
				table.addCell(new GroupCell(total +" " +currency, PdfResourceController.getTableBoldFont(), 0, 2, 10));
				table.addCell(new GroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));
			}
		}
		
		// Total costs:
		table.addCell(new GroupCell(Localization.getCaption("totalcosts"), PdfResourceController.getTableBoldFont(), 0, 0, 0));
		// When fees are excluded from the grand total, both fees are added here, whether or not
		// the production-fee row was shown.
		BigDecimal totalValue = summary.getGrandTotal();
		
		if (!summary.isIncludeFees()) {
			totalValue = totalValue.add(summary.getProductionFeeTotal());
			totalValue = totalValue.add(summary.getHandlingFeeTotal());
		}
		
		String total = numberFormat.format(totalValue);
		table.addCell(new GroupCell("", PdfResourceController.getTableBoldFont(), 0, 2, spacing));
		table.addCell(new GroupCell(total +" " +currency, PdfResourceController.getTableBoldFont(), 0, 2, 10));
		table.addCell(new GroupCell("", PdfResourceController.getTableFont(), 0, 2, 0));

		document.add(table);
	}

    
	/**
	 * Left-aligned cell with the headline font and background, used for the first table row.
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
	 * Returns a single space for null; otherwise the string with a trailing space. The result is
	 * never empty.
	 */
	public String toBlank(String string) {
		
		if (string == null)
			return " ";
		else 
			return string +" ";
	}

	
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
    	
        try {   
        	
        	if (AppSettings.isDemoVersion())
        		addDemoWatermark(writer, document);
        	
        	Rectangle page = document.getPageSize();
        	
        	// Header table with logo:
            float[] widths = { 0.82F, 0.18F };
            PdfPTable head = new PdfPTable(widths);
            head.setWidthPercentage(100);
            
            head.getDefaultCell().setBorderWidth(0);

            PdfPTable leftTable = new PdfPTable(1);
            
	        PdfPCell imageCell = new PdfPCell();
	        imageCell.setImage(PdfResourceController.getHeaderImage());
	        imageCell.setFixedHeight(50);
	        imageCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        imageCell.setVerticalAlignment(Element.ALIGN_TOP);
	        imageCell.setBorder(0);
	        
        	// With a fixed logo, the first row holds the fixed logo and the header image, and the
        	// second row holds an empty nested table and an empty cell. Without one, the single
        	// row is the empty nested table followed by the image.
        	if (AppSettings.getPdfFixedLogo() != null) {
	        
		        // Add fixed logo to the header:
		        PdfPCell fixedImageCell = new PdfPCell();
		        fixedImageCell.setImage(Image.getInstance(
		        		Environment.getAppFile("logos/" +AppSettings.getPdfFixedLogo())));
		        fixedImageCell.setFixedHeight(50);
		        fixedImageCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		        fixedImageCell.setVerticalAlignment(Element.ALIGN_TOP);
		        fixedImageCell.setBorder(0);

	            head.addCell(fixedImageCell);
	            head.addCell(imageCell);
	            head.addCell(leftTable);
	        	
	        	PdfPCell empty = new PdfPCell();
	        	empty.setBorder(0);
	        	head.addCell(empty);
	        	
	        } else {
	        	
	            head.addCell(leftTable);
	            head.addCell(imageCell);
	        }
	        
            head.setTotalWidth(page.getWidth() -document.leftMargin() -document.rightMargin());
            // Written at an absolute position: its top is 20 points below the page edge. On A4
            // (842 points high) that is y = 822, and the 50-point logos end above the rule at y =
            // 762.
            head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() -20, writer.getDirectContent());

    		// Footer:
    		PdfPTable foot = new PdfPTable(1);
    		Paragraph para = new Paragraph(String.valueOf(pageNo), PdfResourceController.getTableFont());
    		para.setAlignment(Element.ALIGN_RIGHT);
    		PdfPCell cell = new PdfPCell(para);
    		cell.setBorder(0);
    		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    		foot.addCell(cell);
    		foot.setTotalWidth(page.getWidth() -document.leftMargin() -document.rightMargin());
    		// writeSelectedRows takes the table's top edge, so the page number hangs down from the
    		// bottom margin at y = 35, inside the margin area.
    		foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());

            drawHeaderLine(document, writer);

            pageNo++;
            
        } catch(Exception e) {
        	
            throw new ExceptionConverter(e);
        }
    }

    
    /**
     * Draws a rule along the top margin between the text margins. On A4 it runs at y = 842 - 80 =
     * 762, from x = 50 to x = 595 - 25 = 570.
     */
    private void drawHeaderLine(Document document, PdfWriter writer) {
    	
    	PdfContentByte cb = writer.getDirectContent();
    	float y = document.getPageSize().getHeight() - document.topMargin();
    	
    	cb.moveTo(document.left(), y);
        cb.lineTo(document.right(), y);

        cb.stroke();
    }
    
    
	/**
	 * Draws "- DEMO -" at 80 points in light gray, rotated 45 degrees around the page centre
	 * ((297.5, 421) on A4). It is drawn on the under-content layer, so page content covers it.
	 * Failures are only logged, so the page is still produced.
	 */
	private void addDemoWatermark(PdfWriter writer, Document document) {

        try {
        	
		    BaseFont demoFont = BaseFont.createFont("Helvetica", "Cp1252", false);
			PdfContentByte cb = writer.getDirectContentUnder();
			cb.beginText();
			cb.setFontAndSize(demoFont, 80);
			cb.setColorFill(Color.LIGHT_GRAY);
			
			Rectangle rect = document.getPageSize();
			
			cb.showTextAligned(Element.ALIGN_CENTER, "- DEMO -", rect.getWidth() / 2, rect.getHeight() / 2, 45);
			
			cb.endText();
			
        } catch (Exception ex) {
        	
        	log.error(ex);
        }
	}

}
