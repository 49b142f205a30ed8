/*
 * Builds a plain text cell for PDF tables. It holds one paragraph with all spacing and indentation
 * zeroed, is top-aligned, has 2pt padding and takes the given border mask and alignment. Shorter
 * constructors fill in defaults; the leading variant differs from the main one only in line
 * spacing.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

public class DefaultCell extends PdfPCell {
	
	public DefaultCell(String text, Font font) {
		// The defaults are no border, left alignment, no extra right padding and no background.
		this(text, font, PdfPCell.NO_BORDER, PdfPCell.ALIGN_LEFT, false, null);
	}
	
	public DefaultCell(String text, Font font, int border, int align) {
		this(text, font, border, align, false, null);
	}
	
	public DefaultCell(String text, Font font, int border, int align, float leading) {
		this(text, font, border, align, false, null, leading);
	}

	public DefaultCell(String text, Font font, int border, int align, boolean enableRightPadding) {
		this(text, font, border, align, enableRightPadding, null);
	}
	
	public DefaultCell(String text, Font font, int border, int align, boolean enableRightPadding, Color backgroundColor) {
		// The leading equals the font size, so a 9pt font gives 9pt lines.
		Paragraph para = new Paragraph(font.getSize(), text, font);
		para.setAlignment(align);
		para.setExtraParagraphSpace(0);
		para.setSpacingBefore(0f);
		para.setSpacingAfter(0f);
		para.setIndentationLeft(0f);
		super.addElement(para);
		super.setVerticalAlignment(PdfPCell.ALIGN_TOP);
		super.setHorizontalAlignment(align);
		// setPadding covers all four sides, so the optional 30pt right padding has to be applied
		// after it.
		super.setPadding(2f);
		super.setBorder(border);
		super.setHorizontalAlignment(align);
		if (backgroundColor != null) {
			super.setBackgroundColor(backgroundColor);
		}
		if (enableRightPadding) {
			super.setPaddingRight(30f);
		}
	}
	
	public DefaultCell(String text, Font font, int border, int align, boolean enableRightPadding, Color backgroundColor, float leading) {
		// The caller's leading replaces the font size here, which lets lines be set closer or
		// further apart than the text height.
		Paragraph para = new Paragraph(leading, text, font);
		para.setAlignment(align);
		para.setExtraParagraphSpace(0);
		para.setSpacingBefore(0f);
		para.setSpacingAfter(0f);
		para.setIndentationLeft(0f);
		super.addElement(para);
		super.setVerticalAlignment(PdfPCell.ALIGN_TOP);
		super.setHorizontalAlignment(align);
		super.setPadding(2f);
		super.setBorder(border);
		super.setHorizontalAlignment(align);
		if (backgroundColor != null) {
			super.setBackgroundColor(backgroundColor);
		}
		if (enableRightPadding) {
			super.setPaddingRight(30f);
		}
	}
}//class
