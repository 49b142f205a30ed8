/*
 * Generates the header, footer, page numbering and demo watermark for PDFs built from a
 * CalculationProject, as an iText page-event helper. Call setHeaderFooterDimensions first so the
 * margins are sized to the header and footer, then build the real Document from getDocMargins.
 * onOpenDocument prepares the shared content byte, font and page-total template. onEndPage then
 * draws each page using the project's outline mode, and onCloseDocument fills in the total page
 * count. pageNo, skipHeader and endOfPbsReached are state shared between subclasses and the page
 * events.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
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
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.PdfSettings;

import org.apache.log4j.Logger;

public class BasePdfController extends PdfPageEventHelper {

    /**
     * Read by getHeaderTable and onEndPage, so it must be assigned before
     * setHeaderFooterDimensions runs or the first page ends.
     */
    protected CalculationProject project;
    
	protected transient Logger log = Logger.getLogger(BasePdfController.class);
	
	/**
	 * Incremented once per page in onEndPage, except for non-scope pages skipped by skipHeader;
	 * getFooterTable prints its current value.
	 */
	protected int pageNo;
	private PdfContentByte contentByte;
	private PdfTemplate pageNumberTemplate;
	private BaseFont font;
	
	/**
	 * When true, non-scope pages get no header, footer or custom footer, and pageNo stays
	 * unchanged.
	 */
	protected boolean skipHeader = false;
	/**
	 * One-shot flag: the next non-scope page draws the custom footer and then resets it to false.
	 */
	protected boolean endOfPbsReached = false;
	
	protected float leftMargin = 50.0f;
	protected float rightMargin = 30.0f;
	protected float topMargin = 30.0f; // will be changed to header's height + margin size
	protected float bottomMargin = 40.0f; // will be changed to footer's height + margin size
	
	protected boolean landscapeMode; // must be set to true when landscape mode is desired

	/**
	 * Sets up the shared fonts and images that the cell builders and page events fetch from
	 * PdfResourceController.
	 */
	public BasePdfController() {
		PdfResourceController.initialize(true);
	}
	
	protected float[] getDocMargins() {
		return new float[] {leftMargin, rightMargin, topMargin, bottomMargin};
	}
	
	protected PdfPCell createHeaderCell(String text) {
		Font font = new Font();
		font = PdfResourceController.getHeaderFont();
		
		Paragraph paragraph = new Paragraph(text, font);
		PdfPCell cell = new PdfPCell(paragraph);
		cell.setBorder(Rectangle.NO_BORDER);
		
		return cell;
	}
	
	protected PdfPCell createParagraphCell(String text) {
		Font font = new Font();
		font = PdfResourceController.getGroupHeadlineFont();
		
		Paragraph paragraph = new Paragraph(text, font);
		paragraph.setAlignment(Paragraph.ALIGN_LEFT);
		
		PdfPCell cell = new PdfPCell(paragraph);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
		
		return cell;
	}
	
	private PdfPCell createCompanyNameCell(String text) {
		Font font = new Font();
		font = PdfResourceController.getGroupHeadlineFont();
		
		Paragraph paragraph = new Paragraph(text, font);
		PdfPCell cell = new PdfPCell(paragraph);
		cell.setBorder(Rectangle.NO_BORDER);
		
		return cell;
	}
	
	/**
	 * Measures the header and footer on a throwaway A4 document and stores their heights as
	 * topMargin and bottomMargin, so body text starts below the header and ends above the footer.
	 * Header gap is 10 points in scope mode and 20 otherwise, and the footer gap is 20; for
	 * example, a 55-point header gives topMargin 75. Failures are only printed, leaving the
	 * previous margins in place.
	 */
	protected void setHeaderFooterDimensions(boolean isScope) {
		try {
			float[] docMargins = getDocMargins();
				
			Document document = new Document(PageSize.A4, docMargins[0], docMargins[1], docMargins[2], docMargins[3]);
			document.open();
			
			PdfPTable head = getHeaderTable();
			Rectangle page = document.getPageSize();
			head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
			this.topMargin = head.getTotalHeight() + (isScope ? 10 : 20);
			
			PdfPTable foot = getFooterTable();
			foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
			this.bottomMargin = foot.getTotalHeight() + 20;
			
			document.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws "- DEMO -" at 80 points in light gray, rotated 45 degrees about the page centre. It
	 * goes on the under-content layer, so page content prints over it. Errors are logged and never
	 * stop the page.
	 */
	private void addDemoWatermark(PdfWriter writer, Document document) {
		try {
			BaseFont demoFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
			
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
	
    /**
     * The 100x50 template is a placeholder that every scope-mode footer references; it is only
     * filled in onCloseDocument, once the page total is known. If the default font's family cannot
     * be loaded, the stack trace is printed and font stays null.
     */
    public void onOpenDocument(PdfWriter writer, Document document) {
    	contentByte = writer.getDirectContent();
        pageNumberTemplate = contentByte.createTemplate(100, 50);

        Font defaultFont = PdfResourceController.getDefaultFont();
        try {
			font = BaseFont.createFont(defaultFont.getFamilyname(), BaseFont.CP1252, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Draws all page decoration when iText finishes a page. Scope mode draws the custom header,
     * then a centred company line at y=30 and "Page N of " at y=22. Other modes draw the optional
     * one-shot custom footer, then the standard header and footer tables unless skipHeader is set.
     * Any exception is rethrown unchecked via ExceptionConverter.
     */
    public void onEndPage(PdfWriter writer, Document document) {
    	
    	if (AppSettings.isDemoVersion()) {
    		addDemoWatermark(writer, document);
    	}
    	
		try {
			if (project.getPdfSettings().getOutlineMode() == PdfSettings.OUTLINE_MODE_SCOPE) {
				createCustomHeader(writer, document);

				pageNo++;
				
				float width = document.getPageSize().getWidth();
				
				String production = AppSettings.getCompanyName();
		        float plen = font.getWidthPoint(production, 8);
		        
				contentByte.beginText();
				contentByte.setFontAndSize(font, 8);
		        // Centres the company name: on an A4 page (width 595) a 100-point-wide name starts
		        // at x = 297.5 - 50 = 247.5.
		        contentByte.setTextMatrix(width/2 - plen/2, 30);
		        contentByte.showText(production);
		        contentByte.endText();
		        
		        int pageN = writer.getPageNumber();
		        String text = "Page " + pageN + " of ";
		        float len = font.getWidthPoint(text, 8);
		        float len0 = font.getWidthPoint("0", 8);
		
		        contentByte.beginText();
		        contentByte.setFontAndSize(font, 8);
		        // The label is shifted left by one digit's width so that label plus total sit
		        // roughly centred; the template below is placed at exactly the label's end, start
		        // + len.
		        contentByte.setTextMatrix(width/2 - len/2 - len0, 22);
		        contentByte.showText(text);
		        contentByte.endText();
		        contentByte.addTemplate(pageNumberTemplate, width/2 + len/2 - len0, 22);
			} else if (!skipHeader) {
				if(endOfPbsReached) {
					createCustomFooter(writer, document);
					endOfPbsReached = false;
				}
				
				Rectangle page = document.getPageSize();
	
				PdfPTable head = getHeaderTable();
				head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
				// writeSelectedRows(0, -1, ...) writes every row with the table's top edge 20
				// points below the page top (822 on A4).
				head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight()-20, writer.getDirectContent());
	
				PdfPTable foot = getFooterTable();
				foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
				// The footer's top edge sits at the bottom margin, so it fills the space
				// setHeaderFooterDimensions reserved below the body.
				foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
				pageNo++;
			}
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
    }
    
    /**
     * Fills the shared template with the total, taken as the writer's page number minus one. Every
     * earlier "Page N of " footer then shows this value.
     */
    public void onCloseDocument(PdfWriter writer, Document document) {
        pageNumberTemplate.beginText();
        pageNumberTemplate.setFontAndSize(font, 8);
        pageNumberTemplate.showText(String.valueOf(writer.getPageNumber()-1));
        pageNumberTemplate.endText();
    }

    /**
     * Builds a one-column table wrapping a two-column row: an empty left-aligned text cell and the
     * right-aligned page number.
     */
    protected PdfPTable getFooterTable() {
		
		PdfPTable pageNumberAndInfo = new PdfPTable(2);
		PdfPCell pageNumberAndInfoCell = new PdfPCell(pageNumberAndInfo);
		pageNumberAndInfoCell.setBorder(Rectangle.NO_BORDER);
		
		PdfPTable foot = new PdfPTable(1);
		foot.addCell(pageNumberAndInfoCell);
		
		Paragraph versionPara = new Paragraph("", PdfResourceController.getDefaultFont());
		versionPara.setAlignment(Paragraph.ALIGN_LEFT);
		PdfPCell versionCell = new PdfPCell(versionPara);
		versionCell.setBorder(Rectangle.NO_BORDER);
		versionCell.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
		pageNumberAndInfo.addCell(versionCell);
		
		// Shows pageNo as it was when the table is built. onEndPage increments pageNo after
		// drawing the footer, so this is the current page's number.
		Paragraph para = new Paragraph(""+pageNo, PdfResourceController.getDefaultFont());
		para.setAlignment(Paragraph.ALIGN_RIGHT);
		PdfPCell pageNoCell = new PdfPCell(para);
		pageNoCell.setBorder(Rectangle.NO_BORDER);
		pageNoCell.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
		pageNumberAndInfo.addCell(pageNoCell);
		
		return foot;
	}

    /**
     * Draws a header only when the scopeHeader setting is "custom" (an image) or "text" (HTML
     * text); any other value draws nothing.
     */
    public void createCustomHeader(PdfWriter writer, Document document) {
    	if ("custom".equals(AppSettings.get("scopeHeader"))) {
	    	Rectangle page = document.getPageSize();
	
	    	PdfPTable head = new PdfPTable(1);
			PdfPCell headerCell = new PdfPCell();
	
			headerCell.setVerticalAlignment(Element.ALIGN_CENTER);
			headerCell.setBorder(Rectangle.NO_BORDER);
			
			Image image = PdfResourceController.getScopeHeaderImage();
			// The image is shrunk to fit a 200x40 box. A missing alignment setting or any value
			// other than "center" or "right" aligns it left.
			image.scaleToFit(200, 40);
			String alignment = AppSettings.get("scopeHeader.alignment");
			if(alignment == null) {
				alignment = "left";
			}
			switch(alignment) {
				case "center":
					image.setAlignment(Image.ALIGN_CENTER);
					break;
				case "right":
					image.setAlignment(Image.ALIGN_RIGHT);
					break;
				default:
					image.setAlignment(Image.ALIGN_LEFT);
				}
			headerCell.addElement(image);
	
			head.addCell(headerCell);
	
			head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
			head.writeSelectedRows(0, -1, document.leftMargin(), document.getPageSize().getHeight()-20, writer.getDirectContent());
    	} else if ("text".equals(AppSettings.get("scopeHeader"))) {
	    	Rectangle page = document.getPageSize();
	    	PdfPTable head = new PdfPTable(1);
			PdfPCell headerCell = new PdfPCell();
	
			String headerText = AppSettings.getHeaderText();
			// With no header text, nothing is drawn for this page.
			if(headerText == null) {
				return;
			}
			// Text wrapped in a CDATA marker has its first 8 and last 10 characters removed before
			// HTML parsing.
			if(headerText.startsWith("![CDATA[")) {
				headerText = headerText.substring(8, headerText.length() - 10);
			}
			
			Font font = PdfResourceController.getSmallFont();
			// HtmlHelper turns the HTML into iText elements at the small font's size; the
			// paragraph's leading is 1.2 times that size.
			List<Element> elements = HtmlHelper.getElementsFromHtml(headerText, font.getSize());
			           
			Paragraph para = new Paragraph();
			para.setFont(font);
	        para.setLeading(font.getSize() * 1.2f);
	        para.setIndentationLeft(2);
			
	        for(Element el : elements) {
	        	para.add(el);
	        }
	        
	        para.setSpacingBefore(5);
	        para.setSpacingAfter(5);
	        
			headerCell.addElement(para);
				
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			headerCell.setVerticalAlignment(Element.ALIGN_TOP);
			headerCell.setBorder(Rectangle.NO_BORDER);
				
			head.addCell(headerCell);
			// The text table is 20 points narrower than the standard header and starts 10 points
			// below the page top rather than 20.
			head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin() - 20);
			head.writeSelectedRows(0, -1, document.leftMargin(), document.getPageSize().getHeight()-10, writer.getDirectContent());
    	}
    }
    
    /**
     * Mirrors createCustomHeader using the pdfFooter setting. "custom" places the footer image,
     * and "text" renders HTML text, with the same null and CDATA handling. Both are drawn from the
     * bottom margin downward and are 20 points narrower than the body.
     */
    public void createCustomFooter(PdfWriter writer, Document document) {
    	if ("custom".equals(AppSettings.get("pdfFooter"))) {
	    	Rectangle page = document.getPageSize();
	    	PdfPTable foot = new PdfPTable(1);
			PdfPCell footerCell = new PdfPCell();
	
			footerCell.setImage(PdfResourceController.getFooterImage());
			footerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			footerCell.setVerticalAlignment(Element.ALIGN_TOP);
			footerCell.setBorder(Rectangle.NO_BORDER);
	
			foot.addCell(footerCell);
	
			foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin() - 20);
			foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
    	} else if ("text".equals(AppSettings.get("pdfFooter"))) {
	    	Rectangle page = document.getPageSize();
	    	PdfPTable foot = new PdfPTable(1);
			PdfPCell footerCell = new PdfPCell();
	
			String footerText = AppSettings.getFooterText();
			if(footerText == null) {
				return;
			}
			if(footerText.startsWith("![CDATA[")) {
				footerText = footerText.substring(8, footerText.length() - 10);
			}
			
			Font font = PdfResourceController.getSmallFont();
			List<Element> elements = HtmlHelper.getElementsFromHtml(footerText, font.getSize());
			           
			Paragraph para = new Paragraph();
			para.setFont(font);
	        para.setLeading(font.getSize() * 1.2f);
	        para.setIndentationLeft(2);
			
	        for(Element el : elements) {
	        	para.add(el);
	        }
	        
	        para.setSpacingBefore(5);
	        para.setSpacingAfter(5);
	        
			footerCell.addElement(para);
				
			footerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			footerCell.setVerticalAlignment(Element.ALIGN_TOP);
			footerCell.setBorder(Rectangle.NO_BORDER);
				
			foot.addCell(footerCell);
			foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin() - 20);
			foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
    	}
    }
    
    /**
     * Builds the standard header as a two-column table split 82% to 18%. The left column stacks
     * the company name, a client/product/title line and a version/date line. The right column
     * holds the header image, which is 30 points high in landscape and 40 otherwise.
     */
    protected PdfPTable getHeaderTable() throws BadElementException, MalformedURLException, IOException {
		float[] widths = new float[] { 0.82f, 0.18f }; // 82% to 18%
		PdfPTable head = new PdfPTable(widths);		
		head.setWidthPercentage(100);
		head.getDefaultCell().setBorderWidth(0);
	
		PdfPTable leftTable = new PdfPTable(1);
		leftTable.addCell(createCompanyNameCell(AppSettings.getCompanyName()));
		
		String header1 = "";
		String client = project.getProjectSettings().getDescriptionValue("client");
		// Empty or missing values are skipped and the rest joined with " / ". For example, client
		// "A", no product and title "T" give "A / T".
		if(client != null && !client.equals("")) {
			header1 = client;
		}
		String product = project.getProjectSettings().getDescriptionValue("product");
		if(product != null && !product.equals("")) {
			if(!header1.equals("")) {
				header1 += " / " + product;
			} else {
				header1 = product;
			}
		}
		String title = project.getProjectSettings().getDescriptionValue("title");
		if(title != null && !title.equals("")) {
			if(!header1.equals("")) {
				header1 += " / " + title;
			} else {
				header1 = title;
			}
		}
		leftTable.addCell(createHeaderCell(header1));
		
		String header2 = "";
		
		String version = project.getProjectSettings().getDescriptionValue("version");
		if(version != null && !version.equals("")) {
			header2 = Localization.getCaption("version") + " " + version;
		}
		
		String date = project.getProjectSettings().getProjectDate();
		if(date != null && !date.equals("")) {
			if(!header2.equals("")) {
				header2 += " / " + date;
			} else {
				header2 = date;
			}
		}
		leftTable.addCell(createHeaderCell(header2));

		PdfPCell imageCell = new PdfPCell();
		imageCell.setImage(PdfResourceController.getHeaderImage());
		
		if(landscapeMode) {
			imageCell.setFixedHeight(30.0f);
		} else {
			imageCell.setFixedHeight(40.0f);
		}
		imageCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		imageCell.setVerticalAlignment(Element.ALIGN_TOP);
		imageCell.setBorder(Rectangle.NO_BORDER);
		
		// With a fixed logo the table takes two rows. The first holds the fixed logo in the wide
		// column with the header image beside it. The second holds the text block and an empty
		// cell that completes the row.
		if(AppSettings.getPdfFixedLogo() != null) {
			PdfPCell fixedImageCell = new PdfPCell();
			fixedImageCell.setImage(Image.getInstance(Environment.getAppFile("logos/" + AppSettings.getPdfFixedLogo())));
			fixedImageCell.setFixedHeight(40.0f);
			fixedImageCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			fixedImageCell.setVerticalAlignment(Element.ALIGN_TOP);
			fixedImageCell.setBorder(Rectangle.NO_BORDER);
			
			head.addCell(fixedImageCell);
			head.addCell(imageCell);
			head.addCell(leftTable);
			
			PdfPCell empty = new PdfPCell();
			empty.setBorder(Rectangle.NO_BORDER);
			head.addCell(empty);
		} else {
			head.addCell(leftTable);
			head.addCell(imageCell);
		}
		
		return head;
	}

}
