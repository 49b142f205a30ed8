/*
 * A table cell holding a single paragraph with the given font, alignment and space before it (5
 * points unless given). When borderLine is set, the border argument is ignored and only a thin
 * black bottom rule is drawn. The paragraph keeps the default leading instead of one based on the
 * font size, and this class applies no background colour.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

public class ShadedGroupCell extends PdfPCell {

	public ShadedGroupCell(String value, Font font, int border,	int align) {
		this(value, font, border, align, 5);
	}

	public ShadedGroupCell(String value, Font font, int border,	int align, boolean borderLine) {
		this(value, font, border, align, 5, borderLine);
	}

	public ShadedGroupCell(String value, Font font, int border, int align, float spacingBefore) {
		this(value, font, border, align, spacingBefore, false);
	}

	/**
	 * All shorter constructors delegate here. The alignment is applied to both the paragraph and
	 * the cell.
	 */
	public ShadedGroupCell(String value, Font font, int border,	int align, float spacingBefore, boolean borderLine) {
		super();
		
		Paragraph paragraph = new Paragraph(value, font);
		paragraph.setAlignment(align);
		paragraph.setSpacingBefore(spacingBefore);
		addElement(paragraph);
		
		if (borderLine) {
			setBorderColorBottom(Color.BLACK);
			setBorder(Rectangle.BOTTOM);
			setBorderWidthBottom(0.1f);
		} else {
			setBorder(border);
		}
		
		setHorizontalAlignment(align);
	}
}
