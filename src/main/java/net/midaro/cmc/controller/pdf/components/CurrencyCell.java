/*
 * Builds table cells for amounts. Each cell holds one zero-spaced paragraph, has 2pt padding, is
 * top-aligned and takes a border mask and an alignment. The shorter constructors fill in defaults
 * and pass on to one of two full constructors. The one taking a decimals size sets the last three
 * characters of the text smaller than the rest.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

public class CurrencyCell extends PdfPCell {
	
	public CurrencyCell(String text, Font font) {
		// The defaults are no border, left alignment, no extra right padding and no background.
		this(text, font, PdfPCell.NO_BORDER, PdfPCell.ALIGN_LEFT, false, null);
	}
	
	public CurrencyCell(String text, Font font, int border, int align) {
		this(text, font, border, align, false, null);
	}
	
	public CurrencyCell(String text, Font font, int border, int align, float decimalsSize) {
		this(text, font, border, align, false, null, decimalsSize);
	}

	public CurrencyCell(String text, Font font, int border, int align, boolean enableRightPadding) {
		this(text, font, border, align, enableRightPadding, null);
	}
	
	/**
	 * The paragraph leading equals the font size.
	 */
	public CurrencyCell(String text, Font font, int border, int align, boolean enableRightPadding, Color backgroundColor) {
		Paragraph para = new Paragraph(font.getSize(), text, font);
		para.setAlignment(align);
		para.setExtraParagraphSpace(0);
		para.setSpacingBefore(0f);
		para.setSpacingAfter(0f);
		para.setIndentationLeft(0f);
		super.addElement(para);
		super.setVerticalAlignment(PdfPCell.ALIGN_TOP);
		super.setHorizontalAlignment(align);
		// setPadding sets all four sides, so the 30pt right padding below must come after it, or
		// it would be reset to 2pt.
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
	
	
	public CurrencyCell(String text, Font font, int border, int align, boolean enableRightPadding, Color backgroundColor, float decimalsSize) {
		// The split takes the last three characters. For example, "1.234,56" becomes "1.234" in
		// the main font and ",56" in the decimals font. Null text or text shorter than three
		// characters takes the plain single-font branch.
		if (text != null && text.length() >= 3) {
			// The decimals font copies only the family and the given size, not the main font's
			// style or color.
			Font decimalsFont = new Font(font.getFamily());
			decimalsFont.setSize(decimalsSize);
			
			String integerText = text.substring(0, text.length()-3);
			String decimalsText = text.substring(text.length()-3);
			// The phrase uses the main font size as its leading, so the smaller decimals do not
			// change the line height.
			Phrase phrase = new Phrase(font.getSize(), integerText, font);
			Chunk chunk = new Chunk(decimalsText, decimalsFont);
			phrase.add(chunk);
			Paragraph para = new Paragraph(phrase);
			para.setAlignment(align);
			para.setExtraParagraphSpace(0);
			para.setSpacingBefore(0f);
			para.setSpacingAfter(0f);
			para.setIndentationLeft(0f);
			super.addElement(para);
		} else {
			Paragraph para = new Paragraph(font.getSize(), text, font);
			para.setAlignment(align);
			para.setExtraParagraphSpace(0);
			para.setSpacingBefore(0f);
			para.setSpacingAfter(0f);
			para.setIndentationLeft(0f);
			super.addElement(para);
		}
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
