/*
 * Builds a header cell for a PDF table from a ColumnDefinition. Both constructors hand over to
 * init, which sets one tightly spaced paragraph in a headline background cell with 2pt padding.
 * The font and the alignment depend on the definition's flags and on the global vertical-columns
 * setting.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.pdf.ColumnDefinition;
import net.midaro.cmc.controller.pdf.PdfResourceController;

public class ColumnHeaderCell extends PdfPCell {
	/**
	 * Wraps the plain header text in a fresh ColumnDefinition, so every other flag keeps its
	 * default.
	 */
	public ColumnHeaderCell(String header) {
		super();

		ColumnDefinition col = new ColumnDefinition();
		col.setHeader(header);

		init(col);
	}//constructor

	/**
	 * Erzeugt die Kopf-Zeile für die Tabelle.
	 * @param col
	 */
	public ColumnHeaderCell(ColumnDefinition col) {
		super();

		init(col);
	}//constructor

	private void init(final ColumnDefinition col) {

		Font font;
		// With vertical columns enabled, every header takes this small-font path. The font copies
		// the headline family and color but takes the small font's size; otherwise the shared
		// headline font is used unchanged.
		if ( col.useSmallHeaderFont() || AppSettings.getConfiguration().isPrintVerticalColumns()) {

			// Anpassungen für Wendigkeiten
			font = new Font(PdfResourceController.getTableHeadlineFont().getFamily());
			font.setSize( PdfResourceController.getSmallFont().getSize() );
			font.setColor( PdfResourceController.getTableHeadlineFont().getColor() );

		} else {
			font = PdfResourceController.getTableHeadlineFont();
		}//if

		// Leading equals the font size, and all extra spacing and indentation are zeroed to keep
		// headers compact.
		Paragraph para = new Paragraph(font.getSize(), col.getHeader(), font);
		para.setExtraParagraphSpace(0);
		para.setSpacingBefore(0f);
		para.setSpacingAfter(0f);
		para.setIndentationLeft(0f);
		// Headers of extra rows are right-aligned inside the cell; all others are left-aligned.
		if(col.isExtraRowHeader())
		{
			para.setAlignment(PdfPCell.ALIGN_RIGHT);
		}else{
			para.setAlignment(PdfPCell.ALIGN_LEFT);
		}
		super.addElement(para);

		setPadding(2f);
		setBackgroundColor(PdfResourceController.getTableHeadlineBackgroundColor());
		setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		setVerticalAlignment(PdfPCell.ALIGN_TOP);
		setExtraParagraphSpace(0);
	}
}
