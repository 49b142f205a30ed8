/*
 * Exports a calculation project to a single-sheet binary .xls workbook (Apache POI HSSF), with one
 * row per costed entry and column headers in German or English. saveWorkbookFile creates the
 * styles, places a scaled logo and writes the inherited header block, then calls addDetails.
 * addDetails walks the groups and subgroups and hands each entry list to one of the row writers.
 * All the row writers share the currentRow cursor and advance it before each row, so rows appear
 * in call order. Each writer fills the six project-description columns through addDescriptions and
 * then the line-item columns, and passes the total column to addMarkupColumns, which computes
 * handling-fee markups and writes them through addMarkups.
 */
package net.midaro.cmc.controller.excel;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.FeeGroup;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Row;

/**
 * project, styles, createStyles and addHeaderInfo are not declared here and come from the
 * inherited BaseWorkbook side; every row writer looks up cell styles by name in styles.
 */
public class DetailsWorkbook extends BaseWorkbook {
	
	/**
	 * Row cursor shared by all row writers. Each writer increments it and then creates that row,
	 * so between calls it holds the index of the last row written.
	 */
	private int currentRow;
	/**
	 * When true, subgroups with prep/shoot/wrap presentation get one combined row per entry. When
	 * false, each entry gets up to three rows, one per phase with a non-zero total.
	 */
	private boolean mergePrepShootWrap;

	public DetailsWorkbook(CalculationProject project, boolean mergePrepShootWrap) {
		super(project);
		this.mergePrepShootWrap = mergePrepShootWrap;
	}
	
	/**
	 * Creates or overwrites the file at filename. createStyles must run before any writer looks up
	 * a style by name, which is why it comes first.
	 */
	public void saveWorkbookFile(String filename) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		createStyles(wb);
		
		HSSFSheet ws = wb.createSheet("Calculation Details");
        
        // add logo image
        int picIndex=wb.addPicture(AppSettings.getLogoImage(), HSSFWorkbook.PICTURE_TYPE_PNG);
        // create drawing patriarch to which the picture should be attached
        HSSFPatriarch pat = ws.createDrawingPatriarch();
        // define anchor to specify the picture's position and size
        HSSFClientAnchor anchor = new HSSFClientAnchor();

        // The anchor's top-left corner is column index 8 on row 0, and DONT_MOVE_AND_RESIZE keeps
        // the picture fixed when columns or rows are resized.
        anchor.setAnchorType(ClientAnchor.DONT_MOVE_AND_RESIZE);
        anchor.setCol1((short) 8);
        anchor.setRow1(0);
        // create picture with defined anchor
        HSSFPicture pic = pat.createPicture(anchor, picIndex);

        // scale to 150 wide, or to 25 high for very wide logos
        Dimension d = pic.getImageDimension();
        // Example: a 600x50 logo has ratio 12, which is above 6, so the scale is 25/50 = 0.5 and
        // the result is 300x25. A 300x100 logo has ratio 3, so the scale is 150/300 = 0.5 and the
        // result is 150x50.
        double ratio = (double)d.width/d.height;
        double scale = ratio>6 ? 25.0/d.height : 150.0/d.width;
        pic.resize(scale);
		
	    // addDetails sets currentRow to 6 itself, so the value stored here is replaced before any
	    // detail row is written.
	    currentRow = addHeaderInfo(ws);
	    addDetails(ws);
        
