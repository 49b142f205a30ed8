/*
 * Table cell that wraps a single paragraph with the given font, alignment and spacing before it.
 * The shorter constructors chain to the full one with a spacing of 5 and no underline.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

public class GroupCell extends PdfPCell
{
  public GroupCell(String text, Font font, int border, int alignment)
  {
    this(text, font, border, alignment, 5F);
  }

  public GroupCell(String text, Font font, int border, int alignment, boolean underlined)
  {
    this(text, font, border, alignment, 5F, underlined);
  }

  public GroupCell(String text, Font font, int border, int alignment, float spacingBefore)
  {
    this(text, font, border, alignment, spacingBefore, false);
  }

  public GroupCell(String text, Font font, int border, int alignment, float spacingBefore, boolean underlined)
  {
    super();
    
    Paragraph p = new Paragraph(text, font);
    p.setAlignment(alignment);

    // A spacing of zero or less leaves the paragraph's own default.
    if (spacingBefore > 0)
    {
      p.setSpacingBefore(spacingBefore);
    }
    
    addElement(p);
    
    // When underlined, the `border` argument is ignored and only a thin black bottom border (width
    // 0.1) is drawn.
    if (underlined)
    {
      this.setBorderColorBottom(Color.BLACK);
      this.setBorder(Rectangle.BOTTOM);
      this.setBorderWidthBottom(0.1F);
    }
    else
    {
      this.setBorder(border);
    }

    this.setHorizontalAlignment(alignment);
  }
}
