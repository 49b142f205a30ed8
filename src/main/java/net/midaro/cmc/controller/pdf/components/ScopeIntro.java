/*
 * Lays out the opening pages of a quote PDF for a calculation project. It starts with a borderless
 * two-column header (client address on the left, offer and production contact on the right), then
 * a version heading and an intro text. A two-column table follows with project descriptions, shoot
 * locations and buyout terms, then optional meeting and quote-info paragraphs. create drives the
 * layout and appends each element to the Document in order, so the order of its document.add calls
 * is the order on the page. The helper methods turn project settings into strings by filling
 * localized templates that contain {placeholder} tokens, and all fonts come from
 * PdfResourceController.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.domain.details.scope.Meeting;
import net.midaro.cmc.domain.details.scope.ShootLocation;

/**
 * Has only static methods and no fields, so nothing is kept between calls.
 */
public class ScopeIntro {
	
	/**
	 * Needs an open Document; newPage starts the content on a fresh page. Any DocumentException
	 * from adding elements propagates to the caller.
	 */
	public static void create(CalculationProject project, PdfWriter writer, Document document) throws DocumentException {
		document.newPage();
		
		float[] columnWidths = {0.5f, 0.5f};
		PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100f);
		
		Rectangle page = document.getPageSize();
		// The total width is the page width minus both margins, split equally by the 0.5/0.5
		// weights; a 595-point page with 36-point margins gives 523 points, about 261.5 per
		// column.
		table.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
		
		ProjectSettings scopeSettings = project.getProjectSettings();
		// Must run before any font getter, here and in the helpers, which fetch fonts without
		// initializing.
		PdfResourceController.initialize();
		Font defaultFont = PdfResourceController.getDefaultFont();
		
		// Client data:
		String addressText = scopeSettings.getDescriptionValue("clientCompany") + "\r\n" +
				scopeSettings.getDescriptionValue("clientContact") + "\r\n" +
				scopeSettings.getDescriptionValue("clientAddress") + "\r\n" +
				scopeSettings.getDescriptionValue("clientCityCode") + " " + scopeSettings.getDescriptionValue("clientCity");
		// Leading is 1.5 times the font size (a 10-point font gives 15-point lines), and each
		// CRLF-separated value lands on its own line.
		Paragraph added = new Paragraph(defaultFont.getSize() * 1.5f, addressText, defaultFont);
		PdfPCell cell = new PdfPCell();
		cell.addElement(added);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorder(0);
		table.addCell(cell);
		
		// Offer data:
		String clientContactText = scopeSettings.getDescriptionValue("client") + "\r\n" +
				scopeSettings.getDescriptionValue("project") + "\r\n" +
				scopeSettings.getDescriptionValue("title") + "\r\n" +
				Localization.getCaption("descriptions.agencyContact2") + " " + AppSettings.getCompanyName() + "\r\n" +
				scopeSettings.getDescriptionValue("productionContact") + "\r\n" +
				scopeSettings.getDescriptionValue("productionPhone1") + "\r\n" +
				scopeSettings.getDescriptionValue("productionPhone2") + "\r\n" +
				scopeSettings.getDescriptionValue("productionEmail") + "\r\n" +
				scopeSettings.getDescriptionValue("productionCity") + ", " + scopeSettings.getDescriptionValue("ceDate");
		added = new Paragraph(defaultFont.getSize() * 1.5f, clientContactText, defaultFont);
		// The cell holds an element added with addElement, so the paragraph's own alignment
		// decides the text position; setting only the cell alignment would leave this block
		// left-aligned.
		added.setAlignment(Paragraph.ALIGN_RIGHT);
		cell = new PdfPCell();
		cell.addElement(added);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBorder(0);
		table.addCell(cell);
		
		document.add(table);
		
		String versionText = Localization.getCaption("quoteVersion") + " " + scopeSettings.getDescriptionValue("version");
		Font groupHeadlineFont = PdfResourceController.getGroupHeadlineFont();
		Paragraph versionParagraph = new Paragraph(groupHeadlineFont.getSize(), versionText, groupHeadlineFont);
		// Leading equals the headline font size, and 28 points of space separate the heading from
		// the header table.
		versionParagraph.setSpacingBefore(28f);
		document.add(versionParagraph);

