/*
 * Builds a PDF table summarising a calculation project's costs, with one row per group and per
 * subgroup showing plan, actual and balance, and optionally splitting actuals into
 * planned-external, invoiced-external and internal columns. All of the work happens in the
 * constructor, in this order: it sets the column layout and writes a header row, then walks the
 * groups and their subgroups. After that it may add subtotal and fee rows, then always adds a
 * total row, and may add additional-cost and weather-day rows. Cells fill the table left to right,
 * so every row emits exactly five cells, or eight when actuals are split; each optional split
 * block adds three cells to keep the columns aligned. Split-actual totals gathered during the
 * group loop are used only by the subtotal row.
 */
package net.midaro.cmc.controller.pdf.components;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.math.BigDecimal;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.PdfResourceController;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.domain.details.FeeLayout;

public class ExtendedSummary extends PdfPTable {

  public ExtendedSummary(CalculationProject aProject) throws DocumentException {
    String currency   = "";
    // This flag decides the column count for the whole table, and each later row checks it again
    // so that its cell count matches.
    boolean splitActuals = aProject.getProjectSettings().doSplitActuals();
    
    float[] splitWidths = {.16f,.12f,.12f,.12f,.12f,.12f,.12f,.12f};
    float[] widths = {.23f,.22f,.15f,.15f,.15f};
	// The split layout has eight columns (0.16 plus seven times 0.12) and the plain layout has
	// five (0.23 + 0.22 + 3 × 0.15); both sets sum to 1.0.
	widths = splitActuals ? splitWidths : widths;
    relativeWidths = widths;  
    System.arraycopy(widths, 0, relativeWidths, 0,  widths.length);
    // These inherited table fields are set directly from the chosen widths, so that the column
    // count and the current-row buffer match the layout before any cell is added.
    absoluteWidths = new float[widths.length];
    calculateWidths();
    currentRow = new PdfPCell[absoluteWidths.length]; 

    setKeepTogether(false); //Allow PdfPTable to split over multiple pages.
    setSpacingBefore(15f);
    setWidthPercentage(100);
    // The first row holds the column captions, and marking it as a header repeats it on every page
    // when the table splits.
    setHeaderRows(1);
    getDefaultCell().setBorderWidth(0);

    addCell(new ColumnHeaderCell(Localization.getCaption("summary.group")));
    addCell(new ColumnHeaderCell(""));
    addCell(new ColumnHeaderCell(Localization.getCaption("summary.plan")));
    if (splitActuals) {
      addCell(new ColumnHeaderCell(Localization.getCaption("grid.plannedExternal")));
      addCell(new ColumnHeaderCell(Localization.getCaption("grid.invoicedExternal")));
      addCell(new ColumnHeaderCell(Localization.getCaption("costType.internal")));
    }
    addCell(new ColumnHeaderCell(Localization.getCaption("summary.actual")));
    addCell(new ColumnHeaderCell(Localization.getCaption("summary.balance")));    

    // Zero for the first group, then set to 20 after each group, so only the later groups get a
    // gap above their row.
    float spacingBefore = 0;
    // These running totals grow only when actuals are split, and they feed the split columns of
    // the subtotal row.
    BigDecimal intActualTotal = BigDecimal.ZERO;
    BigDecimal plannedExtTotal = BigDecimal.ZERO;
    BigDecimal invoicedExtTotal = BigDecimal.ZERO;
    Font baseFont = new Font(PdfResourceController.getTableFont());
    
    Font normalFont = new Font(baseFont); 
    Font boldFont = new Font(normalFont);
    boldFont.setStyle(Font.BOLD);    

    for (CalculationGroup group : aProject.getCalculationGroups()) {
      BigDecimal planValue    = group.getGrandTotal();
      BigDecimal actualsValue = group.getActualTotal();
      // The balance is plan minus actual, so a plan of 1000 against actuals of 1200 shows -200.
      BigDecimal balanceValue = planValue.subtract(actualsValue);      
      String groupName = group.getName(Localization.getLanguage());
      
      addCell(new GroupCell(groupName, boldFont, 0, 0, spacingBefore));
      addCell(new GroupCell("", boldFont, 0, 0, spacingBefore));    
      addCell(new GroupCell(Localization.formatCurrency(planValue)+" "+currency, boldFont, 0, 2, spacingBefore));
      
      if (splitActuals) {
    	// Each group's split figures are added to the project-wide running totals before its cells
    	// are written.
    	BigDecimal plannedExternalActuals = group.getPlannedExternalActualsTotal(CalculationGroup.ALL);
    	BigDecimal invoicedExternalActuals = group.getInvoicedExternalActualsTotal(CalculationGroup.ALL);
    	BigDecimal internalActuals = group.getInternalActualsTotal(CalculationGroup.ALL);
        
        plannedExtTotal = plannedExtTotal.add(plannedExternalActuals);
        invoicedExtTotal = invoicedExtTotal.add(invoicedExternalActuals);
        intActualTotal = intActualTotal.add(internalActuals);           	  
        
        addCell(new GroupCell(Localization.formatCurrency(plannedExternalActuals)+" "+currency, boldFont, 0, 2, spacingBefore));
        addCell(new GroupCell(Localization.formatCurrency(invoicedExternalActuals)+" "+currency, boldFont, 0, 2, spacingBefore));
        addCell(new GroupCell(Localization.formatCurrency(internalActuals)+" "+currency, boldFont, 0, 2, spacingBefore));
      }

      addCell(new GroupCell(Localization.formatCurrency(actualsValue)+" "+currency, boldFont, 0, 2, spacingBefore));
      addCell(new GroupCell(Localization.formatCurrency(balanceValue)+" "+currency, boldFont, 0, 2, spacingBefore));      

      // Subgroup rows reuse the plan, actual and balance variables, overwriting the group's values
      // after the group row has been written.
      for (CalculationGroup subGroup : group.getSubGroups()) {
        planValue    = subGroup.getGrandTotal();
        actualsValue = subGroup.getActualTotal();
        balanceValue = planValue.subtract(actualsValue);        
        String subgroupName = subGroup.getName(Localization.getLanguage());
        
        addCell(new SubGroupCell(subgroupName, normalFont, 0, 0, 10f));
        // Unlike the group row, a subgroup's plan value goes into the second column and the third
        // column stays blank.
        addCell(new SubGroupCell(Localization.formatCurrency(planValue)+" "+currency, normalFont, 0, 2));
        addCell(new SubGroupCell("", normalFont, 0, 0));

        if (splitActuals) {
       	  BigDecimal plannedExternalActuals = subGroup.getPlannedExternalActualsTotal(CalculationGroup.ALL);
          BigDecimal invoicedExternalActuals = subGroup.getInvoicedExternalActualsTotal(CalculationGroup.ALL);
          BigDecimal internalActuals = subGroup.getInternalActualsTotal(CalculationGroup.ALL);
          
          addCell(new SubGroupCell(Localization.formatCurrency(plannedExternalActuals)+" "+currency, normalFont, 0, 2, spacingBefore));
          addCell(new SubGroupCell(Localization.formatCurrency(invoicedExternalActuals)+" "+currency, normalFont, 0, 2, spacingBefore));
          addCell(new SubGroupCell(Localization.formatCurrency(internalActuals)+" "+currency, normalFont, 0, 2, spacingBefore));          
        }

        addCell(new SubGroupCell(Localization.formatCurrency(actualsValue)+" "+currency, normalFont, 0, 2));
        addCell(new SubGroupCell(Localization.formatCurrency(balanceValue)+" "+currency, normalFont, 0,2));
      }
      spacingBefore = 20;
    }

    // Subtotal and fee rows appear only when the project's isIncludeFees setting is false and the
    // configured fee layout is not NONE.
    boolean feesEnabled = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE;
    
    if (!aProject.getProjectSettings().isIncludeFees() && feesEnabled) {
      BigDecimal planSubTotal    = aProject.getGrandTotal();
      BigDecimal actualsSubTotal = aProject.getActualTotal();
      // Here the grand and actual totals cover the cost items only; the fees are shown in their
      // own rows below.
      BigDecimal balanceSubTotal = planSubTotal.subtract(actualsSubTotal);
      Font subTotalFont = new Font(normalFont);
      subTotalFont.setStyle(aProject.getProjectSettings().isSubTotalsFontBold() ? Font.BOLD : Font.NORMAL);
      subTotalFont.setColor(aProject.getProjectSettings().getSubTotalsFontColor());

      addCell(new GroupCell(Localization.getCaption("summary.subtotal"), subTotalFont, 0, 0));
      addCell(new GroupCell("", subTotalFont, 0, 0));    
      addCell(new GroupCell(Localization.formatCurrency(planSubTotal)+" "+currency, subTotalFont, 0, 2));

      if (splitActuals) {
        addCell(new GroupCell(Localization.formatCurrency(plannedExtTotal)+" "+currency, subTotalFont, 0, 2));
        addCell(new GroupCell(Localization.formatCurrency(invoicedExtTotal)+" "+currency, subTotalFont, 0, 2));
        addCell(new GroupCell(Localization.formatCurrency(intActualTotal)+" "+currency, subTotalFont, 0, 2));
      }

      addCell(new GroupCell(Localization.formatCurrency(actualsSubTotal)+" "+currency, subTotalFont, 0, 2));
      addCell(new GroupCell(Localization.formatCurrency(balanceSubTotal)+" "+currency, subTotalFont, 0, 2));
      
      // The handling-fee caption is read from GuiController's current project rather than from
      // aProject.
      String handlingFeeName = GuiController.getProject().getGenericSettings().getHandlingFeeName();
          
      //Handling Fees    
      BigDecimal handlingFeePlan    = aProject.getHandlingFeeTotal();
      // Actual handling fees are taken from the project's actuals markup total, and the row's
      // balance subtracts these from the planned handling fee.
      BigDecimal handlingFeeActuals = aProject.getActualsMarkupTotal();
      addCell(new SubGroupCell(handlingFeeName, subTotalFont, 0, 0));
      addCell(new SubGroupCell("", subTotalFont, 0, 0));
      addCell(new SubGroupCell(Localization.formatCurrency(handlingFeePlan)+" "+currency, subTotalFont, 0, 2));
      if (splitActuals) {
    	  addCell(new SubGroupCell("", subTotalFont, 0, 2));
    	  addCell(new SubGroupCell("", subTotalFont, 0, 2));
    	  addCell(new SubGroupCell("", subTotalFont, 0, 2));
      }
      addCell(new SubGroupCell(Localization.formatCurrency(handlingFeeActuals)+" "+currency, subTotalFont, 0, 2));
      addCell(new SubGroupCell(Localization.formatCurrency(handlingFeePlan.subtract(handlingFeeActuals))+" "+currency, subTotalFont, 0, 2));

      // A separate production-fee row appears only when markups are not combined; it shows a plan
      // value and leaves the actual and balance cells blank.
      if (!GuiController.isCombineMarkups()) {
        String productionFeeName = GuiController.getProject().getGenericSettings().getProductionFeeName();
        
        //Production Fees.
        BigDecimal productionFeePlan = aProject.getProductionFeeTotal();
        addCell(new SubGroupCell(productionFeeName, subTotalFont, 0, 0));
        addCell(new SubGroupCell("", subTotalFont, 0, 0));
        addCell(new SubGroupCell(Localization.formatCurrency(productionFeePlan)+" "+currency, subTotalFont, 0, 2));
        if (splitActuals) {
      	  addCell(new SubGroupCell("", subTotalFont, 0, 2));
      	  addCell(new SubGroupCell("", subTotalFont, 0, 2));
      	  addCell(new SubGroupCell("", subTotalFont, 0, 2));
        }
        addCell(new SubGroupCell("", subTotalFont, 0, 2));
        addCell(new SubGroupCell("", subTotalFont, 0, 2));        
      }
    } 
    
    // Built from normalFont and then given the project's totals style and colour, so these
    // settings apply only to the total row.
    Font totalFont = new Font(normalFont);
    totalFont.setStyle(aProject.getProjectSettings().isTotalsFontBold() ? Font.BOLD : Font.NORMAL);
    totalFont.setColor(aProject.getProjectSettings().getTotalsFontColor());    

    //Total plan = Subtotal + HandlingFee + ProductionFee
    addCell(new GroupCell(Localization.getCaption("totalcosts"), totalFont, 0, 0));
    addCell(new GroupCell("", totalFont, 0, 0));
    // The total row is written whether or not the fee rows were shown. For example, a grand total
    // of 10000, a handling fee of 500 and a production fee of 300 give a planned total of 10800.
    BigDecimal totalPlan = aProject.getGrandTotal().add(aProject.getHandlingFeeTotal()).add(aProject.getProductionFeeTotal());
    addCell(new GroupCell(Localization.formatCurrency(totalPlan)+" "+currency, totalFont, 0, 2));
    if (splitActuals) {
  	  // The split columns stay blank in the total row; they only pad the row to eight cells.
  	  addCell(new SubGroupCell("", totalFont, 0, 2));
  	  addCell(new SubGroupCell("", totalFont, 0, 2));
  	  addCell(new SubGroupCell("", totalFont, 0, 2));
    }
    
    //Total actual = Sum(ActualCosts) + SUm(ActualMarkups), balance = plan - actual.
    BigDecimal totalActual = aProject.getActualTotal().add(aProject.getActualsMarkupTotal());    
    // Continuing the example, actual costs of 9000 plus actual markups of 450 give 9450, so the
    // balance cell shows 10800 - 9450 = 1350.
    addCell(new SubGroupCell(Localization.formatCurrency(totalActual)+" "+currency, totalFont, 0, 2));
    addCell(new SubGroupCell(Localization.formatCurrency(totalPlan.subtract(totalActual))+" "+currency, totalFont, 0, 2));
   
    //Additional costs.
    if (aProject.hasAdditionalCosts()) {
      for (AdditionalCosts additionalCosts : aProject.getAdditionalCosts()) {
        // Each additional-cost row gets its own bold setting and colour, taken from that entry.
        Font addFont = new Font(normalFont);
        addFont.setStyle(additionalCosts.isBold() ? Font.BOLD : Font.NORMAL);
        addFont.setColor(additionalCosts.getColor());
        
        // An entry with no value is skipped entirely, so no partial row is emitted and the columns
        // stay aligned.
        if (additionalCosts.getValue() == null)
          continue;
        addCell(new SubGroupCell(additionalCosts.getDescription(), addFont, 0, 0));
        addCell(new SubGroupCell("", addFont, 0, 0));
        // Additional costs are shown only in the plan column; the actual and balance cells stay
        // blank.
        addCell(new SubGroupCell(Localization.formatCurrency(additionalCosts.getValue())+" "+currency, addFont, 0, 2));
        
        if (splitActuals) {
      	  addCell(new SubGroupCell("", addFont, 0, 2));
      	  addCell(new SubGroupCell("", addFont, 0, 2));
      	  addCell(new SubGroupCell("", addFont, 0, 2));
        }
        
        addCell(new SubGroupCell("", addFont, 0, 2));
        addCell(new SubGroupCell("", addFont, 0, 2));
      }
    }
   
    // The weather-day row is added only for productions that are not indoor, and it fills only the
    // plan column, using the plain normal font.
    if (!aProject.getProjectSettings().isIndoorProduction()) {      
      addCell(new SubGroupCell(Localization.getCaption("weatherdayTotal"), normalFont, 0, 0));
      addCell(new SubGroupCell("", normalFont, 0, 0));
      BigDecimal weatherdayTotal = aProject.getWeatherdayTotal();
      addCell(new SubGroupCell(Localization.formatCurrency(weatherdayTotal)+" "+currency, normalFont, 0, 2));
      if (splitActuals) {
      	  addCell(new SubGroupCell("", normalFont, 0, 2));
      	  addCell(new SubGroupCell("", normalFont, 0, 2));
      	  addCell(new SubGroupCell("", normalFont, 0, 2));
      }
      
      addCell(new SubGroupCell("", normalFont, 0, 2));
      addCell(new SubGroupCell("", normalFont, 0, 2));      
    }                
  }
}
