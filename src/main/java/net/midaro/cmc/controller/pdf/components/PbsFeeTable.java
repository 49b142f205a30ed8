/*
 * Builds a PDF cell that shows the markup percentages of each fee group as two tables side by
 * side. The constructor reads the split and combine flags and writes the same header rows into a
 * left and a right table. It then creates one row of cells per fee group, in the order given by
 * GuiController.getFeeLayout(), and gives the first part of those cells to the left table and the
 * rest to the right. Finally it nests both tables in a borderless two-column wrapper.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.FeeGroup;

public class PbsFeeTable extends PdfPCell {

	public PbsFeeTable(CalculationProject project) {
		PdfPTable wrapperTable = new PdfPTable(new float[] {50, 50});
		wrapperTable.setWidthPercentage(100);
		
		boolean splitAbroad = project.getGenericSettings().getSplitMarkups();
		boolean combineMarkups = GuiController.isCombineMarkups();
		// With split markups each row has five columns: the caption, the domestic and abroad
		// handling fee, and the domestic and abroad production fee. Otherwise it has three: the
		// caption, the handling fee and the production fee.
		float[] columnWidths = splitAbroad ? new float[] {80, 15, 15, 15, 15} : new float[] {80, 30, 30};
		
		PdfPTable leftTable = new PdfPTable(columnWidths);
		PdfPTable rightTable = new PdfPTable(columnWidths);
		leftTable.setWidthPercentage(100);
		rightTable.setWidthPercentage(100);

		leftTable.addCell(new DefaultCell("", PdfResourceController.getTableFont(), 0, 0));
		// Header names come from GuiController's current project, not from the constructor
		// argument. Under split markups each header spans its domestic and abroad columns, so the
		// first row still fills five columns (1 + 2 + 2).
		String muHeader = GuiController.getProject().getGenericSettings().getHandlingFeeName();
		PdfPCell muCell = new DefaultCell(muHeader, PdfResourceController.getTableFont(), 0, 1);
		if (splitAbroad) muCell.setColspan(2);
		leftTable.addCell(muCell);
		// When markups are combined, the production fee header and its values are blanked rather
		// than removed, so the column count stays the same.
		String agpHeader = combineMarkups ? "" : GuiController.getProject().getGenericSettings().getProductionFeeName();
		PdfPCell agpCell = new DefaultCell(agpHeader, PdfResourceController.getTableFont(), 0, 1);
		if (splitAbroad) agpCell.setColspan(2);
		leftTable.addCell(agpCell);
		
		rightTable.addCell(new DefaultCell("", PdfResourceController.getTableFont(), 0, 0));
		PdfPCell muCell2 = new DefaultCell(muHeader, PdfResourceController.getTableFont(), 0, 1);
		if (splitAbroad) muCell2.setColspan(2);
		rightTable.addCell(muCell2);
		PdfPCell agpCell2 = new DefaultCell(agpHeader, PdfResourceController.getTableFont(), 0, 1);
		if (splitAbroad) agpCell2.setColspan(2);
		rightTable.addCell(agpCell2);
		
		// A second header row labels the domestic and abroad columns. It exists only in split
		// mode, where the first row grouped those columns by fee.
		if (splitAbroad) {
			String domesticHeader = Localization.getCaption("domestic");
			String abroadHeader = Localization.getCaption("abroad");
			
			leftTable.addCell(new DefaultCell("", PdfResourceController.getTableFont(), 0, 0));
			
			leftTable.addCell(new DefaultCell(domesticHeader, PdfResourceController.getTableFont(), 0, 0));
			leftTable.addCell(new DefaultCell(abroadHeader, PdfResourceController.getTableFont(), 0, 0));
			leftTable.addCell(new DefaultCell(combineMarkups ? "" : domesticHeader, PdfResourceController.getTableFont(), 0, 0));
			leftTable.addCell(new DefaultCell(combineMarkups ? "" : abroadHeader, PdfResourceController.getTableFont(), 0, 0));
			
			rightTable.addCell(new DefaultCell("", PdfResourceController.getTableFont(), 0, 0));
			rightTable.addCell(new DefaultCell(domesticHeader, PdfResourceController.getTableFont(), 0, 0));
			rightTable.addCell(new DefaultCell(abroadHeader, PdfResourceController.getTableFont(), 0, 0));
			rightTable.addCell(new DefaultCell(combineMarkups ? "" : domesticHeader, PdfResourceController.getTableFont(), 0, 0));
			rightTable.addCell(new DefaultCell(combineMarkups ? "" : abroadHeader, PdfResourceController.getTableFont(), 0, 0));
		}
		
		String[] captions = GuiController.getFeeGroupHeadlines();
		int[] feeSort = GuiController.getFeeLayout();

		List<PdfPCell> cells = new ArrayList<PdfPCell>();
		for (int index = 0; index < feeSort.length; index++) {
			int i = feeSort[index];
			
			// Skips the cast rate and cast buyout groups unless cast fees are shown.
			if (!(project.getPbsSettings().isShowCastFees() || i != FeeGroup.FEE_GROUP_CAST_RATES && i != FeeGroup.FEE_GROUP_CAST_BUYOUTS)) continue;
			// Skips every group outside the inclusive range from cast rates to cast buyouts unless
			// fees are shown.
			if (!(project.getPbsSettings().isShowFees() || (i >= FeeGroup.FEE_GROUP_CAST_RATES && i <= FeeGroup.FEE_GROUP_CAST_BUYOUTS))) continue;
				
			// Each kept group adds exactly cellsPerRow cells, which keeps the flat list aligned to
			// whole rows for the split below.
			cells.add(new DefaultCell(captions[i], PdfResourceController.getTableFont(), 0, 0));
			cells.add(new DefaultCell(GuiController.getInternalHandlingFeeText(i) + "%", PdfResourceController.getTableFont(), 0, 1));
			if (splitAbroad) {
				cells.add(new DefaultCell(GuiController.getExternalHandlingFeeText(i) + "%", PdfResourceController.getTableFont(), 0, 1));
			}
			String pfValue = GuiController.isCombineMarkups() ? "" : GuiController.getInternalProductionFeeText(i) + "%";
			cells.add(new DefaultCell(pfValue, PdfResourceController.getTableFont(), 0, 1));
			if (splitAbroad) {
				String agpExValue = GuiController.isCombineMarkups() ? "" : GuiController.getExternalProductionFeeText(i) + "%";
				cells.add(new DefaultCell(agpExValue, PdfResourceController.getTableFont(), 0, 1));
			}
		}
		int cellsPerRow = splitAbroad ? 5 : 3;
		int rows = feeSort.length;
		// The split point counts every entry of the fee layout, skipped ones included. With 7
		// layout entries and split markups, half = ceil(7/2) * 5 = 20, so up to four kept rows go
		// left and the rest go right. When rows were skipped, the right table can end up shorter
		// or empty.
		int half = (int)Math.ceil((double)rows / 2d) * cellsPerRow;
		for (int i = 0; i < cells.size(); i++) {
			PdfPTable table = i < half ? leftTable : rightTable;
			table.addCell(cells.get(i));
		}
		
		// wrap each PdfTable by a nested cell 
		PdfPCell leftCell = new PdfPCell(leftTable);
		leftCell.setBorder(PdfPCell.NO_BORDER);
		leftCell.setBorderWidth(1f);
		PdfPCell rightCell = new PdfPCell(rightTable);
		rightCell.setBorder(PdfPCell.NO_BORDER);
		rightCell.setBorderWidth(1f);
		wrapperTable.addCell(leftCell);
		wrapperTable.addCell(rightCell);
		
		// The whole fee block becomes this cell's content, drawn with a thin top border as a
		// separator.
		addElement(wrapperTable);
		setBorder(PdfPCell.TOP);
		setBorderWidth(0.5f);
	}
	
}
