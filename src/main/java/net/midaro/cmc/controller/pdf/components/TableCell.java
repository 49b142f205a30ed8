/*
 * A table cell holding a single paragraph whose leading equals the font size, with 5 points of
 * space before it and an optional left indent (0 unless given). When borderLine is set, the border
 * argument is ignored and only a thin black bottom rule is drawn, otherwise the given border is
 * used.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

public class TableCell extends PdfPCell {

	public TableCell(String value, Font font, int border, int align) {
		this(value, font, border, align, 0);
	}

	public TableCell(String value, Font font, int border, int align, boolean borderLine) {
		this(value, font, border, align, 0, borderLine);
	}

	public TableCell(String value, Font font, int border, int align, float indent) {
		this(value, font, border, align, indent, false);
	}

	/**
	 * All shorter constructors delegate here. The alignment is applied to both the paragraph and
	 * the cell.
	 */
	public TableCell(String value, Font font, int border, int align, float indent, boolean borderLine) {
		super();
		
		Paragraph paragraph = new Paragraph(font.getSize(), value, font);
		paragraph.setAlignment(align);
		paragraph.setSpacingBefore(5);
		paragraph.setIndentationLeft(indent);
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
