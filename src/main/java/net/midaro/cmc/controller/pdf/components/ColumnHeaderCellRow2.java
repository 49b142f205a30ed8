/*
 * Builds a cell for a second header row. It is outlined with 0.5pt borders in the headline
 * background color rather than filled with it. init chooses the font the same way ColumnHeaderCell
 * does, but without copying the headline color, and it always draws top and bottom borders.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.pdf.ColumnDefinition;
import net.midaro.cmc.controller.pdf.PdfResourceController;

public class ColumnHeaderCellRow2 extends PdfPCell {

	/**
	 * The String constructor wraps the text and the border flag in a new ColumnDefinition and
	 * leaves other flags at their defaults.
	 */
	public ColumnHeaderCellRow2(String header, boolean hideRightBorder) {
		super();

		ColumnDefinition col = new ColumnDefinition();
		col.setHeader(header);
		col.setHideRightBorder(hideRightBorder);

		init(col);
	}//constructor

	/**
	 * Erzeugt die Kopf-Zeile für die Tabelle.
	 *
	 * @param col
	 * @param resources
	 */
	public ColumnHeaderCellRow2(ColumnDefinition col, PdfResourceController resources) {
		super();

		init(col);
	}//constructor


	private void init(final ColumnDefinition col) {

		Font font;
		if ( col.useSmallHeaderFont() || AppSettings.getConfiguration().isPrintVerticalColumns()) {
			// Anpassungen für Wendigkeiten
			font = new Font(PdfResourceController.getTableHeadlineFont().getFamily());
			font.setSize( PdfResourceController.getSmallFont().getSize() );
		} else {
			// Überschriftenfont verwenden
			font = PdfResourceController.getTableHeadlineFont();
		}//if

		Paragraph para = null;
		// For an extra row header, the cell shows a single centered space instead of the header
		// text.
		if(col.isExtraRowHeader())
		{
			para = new Paragraph(font.getSize(), " ", font);
			para.setAlignment(PdfPCell.ALIGN_CENTER);
		}else{
			para = new Paragraph(font.getSize(), col.getHeader(), font);
			para.setAlignment(PdfPCell.ALIGN_LEFT);
		}//if

		para.setExtraParagraphSpace(0);
		para.setSpacingBefore(0f);
		para.setSpacingAfter(0f);
		para.setIndentationLeft(0f);
		super.addElement(para);

		super.setPadding(2f);
		Color borderColor = PdfResourceController.getTableHeadlineBackgroundColor();
		super.setBorderColor( borderColor );
		super.setBorderWidth( 0.5f );
		// No left border is ever set. The right border is dropped when the definition asks for it,
		// so the cell has only top and bottom lines.
		if ( col.isHideRightBorder() ) {
			super.setBorder( Rectangle.TOP | Rectangle.BOTTOM );
		} else {
			super.setBorder( Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT );
		}//if
		super.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		super.setVerticalAlignment(PdfPCell.ALIGN_TOP);
		super.setExtraParagraphSpace(0);
	}
}
