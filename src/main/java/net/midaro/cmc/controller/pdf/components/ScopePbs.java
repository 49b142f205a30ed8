/*
 * Renders the project's PBS section on a new page as three PDF tables: a framed grid of project
 * description fields, a framed basis-of-quote grid of numbered include/exclude check entries
 * followed by lettered day entries, and an unframed totals block. create drives the whole layout,
 * and the private helpers each append a fixed number of cells to a PdfPTable. iText fills cells
 * left to right and starts a new row once the column count is reached, so the order of the calls
 * alone decides which column each value lands in. Fonts come from PdfResourceController, and
 * captions and number formats come from Localization.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPTableEvent;

import java.math.BigDecimal;
import java.util.List;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.pbs.PbsCheckEntry;
import net.midaro.cmc.domain.details.pbs.PbsDayEntry;
import net.midaro.cmc.domain.details.scope.ScopeSettings;

public class ScopePbs {
	public static void create(CalculationProject export, Document document) throws DocumentException {
		document.newPage();
	
		PdfResourceController.initialize();
		
		Font headlineFont = PdfResourceController.getGroupHeadlineFont();
		Paragraph pbsHeader = new Paragraph(Localization.getCaption("export.pbsHeader"), headlineFont);
		pbsHeader.setSpacingAfter(5);
		document.add(pbsHeader);
		
		// Five relative widths give label, value, narrow gap, label, value, so each row is one
		// two-cell description, a one-cell spacer and another two-cell description.
		float[] columnWidths = {0.18f, 0.3f, 0.04f, 0.18f, 0.3f};
		PdfPTable pbsInfoTable = new PdfPTable(columnWidths);
		pbsInfoTable.setWidthPercentage(100);
		setTableBorder(pbsInfoTable);
		
		// A full-width empty row gives padding between the top of the frame and the first fields.
		addSpacer(pbsInfoTable, 5);

		ProjectSettings settings = export.getProjectSettings();
		// Because cells wrap every five columns, these three calls form one row with production on
		// the left and director on the right. The calls that follow pair up the same way, so the
		// left column runs production, address, postcode, client, product, title, agency, and the
		// right column runs director, producer, DOP and so on.
		addDescription(pbsInfoTable, settings.getDescription("production"));
		addSpacer(pbsInfoTable);
		addDescription(pbsInfoTable, settings.getDescription("director"));		
		// The address is added without a label so it reads as a continuation line under
		// production. The empty label cell is still added, which keeps the column count intact.
		addDescription(pbsInfoTable, settings.getDescription("productionAddress"), false);
		addSpacer(pbsInfoTable);
		addDescription(pbsInfoTable, settings.getDescription("producer"));
		// Postcode and city are joined with one space into a single unlabelled value that sits
		// under the address.
		String postCode = settings.getDescription("productionCityCode").getValue() + " " + settings.getDescription("productionCity").getValue();
		addDescription(pbsInfoTable, postCode);
		addSpacer(pbsInfoTable);
		addDescription(pbsInfoTable, settings.getDescription("dop"));
		addDescription(pbsInfoTable, settings.getDescription("client"));
		addSpacer(pbsInfoTable);
		addDescription(pbsInfoTable, settings.getDescription("productionTime"));
		addDescription(pbsInfoTable, settings.getDescription("product"));
		addSpacer(pbsInfoTable);
		addDescription(pbsInfoTable, settings.getDescription("format"));
		addDescription(pbsInfoTable, settings.getDescription("title"));
		addSpacer(pbsInfoTable);
		addDescription(pbsInfoTable, settings.getDescription("postproduction"));
		addDescription(pbsInfoTable, settings.getDescription("agency"));
		addSpacer(pbsInfoTable);
		// External costs has no stored description, so its label is a caption and its value is the
		// currency-formatted result of getExternalGrandTotal(false). It fills the right half of
		// the last paired row.
		addDescription(pbsInfoTable, Localization.getCaption("export.externalCosts"), Localization.formatCurrencyWithSymbol(export.getExternalGrandTotal(false)));
		// A three-column spacer pushes each remaining single description into the right label and
		// value columns.
		addSpacer(pbsInfoTable, 3);
		addDescription(pbsInfoTable, settings.getDescription("durationNumber"));
		addSpacer(pbsInfoTable, 3);
		addDescription(pbsInfoTable, settings.getDescription("durationLength"));
		addSpacer(pbsInfoTable, 5);
			
		document.add(pbsInfoTable);
		
		Paragraph basisOfQuote = new Paragraph(Localization.getCaption("export.pbsBasisOfQuote"), headlineFont);
		basisOfQuote.setSpacingBefore(5);
		basisOfQuote.setSpacingAfter(5);
		document.add(basisOfQuote);
		
		// Eight columns form two identical blocks of number, name, include mark and exclude mark,
		// so each loop pass below fills exactly one row (4 + 4 cells).
		float[] columnWidths3 = {0.04f, 0.34f, 0.06f, 0.06f, 0.04f, 0.34f, 0.06f, 0.06f};
		PdfPTable basisOfQuoteTable = new PdfPTable(columnWidths3);
		basisOfQuoteTable.setWidthPercentage(100);
		setTableBorder(basisOfQuoteTable);

		// The header row leaves the number and name columns empty and labels only the include and
		// exclude columns of each block.
		addSpacer(basisOfQuoteTable, 2);
		addHeader(basisOfQuoteTable, Localization.getCaption("export.incl"));
		addHeader(basisOfQuoteTable, Localization.getCaption("export.excl"));
		addSpacer(basisOfQuoteTable, 2);
		addHeader(basisOfQuoteTable, Localization.getCaption("export.incl"));
		addHeader(basisOfQuoteTable, Localization.getCaption("export.excl"));

		ScopeSettings scopeSettings = export.getScopeSettings();
		List<PbsCheckEntry> checkEntries = scopeSettings.getPbsCheckEntries();
		// index1 numbers the left block from 1 and index2 numbers the right block from 30.
		// addCheckEntry returns the next free number, and only main entries advance it.
		int index1 = 1, index2 = 30;
		// At least 32 check entries are required, or get throws. Entries from 32 onward fill the
		// right block, and a missing one is padded with a four-column spacer.
		for(int entryIndex = 0; entryIndex < 32; ++entryIndex) {
			index1 = addCheckEntry(index1, basisOfQuoteTable, checkEntries.get(entryIndex));
			
			if (checkEntries.size() > entryIndex + 32)
				index2 = addCheckEntry(index2, basisOfQuoteTable, checkEntries.get(entryIndex + 32));
			else
				addSpacer(basisOfQuoteTable, 4);
		}

		// An empty full-width row separates the check entries from the day entries.
		addSpacer(basisOfQuoteTable, 8);
		
		addSpacer(basisOfQuoteTable, 2);
		addHeader(basisOfQuoteTable, Localization.getCaption("export.incl"));
		addHeader(basisOfQuoteTable, Localization.getCaption("days"));
		addSpacer(basisOfQuoteTable, 2);
		addHeader(basisOfQuoteTable, Localization.getCaption("export.incl"));
		addHeader(basisOfQuoteTable, Localization.getCaption("days"));
		
		// Day rows are written only when there are at least ten day entries, and otherwise only
		// the header row appears. Entries 0 to 4 go to the left block and 5 to 9 to the right
		// block, and both blocks are lettered a) to e). Entries past the tenth are not printed.
		List<PbsDayEntry> dayEntries = export.getScopeSettings().getPbsDayEntries();
		if (dayEntries != null && dayEntries.size() >= 10) {
			for(int entryIndex = 0; entryIndex < 5; ++entryIndex) {
				addDayEntry(entryIndex, basisOfQuoteTable, dayEntries.get(entryIndex));
				addDayEntry(entryIndex, basisOfQuoteTable, dayEntries.get(5 + entryIndex));
			}
		}
		
		addSpacer(basisOfQuoteTable, 8);
		document.add(basisOfQuoteTable);
		
		// The totals table has two equal outer columns and a narrow gap, and it gets no frame
		// because setTableBorder is not applied.
		float[] columnWidths4 = {0.45f, 0.1f, 0.45f};
		PdfPTable totalTable = new PdfPTable(columnWidths4);
		totalTable.setSpacingBefore(5);
		totalTable.setWidthPercentage(100);
		
		// Captions form the first row and their values the second, so the grand total sits under
		// the total caption and the extra shoot day value under the extra-day caption.
		addTotal(totalTable, Localization.getCaption("pbs.total"));
		addSpacer(totalTable);
		addTotal(totalTable, Localization.getCaption("pbs.extraDay"));
		
		addTotal(totalTable, export.getGrandGrandTotal());
		addSpacer(totalTable);
		// The extra shoot day value is printed as the raw description string, not formatted as
		// currency.
		addExtraTotal(totalTable, export.getProjectSettings().getDescriptionValue("extraShootDay"));
		
		// An empty full-width row separates the weather day pair from the totals above.
		addSpacer(totalTable, 3);
		
		// Two-column spacers place the weather day caption, and on the next row its total, in the
		// third column under the extra-day figures.
		addSpacer(totalTable, 2);		
		addTotal(totalTable, Localization.getCaption("pbs.weatherDay"));
		addSpacer(totalTable, 2); 
		addTotal(totalTable, export.getWeatherdayTotal());
		
		document.add(totalTable);
	}
	
	/**
	 * Adds a value with an empty label cell: the name is null and addName is false.
	 */
	private static void addDescription(PdfPTable table, String value) {
		addDescription(table, null, value, false);
	}
		
	// draws a thick frame around the whole table
	private static void setTableBorder(PdfPTable table) {
		table.setTableEvent(new PdfPTableEvent() {
            public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvas) {
                // The first row's first and last column boundaries give the table's left and right
                // edges, and the first and last row borders give its top and bottom. The rectangle
                // therefore encloses every row laid out in this pass.
                float width[] = widths[0];
                float x1 = width[0];
                float x2 = width[width.length - 1];
                float y1 = heights[0];
                float y2 = heights[heights.length - 1];
                PdfContentByte cb = canvas[PdfPTable.LINECANVAS];
                cb.rectangle(x1, y1, x2 - x1, y2 - y1);
                cb.setLineWidth(2f);
                cb.stroke();
                cb.resetRGBColorStroke();
            }
		});
    }
	
	/**
	 * Adds a labelled description, using the name localized to the current language.
	 */
	private static void addDescription(PdfPTable table, Description description) {
		addDescription(table, description, true);
	}

    /**
     * Resolves the description's localized name and its value. addName controls only whether the
     * name is printed, not whether its cell is added.
     */
    private static void addDescription(PdfPTable table, Description description, boolean addName) {
    	addDescription(table, description.getName(Localization.getLanguage()), description.getValue(), addName);
    }

    private static void addDescription(PdfPTable table, String name, String value) {
    	addDescription(table, name, value, true);
    }
    
    /**
     * Always appends exactly two cells, a label and a value, which is the unit every column count
     * in create relies on. The label cell gets 5 points of left padding and is added even when
     * empty. Both paragraphs use the font size as leading.
     */
    private static void addDescription(PdfPTable table, String name, String value, boolean addName) {
		Font bold = PdfResourceController.getTableBoldFont();

		Font regular = PdfResourceController.getTableFont();
		
		PdfPCell cell = new PdfPCell();
		cell.setPaddingLeft(5);
		if (addName) {
			Paragraph paragraph = new Paragraph(bold.getSize(), name, bold);
			cell.addElement(paragraph);
		}
		cell.setBorder(0);
		table.addCell(cell);

		Paragraph paragraph = new Paragraph(regular.getSize(), value, regular);
		cell = new PdfPCell();
		cell.addElement(paragraph);
		cell.setBorder(0);
		table.addCell(cell);
	}
    
    /**
     * Empty cell spanning the given number of columns. With borderRight only its right edge is
     * drawn, which is used as the divider between the include and exclude columns.
     */
    private static void addSpacer(PdfPTable table, int columns, boolean borderRight) {
		PdfPCell cell = new PdfPCell();
		cell.setColspan(columns);
		cell.setBorder(borderRight ? Rectangle.RIGHT : 0);
		table.addCell(cell);
    }

    private static void addSpacer(PdfPTable table, int columns) {
    	addSpacer(table, columns, false);
    }

    private static void addSpacer(PdfPTable table, boolean borderRight) {
    	addSpacer(table, 1, borderRight);
	}
    
    private static void addSpacer(PdfPTable table) {
    	addSpacer(table, 1, false);
	}
	
	private static void addHeader(PdfPTable table, String text) {	
		PdfPCell cell = new PdfPCell();
		cell.setBorder(0);
		
		Font bold = PdfResourceController.getTableBoldFont();
		
		// The header uses a fixed leading of 7 and centred bold text.
		Paragraph paragraph = new Paragraph(7, text, bold);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		cell.addElement(paragraph);
		table.addCell(cell);
	}

	private static void addCheckmark(PdfPTable table) {
		addCheckmark(table, false);
	}


	/**
	 * Puts a centred "X" in a cell. The optional right border draws the include/exclude divider
	 * when the mark sits in the include column.
	 */
	private static void addCheckmark(PdfPTable table, boolean borderRight) {
		PdfPCell cell = new PdfPCell();
		cell.setBorder(borderRight ? Rectangle.RIGHT : 0);
		
		Font regular = PdfResourceController.getTableFont();
		
		Paragraph paragraph = new Paragraph(7, "X", regular);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		cell.addElement(paragraph);
		table.addCell(cell);
	}

	/**
	 * Appends four cells: number, name, include column and exclude column. Main entries print the
	 * current number and return it plus one. Sub entries leave the number cell empty and return it
	 * unchanged. For example, from 3 a main entry prints "3" and returns 4, while a sub entry
	 * prints nothing and returns 3.
	 */
	private static int addCheckEntry(int index, PdfPTable table, PbsCheckEntry checkEntry) {
		Font bold = PdfResourceController.getTableBoldFont();
		Font regular = PdfResourceController.getTableFont();
		
		PdfPCell cell = new PdfPCell();
		int increase = index;
		if (!checkEntry.isSubEntry()) {
			cell.setPaddingLeft(5);
			Paragraph paragraph = new Paragraph(7, String.format("%s", index), bold);
			paragraph.setAlignment(Paragraph.ALIGN_CENTER);
			cell.addElement(paragraph);
			++increase;
		}
		cell.setBorder(0);
		table.addCell(cell);

		Paragraph paragraph = new Paragraph(7, checkEntry.getName(Localization.getLanguage()), regular);
		cell = new PdfPCell();
		cell.addElement(paragraph);
		cell.setBorder(0);
		table.addCell(cell);
		
		// The include column always carries the right border, so the divider line appears
		// whichever way the entry is marked, and the X goes either left or right of it.
		if (checkEntry.isInclusive()) {
			addCheckmark(table, true);
			addSpacer(table);
		} else {
			addSpacer(table, true);
			addCheckmark(table);
		}

		return increase;
	}

	/**
	 * Appends four cells: letter, name, include column and day count. There is no exclude column,
	 * so the fourth cell holds the days under the "days" header.
	 */
	private static void addDayEntry(int dayIndex, PdfPTable table, PbsDayEntry dayEntry) {
		Font bold = PdfResourceController.getTableBoldFont();
		Font regular = PdfResourceController.getTableFont();
		
		PdfPCell cell = new PdfPCell();
		cell.setPaddingLeft(5);

		// The letter comes from the index as a lower-case ASCII offset: 0 gives "a)" and 4 gives
		// "e)".
		Paragraph paragraph = new Paragraph(7, String.format("%s)", (char)(97 + dayIndex)), bold);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		cell.addElement(paragraph);
		cell.setBorder(0);
		table.addCell(cell);

		paragraph = new Paragraph(7, dayEntry.getName(Localization.getLanguage()), regular);
		cell = new PdfPCell();
		cell.addElement(paragraph);
		cell.setBorder(0);
		table.addCell(cell);
		
		if (dayEntry.isInclusive()) {
			addCheckmark(table, true);
		} else {
			addSpacer(table, true);
		}

		// The day count is formatted by Localization.formatDays and centred in the fourth column.
		paragraph = new Paragraph(7, Localization.formatDays(dayEntry.getDays()), regular);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		cell = new PdfPCell();
		cell.addElement(paragraph);
		cell.setBorder(0);
		table.addCell(cell);
	}

	/**
	 * Caption cell: regular font, left-aligned, no border.
	 */
	private static void addTotal(PdfPTable table, String text) {	
		PdfPCell cell = new PdfPCell();
		cell.setBorder(0);
		
		Font regular = PdfResourceController.getTableFont();
		
		Paragraph paragraph = new Paragraph(7, text, regular);
		paragraph.setAlignment(Paragraph.ALIGN_LEFT);
		cell.addElement(paragraph);
		table.addCell(cell);
	}

	/**
	 * Prints the given string as is, bold and right-aligned, with no currency formatting.
	 */
	private static void addExtraTotal(PdfPTable table, String total) {	
		PdfPCell cell = new PdfPCell();
		cell.setBorder(0);
		
		Font bold = PdfResourceController.getTableBoldFont();
		
		Paragraph paragraph = new Paragraph(7, total, bold);
		paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
		cell.addElement(paragraph);
		table.addCell(cell);
	}

	/**
	 * Amount cell: currency-formatted with its symbol, bold and right-aligned.
	 */
	private static void addTotal(PdfPTable table, BigDecimal total) { 
		PdfPCell cell = new PdfPCell();
		cell.setBorder(0);
		
		Font bold = PdfResourceController.getTableBoldFont();
		
		Paragraph paragraph = new Paragraph(7, Localization.formatCurrencyWithSymbol(total), bold);
		paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
		cell.addElement(paragraph);
		table.addCell(cell);
	}
}
