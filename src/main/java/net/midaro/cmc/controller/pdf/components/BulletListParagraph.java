/*
 * Builds a paragraph that holds an unnumbered bullet list of the given strings, with one list item
 * per string. Each item is set in the passed font. The bullet symbol is drawn in the same font
 * family at a larger size.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;

import java.util.List;

public class BulletListParagraph extends Paragraph {
	private static final long serialVersionUID = -6011838704118584828L;

	public BulletListParagraph(List<String> listItems, Font font, float spacing) {
		super();
		this.setFont(font);
		this.setSpacingBefore(spacing);
		this.setSpacingAfter(spacing);
		// An empty list adds no list element, but the paragraph keeps its font and its spacing
		// before and after.
		if (listItems.size() > 0) {
			// The list is unnumbered, and the symbol indent is 8.
			com.lowagie.text.List list = new com.lowagie.text.List(false, 8);
			Font bulletFont = new Font();
			bulletFont.setFamily(font.getFamilyname());
			// The bullet is 1.2 times the text size, so a 10pt font gives a 12pt bullet, and the
			// symbol is lowered by one point.
			bulletFont.setSize(font.getSize()*1.2F);
			Chunk bulletChunk = new Chunk(Character.toChars(127)[0], bulletFont);
			bulletChunk.setTextRise(-1);			
			list.setListSymbol(bulletChunk);	
			for (String item : listItems) {
				ListItem listItem = new ListItem(new Chunk(item, font));				
				list.add(listItem);
			}
			this.add(list);
		}
	}
}