	    defaultFont = PdfResourceController.getDefaultFont();
		String text = scopeSettings.getDescriptionText();
		// The intro, the meetings text and the quote info all go through HtmlParagraph. Leading
		// and space-before equal the font size, which leaves one line's gap under the version
		// heading.
		Paragraph intro = new HtmlParagraph(text, defaultFont, 5f);
		intro.setLeading(defaultFont.getSize());
		intro.setSpacingBefore(defaultFont.getSize());
		document.add(intro);
		
		// Project data:
		float[] projectWidths = {0.4f, 0.6f};
		// Second table: 40% label column and 60% value column, using the same usable width and the
		// page size read earlier.
		table = new PdfPTable(projectWidths);
		table.setWidthPercentage(100f);		
		table.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
		
		// Each addDescription call adds exactly two cells, which fills one row, so the call order
		// is the row order. A Description row prints its value as plain text, while the string
		// overloads pass the value through HtmlParagraph.
		addDescription(table, scopeSettings.getDescription("client"));
		addDescription(table, scopeSettings.getDescription("agency"));
		addDescription(table, scopeSettings.getDescription("product"));
		addDescription(table, scopeSettings.getDescription("project"));
		// Titles and locations have no Description entry, so a localized caption labels a computed
		// summary string.
		addDescription(table, Localization.getCaption("caption.titles"), scopeSettings.getFormatSummary());
		addDescription(table, scopeSettings.getDescription("format"));
		addDescription(table, scopeSettings.getDescription("director"));
		addDescription(table, scopeSettings.getDescription("dop"));
		addDescription(table, scopeSettings.getDescription("executiveProducer"));
		addDescription(table, scopeSettings.getDescription("producer"));
		addDescription(table, Localization.getCaption("caption.locations"), getLocationInfo(scopeSettings));
		addDescription(table, scopeSettings.getDescription("offlineEdit")); 
		addDescription(table, scopeSettings.getDescription("editor"));
		addDescription(table, scopeSettings.getDescription("vfxPostproduction"));
		addDescription(table, scopeSettings.getDescription("postproductionSound"));
		addDescription(table, scopeSettings.getDescription("music"));
		
		// A buyout block appears only when its period is non-null and non-empty. It consists of a
		// bold heading row with an empty value, then period, media and countries rows with
		// regular-weight labels. The same pattern repeats below for "archive" and "stock".
		BuyoutInfo buyoutInfo = project.getScopeSettings().getBuyoutInfo("project");
		if (buyoutInfo != null && buyoutInfo.getBuyoutPeriod() != null && !buyoutInfo.getBuyoutPeriod().equals("")) {
			addDescription(table, buyoutInfo.getName(Localization.getLanguage()), "");
			addDescription(table, Localization.getCaption("caption.buyoutPeriod"), buyoutInfo.getBuyoutPeriod(), false);
			addDescription(table, Localization.getCaption("caption.buyoutMedia"), buyoutInfo.getBuyoutMedia(), false);
			addDescription(table, Localization.getCaption("caption.buyoutCountries"), buyoutInfo.getBuyoutCountries(), false);
		}
		
		BuyoutInfo archiveInfo = project.getScopeSettings().getBuyoutInfo("archive");
		if (archiveInfo != null && archiveInfo.getBuyoutPeriod() != null && !archiveInfo.getBuyoutPeriod().equals("")) {
			addDescription(table, archiveInfo.getName(Localization.getLanguage()), "");
			addDescription(table, Localization.getCaption("caption.buyoutPeriod"), archiveInfo.getBuyoutPeriod(), false);
			addDescription(table, Localization.getCaption("caption.buyoutMedia"), archiveInfo.getBuyoutMedia(), false);
			addDescription(table, Localization.getCaption("caption.buyoutCountries"), archiveInfo.getBuyoutCountries(), false);
		}
		
