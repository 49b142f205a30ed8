/*
 * Renders a summary page that lists each export group with its total and, under it, each direct
 * subgroup with its own total, then a grand total row. create walks the project's export groups,
 * and getExportGroupTotal computes each figure by summing the matching internal and external
 * entries and recursing into subgroups. A group total therefore already includes the subgroup
 * totals shown beneath it. Cells keep iText's default box border, so the page is drawn as a grid.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.math.BigDecimal;
import java.util.List;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.ExportGroup;

public class ScopeSummary {
	public static void create(CalculationProject export, Document document) throws DocumentException {
		document.newPage();
		
		PdfResourceController.initialize();
		
		Font headlineFont = PdfResourceController.getGroupHeadlineFont();
		Paragraph summary = new Paragraph(Localization.getCaption("scope.summary"), headlineFont);
		summary.setSpacingAfter(5);
		document.add(summary);
		
		// Relative widths 1:10:2 give a narrow number column, a wide name column and an amount
		// column.
		float[] columnWidths = {1.0f, 10.0f, 2.0f};
		PdfPTable pbsInfoTable = new PdfPTable(columnWidths);
		pbsInfoTable.setWidthPercentage(100);
		
		int groupIndex = 1;
		// Top-level groups are numbered from 1 in list order.
		for(ExportGroup group : export.getExportGroups()) {
			BigDecimal topGroupTotal = getExportGroupTotal(group, export);
			addGroupRow(pbsInfoTable, groupIndex, group.getName(Localization.getLanguage()), topGroupTotal);
			++groupIndex;
			
			// Subgroup letters restart at a) for every group. Only direct subgroups get rows,
			// while deeper levels are counted only inside these totals.
			int subGroupIndex = 0;
			for (ExportGroup subGroup : group.getSubGroups()) {
				BigDecimal groupTotal = getExportGroupTotal(subGroup, export);
				addSubGroupRow(pbsInfoTable, subGroupIndex, subGroup.getName(Localization.getLanguage()), groupTotal);
				++subGroupIndex;
			}
		}
		
		// An empty three-column row with its border removed leaves a gap before the grand total.
		PdfPCell cell = new PdfPCell();
		cell.setBorder(0);
		cell.setColspan(3);
		pbsInfoTable.addCell(cell);
		
		BigDecimal grandGrandTotal = export.getGrandGrandTotal();
		
		// Passing 0 as the index suppresses the number cell, so the label spans the first two
		// columns.
		addGroupRow(pbsInfoTable, 0, Localization.getCaption("pbs.summaryCell1"), grandGrandTotal);
		
		document.add(pbsInfoTable);
	}
	
	private static void addGroupRow(PdfPTable table, int groupIndex, String text, BigDecimal groupTotal) {
		Font font = PdfResourceController.getSubgroupHeadlineFont();
	
		PdfPCell cell;
		// A positive index adds a centred number cell. With 0 the number cell is omitted and the
		// next cell spans two columns to keep three cells per row.
		if (groupIndex > 0) {
			cell = new PdfPCell();
			Paragraph paragraph = new Paragraph(8, String.format("%s", groupIndex), font);
			paragraph.setAlignment(Paragraph.ALIGN_CENTER);
			cell.addElement(paragraph);
			table.addCell(cell);
		}
		
		cell = new PdfPCell();
		if (groupIndex == 0)
			cell.setColspan(2);
		cell.setPaddingLeft(4);			
		Paragraph paragraph = new Paragraph(8, text, font);
		cell.addElement(paragraph);
		table.addCell(cell);
		
		cell = new PdfPCell();
		cell.setPaddingRight(4);			
		paragraph = new Paragraph(8, Localization.formatCurrencyWithSymbol(groupTotal), font);
		paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
		cell.addElement(paragraph);
		table.addCell(cell);
	}

	/**
	 * The first cell is empty, and the name is indented 24 points and prefixed with a letter:
	 * index 0 gives "a) name" and 1 gives "b) name". The text is drawn in the default font with a
	 * 6.5-point leading.
	 */
	private static void addSubGroupRow(PdfPTable table, int groupIndex, String text, BigDecimal groupTotal) {
		PdfPCell cell;
		
		cell = new PdfPCell();
		Font font = PdfResourceController.getDefaultFont();
		table.addCell(cell);
		
		cell = new PdfPCell();			
		cell.setPaddingLeft(24);
		Paragraph paragraph = new Paragraph(6.5f, String.format("%s) %s", (char)(97 + groupIndex), text), font);
		cell.addElement(paragraph);
		table.addCell(cell);
		
		cell = new PdfPCell();
		cell.setPaddingRight(4);			
		paragraph = new Paragraph(6.5f, Localization.formatCurrencyWithSymbol(groupTotal), font);
		paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
		cell.addElement(paragraph);
		table.addCell(cell);
	}

	/**
	 * Adds the entries matched by getEntryTotal from both the internal and the external lists,
	 * then recurses into every subgroup. A parent therefore totals its whole subtree, and a group
	 * with no matches and no subgroups yields zero.
	 */
	public static BigDecimal getExportGroupTotal(ExportGroup group, CalculationProject export) {
		BigDecimal groupTotal = BigDecimal.ZERO;
		
		groupTotal = groupTotal.add(getEntryTotal(group, export.getAllInternalEntries()));
		groupTotal = groupTotal.add(getEntryTotal(group, export.getAllExternalEntries()));
		
		List<ExportGroup> subGroups = group.getSubGroups();
		for (ExportGroup subGroup : subGroups) {
			groupTotal = groupTotal.add(getExportGroupTotal(subGroup, export));
		}
		
		return groupTotal;
	}

	private static BigDecimal getEntryTotal(ExportGroup group, List<CalculationEntry> entries) {
		BigDecimal groupTotal = BigDecimal.ZERO;
		
		for (CalculationEntry entry : entries) {
			// Entries without a group or without a total are skipped.
			if (entry.getExportGroup() == null || entry.getTotal() == null)
				continue;
			
			// An entry counts if its group is this exact object, matched by identity, or if its
			// group's buyout group id is positive and equals this group's id. One entry can
			// therefore feed both its own group and a buyout group.
			if (entry.getExportGroup() != group && (entry.getExportGroup().getBuyoutGroupId() <= 0 || entry.getExportGroup().getBuyoutGroupId() != group.getGroupId()))
				continue;
			
			// The group's buyout constraint picks the share that is added. For an entry with total
			// 1000 and buyout 300, constraint 1 adds 700, constraint 2 adds 300, and any other
			// value adds 1000.
			switch (group.getBuyoutConstraints()) {
			case 1: {
				// everything except the buyout part
				groupTotal = groupTotal.add(entry.getTotal().subtract(entry.getBuyoutTotal()));				
				} break;
			case 2: {
				// only the buyout part
				groupTotal = groupTotal.add(entry.getBuyoutTotal());
				} break;
			default: {
				groupTotal = groupTotal.add(entry.getTotal());
				} break;
			}
		}
		
		return groupTotal;
	}

	
}