		FileOutputStream s = new FileOutputStream(filename);
		wb.write(s);
		s.close();
	}
	
	/**
	 * Writes the column header row, then every group's and subgroup's entries in project order,
	 * with domestic (internal) lists before abroad (external) lists.
	 */
	private void addDetails(HSSFSheet ws) {
		String language = Localization.getLanguage();
		// Headers go on row index 6. Each writer increments currentRow before creating a row, so
		// the first data row is index 7.
		currentRow = 6;
		Row row = ws.createRow(currentRow);
		// Both header arrays hold 35 titles that must stay in step with the cells the writers
		// emit: 0–5 project data, 6–9 group path, part and entry name, 10–24 line items and total,
		// 25–31 markups, 32 blank, 33 cost type, 34 planned.
		String[] headersD = {"Filmproduktion", "KV-Datum", "Produkt", "Titel", "Anzahl/Länge", "Drehtage/Ort", 
							 "Gruppe", "Untergruppe", "In-/Ausland", "Bezeichnung", "Anzahl", 
							 "Tage/Menge", "Preis", "Währung", "Reisetage", "Reisegage", "Währung", "Überstunden", "Währung", "Buyouts", "Währung", "LNK", "AGP", "Gesamt", "Währung", 
							 "Mark-Up %", "Mark-Up", "MU/Buyout %", "MU/Buyout", "MU/LNK %", "MU/LNK", "MU/Total", "", "Kostenart", "Planung"};
		String[] headersE = {"Production company", "Date of quote", "Product", "Title", "Quantity/Duration", "Shoot days/Location", 
							 "Group", "Subgroup", "Domestic/Abroad", "Description", "Quantity", 
							 "Days/Amount", "Price", "Currency", "Traveldays", "Travelrate", "Currency", "Overtime", "Currency", "Buyouts", "Currency", "IWC", "AGP", "Total", "Currency", 
							 "Mark-Up %", "Mark-Up", "MU/Buyout %", "MU/Buyout", "MU/IWC %", "MU/IWC", "MU/Total", "", "Cost-Type", "Planned"};
		// Any language other than "DE" gets the English headers and the English part labels.
		String[] headers = language.equals("DE") ? headersD : headersE;
		String domestic = language.equals("DE") ? "Inland" : "Domestic";
		String abroad = language.equals("DE") ? "Ausland" : "Abroad";
        for (int i = 0; ( i < headers.length); i++) {
			Cell headerCell = row.createCell(i);
			headerCell.setCellValue(headers[i]);
			headerCell.setCellStyle(styles.get("header_cell"));			
        }
        // i numbers the top-level groups from 1, and j restarts at 1 within each group, so the
        // paths read "2. Name" and "2.3 Name".
        int i = 0;
        for(CalculationGroup group : project.getCalculationGroups()) {
        	i++;
        	String groupPath = i+ ". " + group.getSummaryName(language);
        	// Entries attached directly to a group always go through addDetailsToSheet with an
        	// empty subgroup path. Zero-total entries are skipped inside that writer as well.
        	if (group.getInternalEntries().size() > 0 || group.getExternalEntries().size() > 0) {
	        	addDetailsToSheet(groupPath, "", domestic, group, group.getInternalEntries(), ws);
	        	addDetailsToSheet(groupPath, "", abroad, group, group.getExternalEntries(), ws);
        	}
        	int j = 0;
        	for(int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
        		CalculationGroup subGroup = group.getSubGroups().get(iGroup);
            	j++;
            	String subGroupPath = i + "." + j + " " + subGroup.getSummaryName(language);
            	// The grid definition is built per subgroup and decides the layout. In split mode
            	// the rows come in the order prep, shoot, wrap, with " - Prep", " - Shoot" or " -
            	// Wrap" added to the subgroup path. All domestic rows of a subgroup come before
            	// its abroad rows.
            	GridDefinition gridDefinition = new GridDefinition(subGroup);
            	// presentation type 2: separate prep, shoot and wrap columns
            	if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
        			if (mergePrepShootWrap) {
        				addMergedDetailsToSheet(groupPath, subGroupPath, domestic, subGroup.getInternalEntries(), ws);
        			} else {
        				addPrepDetailsToSheet(groupPath, subGroupPath + " - Prep", domestic, subGroup.getInternalEntries(), ws);
        				addShootDetailsToSheet(groupPath, subGroupPath + " - Shoot", domestic, subGroup.getInternalEntries(), ws);
        				addWrapDetailsToSheet(groupPath, subGroupPath + " - Wrap", domestic, subGroup.getInternalEntries(), ws);
        			}
            	} else {
            		addDetailsToSheet(groupPath, subGroupPath, domestic, subGroup, subGroup.getInternalEntries(), ws);
            	}
            	if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
        			if (mergePrepShootWrap) {
        				addMergedDetailsToSheet(groupPath, subGroupPath, abroad, subGroup.getExternalEntries(), ws);
        			} else {
        				addPrepDetailsToSheet(groupPath, subGroupPath + " - Prep", abroad, subGroup.getExternalEntries(), ws);
        				addShootDetailsToSheet(groupPath, subGroupPath + " - Shoot", abroad, subGroup.getExternalEntries(), ws);
        				addWrapDetailsToSheet(groupPath, subGroupPath + " - Wrap", abroad, subGroup.getExternalEntries(), ws);
        			}
            	} else {
            		addDetailsToSheet(groupPath, subGroupPath, abroad, subGroup, subGroup.getExternalEntries(), ws);
            	}
        	}
        }     
	}
	
	/**
	 * Writes the project description values at columns 0–5 of the row, the same on every detail
	 * row, and returns 6, the first free column. Cells 4 and 5 each join two description values
	 * with " / ".
	 */
	private int addDescriptions(Row row) {		
		int i = 0;
		Cell cell = row.createCell(i);
		cell.setCellValue(project.getProjectSettings().getDescriptionValue("production"));
		cell.setCellStyle(styles.get("text_cell"));
		
		i++;
		cell = row.createCell(i);
		cell.setCellValue(project.getProjectSettings().getProjectDate());
		cell.setCellStyle(styles.get("text_cell"));
		
		i++;
		cell = row.createCell(i);
		cell.setCellValue(project.getProjectSettings().getDescriptionValue("product"));
		cell.setCellStyle(styles.get("text_cell"));
		
		i++;
		cell = row.createCell(i);
		cell.setCellValue(project.getProjectSettings().getDescriptionValue("title"));
		cell.setCellStyle(styles.get("text_cell"));
		
		i++;
		cell = row.createCell(i);
		cell.setCellValue(project.getProjectSettings().getDescriptionValue("durationNumber") + " / " + project.getProjectSettings().getDescriptionValue("durationLength"));
		cell.setCellStyle(styles.get("text_cell"));
		
		i++;
		cell = row.createCell(i);
		cell.setCellValue(project.getProjectSettings().getDescriptionValue("shootDays") + " / " + project.getProjectSettings().getDescriptionValue("shLocation"));
		cell.setCellStyle(styles.get("text_cell"));
		
		return ++i;
	}
	
	/**
	 * Writes one row per entry whose total is non-null and non-zero, filling columns 6–34. For
	 * insurance groups, columns 10 and 12 swap roles: 10 shows the rate in percentage style and 12
	 * shows the quantity, with the currency code written only when the quantity is set. Otherwise
	 * 10 is the quantity and 12 the rate.
	 */
	private void addDetailsToSheet(String group, String subGroup, String part, CalculationGroup calculationGroup, List<CalculationEntry> entries, HSSFSheet ws) {
		String language = Localization.getLanguage();
		// group type 3: insurance
		boolean isInsuranceGroup = calculationGroup.getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE;
		for(CalculationEntry entry: entries) {
			// A skipped entry creates no row and leaves currentRow unchanged, so no blank rows
			// appear.
			if (entry.getTotal() == null || entry.getTotal().compareTo(BigDecimal.ZERO) == 0)
				continue;
			currentRow++;
			Row row = ws.createRow(currentRow);
			// i is 6 here, so group, subgroup, part and name land in columns 6–9.
			int i = addDescriptions(row);
			//Fill the row:
			Cell cell = row.createCell(i);
			cell.setCellValue(group);
			cell.setCellStyle(styles.get("text_cell"));
			i++;

			cell = row.createCell(i);
			cell.setCellValue(subGroup);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(part);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(entry.getName(language));
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (isInsuranceGroup) {
				if (entry.getRateValue() != null) {
					cell.setCellValue(entry.getRateValue().doubleValue());
				}
				cell.setCellStyle(styles.get("percentage_cell"));
			} else {
				if (entry.getQuantity() != null)
					cell.setCellValue(entry.getQuantity().doubleValue());
				cell.setCellStyle(styles.get("quantity_cell"));
			}
			i++;
			
			cell = row.createCell(i);
			if (entry.getDays() != null)
				cell.setCellValue(entry.getDays().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (isInsuranceGroup) {
				if (entry.getQuantity() != null)
					cell.setCellValue(entry.getQuantity().doubleValue());
				cell.setCellStyle(styles.get("quantity_cell"));
				i++;	
				cell = row.createCell(i);
				if (entry.getQuantity() != null && entry.getCurrency() != null) {
					cell.setCellValue(entry.getCurrency().getCurrencyCode());
				}
				cell.setCellStyle(styles.get("text_cell"));
			} else {
				if (entry.getRateValue() != null)
					cell.setCellValue(entry.getRateValue().doubleValue());
				cell.setCellStyle(styles.get("currency_cell"));
				i++;	
				cell = row.createCell(i);
				if (entry.getRateValue() != null && entry.getCurrency() != null) {
					cell.setCellValue(entry.getCurrency().getCurrencyCode());
				}				
				cell.setCellStyle(styles.get("text_cell"));
			}
			i++;
			
			cell = row.createCell(i);
			if (entry.getTravelDays() != null)
				cell.setCellValue(entry.getTravelDays().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getTravelRate() != null)
				cell.setCellValue(entry.getTravelRate().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			// The travel currency column depends on the rate value and currency, not on the travel
			// values, so it can show a code while travel days and rate are blank.
			if (entry.getRateValue() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}				
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			// Overtime and buyout amounts pass through the entry currency's getForeignValue before
			// being written, and the code of the same currency goes in the column after each.
			cell = row.createCell(i);
			if (entry.getOvertimeResult() != null) {
				BigDecimal result = entry.getOvertimeResult();
				Currency currency = entry.getCurrency();
				result = currency.getForeignValue(result);
				cell.setCellValue(result.doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getOvertimeResult() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getBuyoutResult() != null) {
				BigDecimal result = entry.getBuyoutResult();
				Currency currency = entry.getCurrency();
				result = currency.getForeignValue(result);
				cell.setCellValue(result.doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;

			cell = row.createCell(i);
			if (entry.getBuyoutResult() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			// Columns 21 (payroll) and 22 (agency) show the rate of the attached payroll category
			// or agency commission instance, and stay empty when none is attached.
			if (entry.getPayrollCategoryInstance() != null) {
				cell.setCellValue(entry.getPayrollCategoryInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getAgencyCommissionInstance() != null) {
				cell.setCellValue(entry.getAgencyCommissionInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;

			cell = row.createCell(i);
			// The total is written unrounded in column 23, unlike the phase writers, which round
			// half-up to whole units. Column 24 holds the project's default currency.
			BigDecimal total = entry.getTotal();
			cell.setCellValue(total.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (total !=null) {
				cell.setCellValue(project.getDefaultCurrency());
			}
			cell.setCellStyle(styles.get("text_cell"));
			// i is 24 here. addMarkups fills columns 25–31, or nothing when every rate is null or
			// zero.
			addMarkupColumns(entry.getParentGroup(), entry, row, i, MARKUP_DEFAULT);
			
			i += 8; // skip the markup columns and the empty column
			
			// Worked through: 24 + 8 = 32, the blank header column, and this step moves to 33 for
			// cost type. Planned follows at 34.
			i++;
			cell = row.createCell(i);
			CalculationEntry.CostType costType = entry.getCostType();
			if (costType != null) {
				// Only External maps to the external caption. Every other non-null cost type shows
				// the internal caption.
				String key = costType.equals(CalculationEntry.CostType.External) ? "costType.external" : "costType.internal";
				String caption = Localization.getCaption(key);
				if (total != null)
					cell.setCellValue(caption);
			}
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			// The planned total goes in column 34 and is left blank when null.
			BigDecimal planned = entry.getPlannedEuroTotal();
			if (planned != null) {
				cell.setCellValue(planned.doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
		}
	}
	
	/**
	 * Writes one combined row per entry for a prep/shoot/wrap subgroup, filling columns 6–31. Cost
	 * type and planned (33–34) are not written. Quantity is column 10, summed days column 11 and
	 * the rate column 12.
	 */
	private void addMergedDetailsToSheet(String group, String subGroup, String part, List<CalculationEntry> entries, HSSFSheet ws) {
		String language = Localization.getLanguage();
		for(CalculationEntry entry: entries) {
			double totalValue = 0;
			// round each total to whole units before adding them up
			if (entry.getPrepTotal() != null) totalValue += entry.getPrepTotal().setScale(0, RoundingMode.HALF_UP).doubleValue();
			if (entry.getShootTotal() != null) totalValue += entry.getShootTotal().setScale(0, RoundingMode.HALF_UP).doubleValue();
			if (entry.getWrapTotal() != null) totalValue += entry.getWrapTotal().setScale(0, RoundingMode.HALF_UP).doubleValue();
			// Example: phase totals 100.4, 200.5 and 0.6 round to 100, 201 and 1, giving 302. An
			// entry whose phase totals each round to 0 gets no row, even if its unrounded sum is
			// not zero.
			if (totalValue == 0)
				continue;
			
			// Null day counts add 0, so 2 prep, 5 shoot and no wrap days give 7.
			double totalDays = 0;
			if (entry.getPrep() != null) totalDays += entry.getPrep().doubleValue();
			if (entry.getShoot() != null) totalDays += entry.getShoot().doubleValue();
			if (entry.getWrap() != null) totalDays += entry.getWrap().doubleValue();
			
			currentRow++;
			Row row = ws.createRow(currentRow);
			int i = addDescriptions(row);
			//Fill the row:
			Cell cell = row.createCell(i);
			cell.setCellValue(group);
			cell.setCellStyle(styles.get("text_cell"));
			i++;

			cell = row.createCell(i);
			cell.setCellValue(subGroup);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(part);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(entry.getName(language));
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getQuantity() != null) {
				cell.setCellValue(entry.getQuantity().doubleValue());
			}
			cell.setCellStyle(styles.get("quantity_cell"));
			i++;

			cell = row.createCell(i);
			// The summed days are written only when the shoot-day value is set. An entry with only
			// prep or wrap days leaves column 11 blank.
			if (entry.getShoot() != null) {
				cell.setCellValue(totalDays);
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null)
				cell.setCellValue(entry.getRateValue().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}				
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getTravelDays() != null)
				cell.setCellValue(entry.getTravelDays().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getTravelRate() != null)
				cell.setCellValue(entry.getTravelRate().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}				
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getOvertimeResult() != null) {
				BigDecimal result = entry.getOvertimeResult();
				Currency currency = entry.getCurrency();
				result = currency.getForeignValue(result);
				cell.setCellValue(result.doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getOvertimeResult() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getBuyoutResult() != null) {
				BigDecimal result = entry.getBuyoutResult();
				Currency currency = entry.getCurrency();
				result = currency.getForeignValue(result);
				cell.setCellValue(result.doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;

			cell = row.createCell(i);
			if (entry.getBuyoutResult() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getPayrollCategoryInstance() != null) {
				cell.setCellValue(entry.getPayrollCategoryInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getAgencyCommissionInstance() != null) {
				cell.setCellValue(entry.getAgencyCommissionInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;

			cell = row.createCell(i);
			// Column 23 shows the rounded phase sum. The markups are computed with MARKUP_DEFAULT,
			// which works from entry.getTotal() and not from this sum.
			cell.setCellValue(totalValue);
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (totalValue != 0) {
				cell.setCellValue(project.getDefaultCurrency());
			}
			cell.setCellStyle(styles.get("text_cell"));
			addMarkupColumns(entry.getParentGroup(), entry, row, i, MARKUP_DEFAULT);
		}
	}
	
	// markup types, selecting which totals addMarkupColumns uses:
	public static final int MARKUP_DEFAULT = 0;
	public static final int MARKUP_PREP = 1;
	public static final int MARKUP_SHOOT = 2;
	public static final int MARKUP_WRAP = 3;
	
	/**
	 * Writes one shoot row per entry with a non-null, non-zero shoot total. Days come from the
	 * shoot value. Among the phase writers, only this one fills the travel, overtime and buyout
	 * columns, and only MARKUP_SHOOT passes the buyout amount to the markup step.
	 */
	private void addShootDetailsToSheet(String group, String subGroup, String part, List<CalculationEntry> entries, HSSFSheet ws) {
		String language = Localization.getLanguage();
		for(CalculationEntry entry: entries) {
			if (entry.getShootTotal() == null || entry.getShootTotal().compareTo(BigDecimal.ZERO) == 0)
				continue;
			currentRow++;
			Row row = ws.createRow(currentRow);
			int i = addDescriptions(row);
			//Fill the row:
			Cell cell = row.createCell(i);
			cell.setCellValue(group);
			cell.setCellStyle(styles.get("text_cell"));
			i++;

			cell = row.createCell(i);
			cell.setCellValue(subGroup);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(part);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(entry.getName(language));
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getQuantity() != null) {
				cell.setCellValue(entry.getQuantity().doubleValue());
			}
			cell.setCellStyle(styles.get("quantity_cell"));
			i++;

			cell = row.createCell(i);
			if (entry.getShoot() != null) {
				cell.setCellValue(entry.getShoot().doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null)
				cell.setCellValue(entry.getRateValue().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}				
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getTravelDays() != null)
				cell.setCellValue(entry.getTravelDays().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getTravelRate() != null)
				cell.setCellValue(entry.getTravelRate().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}				
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getOvertimeResult() != null) {
				BigDecimal result = entry.getOvertimeResult();
				Currency currency = entry.getCurrency();
				result = currency.getForeignValue(result);
				cell.setCellValue(result.doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getOvertimeResult() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getBuyoutResult() != null) {
				BigDecimal result = entry.getBuyoutResult();
				Currency currency = entry.getCurrency();
				result = currency.getForeignValue(result);
				cell.setCellValue(result.doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;

			cell = row.createCell(i);
			if (entry.getBuyoutResult() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getPayrollCategoryInstance() != null) {
				cell.setCellValue(entry.getPayrollCategoryInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getAgencyCommissionInstance() != null) {
				cell.setCellValue(entry.getAgencyCommissionInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;

			cell = row.createCell(i);
			// Rounded half-up to whole units, so a shoot total of 1234.5 is shown as 1235.
			BigDecimal total = entry.getShootTotal().setScale(0, RoundingMode.HALF_UP);
			cell.setCellValue(total.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (total !=null) {
				cell.setCellValue(project.getDefaultCurrency());
			}
			cell.setCellStyle(styles.get("text_cell"));
			addMarkupColumns(entry.getParentGroup(), entry, row, i, MARKUP_SHOOT);
		}
	}
	
	/**
	 * Writes one prep row per entry with a non-null, non-zero prep total, using prep days and the
	 * prep total. Columns 14–20 are created empty, and the markups use MARKUP_PREP.
	 */
	private void addPrepDetailsToSheet(String group, String subGroup, String part, List<CalculationEntry> entries, HSSFSheet ws) {
		String language = Localization.getLanguage();
		for(CalculationEntry entry: entries) {
			if (entry.getPrepTotal() == null || entry.getPrepTotal().compareTo(BigDecimal.ZERO) == 0)
				continue;
			currentRow++;
			Row row = ws.createRow(currentRow);
			int i = addDescriptions(row);
			//Fill the row:
			Cell cell = row.createCell(i);
			cell.setCellValue(group);
			cell.setCellStyle(styles.get("text_cell"));
			i++;

			cell = row.createCell(i);
			cell.setCellValue(subGroup);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(part);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(entry.getName(language));
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getQuantity() != null)
				cell.setCellValue(entry.getQuantity().doubleValue());
			cell.setCellStyle(styles.get("quantity_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getPrep() != null)
				cell.setCellValue(entry.getPrep().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;			

			cell = row.createCell(i);
			if (entry.getRateValue() != null)
				cell.setCellValue(entry.getRateValue().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}				
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			// The travel, overtime and buyout cells get styles but no values, so the row keeps the
			// same column positions as the other writers.
			cell = row.createCell(i); // traveldays
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			cell = row.createCell(i); // travelrate
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i); // overtime
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i); // buyouts
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getPayrollCategoryInstance() != null) {
				cell.setCellValue(entry.getPayrollCategoryInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getAgencyCommissionInstance() != null) {
				cell.setCellValue(entry.getAgencyCommissionInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;
			
			cell = row.createCell(i);
			// Rounded half-up to whole units, as in the shoot writer.
			BigDecimal total = entry.getPrepTotal().setScale(0, RoundingMode.HALF_UP);
			cell.setCellValue(total.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (total !=null) {
				cell.setCellValue(project.getDefaultCurrency());
			}
			cell.setCellStyle(styles.get("text_cell"));
			addMarkupColumns(entry.getParentGroup(), entry, row, i, MARKUP_PREP);
		}
	}
	
	/**
	 * Mirrors the prep writer, using wrap days, the wrap total rounded half-up, and MARKUP_WRAP.
	 */
	private void addWrapDetailsToSheet(String group, String subGroup, String part, List<CalculationEntry> entries, HSSFSheet ws) {
		String language = Localization.getLanguage();
		for(CalculationEntry entry: entries) {
			if (entry.getWrapTotal() == null || entry.getWrapTotal().compareTo(BigDecimal.ZERO) == 0)
				continue;
			currentRow++;
			Row row = ws.createRow(currentRow);
			int i = addDescriptions(row);
			//Fill the row:
			Cell cell = row.createCell(i);
			cell.setCellValue(group);
			cell.setCellStyle(styles.get("text_cell"));
			i++;

			cell = row.createCell(i);
			cell.setCellValue(subGroup);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(part);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellValue(entry.getName(language));
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getQuantity() != null) {
				cell.setCellValue(entry.getQuantity().doubleValue());
			}
			cell.setCellStyle(styles.get("quantity_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getWrap() != null) {
				cell.setCellValue(entry.getWrap().doubleValue());
			}
			cell.setCellStyle(styles.get("currency_cell"));
			i++;

			cell = row.createCell(i);
			if (entry.getRateValue() != null)
				cell.setCellValue(entry.getRateValue().doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getRateValue() != null && entry.getCurrency() != null) {
				cell.setCellValue(entry.getCurrency().getCurrencyCode());
			}				
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i); // traveldays
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			cell = row.createCell(i); // travelrate
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i); // overtime
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i); // buyouts
			cell.setCellStyle(styles.get("currency_cell"));
			i++;
			
			cell = row.createCell(i);
			cell.setCellStyle(styles.get("text_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getPayrollCategoryInstance() != null) {
				cell.setCellValue(entry.getPayrollCategoryInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;
			
			cell = row.createCell(i);
			if (entry.getAgencyCommissionInstance() != null) {
				cell.setCellValue(entry.getAgencyCommissionInstance().getRate().doubleValue());
			}
			cell.setCellStyle(styles.get("percentage_cell"));
			i++;
			
			cell = row.createCell(i);
			BigDecimal total = entry.getWrapTotal().setScale(0, RoundingMode.HALF_UP);
			cell.setCellValue(total.doubleValue());
			cell.setCellStyle(styles.get("currency_cell"));
			i++;

			cell = row.createCell(i);
			if (total !=null) {
				cell.setCellValue(project.getDefaultCurrency());
			}
			cell.setCellStyle(styles.get("text_cell"));
			addMarkupColumns(entry.getParentGroup(), entry, row, i, MARKUP_WRAP);
		}
	}

	/**
	 * Computes the main, buyout and payroll markups for one entry and writes them after column.
	 * Rates come from the project's handling fee values, keyed by fee group and the entry's
	 * domestic flag. Service-fee entries take their main rate from the service fee group instead
	 * of the group's own.
	 */
	private void addMarkupColumns(CalculationGroup group, CalculationEntry entry, Row row, int column, int markupType) {
		// These zero starting values at scale 6 remain only when markupType matches no case.
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		BigDecimal percentage = group.getProject().getHandlingFeeValue(group.getFeeGroupId(), entry.isDomestic());
		// Buyouts are marked up separately only when the group's buyout fee group id differs from
		// its main fee group id.
		boolean splitBuyout = (group.getBuyoutFeeGroupId() != group.getFeeGroupId());
		BigDecimal buyoutPercentage = group.getProject().getHandlingFeeValue(group.getBuyoutFeeGroupId(), entry.isDomestic());
		BigDecimal buyoutResult = BigDecimal.ZERO.setScale(6);
		BigDecimal payrollCostsResult = BigDecimal.ZERO.setScale(6);
		// fee group 7: payroll costs
		BigDecimal payrollCostsPercentage = group.getProject().getHandlingFeeValue(FeeGroup.FEE_GROUP_PAYROLL_COSTS, entry.isDomestic());
		if(entry.getIsServiceFee()) {
			// fee group 3: service fee
			percentage = group.getProject().getHandlingFeeValue(FeeGroup.FEE_GROUP_SERVICE, entry.isDomestic());
		}
		// When all three rates are null or zero, the method returns without creating cells 25–31,
		// so those columns do not exist in that row.
		if ((percentage == null || percentage.compareTo(BigDecimal.ZERO) == 0) && 
			(payrollCostsPercentage == null || payrollCostsPercentage.compareTo(BigDecimal.ZERO) == 0) && 
			(buyoutPercentage == null || buyoutPercentage.compareTo(BigDecimal.ZERO) == 0)) {
			// if all percentages zero, don't print any results:
			return;
		}
		final BigDecimal bd100 = BigDecimal.valueOf(100);
		// PREP and WRAP never assign buyoutResult, so it stays zero. Even with a split, the buyout
		// markup then comes out zero and is cleared below.
		switch (markupType) {
		case MARKUP_PREP:
			result = entry.getPrepTotal();
			payrollCostsResult = entry.getPrepPayrollCostsValue();
			break;
		case MARKUP_SHOOT:
			result = entry.getShootTotal();
			payrollCostsResult = entry.getShootPayrollCostsValue();
			buyoutResult = entry.getBuyoutResult();
			break;
		case MARKUP_WRAP:
			result = entry.getWrapTotal();
			payrollCostsResult = entry.getWrapPayrollCostsValue();
			break;
		case MARKUP_DEFAULT: // default, single rate:	
			result = entry.getTotal();
			payrollCostsResult = entry.getPayrollCostsValue();
			buyoutResult = entry.getBuyoutResult();
			break;
		default:
			break;
		}
		// Example: total 1000 with buyout 200, main rate 10 and buyout rate 5 leaves a base of 800
		// and a buyout markup of 10. Dividing by 100 always terminates, so the exact divide cannot
		// throw.
		if(splitBuyout && buyoutResult != null && buyoutPercentage != null) {
			result = result.subtract(buyoutResult);
			buyoutResult = buyoutResult.multiply(buyoutPercentage).divide(bd100);
		} else {
			buyoutResult = null;
			buyoutPercentage = null;
		}
		// Payroll costs are likewise removed from the base and marked up at fee group 7's rate.
		// Example: base 800, payroll 300, main 10%, payroll 20% gives 50 plus 60. A null payroll
		// percentage leaves the payroll costs in the base and the payroll columns empty.
		if(payrollCostsResult != null && payrollCostsResult.compareTo(BigDecimal.ZERO) != 0 && payrollCostsPercentage != null) {
			result = result.subtract(payrollCostsResult);
			payrollCostsResult = payrollCostsResult.multiply(payrollCostsPercentage).divide(bd100);
		} else if (payrollCostsPercentage == null) {
			payrollCostsResult = null;
		}
		// Only MARKUP_PREP, MARKUP_SHOOT, MARKUP_WRAP and MARKUP_DEFAULT assign result, so any
		// other type leaves the zero start value. A null percentage gives a zero main markup.
		result = percentage == null ? BigDecimal.ZERO : result.multiply(percentage).divide(bd100);
		// Master-insurance and service-fee entries get cells carrying only the main rate and
		// markup, with that markup also as the total.
		if(entry.getIsMasterInsuranceEntry()) {
			addMarkups(row, column, percentage, result, null, null, null, null, result);
		}
		if(entry.getIsServiceFee()) {
			addMarkups(row, column, percentage, result, null, null, null, null, result);
		}
		// Zero buyout or payroll markups become null, which leaves their cells blank instead of 0
		// and keeps them out of the total.
		if(buyoutResult != null && buyoutResult.compareTo(BigDecimal.ZERO) == 0) {
			buyoutResult = null;
			buyoutPercentage = null;			
		}
		if(payrollCostsResult != null && payrollCostsResult.compareTo(BigDecimal.ZERO)==0) {
			payrollCostsResult = null;
			payrollCostsPercentage = null;
		}
		// Example: total 1000, buyout 200 at 5, payroll 300 at 20 and main rate 10 give a base of
		// 500, a main markup of 50, buyouts 10 and payroll 60, for a total of 120.
		BigDecimal total = result;
		if(buyoutResult != null) {
			total = total.add(buyoutResult);
		}
		if(payrollCostsResult != null) {
			total = total.add(payrollCostsResult);
		}
		// This call writes to the same seven columns as the master-insurance and service-fee calls
		// above.
		addMarkups(row, column, percentage, result, buyoutPercentage, buyoutResult, payrollCostsPercentage, payrollCostsResult, total);
	}

	/**
	 * Writes seven cells at column+1 to column+7: main rate, main markup, buyout rate, buyout
	 * markup, payroll rate, payroll markup and total. A null argument leaves its cell styled but
	 * empty. With column 24, these are columns 25–31, matching the markup headers.
	 */
	private void addMarkups(Row row, int column, BigDecimal percentage1, BigDecimal result1, BigDecimal percentage2, BigDecimal result2, BigDecimal percentage3, BigDecimal result3, BigDecimal total) {
		column++;
		Cell cell = row.createCell(column);
		if (percentage1 != null) {
			cell.setCellValue(percentage1.doubleValue());
		}
		cell.setCellStyle(styles.get("percentage_cell"));
		column++;	
		cell = row.createCell(column);
		if (result1 != null) {
			cell.setCellValue(result1.doubleValue());
		}
		cell.setCellStyle(styles.get("currency_cell"));
		column++;
		cell = row.createCell(column);
		if (percentage2 != null) {
			cell.setCellValue(percentage2.doubleValue());
		}
		cell.setCellStyle(styles.get("percentage_cell"));
		column++;	
		cell = row.createCell(column);
		if (result2 != null) {
			cell.setCellValue(result2.doubleValue());
		}
		cell.setCellStyle(styles.get("currency_cell"));
		column++;
		cell = row.createCell(column);
		if (percentage3 != null) {
			cell.setCellValue(percentage3.doubleValue());
		}
		cell.setCellStyle(styles.get("percentage_cell"));
		column++;	
		cell = row.createCell(column);
		if (result3 != null) {
			cell.setCellValue(result3.doubleValue());
		}
		cell.setCellStyle(styles.get("currency_cell"));
		column++;
		cell = row.createCell(column);
		if (total != null) {
			cell.setCellValue(total.doubleValue());
		}
		cell.setCellStyle(styles.get("currency_cell"));
	}
}
