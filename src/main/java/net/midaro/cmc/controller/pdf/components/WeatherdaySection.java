/*
 * Builds a PDF paragraph that lists the weather-day costs of one calculation group's internal or
 * external entries. The constructor picks the entry list by origin and keeps only entries flagged
 * as causing weather-day costs. It takes each kept entry's description, adds the formatted total
 * and the project's internal currency code when the cost rules allow, then puts all descriptions
 * into a bulleted list. That list sits inside a nested paragraph, which is added even when no
 * entry qualifies and then stays empty.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.details.ExportCostsMode;
import net.midaro.cmc.domain.details.PdfSettings;

public class WeatherdaySection extends Paragraph {

    private static final long serialVersionUID = 5563238507547505888L;
    
    public static final int INTERNAL = 0;
    public static final int EXTERNAL = 1;

    public WeatherdaySection(CalculationGroup group, int origin, String type) {
        
        Font font = PdfResourceController.getDefaultFont();
        this.setFont(font);
        // Line spacing is 1.2 times the font size, so a 10pt font gives 12pt leading.
        this.setLeading(font.getSize() * 1.2f);
        this.setIndentationLeft(2f);
        this.setSpacingBefore(5f);
        this.setSpacingAfter(5f);

        List<String> detailDescriptions = new ArrayList<String>();

        List<CalculationEntry> details = null;
        // Any origin other than EXTERNAL, not just INTERNAL, selects the internal entries.
        if (origin == EXTERNAL){
            details = group.getExternalEntries();
        }else{
            details = group.getInternalEntries();
        }
        
        for (CalculationEntry entry : details) {
            
            if (!entry.isCausesWeatherdayCosts()) { // do not process this entry
                continue;
            }
            
            String description = entry.getWeatherdayDescription();

            // append the costs if forced by the entry, or by default when the pdf details mode asks for them
            if (BigDecimal.ZERO.compareTo(entry.getWeatherdayTotal()) != 0
                  && ( entry.getExportCostsMode() == ExportCostsMode.ALWAYS 
                  || (entry.getExportCostsMode() == ExportCostsMode.DEFAULT
                  && group.getProject().getPdfSettings().getDetailsMode() == PdfSettings.DETAILS_MODE_TEXTANDCOSTS)
                  ) ) {
                // Costs are added only for a nonzero total; compareTo treats 0.00 as zero, where
                // equals would not.
                description += ", " + Localization.formatCurrency(entry.getWeatherdayTotal())
                    + " " + group.getProject().getProjectSettings().getInternalCurrency().getCurrencyCode();
            }
            detailDescriptions.add(description);
        }

            Paragraph para = new Paragraph();
            para.setFont(font);
            para.setSpacingBefore(12);
            para.setSpacingAfter(12);
            // With no qualifying entries the list is skipped, but the empty paragraph and its 12pt
            // spacing still go into the section.
            if (detailDescriptions.size() > 0) {
                
                // A non-numbered list whose symbol is indented by 8.
                com.lowagie.text.List list = new com.lowagie.text.List(false, 8);
                Font symbolFont = new Font();
                symbolFont.setFamily(font.getFamilyname());
                // The bullet is 1.2 times the text size and lowered by 1pt, so it lines up with
                // the text.
                symbolFont.setSize(font.getSize() * 1.2f);
                Chunk listSymbol = new Chunk('\u007f', symbolFont);
                listSymbol.setTextRise(-1f);
                list.setListSymbol(listSymbol);
                list.setIndentationLeft(4f);
                for (String detailEntry : detailDescriptions) {
                    ListItem listItem = new ListItem(new Chunk(detailEntry, font));
                    list.add(listItem);
                }
                para.add(list);
             }

            this.add(para);
    }
}
