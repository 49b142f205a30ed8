/*
 * Turns user-entered HTML into iText elements for PDF output. Unlisted tags are stripped and the
 * text is narrowed to the body. Line breaks and font sizes are normalised, and iText's HTMLWorker
 * then parses the result with a Helvetica body style. Null or blank input yields null from the
 * string helpers and an empty list from the element helpers.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class HtmlHelper {
	private static Logger log = Logger.getLogger(HtmlHelper.class);
	public static String cleanHtml(String source) {
		return cleanHtml(source, new String[] {"b", "i", "u", "br", "ul", "ol", "li", "font"});
	}
	
	/**
	 * Tag names are compared in lower case after every '/' is removed, so closing tags and "br/"
	 * match. A disallowed tag is cut from its '<' to the next '>'. The scan then resumes at the
	 * same index because the text has shifted left.
	 */
	public static String cleanHtml(String source, String[] allowedTags) {
		Vector<String> allowed = new Vector<>();
		for (String tag : allowedTags) {
			allowed.add(tag);
		}
		if(source == null || source.trim().equals("")) {
			return null;
		}
		if (source.startsWith("![CDATA[")) {
			source = source.substring(8, source.length() - 10);
		}
		// When a body tag exists, the text before it is dropped. If a closing body tag follows,
		// the text after that is dropped too.
		int bodyStart = source.indexOf("<body");
		if (bodyStart > -1) {
			source = source.substring(bodyStart);
			int bodyEnd = source.indexOf("</body>");
			if (bodyEnd > 6) {
				source = source.substring(0, bodyEnd + 7);
			}
		}

		int start = source.indexOf("<");
		while (start >= 0) {
			int end1 = source.indexOf(">", start);
			int end2 = source.indexOf(" ", start);

			String tag = null;
			// A tag name ends at '>' or at the first space, whichever comes first. If no '>'
			// follows, the scan stops and the rest of the text is kept.
			if (end1 > start && (end1 < end2 || end2 == -1)) {
				tag = source.substring(start + 1, end1);
			} else if (end2 > start && end1 > start) {
				tag = source.substring(start + 1, end2);
			} else {
				break;
			}
			tag = tag.replace("/", "");
			
			
			if(allowed.indexOf(tag.toLowerCase()) == -1) {
				source = source.substring(0, start) + source.substring(end1 + 1);
				start = source.indexOf("<", start);
			} else {
				start = source.indexOf("<", start + 1);
			}
		}
		
		
		// replace combining diaeresis sequences with umlaut entities
		source = source.replace("a&#776;", "&auml;").replace("o&#776;", "&ouml;").replace("u&#776;", "&uuml;")
			    .replace("a&#776;", "&auml;").replace("A&#776;", "&Auml;").replace("O&#776;", "&Ouml;").replace("U&#776;", "&Uuml;");
		return source;
	}
	
	public static String getCleanHtml(String html) {
		if (html != null && !html.trim().equals("")) {
			if (html.startsWith("![CDATA[")) {
				return html.substring(8, html.length() - 10);
			} 
			return html;
		}
		return null;
	}
	
	public static List<Element> getElementsFromHtml(String html) {
		return getElementsFromHtml(html, 8);
	}
	
	public static List<Element> getElementsFromHtml(String html, float fontSize) {		
		if (html == null) {
			return new ArrayList<Element>();
		}
		
		// Line breaks are removed and paragraph ends become br tags. Font sizes 4 and 5 become
		// fontSize and fontSize + 2 points, for example 8pt and 10pt with the default.
		String cleanHtml = HtmlHelper.cleanHtml(html.replaceAll("\n", "").replaceAll("\r", "").
				replaceAll("size=\"4\"", "size=\"" + fontSize + "pt\"").
				replaceAll("size=\"5\"", "size=\"" + (fontSize + 2) + "pt\"").
				replaceAll("</p>", "<br />"));
		
		if (cleanHtml == null) {
			return new ArrayList<Element>();
		}
		
		// Trailing br tags are trimmed so the block does not end in empty lines.
		while (cleanHtml.endsWith("<br />")) {
			cleanHtml = cleanHtml.substring(0, cleanHtml.length() - 6);			
		}
		
		if (cleanHtml.length() == 0) {
			return new ArrayList<Element>();
		}
		
		StringReader reader = new StringReader(cleanHtml);
		StyleSheet style = new StyleSheet();
		style.loadTagStyle("body", "face", "Helvetica");
		style.loadTagStyle("body", "size", String.format("%spt", fontSize));
		
		try {
			return HTMLWorker.parseToList(reader, style);
		} catch (IOException e) {
			log.error(String.format("Error parsing HTML:%s", html), e);						
			e.printStackTrace();
		}
		
		return new ArrayList<Element>();		
	}	
	


	
}
