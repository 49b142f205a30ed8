/*
 * Builds a PDF cell with one two-column row: a localized payment terms label at 25% width and the
 * terms text at 75%, under a thin top border.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationProject;

public class PbsPaymentTermsTable extends PdfPCell {

	public PbsPaymentTermsTable(CalculationProject project) {
		float[] columnWidths = new float[] {25, 75};
		PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100);
		
		table.addCell(new DefaultCell(Localization.getCaption("paymentTerms") + ":", PdfResourceController.getTableFont(), 0, 0));
		
		String text = "";
		
		// Options 1 and 2 use fixed localized texts and option 3 uses the project's free text. Any
		// other option leaves the text cell empty.
		switch (project.getPbsSettings().getPaymentTermsOption()) {
		case 1 :
			text = Localization.getCaption("paymentTerms1");
			break;
		case 2 :
			text = Localization.getCaption("paymentTerms2");
			break;
		case 3 :
			text = project.getPbsSettings().getPaymentTermsText();
			break;
		}
		table.addCell(new DefaultCell(text, PdfResourceController.getTableFont(), 0, 0));
		
		addElement(table);
		setBorder(PdfPCell.TOP);
		setBorderWidth(0.5f);
	}
	
}
