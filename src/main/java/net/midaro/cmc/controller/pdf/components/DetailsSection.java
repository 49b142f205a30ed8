/*
 * Builds a paragraph describing the details of a project. It adds header elements parsed from
 * HTML, then a bullet list of entry descriptions, then footer elements parsed from HTML. The
 * entries are filtered by the day field, the pre-production flag and the print context's detail
 * strategy, and each description may be followed by the entry's formatted total. The mode chooses
 * whether the internal or the external view of each entry is checked.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.HtmlHelper;
import net.midaro.cmc.controller.pdf.PdfPrintController;
import net.midaro.cmc.controller.pdf.PrintContext;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.calculable.Viewable;
import net.midaro.cmc.domain.details.ExportCostsMode;
import net.midaro.cmc.domain.details.PdfSettings;

/**
 * Repräsentiert eine Zeile mit Details (Umfang, Mitarbeiter, ...).
 */
public class DetailsSection extends Paragraph {
	private static final long serialVersionUID = 2489564080960390176L;

	/**
	 * Any mode other than EXTERNAL is treated as INTERNAL.
	 */
	public static final int INTERNAL = 0;
	public static final int EXTERNAL = 1;

	public DetailsSection(String header, List<CalculationEntry> details, String footer, CalculationProject project, 
			int mode, Font font, PrintContext context) {
		// Takes the pre-production flag from the project's PDF settings and uses the default day
		// field.
		this(header, details, footer, project, mode, project.getPdfSettings().isPreProduction(), PdfPrintController.DAY_FIELD_DEFAULT, font, context); 
	}
	
	public DetailsSection(String header, List<CalculationEntry> details, String footer, CalculationProject project, 
			int mode, boolean forPreProduction, int dayField, Font font, PrintContext context) {
		super();

		super.setFont(font);
		// The leading is 1.2 times the font size, so a 10pt font gives 12pt lines.
		super.setLeading(font.getSize()*1.2f);
		super.setIndentationLeft(2f);
		super.setSpacingBefore(5f);
		super.setSpacingAfter(5f);
		
		// A header that yields null or no elements adds nothing before the list.
		List<Element> headerElements = HtmlHelper.getElementsFromHtml(header, font.getSize());
		if (headerElements != null && headerElements.size() > 0) {
			for (Element el : headerElements) {
				super.add(el);
			}
		}

		Viewable.Domesticity domesticity = (mode == EXTERNAL) ? Viewable.Domesticity.EXTERN : Viewable.Domesticity.INTERN;
		
		List<String> detailDescriptions = new ArrayList<String>();
		for (CalculationEntry entry : details) {
			boolean doPrintItem;
			Viewable.CostAspect costAspect;
			
			// Each day field sets whether the entry may print and which cost aspect is checked.
			// PREP and the default case print only pre-production entries when forPreProduction is
			// set, and every entry otherwise. SHOOT and WRAP print nothing when forPreProduction
			// is set. SHOOT also asks the detail strategy about the entry's internal TRAVEL view.
			switch (dayField) {
				case PdfPrintController.DAY_FIELD_PREP :
					doPrintItem = (!forPreProduction || entry.getIsPreProduction());
					costAspect = Viewable.CostAspect.PREP;
					break;
				case PdfPrintController.DAY_FIELD_SHOOT :
					doPrintItem = context.getDetailStrategy().include(entry.getView(Viewable.Domesticity.INTERN, Viewable.CostAspect.TRAVEL))	&& !forPreProduction;
					costAspect = Viewable.CostAspect.SHOOT;
					break;
				case PdfPrintController.DAY_FIELD_WRAP :
					doPrintItem = (!forPreProduction);
					costAspect = Viewable.CostAspect.WRAP;
					break;
				default:
					doPrintItem = (!forPreProduction || entry.getIsPreProduction());
					costAspect = Viewable.CostAspect.GRAND;
					break;
			}
			
			if (doPrintItem) {
				// A second filter asks the strategy about the view for the chosen domesticity and
				// cost aspect.
				if (context.getDetailStrategy().include(entry.getView(domesticity, costAspect))) {
					String description = entry.getExportDescription();
					// The amount is appended only for a nonzero total, and only if the entry's
					// mode is ALWAYS, or DEFAULT while the project shows text and costs. A zero
					// total never shows an amount, even under ALWAYS.
					if (BigDecimal.ZERO.compareTo(entry.getTotal(forPreProduction)) != 0 && (entry.getExportCostsMode() == ExportCostsMode.ALWAYS ||
							(entry.getExportCostsMode() == ExportCostsMode.DEFAULT &&
									project.getPdfSettings().getScopeDetailsMode() == PdfSettings.DETAILS_MODE_TEXTANDCOSTS))) {
						description += " " + Localization.formatCurrencyWithSymbol(entry.getTotal(forPreProduction));
					}
					detailDescriptions.add(description);
				}
			} // if doPrintItem
		}
		
		// The list paragraph is added even when no entry passed, and it then contributes only its
		// 5pt spacing.
		BulletListParagraph para = new BulletListParagraph(detailDescriptions, font, 5f);
		super.add(para);

		// The footer is handled like the header and comes after the list.
		List<Element> footerElements = HtmlHelper.getElementsFromHtml(footer, font.getSize());
		if (footerElements != null && footerElements.size() > 0) {
			for (Element el : footerElements) {
				super.add(el);
			}
		}
	}

}
