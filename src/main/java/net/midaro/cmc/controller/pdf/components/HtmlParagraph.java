/*
 * Paragraph that renders text which may hold HTML: text containing `<html>` is converted into
 * elements by `HtmlHelper`, and any other text becomes one plain chunk.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

import java.util.List;

import net.midaro.cmc.controller.pdf.HtmlHelper;

public class HtmlParagraph extends Paragraph
{
  private static final long serialVersionUID = -930418659033053826L;
  
  public HtmlParagraph(String htmlText, Font font, float defaultSpacingBefore)
  {
    super();
    
    setFont(font);
    setSpacingBefore(defaultSpacingBefore);
    // Line spacing is 1.2 times the font size; a 10-point font gives a 12-point leading.
    setLeading(font.getSize() * 1.2F);

    if (htmlText == null)
    {
      // Null text leaves an empty paragraph that keeps its font and spacing.
      return;
    }
    
    if (htmlText.startsWith("![CDATA["))
    {
      // Removes the 8-character prefix and the last 10 characters; text shorter than 18 characters
      // here would make `substring` throw.
      htmlText = htmlText.substring(8, htmlText.length() - 10);
    }
    
    if (htmlText.indexOf("<html>") > -1)
    {
      List<Element> elements = HtmlHelper.getElementsFromHtml(htmlText, font.getSize());

      for (Element el : elements)
      {
        add(el);
      }
    }
    else
    {
      Chunk chunk = new Chunk(htmlText);
      addChunk(chunk);
    }
  }
}
