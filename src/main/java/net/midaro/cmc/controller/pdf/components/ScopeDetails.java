/*
 * Writes the scope details section of a quote into an iText document by walking the scope group
 * tree built from the project. create starts addChildren at the root, and addChildren recurses
 * once per level. For each group it adds, in this order, a headline with the summed cost, an
 * optional location summary, the header text, the cost entries, the excluded-cost list, the
 * subgroups and the footer. Totals and quantities are summed over the entries assigned to a group
 * plus all its subgroups, and every intro, outro, header and footer text passes through
 * processPlaceholders before output.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.controller.pdf.PrintContext;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.PdfSettings;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.gui.component.ScopeGroupNode;
import net.midaro.cmc.gui.model.ScopeContentTreeModel;

public class ScopeDetails {	
	
	/**
	 * PdfResourceController.initialize() runs before addChildren, which fetches its fonts from
	 * PdfResourceController on every call.
	 */
	public static void create(CalculationProject project, Document document, PdfWriter writer, PrintContext context) throws DocumentException {
		PdfResourceController.initialize();
		
		ScopeContentTreeModel model = new ScopeContentTreeModel(project);
		ScopeGroupNode root = (ScopeGroupNode)model.getRoot();
		addChildren(root, project, document, writer, context, 0);
	}
	
	/**
	 * level is 0 for top-level groups and grows by one per recursion. It selects the headline font
	 * and limits the intro, the page-break check and the outro to the top level.
	 */
	private static void addChildren(ScopeGroupNode parent, CalculationProject project, Document document, PdfWriter writer, PrintContext context, int level) throws DocumentException {
		Font headerFont = PdfResourceController.getGroupHeadlineFont();
		Font subHeaderFont = PdfResourceController.getSubgroupHeadlineFont();
		Font defaultFont = PdfResourceController.getDefaultFont();
		Font italicFont = PdfResourceController.getItalicFont();
		
    	if (level == 0) {
			String intro = project.getProjectSettings().getQuoteIntro();
			// The intro is written once, before the first group, and is skipped for null or empty
			// text. It gets a null group, so a {quantity} placeholder in it stays unreplaced.
			if (intro != null && !"".equals(intro)) {
				intro = processPlaceholders(intro, project, null);
				Paragraph introPara = new HtmlParagraph(intro, defaultFont, 0f);
				document.add(introPara);
			}
		}
    	
		for (int i = 0; i < parent.getChildCount(); i++) {
			ScopeGroupNode node = (ScopeGroupNode)parent.getChildAt(i);
			ScopeGroup group = node.getGroup();
			
			// Starts a new page before a top-level group when the writing position has dropped
			// below three bottom margins, so its headline does not land at the foot of a page. For
			// example, with a 36-point margin the threshold is y = 108.
			if (level == 0 && writer.getVerticalPosition(false) < 3f * document.bottomMargin()) {
				document.newPage();
			}		

			String headerText = group.getHeader(Localization.getLanguage());
			String footerText = group.getFooter(Localization.getLanguage());
			
			headerText = processPlaceholders(headerText, project, group);
			footerText = processPlaceholders(footerText, project, group);
			
			// The outro is written before the last top-level group's own content, so that group
			// follows it.
			if (level == 0 && i == parent.getChildCount() - 1) {
				// dedicated outro output only for the last group
				String outro = project.getProjectSettings().getQuoteOutro();
				if (outro != null && !"".equals(outro)) {
					outro = processPlaceholders(outro, project, null);
					Paragraph outroPara = new HtmlParagraph(outro, defaultFont, 5);
					document.add(outroPara);
				}
				// A last top-level group with neither header nor footer text is skipped
				// completely, including its headline, its entries and its subgroups.
				if (headerText == null && footerText == null) {
					continue;
				}
			}
			
			// headline title
			String groupName = (String)node.getUserObject();
			PdfPTable headlineTable = new PdfPTable(new float[] { 80, 20 });
			// Only the very first top-level headline gets 5 points of spacing above it; every
			// other headline, nested ones included, gets 25.
			headlineTable.setSpacingBefore(level == 0 && i == 0 ? 5f : 25f);		
			headlineTable.setWidthPercentage(100);
			
			Phrase headlinePhrase = new Phrase(groupName.trim(), level == 0 ? headerFont : subHeaderFont);
			PdfPCell headlineCell = new PdfPCell(headlinePhrase);
			headlineCell.setBorder(PdfPCell.NO_BORDER);
			headlineTable.addCell(headlineCell);
			
			// The total includes subgroups, so a group with no entries of its own still shows a
			// sum when it has calculable subgroups.
			if (group.isCalculable() || group.hasCalculableSubGroups()) {
				BigDecimal groupTotal = getGroupTotal(group, project);
				String totalText = Localization.formatCurrencyWithSymbol(groupTotal);
				Phrase totalPhrase = new Phrase(totalText, level == 0 ? headerFont : subHeaderFont);
				PdfPCell totalCell = new PdfPCell(totalPhrase);
				totalCell.setBorder(PdfPCell.NO_BORDER);
				totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				headlineTable.addCell(totalCell);
				
			} else {
				// An empty cell fills the second column so the two-column row is complete, since
				// iText does not render a PdfPTable row that is missing cells.
				PdfPCell emptyCell = new PdfPCell();
				emptyCell.setBorder(PdfPCell.NO_BORDER);
				headlineTable.addCell(emptyCell);
			}

			Paragraph headlinePara = new Paragraph();
			headlinePara.add(headlineTable);
			headlinePara.setIndentationLeft(-2f);
			document.add(headlinePara);
			
			// location info (= interfaces and informations)
			if (group.isLocationSummary()) {
				String locationSummary = ScopeIntro.getLocationInfo(project.getProjectSettings());
				Paragraph p = new HtmlParagraph(locationSummary, defaultFont, 5f);
				document.add(p);
			}
			
			// output pre-filled header text which is specific to ScopeGroup
			if (headerText != null) {
				Paragraph headerPara = new HtmlParagraph(headerText, defaultFont, 5f);
				document.add(headerPara);				
			}
			
			// inner calcLine/copy entries for current ScopeGroup
			if (group.isCalculable() && (group.isDisplayEntries() || project.getPdfSettings().getScopeDetailsMode() == PdfSettings.DETAILS_MODE_TEXTANDCOSTS)) {
				List<CalculationEntry> internalEntries = getInternalEntriesForScope(project, group);
				List<CalculationEntry> externalEntries = getExternalEntriesForScope(project, group);
				// A group with no nonzero entries gets a single bullet holding the localized
				// empty-group notice, with its {groupName} token replaced by the group's localized
				// name.
				if (internalEntries.size() == 0 && externalEntries.size() == 0) {
					String info = Localization.getCaption("export.emptyGroupInfo").replace("{groupName}", group.getName(Localization.getLanguage()));
					List<String> itemList = new ArrayList<>();
					itemList.add(info);
					Paragraph para = new BulletListParagraph(itemList, defaultFont, 5f);
					document.add(para);
				}
				
				// The domestic label appears only when both lists are non-empty, while the abroad
				// label appears whenever there are external entries.
				if (internalEntries.size() > 0) {
					if (externalEntries.size() > 0) {
						Paragraph para = new Paragraph(Localization.getCaption("domestic"), italicFont);
						document.add(para);
					}
					
					document.add(new DetailsSection("", internalEntries, "", project, DetailsSection.INTERNAL, defaultFont, context));
				}
				if (externalEntries.size() > 0) {
					Paragraph para = new Paragraph(Localization.getCaption("abroad"), italicFont);
					document.add(para);
					document.add(new DetailsSection("", externalEntries, "", project, DetailsSection.EXTERNAL, defaultFont, context));
				}
			}
			
			// process excluded calculation, if needed
			if (group.isExcludedCosts()) {
				// The excluded list is collected from the whole project, not from this group, so
				// every group flagged for excluded costs repeats the same list.
				appendExcludedDetails(project, document);
			}
				
			// process subgroups
			if (group.getSubGroups() != null && group.getSubGroups().size() > 0) {
				// Subgroups are written after this group's entries and before its footer, so the
				// footer closes the whole subtree.
				addChildren(node, project, document, writer, context, level + 1);		
			}
			
			// footer text after the subgroups
			if (footerText != null) {
				Paragraph footerPara = new HtmlParagraph(footerText, defaultFont, 5f);
				document.add(footerPara);
			}

		}
	}
	
	private static List<CalculationEntry> getInternalEntriesForScope(CalculationProject project, ScopeGroup group) {
		List<CalculationEntry> result = new ArrayList<>();
		for (CalculationEntry entry : project.getAllInternalEntries()) {
			// Matches entries by reference to this same ScopeGroup object and drops any with a
			// null or zero total. compareTo is used so that 0.00 also counts as zero.
			if (entry.getScopeGroup() != null && entry.getScopeGroup() == group && entry.getTotal() != null && entry.getTotal().compareTo(BigDecimal.ZERO) != 0) {
				result.add(entry);
			}
		}
		return result;
	}

	private static List<CalculationEntry> getExternalEntriesForScope(CalculationProject project, ScopeGroup group) {
		List<CalculationEntry> result = new ArrayList<>();
		for (CalculationEntry entry : project.getAllExternalEntries()) {
			if (entry.getScopeGroup() != null && entry.getScopeGroup() == group && entry.getTotal() != null && entry.getTotal().compareTo(BigDecimal.ZERO) != 0) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * Adds the totals of the internal and external entries assigned to the group, then each
	 * subgroup's total recursively. For example, entries of 100 and 50 plus a subgroup holding 30
	 * give 180. Null totals are ignored, and a group with nothing assigned yields 0.
	 */
	public static BigDecimal getGroupTotal(ScopeGroup group, CalculationProject project) {
		BigDecimal result = BigDecimal.ZERO;
		result = result
			.add(getEntryTotal(group, project.getAllInternalEntries()))
			.add(getEntryTotal(group, project.getAllExternalEntries()));
		if (group.getSubGroups() != null) {
			for (ScopeGroup subGroup : group.getSubGroups()) {
				result = result.add(getGroupTotal(subGroup, project));
			}
		}
		return result;
	}
	
	private static BigDecimal getEntryTotal(ScopeGroup group, List<CalculationEntry> entries) {
		BigDecimal result = BigDecimal.ZERO;
		for (CalculationEntry entry : entries) {
			if (entry.getScopeGroup() != null && entry.getTotal() != null && entry.getScopeGroup() == group) {
				result = result.add(entry.getTotal());
			}
		}
		return result;
	}

	/**
	 * Follows the same recursion as getGroupTotal but sums entry quantities; the private overload
	 * sums one entry list for one group.
	 */
	public static BigDecimal getTotalQuantity(ScopeGroup group, CalculationProject project) {
		BigDecimal result = BigDecimal.ZERO;
		result = result
				.add(getTotalQuantity(group, project.getAllInternalEntries()))
				.add(getTotalQuantity(group, project.getAllExternalEntries()));
		if (group.getSubGroups() != null) {
			for (ScopeGroup subGroup : group.getSubGroups()) {
				result = result.add(getTotalQuantity(subGroup, project));
			}
		}
		return result;
	}
	
	private static BigDecimal getTotalQuantity(ScopeGroup group, List<CalculationEntry> entries) {
		BigDecimal result = BigDecimal.ZERO;
		for (CalculationEntry entry : entries) {
			if (entry.getScopeGroup() != null && entry.getQuantity() != null && entry.getScopeGroup() == group) {
				result = result.add(entry.getQuantity());
			}
		}
		return result;
	}
	
	/**
	 * Writes nothing when no entry is explicitly excluded; otherwise it writes one bullet per
	 * excluded entry description.
	 */
	private static void appendExcludedDetails(CalculationProject project, Document document) throws DocumentException {
		List<String> excludedEntries = new ArrayList<String>();
		getExcludedEntries(project, excludedEntries);
		if (excludedEntries.size() == 0) return;

		Font font = PdfResourceController.getDefaultFont();	
		Paragraph list = new BulletListParagraph(excludedEntries, font, 5f);
		document.add(list);
	}
	
	/**
	 * Walks the tree depth-first: the internal and then the external entries of the current node
	 * come first, followed by each calculation group of a project or each subgroup of a group. Any
	 * other CalculationInterface type stops after its own entries.
	 */
	private static void getExcludedEntries(CalculationInterface calc, List<String> excludedDetails) {
		for (CalculationEntry entry : calc.getInternalEntries()) {
			if (entry.isExplicitlyExcluded()) {
				excludedDetails.add(entry.getExportDescription());
			}
		}
		for (CalculationEntry entry : calc.getExternalEntries()) {
			if (entry.isExplicitlyExcluded()) {
				excludedDetails.add(entry.getExportDescription());
			}
		}

		if (calc instanceof CalculationProject) {
			CalculationProject project = (CalculationProject)calc;
			for (CalculationGroup group : project.getCalculationGroups()) {
				getExcludedEntries(group, excludedDetails);
			}
		} else if (calc instanceof CalculationGroup) {
			CalculationGroup group = (CalculationGroup)calc;
			for (CalculationGroup subGroup : group.getSubGroups()) {
				getExcludedEntries(subGroup, excludedDetails);
			}
		}
	}
	
	/**
	 * Returns null for null input. Buyout tokens with no matching key, and {quantity} when no
	 * group is given, stay in the text unchanged.
	 */
	private static String processPlaceholders(String text, CalculationProject project, ScopeGroup group) {
		if (text == null) return text;
		
		if (text.contains("{director}")) {
			text = text.replace("{director}", project.getProjectSettings().getDescriptionValue("director", "xxx"));
		}
		if (text.contains("{productionCompany}")) {
			text = text.replace("{productionCompany}", AppSettings.getCompanyName());
		}
		// Buyout tokens are replaced only when scope settings exist, and a null info list is
		// treated as empty.
		if (text.contains("{buyout") && project.getScopeSettings() != null) {
			List<BuyoutInfo> infos = project.getScopeSettings().getBuyoutInfos();
			if (infos == null) infos = new ArrayList<BuyoutInfo>();
			
			for (BuyoutInfo info : infos) {
				String key = info.getKey();
				
				// Each info fills the tokens carrying its own key, for example
				// {buyoutPeriod:project} for the key "project". A null period, media or country
				// value becomes "n.n.".
				text = text
						.replace("{buyoutPeriod:" + key + "}", info.getBuyoutPeriod() == null ? "n.n." : info.getBuyoutPeriod())
						.replace("{buyoutMedia:" + key + "}", info.getBuyoutMedia() == null ? "n.n." : info.getBuyoutMedia())
						.replace("{buyoutRegion:" + key + "}", info.getBuyoutCountries() == null ? "n.n." : info.getBuyoutCountries());
				
				// The info keyed "project" also fills the unkeyed {buyoutPeriod}, {buyoutMedia}
				// and {buyoutRegion} tokens.
				if ("project".equals(key)) {
					text = text
							.replace("{buyoutPeriod}", info.getBuyoutPeriod() == null ? "n.n." : info.getBuyoutPeriod())
							.replace("{buyoutMedia}", info.getBuyoutMedia() == null ? "n.n." : info.getBuyoutMedia())
							.replace("{buyoutRegion}", info.getBuyoutCountries() == null ? "n.n." : info.getBuyoutCountries());
				}
			}
		}

		// The check matches any token that starts with {quantity, but only the exact {quantity} is
		// replaced. It gets the group's quantity including subgroups, formatted by Localization.
		if (group != null && text.contains("{quantity")) {
			BigDecimal totalQuantity = getTotalQuantity(group, project);
			String totalText = Localization.formatQuantity(totalQuantity);
			
			text = text.replace("{quantity}", totalText);
		}
		
		return text;
	}
	
}