		BuyoutInfo stockInfo = project.getScopeSettings().getBuyoutInfo("stock");
		if (stockInfo != null && stockInfo.getBuyoutPeriod() != null && !stockInfo.getBuyoutPeriod().equals("")) {
			addDescription(table, stockInfo.getName(Localization.getLanguage()), "");
			addDescription(table, Localization.getCaption("caption.buyoutPeriod"), stockInfo.getBuyoutPeriod(), false);
			addDescription(table, Localization.getCaption("caption.buyoutMedia"), stockInfo.getBuyoutMedia(), false);
			addDescription(table, Localization.getCaption("caption.buyoutCountries"), stockInfo.getBuyoutCountries(), false);
		}
		
		// Added only after every row is in place, so the table goes onto the page whole, after the
		// intro.
		document.add(table);
		
		String meetingsText = getMeetingsText(scopeSettings);
		// getMeetingsText returns null when no meeting has a date, and then no paragraph is added.
		if (meetingsText != null) {
			Paragraph meetingsInfo = new HtmlParagraph(meetingsText, defaultFont, 5f);
			document.add(meetingsInfo);
		}
		
		String infoText = scopeSettings.getQuoteInfo();
		if (infoText != null) {
			// String.replace substitutes every occurrence of each token. {additionalCostItems}
			// becomes an empty string when no cost item qualifies, so the token disappears without
			// leaving text behind.
			infoText = infoText
					.replace("{quoteValidUntil}", scopeSettings.getDescriptionValue("quoteValidUntil"))
					.replace("{currency}", project.getDefaultCurrency())
					.replace("{total}", Localization.formatCurrency(project.getGrandGrandTotal()))
					.replace("{additionalCostItems}", getAdditionalCostsHtml(project))
					.replace("{covidTotal}", Localization.formatCurrency(project.getCovidTotal()));
			Paragraph infoParagraph = new HtmlParagraph(infoText, defaultFont, 5f);
			infoParagraph.setLeading(defaultFont.getSize());
			infoParagraph.setSpacingBefore(defaultFont.getSize());
			document.add(infoParagraph);
		}		
	}

	/**
	 * Keeps only meetings whose date is non-blank and joins them as an English-style list after
	 * the localized intro. With meetings A, B and C the result is "intro A, B and C."; with two it
	 * is "intro A and B."; with one the i == 0 branch wins, giving "intro A.". Returns null rather
	 * than an empty string when nothing qualifies.
	 */
	private static String getMeetingsText(ProjectSettings scopeSettings) {
		List<Meeting> meetings = new ArrayList<Meeting>();
		for (Meeting meeting : scopeSettings.getMeetings()) {
			if (meeting.getDate() == null || meeting.getDate().trim().equals("")) {
				continue;
			}
			meetings.add(meeting);
		}
		if (meetings.size() == 0) {
			return null;
		}
		
		String result = Localization.getCaption("export.meetingIntro");
		String template = Localization.getCaption("export.meetingTemplate");
		int i = 0;
		for (Meeting meeting : meetings) {
			if (i == 0) {
				result += " ";
			} else if (i == meetings.size() - 1) {
				result += " " + Localization.getCaption("bullet.and") + " ";
			} else {
				result += ", ";
			}
			result += template.replace("{meetingName}", meeting.getName(Localization.getLanguage())).replace("{meetingDate}", meeting.getDate());
			i++;
		}
		result += ".";
		return result;
	}
	
	/**
	 * Returns an empty string when there are no locations. Otherwise each location becomes a block
	 * of CRLF-separated lines, in this order: prep, shoot, travel/down days, resting time, service
	 * company, and a final name line.
	 */
	public static String getLocationInfo(ProjectSettings scopeSettings) {
		String result = "";
		if (scopeSettings.getShootLocations() == null || scopeSettings.getShootLocations().size() == 0) {
			return result;
		}
		
		String prepTemplate = Localization.getCaption("export.locationPrepTemplate");
		String shootTemplate = Localization.getCaption("export.locationShootTemplate");
		String hoursTemplate = Localization.getCaption("export.locationHoursTemplate");
		String overtimeTemplate = Localization.getCaption("export.locationOvertimeTemplate");
		String travelTemplate = Localization.getCaption("export.locationTravelTemplate");
		String downDaysTemplate = Localization.getCaption("export.locationDownDaysTemplate");
		
		for (ShootLocation location : scopeSettings.getShootLocations()) {
			// Puts a blank line between one location's block and the next.
			if (result != "") {
				result += "\r\n\r\n";
			}
			
			// compareTo is used instead of equals so that zeros of any scale, such as 0.00, count
			// as zero. For example, prep 2, prepCrew 10 and prepOvertime 0 fill {prepDays} with
			// "2", replace {hours} with the hours template holding 10, and remove {overtime}.
			if (location.getPrep() != null && location.getPrep().compareTo(BigDecimal.ZERO) != 0) {
				// Formatting with %s uses BigDecimal's toString, so the scale shows: 2.50 prints
				// as "2.50".
				String prepText = prepTemplate.replace("{prepDays}", String.format("%s", location.getPrep()));
				if (location.getPrepCrew() != null && location.getPrepCrew().compareTo(BigDecimal.ZERO) != 0) {
					String addedText = hoursTemplate.replace("{hours}", String.format("%s", location.getPrepCrew()));
					prepText = prepText.replace("{hours}", addedText);
				} else {
					prepText = prepText.replace("{hours}", "");
				}
				if (location.getPrepOvertime() != null && location.getPrepOvertime().compareTo(BigDecimal.ZERO) != 0) {
					String addedText = overtimeTemplate.replace("{overtime}", String.format("%s", location.getPrepOvertime()));
					prepText = prepText.replace("{overtime}", addedText);
				} else {
					prepText = prepText.replace("{overtime}", "");
				}
				
				result += prepText + "\r\n";
			}
			
			// Same logic as the prep line, using the shoot day, crew-hour and overtime values.
			if (location.getShoot() != null && location.getShoot().compareTo(BigDecimal.ZERO) != 0) {
				String shootText = shootTemplate.replace("{shootDays}", String.format("%s", location.getShoot()));
				if (location.getShootCrew() != null && location.getShootCrew().compareTo(BigDecimal.ZERO) != 0) {
					String addedText = hoursTemplate.replace("{hours}", String.format("%s", location.getShootCrew()));
					shootText = shootText.replace("{hours}", addedText);
				} else {
					shootText = shootText.replace("{hours}", "");
				}
				if (location.getShootOvertime() != null && location.getShootOvertime().compareTo(BigDecimal.ZERO) != 0) {
					String addedText = overtimeTemplate.replace("{overtime}", String.format("%s", location.getShootOvertime()));
					shootText = shootText.replace("{overtime}", addedText);
				} else {
					shootText = shootText.replace("{overtime}", "");
				}
				
				result += shootText + "\r\n";
			}
			
			// Travel and down days share one line, joined by a space only when both are nonzero;
			// when both are zero the line is omitted.
			String travelAndDownText = "";
			if (location.getTravelDays() != null && location.getTravelDays().compareTo(BigDecimal.ZERO) != 0) {
				travelAndDownText = travelTemplate.replace("{travelDays}", String.format("%s", location.getTravelDays()));
			}
			if (location.getDownDays() != null && location.getDownDays().compareTo(BigDecimal.ZERO) != 0) {
				if (travelAndDownText.length() > 0) {
					travelAndDownText += " ";
				}
				travelAndDownText += downDaysTemplate.replace("{downDays}", String.format("%s", location.getDownDays()));
			}
			
			if (travelAndDownText.length() > 0) {
				result += travelAndDownText + "\r\n";
			}
			
			if (location.getOffTime() != null && location.getOffTime().compareTo(BigDecimal.ZERO) != 0) {
				String template = Localization.getCaption("export.locationRestingTemplate");
				result += template.replace("{restingTime}", String.format("%s", location.getOffTime())) + "\r\n";
			}
			
			if (location.getServiceCompany() != null && !location.getServiceCompany().trim().equals("")) {
				String template = Localization.getCaption("export.locationServiceTemplate");
				result += template.replace("{serviceProduction}", location.getServiceCompany()) + "\r\n";
			}
			
			// The name line ends every block: "Name, City/Country" when a city is present, "Name,
			// Country" without a city, and just "Name" when both are blank; city and country are
			// trimmed.
			result += location.getName();
			if (location.getCity() != null && !location.getCity().trim().equals("")) {
				result += ", " + location.getCity().trim();
				if (location.getCountry() != null && !location.getCountry().trim().equals("")) {
					result += "/" + location.getCountry().trim();
				}
			} else {
				if (location.getCountry() != null && !location.getCountry().trim().equals("")) {
					result += ", " + location.getCountry().trim();
				}
			}
		}
		
		return result;
	}

	/**
	 * Label in the subgroup headline font with its size as leading; the value is added as a plain
	 * Paragraph, so any markup in it is printed literally.
	 */
	private static void addDescription(PdfPTable table, Description description) {
		//Bold:
		Font font = PdfResourceController.getSubgroupHeadlineFont();
		//Regular:
		Font defaultFont = PdfResourceController.getDefaultFont();
		
		Paragraph added = new Paragraph(font.getSize(), description.getName(Localization.getLanguage()), font);
		PdfPCell cell = new PdfPCell();
		cell.addElement(added);
		cell.setBorder(0);
		table.addCell(cell);
		
		added = new Paragraph(defaultFont.getSize(), description.getValue(), defaultFont);
		cell = new PdfPCell();
		cell.addElement(added);
		cell.setBorder(0);
		table.addCell(cell);
	}
	
	/**
	 * Defaults to a bold label, which is what the titles, locations and buyout heading rows use.
	 */
	private static void addDescription(PdfPTable table, String name, String value) {
		addDescription(table, name, value, true);
	}
	
	private static void addDescription(PdfPTable table, String name, String value, boolean bold) {
		//Bold:
		Font font = PdfResourceController.getSubgroupHeadlineFont();
		//Regular:
		Font defaultFont = PdfResourceController.getDefaultFont();
		
		// The label keeps the headline font's size as leading even when set in the regular font,
		// so bold and regular rows line up the same way.
		Paragraph added = new Paragraph(font.getSize(), name, bold ? font : defaultFont);
		PdfPCell cell = new PdfPCell();
		cell.addElement(added);
		cell.setBorder(0);
		table.addCell(cell);
		
		added = new HtmlParagraph(value, defaultFont, 0f);
		
		cell = new PdfPCell();
		cell.addElement(added);
		cell.setBorder(0);
		table.addCell(cell);
	}
	
	/**
	 * Skips items with a blank description or a null or zero value. Each kept item reads "currency
	 * amount description"; bold items are wrapped in <b> first and then in <font color>, so the
	 * font tag is outermost. Two items A and B give "<br/>A<br/><br/>B". The method returns an
	 * empty string when no item qualifies.
	 */
	private static String getAdditionalCostsHtml(CalculationProject project) {
		ArrayList<String> resultList = new ArrayList<String>();
		for (AdditionalCosts item : project.getAdditionalCosts()) {
			if (item.getDescription() == null || item.getDescription().trim().equals("") || 
					item.getValue() == null || item.getValue().compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			String itemText = project.getDefaultCurrency() + " " + Localization.formatCurrency(item.getValue()) + 
					" " + item.getDescription();
			if (item.isBold()) {
				itemText = "<b>" + itemText + "</b>";
			}
			if (item.getColor() != null) {
				// Builds a #rrggbb colour from the three channels; red 255, green 0 and blue 8
				// give "#ff0008".
				itemText = "<font color=\"#" + getHexCode(item.getColor().getRed()) + getHexCode(item.getColor().getGreen()) +
						getHexCode(item.getColor().getBlue()) + "\">" + itemText + "</font>"; 
			}
			resultList.add(itemText);
		}
		if (resultList.size() == 0) {
			return "";
		}
		
		return "<br/>" + String.join("<br/><br/>", resultList);
	}
	
	/**
	 * Converts a channel value to lowercase hex padded to two digits, so 10 gives "a" and then
	 * "0a", while 200 gives "c8" unchanged.
	 */
	private static String getHexCode(int color) {
		String result = Integer.toHexString(color);
		if (result.length() == 1) {
			result = "0" + result; 
		}
		return result;
	}
	
}
