/*
 * Models one cost line of a calculation and derives its money figures from quantity, day counts,
 * rate, overtime, travel and buyout inputs. The parent group and its project supply what the
 * formulas read: commission and payroll categories, markup percentages, currencies, overtime
 * defaults and whether markups are folded into shown values. A parent group must therefore be set
 * before almost any calculation or description call. Net amounts are converted to the domestic
 * currency. Agency commission and payroll costs are then added, and after them the handling and
 * production fee markups, each as a percentage over 100, before totals are scaled and rounded. The
 * class also creates and removes linked travel entries in the parent's travel target group and
 * builds translated export descriptions, and entries built without an id draw one from a static
 * counter shared by all instances.
 */
package net.midaro.cmc.domain;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midaro.cmc.domain.calculable.Calculable;
import net.midaro.cmc.domain.calculable.CalculationEntryView;
import net.midaro.cmc.domain.calculable.Viewable;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.domain.details.CarbonFormula;
import net.midaro.cmc.domain.details.CmcCloneable;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.FieldInfo;
import net.midaro.cmc.domain.details.OvertimeCategory;
import net.midaro.cmc.domain.details.OvertimeSupplement;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.ResourceRegistry;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.domain.details.scope.CalculationUnit;
import net.midaro.cmc.domain.details.scope.ScopeGroup;

/**
 * Equality rests only on entryId (see equals), so a clone, which keeps the id, compares equal to
 * its source.
 */
public class CalculationEntry implements CmcCloneable, Serializable, Calculable {
	private static final long serialVersionUID = 7572322873019612797L;

	/**
	 * Codes stored in carbonBehaviour. Any value other than NONE makes isCarbonRelevant true, and
	 * only WITH_FORMULA lets getIconResourceKey derive an icon from the formula group.
	 */
	public static final int CARBON_BEHAVIOUR_NONE = 0;
	public static final int CARBON_BEHAVIOUR_INFORMATIONAL = 1;
	public static final int CARBON_BEHAVIOUR_WITH_FORMULA = 2;
	
	@Deprecated
	private BigDecimal netResult;
	
	@Deprecated
	private BigDecimal travelCostsNetResult;
	
	@Deprecated
	private BigDecimal buyoutNetResult;
	
	@Deprecated
	private BigDecimal overtimeNetResult;
	
	@Deprecated
	private BigDecimal baseResult;

	@Deprecated
	private BigDecimal travelCostsResult;
	
	@Deprecated
	private BigDecimal buyoutResult;

	@Deprecated
	private AgencyCommission agencyCommission;

	@Deprecated
	private PayrollCategory payrollCategory;
	private CostType costType;
	private boolean invoiced;

	/**
	 * Selects what getScaledTotal folds in. Default skips fee inclusion on the base, commission
	 * and payroll part. Master leaves buyouts out. None applies both.
	 */
	public enum InsuranceType {
		None,
		Default,
		Master
	}
	
	/**
	 * Decides which of getPlannedExternalTotal, getInvoicedExternalTotal or getInternalTotal
	 * returns a value for this entry; the others return null.
	 */
	public enum CostType {
		External, Internal		
	}
	
	/**
	 * Counter for ids of entries built without one. getNextId pre-increments it, so with the start
	 * value of 1 the first such entry gets id 2.
	 */
	private static long id = 1;
	
	private boolean hasTravelEntry;
	private boolean isPreProduction;
	private long travelParentEntryId;
	private String description;

	private boolean isMasterInsuranceEntry;
	private boolean isServiceFee;
	private boolean covidEntry;
	
	/**
	 * Identity used by equals, and the value that linked travel entries store in
	 * travelParentEntryId.
	 */
	private long entryId;
	/**
	 * When above zero, the quantity is read from the insurance totals of the project group with
	 * this id, and isCalculated treats the entry as derived.
	 */
	private int rateValueGroupId;
	private String exportDescription;
	private boolean individualDescription;
	private int exportCostsMode;
	private boolean explicitlyExcluded;
	/**
	 * Source of the project and its settings; most calculation and description methods dereference
	 * it without a null check.
	 */
	private CalculationGroup parentGroup;
	/**
	 * days serves group types with plain day columns, and prep, shoot and wrap serve the PSW
	 * presentation type. getBaseNetResult adds whichever are set.
	 */
	private BigDecimal days;
	private BigDecimal prep;
	private BigDecimal shoot;
	private BigDecimal wrap;
	private BigDecimal quantity;
	private BigDecimal extras;
	
	/**
	 * Names per language, keyed by upper-case language code; getName falls back to the DE entry.
	 */
	private Map<String, String> names;
	
	private OvertimeCategory overtimeCategory;
	private BigDecimal overtimeQuantity;
	private BigDecimal overtimeDays;
	private BigDecimal buyoutPercentage;
	private BigDecimal rateDefault;
	private BigDecimal rateValue;
	private String rateFormula;
	/**
	 * travelDays, travelRate and quantity must all be set for getTravelCostsNetResult to yield
	 * anything but zero.
	 */
	private BigDecimal travelDays;
	private BigDecimal travelRate;
	private boolean causesWeatherdayCosts;
	private boolean causesExtraDayCosts;
	private BigDecimal extraDayValue;
	private String payrollCategoryId;
    private String agencyCommissionId;
    /**
     * When the flag for the entry's side is on (internal for domestic, external for abroad),
     * overtime days and hours come from project settings and the setters for them are ignored.
     */
    private boolean useInternalOvertimeDefault;
    private boolean useExternalOvertimeDefault;
    private Currency currency;
    private boolean isDomestic;
    private String tag;
    /**
     * Explicit planned total in the entry's currency; null lets getPlannedTotal derive it from the
     * calculated total.
     */
    private BigDecimal plannedTotal;
    private BigDecimal actualTotal;
    private Currency actualTotalCurrency;
    private boolean balanceEntry;
	private String balanceRemarks;
	private Boolean balanceChecked;
	private ExportGroup exportGroup;
	private ScopeGroup scopeGroup;
	/**
	 * Overtime amount entered directly. It is used instead of the computed overtime when the
	 * project's overtime calculation type is TOTAL.
	 */
	private BigDecimal overtimeResult;
	private int carbonBehaviour;
	private int carbonFormulaGroup;
	private CarbonFormula carbonFormula;
	private BigDecimal emissionRate;
	private String carbonUrl;
	private ResourceRegistry.ResourceKey iconResourceKey;
	/**
	 * When true, the six markup percentages below are kept per entry: each is copied from the
	 * parent group on first read and from then on no longer follows the group.
	 */
	private boolean individualMarkups;
	private BigDecimal  handlingFeeValue;
	private BigDecimal  agencyProvisionValue;
	private BigDecimal  buyoutHandlingFeeValue;
	private BigDecimal  buyoutAgencyProvisionValue;
	private BigDecimal  payrollCostsHandlingFeeValue;
	private BigDecimal  payrollCostsAgencyProvisionValue;
	private CalculationUnit calculationUnit;

	/**
	 * Draws the next id from the shared counter.
	 */
	public CalculationEntry() {
		this(getNextId());
	}
	
	/**
	 * Sets up both maps and the External cost type. parentGroup stays null, so callers must set it
	 * before calculating.
	 */
	public CalculationEntry(long id) {
		entryId = id;
		fieldInfos = new HashMap<String, FieldInfo>();
		names = new HashMap<String, String>();
		costType = CostType.External;
	}
	/**
	 * Names the new entry with the project's translated caption for a new entry, in DE and EN; the
	 * parent must already belong to a project with a translator.
	 */
	public CalculationEntry(CalculationGroup parent) {
		this();
		parentGroup = parent;
		addName("DE", parentGroup.getProject().getTranslator().getCaption("entry.new", "DE"));
		addName("EN", parentGroup.getProject().getTranslator().getCaption("entry.new", "EN"));
	}

	/**
	 * Leaves parentGroup null and sets only the name for the given language.
	 */
	public CalculationEntry(String language, String entryName) {
		this();
		addName(language, entryName);
	}
	
	/**
	 * Uses the same name text for DE and EN.
	 */
	public CalculationEntry(CalculationGroup parent, String name) {
		this();
		parentGroup = parent;
		addName("DE", name);
		addName("EN",  name);		
	}
	
	/**
	 * Replaces the day count only when one is already set and nonzero, so entries without days
	 * stay without. PSW groups store the value in shoot, groups with another presentation type
	 * except NONE store it in days, and NONE groups are left unchanged. Example: shoot 3 in a PSW
	 * group with setShootDays(5) becomes 5, but shoot 0 stays 0.
	 */
	public void setShootDays(BigDecimal days) {
		int dayPresentationType = GridDefinition.getDayPresentationType(parentGroup.getGroupType());
		if(dayPresentationType == GridDefinition.DAY_PRESENTATION_TYPE_PSW) { 
			if(getShoot() == null || getShoot().compareTo(BigDecimal.ZERO) == 0) {
				return;
			}
			setShoot(days);
		} else if(dayPresentationType != GridDefinition.DAY_PRESENTATION_TYPE_NONE){
			if(getDays() == null || getDays().compareTo(BigDecimal.ZERO) == 0) {
				return;
			}
			setDays(days);
		}
	}
	
	/**
	 * Unlike setShootDays, this writes the days even when none were set, and each null argument
	 * leaves its field untouched. Quantity goes through setQuantity, so the overtime quantity and
	 * the default rate may change with it.
	 */
	public void setValues(BigDecimal quantity, BigDecimal days, BigDecimal rate) {
		if(days != null) {
			int dayPresentationType = GridDefinition.getDayPresentationType(parentGroup.getGroupType());
			if(dayPresentationType == GridDefinition.DAY_PRESENTATION_TYPE_PSW) { 
				setShoot(days);
			} else if(dayPresentationType != GridDefinition.DAY_PRESENTATION_TYPE_NONE){
				setDays(days);
			}
		}
		if(quantity != null) {
			setQuantity(quantity);				
		}
		if(rate != null) {
			setRateValue(rate);				
		}
	}

	public boolean hasIndividualMarkups() {
		return individualMarkups;
	}

	public void setIndividualMarkups(boolean hasIndividualMarkups) {
		individualMarkups = hasIndividualMarkups;
	}

	/**
	 * Sum of the handling and production fee percentages. Both must be non-null, which needs
	 * either individual markups or a parent group.
	 */
	public BigDecimal getMarkupValue() {
		return getHandlingFeeValue().add(getProductionFeeValue());
	}
	
	/**
	 * With individual markups, the first read copies the group value into the entry and later
	 * reads return that stored value. Otherwise the group value is read on each call, or null
	 * comes back without a parent group.
	 */
	public BigDecimal getHandlingFeeValue() {
		if(hasIndividualMarkups()) {
			if(this.handlingFeeValue == null) {
				this.handlingFeeValue = parentGroup.getHandlingFeeValue(this);
			}
			return this.handlingFeeValue;
		} else {
			if(parentGroup == null) {
				return null;
			}
			return parentGroup.getHandlingFeeValue(this);
		}
	}
	
	public void setHandlingFeeValue(BigDecimal handlingFeeValue) {
		this.handlingFeeValue = handlingFeeValue;
	}
	
	/**
	 * Same caching rule as getHandlingFeeValue, for the production fee percentage held in
	 * agencyProvisionValue.
	 */
	public BigDecimal getProductionFeeValue() {
		if(hasIndividualMarkups()) {
			if(this.agencyProvisionValue == null) {
				this.agencyProvisionValue = parentGroup.getProductionFeeValue(this);
			}		
			return this.agencyProvisionValue;
		} else {
			if(parentGroup == null) {
				return null;
			}
			return parentGroup.getProductionFeeValue(this);
		}
	}

	public void setProductionFeeValue(BigDecimal agencyProvisionValue) {
		this.agencyProvisionValue = agencyProvisionValue;
	}
	
	

	/**
	 * Buyout counterpart of getMarkupValue; the buyout percentages follow the same per-entry
	 * caching rule.
	 */
	public BigDecimal getBuyoutMarkupValue() {
		return getBuyoutHandlingFeeValue().add(getBuyoutProductionFeeValue());
	}
	
	/**
	 * Same caching rule as getHandlingFeeValue, for the percentage applied to buyout amounts.
	 */
	public BigDecimal getBuyoutHandlingFeeValue() {
		if(hasIndividualMarkups()) {
			if(this.buyoutHandlingFeeValue == null) {
				this.buyoutHandlingFeeValue = parentGroup.getBuyoutHandlingFeeValue(this);
			}
			return this.buyoutHandlingFeeValue;
		} else {
			if(parentGroup == null) {
				return null;
			}
			return parentGroup.getBuyoutHandlingFeeValue(this);
		}
	}
	
	public void setBuyoutHandlingFeeValue(BigDecimal handlingFeeValue) {
		this.buyoutHandlingFeeValue = handlingFeeValue;
	}
	
	public BigDecimal getBuyoutProductionFeeValue() {
		if(hasIndividualMarkups()) {
			if(this.buyoutAgencyProvisionValue == null) {
				this.buyoutAgencyProvisionValue = parentGroup.getBuyoutProductionFeeValue(this);
			}		
			return this.buyoutAgencyProvisionValue;
		} else {
			if(parentGroup == null) {
				return null;
			}
			return parentGroup.getBuyoutProductionFeeValue(this);
		}
	}

	public void setBuyoutProductionFeeValue(BigDecimal agencyProvisionValue) {
		this.buyoutAgencyProvisionValue = agencyProvisionValue;
	}
	

	/**
	 * Markup percentages applied to payroll costs, with the same per-entry caching rule.
	 */
	public BigDecimal getPayrollCostsMarkupValue() {
		return getPayrollCostsHandlingFeeValue().add(getPayrollCostsProductionFeeValue());
	}
	
	
	public BigDecimal getPayrollCostsHandlingFeeValue() {
		if(hasIndividualMarkups()) {
			if(this.payrollCostsHandlingFeeValue == null) {
				this.payrollCostsHandlingFeeValue = parentGroup.getPayrollCostsHandlingFeeValue(this);
			}
			return this.payrollCostsHandlingFeeValue;
		} else {
			if(parentGroup == null) {
				return null;
			}
			return parentGroup.getPayrollCostsHandlingFeeValue(this);
		}
	}
	
	public void setPayrollCostsHandlingFeeValue(BigDecimal handlingFeeValue) {
		this.payrollCostsHandlingFeeValue = handlingFeeValue;
	}
	
	public BigDecimal getPayrollCostsProductionFeeValue() {
		if(hasIndividualMarkups()) {
			if(this.payrollCostsAgencyProvisionValue == null) {
				this.payrollCostsAgencyProvisionValue = parentGroup.getPayrollCostsProductionFeeValue(this);
			}		
			return this.payrollCostsAgencyProvisionValue;
		} else {
			if(parentGroup == null) {
				return null;
			}
			return parentGroup.getPayrollCostsProductionFeeValue(this);
		}
	}

	public void setPayrollCostsProductionFeeValue(BigDecimal agencyProvisionValue) {
		this.payrollCostsAgencyProvisionValue = agencyProvisionValue;
	}
	
	
	/**
	 * Colour and memo per field, keyed by lower-case field name. CheckInfo drops an info once both
	 * are null, so the map only holds fields that carry something.
	 */
	private Map<String, FieldInfo> fieldInfos;
	/**
	 * Lookups lower-case the name, so 'Rate' and 'rate' reach the same info. A null name or an
	 * unknown field gives null.
	 */
	public FieldInfo getFieldInfo(String fieldName) {
		if(fieldName == null) {
			return null;
		}
		String key = fieldName.toLowerCase();
		if(fieldInfos != null && fieldInfos.containsKey(key)) {
			return fieldInfos.get(key);
		} else {
			return null;
		}
	}

	public Color getFieldColor(String fieldName) {
		if(fieldName == null) {
			return null;
		}
		String key = fieldName.toLowerCase();
		if(fieldInfos != null && fieldInfos.containsKey(key)) {
			return fieldInfos.get(key).getColor();
		} else {
			return null;
		}
	}

	public String getFieldMemo(String fieldName) {
		if(fieldName == null) {
			return null;
		}
		String key = fieldName.toLowerCase();
		if(fieldInfos != null && fieldInfos.containsKey(key)) {
			return fieldInfos.get(key).getMemo();
		} else {
			return null;
		}
	}

	/**
	 * Creates the map and the info on demand, unlike the public getters, which never add entries.
	 */
	private FieldInfo getFieldInfoInternal(String fieldName) {
		String key = fieldName.toLowerCase();
		if(fieldInfos == null) {
			fieldInfos = new HashMap<String, FieldInfo>();
		}
		if(!fieldInfos.containsKey(key)) {
			fieldInfos.put(key, new FieldInfo(key));
		}
		return fieldInfos.get(key);
	}

	/**
	 * Setting a null colour on a field without a memo removes its info again through CheckInfo.
	 */
	public void setFieldColor(String fieldName, Color color) {
		if(fieldName == null) {
			return;
		}
		FieldInfo info = getFieldInfoInternal(fieldName);
		info.setColor(color);
		CheckInfo(info);
	}

	public void setFieldMemo(String fieldName, String memo) {
		if(fieldName == null) {
			return;
		}
		FieldInfo info = getFieldInfoInternal(fieldName);
		info.setMemo(memo);
		CheckInfo(info);
	}

	/**
	 * Runs after each change, so a cleared field neither stays in the map nor gets copied by
	 * clone.
	 */
	private void CheckInfo(FieldInfo info) {
		if(info.getMemo() == null && info.getColor() == null) {
			fieldInfos.remove(info.getFieldName());
		}
	}
	
	public CarbonFormula getCarbonFormula() {
		return carbonFormula;
	}

	public void setCarbonFormula(CarbonFormula carbonFormula) {
		this.carbonFormula = carbonFormula;
	}

	/**
	 * Returns null without a formula. For the taxi formula group the entry's rounded money total
	 * serves as the rate; every other group uses the stored emissionRate.
	 */
	public BigDecimal getEmissionRate() {
		if(carbonFormula == null) {
			return null;
		}
		if(carbonFormulaGroup == CarbonFormula.FORMULA_GROUP_TAXI) {
			return getTotal();
		}
		return emissionRate;
	}

	public void setEmissionRate(BigDecimal emissionRate) {
		this.emissionRate = emissionRate;
	}

	/**
	 * Adds the handling and production fee percentages: result plus result times each percentage
	 * over 100. Example: 1000 with 5 and 10 percent gives 1000 + 50 + 100 = 1150. Null and zero
	 * pass through unchanged. Dividing by 100 always terminates, so the unrounded divide cannot
	 * throw.
	 */
	private BigDecimal getIncludedResult(BigDecimal result) {
		if(result == null || result.compareTo(BigDecimal.ZERO) == 0) {
			return result;
		}
		BigDecimal internalResult = BigDecimal.ZERO.add(result);
		BigDecimal divisor = BigDecimal.valueOf(100);
		BigDecimal handlingFeeResult = internalResult.multiply(getHandlingFeeValue()).divide(divisor);
		BigDecimal productionFeeResult = internalResult.multiply(getProductionFeeValue()).divide(divisor);
		internalResult = internalResult.add(handlingFeeResult).add(productionFeeResult);
		return internalResult;
	}

	/**
	 * Weatherday variant: only the project's weatherday handling fee for the entry's side is
	 * added, with no production fee. Example: 220 at 5 percent gives 231.
	 */
	private BigDecimal getIncludedWeatherdayResult(BigDecimal result) {
		if(result == null || result.compareTo(BigDecimal.ZERO) == 0) {
			return result;
		}
		BigDecimal divisor = BigDecimal.valueOf(100);
		BigDecimal handlingFeeValue = parentGroup.getProject().getHandlingFeeValue(FeeGroup.FEE_GROUP_WEATHERDAY, isDomestic);
		BigDecimal handlingFeeResult = result.multiply(handlingFeeValue).divide(divisor);
		return result.add(handlingFeeResult);
	}

	/**
	 * Buyout amounts take the buyout fee percentages. Unlike getIncludedResult there is no
	 * shortcut for null or zero, so the argument must not be null.
	 */
	private BigDecimal getIncludedBuyoutResult(BigDecimal result) {
		BigDecimal divisor = BigDecimal.valueOf(100);
		BigDecimal handlingFeeResult = result.multiply(getBuyoutHandlingFeeValue()).divide(divisor);
		BigDecimal productionFeeResult = result.multiply(getBuyoutProductionFeeValue()).divide(divisor);
		return result.add(handlingFeeResult).add(productionFeeResult);
	}

	/**
	 * Payroll cost amounts take the payroll cost handling plus production percentages.
	 */
	private BigDecimal getIncludedPayrollCosts(BigDecimal result) {
		BigDecimal divisor = BigDecimal.valueOf(100);
		BigDecimal handlingFeeResult = result.multiply(getPayrollCostsHandlingFeeValue()).divide(divisor);
		BigDecimal productionFeeResult = result.multiply(getPayrollCostsProductionFeeValue()).divide(divisor);
		return result.add(handlingFeeResult).add(productionFeeResult);
	}

	/**
	 * Weatherday payroll costs get only the payroll cost handling fee, with no production fee.
	 */
	private BigDecimal getIncludedWeatherdayPayrollCosts(BigDecimal result) {
		BigDecimal divisor = BigDecimal.valueOf(100);
		BigDecimal handlingFeeResult = result.multiply(getPayrollCostsHandlingFeeValue()).divide(divisor);
		return result.add(handlingFeeResult);
	}

	public void setParentGroup(CalculationGroup group) {
		parentGroup = group;
	}
	
	public CalculationGroup getParentGroup() {
		return parentGroup;
	}

	/**
	 * Pre-increments the shared counter, so each call returns one more than the last.
	 */
	private static long getNextId() {
		return ++id;
	}
	
	/**
	 * The next default-constructed entry receives this value plus one; setting 100 makes it 101.
	 */
	public static void setNextId(long id) {
		CalculationEntry.id = id;
	}
	
	public long getEntryId() {
		return entryId;
	}

	public void setEntryId(long idParam){
		entryId = idParam;
	}
	
	public void setTag(String tag) {
	    this.tag = tag;
	}
	
	public String getTag() {
	    return tag;
	}
	
	public void setNames(Map<String, String> names) {
	    this.names = names;
	}
	
	/**
	 * addName upper-cases the code as well, so 'de' and 'DE' address the same name.
	 */
	public void setName(String language, String name) {
	    addName(language.toUpperCase(), name);
	}
	
	/**
	 * Looks up the upper-cased code and falls back to DE, returning null when neither exists. A
	 * '{director}' placeholder is replaced by the project's director description value only when
	 * that value is non-blank; otherwise the placeholder stays in the text. The replacement path
	 * needs a parent group.
	 */
	public String getName(String language) {
		String result = names.get(language.toUpperCase());
		if(result == null) {
			result = names.get("DE");
		}
		if(result == null) {
			return null;
		}
		if(result.indexOf("{director}") > -1) {
			String directorName = parentGroup.getProject().getProjectSettings().getDescriptionValue("director");
			if(directorName != null && !directorName.trim().equals("")) {
				result = result.replace("{director}", directorName);
			}
		}
	
		return result;
	}
	
	public void addName(String language, String name) {
	    names.put(language.toUpperCase(), name);
	}

	public Map<String, String> getNames() {
	    return names;
	}
	
	
	/**
	 * Domestic entries resolve agencyCommissionId among the project's internal commissions and
	 * others among the external ones. Methods that use the result without a null check need a
	 * matching commission.
	 */
	public AgencyCommission getAgencyCommissionInstance() {
	    return isDomestic ? parentGroup.getProject().getInternalCommission(agencyCommissionId) : 
	                        parentGroup.getProject().getExternalCommission(agencyCommissionId);
	}
	
	public BigDecimal getAgencyCommissionValue() {
		return getAgencyCommissionValue(false);
	}

	/**
	 * Returns getAgencyCommission, so the value is an amount, fee-inclusive when the project
	 * includes fees, not the commission rate.
	 */
	public BigDecimal getAgencyCommissionValue(boolean isPreProduction) {
		return getAgencyCommission(isPreProduction);
	}
	
	/**
	 * Insurance lines treat rateValue as a percentage of the quantity, which getQuantity may
	 * derive from other totals. Example: quantity 200000 at rate 1.5 gives 3000. An empty rate or
	 * quantity gives zero at scale 6, and the currency conversion runs whenever a currency is set,
	 * domestic or not.
	 */
	private BigDecimal getInsuranceBaseResult() {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		BigDecimal qty = getQuantity();
		boolean rateValueEmpty = rateValue == null || rateValue.compareTo(BigDecimal.ZERO) == 0;
		boolean quantityEmpty = qty == null || qty.compareTo(BigDecimal.ZERO) == 0;
		if(rateValueEmpty || quantityEmpty) {
			return result;
		}
		result = qty.multiply(rateValue).divide(BigDecimal.valueOf(100));
		if(currency != null) {
			result = currency.getDomesticValue(result);
		}		
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Entries whose quantity comes from other totals (master insurance, service fee or a linked
	 * rate group) count as calculated, and getBaseResult adds no fees to them.
	 */
	private boolean isCalculated() {
		if(!isMasterInsuranceEntry && !isServiceFee && rateValueGroupId <= 0) {
			return false;
		}
		return true;
	}
	
	private BigDecimal getBaseResult() {
		return getBaseResult(false);
	}
	
	/**
	 * Insurance groups use the percentage formula of getInsuranceBaseResult. Other entries
	 * multiply the summed days by the stored quantity field (not getQuantity) and the rate, and
	 * prep and wrap count only outside pre-production. Example: prep 1, shoot 3, wrap 1, quantity
	 * 2 and rate 500 give 5 x 2 x 500 = 5000, or 3 x 2 x 500 = 3000 with forPreProduction.
	 */
	private BigDecimal getBaseNetResult(boolean forPreProduction) {
		if(getParentGroup().getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE) {
			return getInsuranceBaseResult();
		}
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		boolean rateValueEmpty = rateValue == null || rateValue.compareTo(BigDecimal.ZERO) == 0;
		boolean quantityEmpty = quantity == null || quantity.compareTo(BigDecimal.ZERO) == 0;
		BigDecimal daysTotal = new BigDecimal(0);
		if(days != null) {
			daysTotal =  daysTotal.add(days);
		}
		if(shoot != null) {
			daysTotal =  daysTotal.add(shoot);
		}
		if(!forPreProduction) {
			if(prep != null) {
				daysTotal =  daysTotal.add(prep);
			}
			if(wrap != null) {
				daysTotal =  daysTotal.add(wrap);
			}
		}
		if(rateValueEmpty || daysTotal == BigDecimal.ZERO || quantityEmpty || rateValueEmpty) {
			// result is zero
		} else {
			result = daysTotal.multiply(quantity).multiply(rateValue);
		}

		// Domestic entries skip the conversion even when a currency is set.
		if(!isDomestic && currency != null) {
			result = currency.getDomesticValue(result);
		}
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	/**
	 * Each product here is still in percent units, and the single division by 100 at the end
	 * scales them together. The base takes the handling fee, and payroll costs and commission add
	 * their own handling parts. Outside pre-production, buyout (with the buyout fee), travel and
	 * overtime are added too. Example: base 1000 at 5 percent with no category, no commission and
	 * no extras gives 5000 / 100 = 50.
	 */
	public BigDecimal getHandlingFeeTotal(boolean forPreProduction) {
		BigDecimal result = getBaseNetResult(forPreProduction);

		BigDecimal handlingFeeResult = result.multiply(getHandlingFeeValue())
												  .add(getPayrollCostsHandlingFee(forPreProduction))
												  .add(getAgencyCommissionHandlingFee(forPreProduction));
		if(!forPreProduction) {
			BigDecimal buyoutResult = getBuyoutNetResult();
			// Zero parts are skipped, which also avoids reading the buyout fee percentage when
			// there is no buyout.
			if(buyoutResult.compareTo(BigDecimal.ZERO) != 0) {
				handlingFeeResult = handlingFeeResult.add(buyoutResult.multiply(getBuyoutHandlingFeeValue()));
			}
	
			BigDecimal travelCostsResult = getTravelCostsNetResult();
			if(travelCostsResult.compareTo(BigDecimal.ZERO) != 0) {
				handlingFeeResult = handlingFeeResult.add(travelCostsResult.multiply(getHandlingFeeValue()));
			}
	
			BigDecimal overtimeResult = getOvertimeNetResult();
			if(overtimeResult.compareTo(BigDecimal.ZERO) != 0) {
				handlingFeeResult = handlingFeeResult.add(overtimeResult.multiply(getHandlingFeeValue()));
			}
		}
		
		return handlingFeeResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
	}

	/**
	 * Mirror of getHandlingFeeTotal using the production fee percentages and the production parts
	 * of payroll costs and commission.
	 */
	public BigDecimal getProductionFeeTotal(boolean forPreProduction) {
		BigDecimal result = getBaseNetResult(forPreProduction);

		BigDecimal productionFeeResult = result.multiply(getProductionFeeValue())
				                                    .add(getPayrollCostsProductionFee(forPreProduction))
				                                    .add(getAgencyCommissionProductionFee(forPreProduction));
		

		if(!forPreProduction) {
			BigDecimal buyoutResult = getBuyoutNetResult();
			if(buyoutResult.compareTo(BigDecimal.ZERO) != 0) {
				productionFeeResult = productionFeeResult.add(buyoutResult.multiply(getBuyoutProductionFeeValue()));
			}
	
			BigDecimal travelCostsResult = getTravelCostsNetResult();
			if(travelCostsResult.compareTo(BigDecimal.ZERO) != 0) {
				productionFeeResult = productionFeeResult.add(travelCostsResult.multiply(getProductionFeeValue()));
			}
	
			BigDecimal overtimeResult = getOvertimeNetResult();
			if(overtimeResult.compareTo(BigDecimal.ZERO) != 0) {
				productionFeeResult = productionFeeResult.add(overtimeResult.multiply(getProductionFeeValue()));
			}
		}
		
		return productionFeeResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
	}


	
	/**
	 * The weatherday base is quantity times rate, without any day count and without currency
	 * conversion; either value missing gives zero.
	 */
	private BigDecimal getWeatherdayBaseNetResult() {
		if(quantity == null || rateValue == null) {
			return BigDecimal.ZERO;
		}
		return quantity.multiply(rateValue);
	}

	
	/**
	 * Net base plus fees when the project includes them, except for calculated entries.
	 */
	private BigDecimal getBaseResult(boolean forPreProduction) {
		BigDecimal result = getBaseNetResult(forPreProduction);
		if(parentGroup.getProject().getProjectSettings().isIncludeFees() && !isCalculated()) {
			result = getIncludedResult(result);
		}
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Under the TOTAL overtime type, the stored overtimeResult is returned as entered, with null
	 * replaced by zero and kept. Otherwise overtime is rate x overtime quantity x overtime days,
	 * and for each supplement that base times its hours over the hours per day, times its
	 * percentage over 100. Example: rate 500, quantity 2 and days 3 give 3000; 2 hours on a
	 * 10-hour day give 600, and 25 percent of that is 150.
	 */
	private BigDecimal getOvertimeNetResult() {
		if(parentGroup != null && parentGroup.getProject().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL) {
			if(overtimeResult == null) {
				overtimeResult = BigDecimal.ZERO;
			}
			return overtimeResult;
		}
	
		// A zero pre-production base (no rate, no quantity, or no days and shoot) gives zero
		// overtime without looking at supplements.
		BigDecimal baseResult = getBaseNetResult(true);
		
		if(baseResult == null || BigDecimal.ZERO.compareTo(baseResult) == 0) {
			return BigDecimal.ZERO;
		}

	    BigDecimal result = BigDecimal.ZERO;
	    
	    OvertimeCategory category = overtimeCategory;
	    BigDecimal days = overtimeDays;

	    // With the internal (domestic) or external (abroad) default the category and days come from
	    // project settings.
	    if(isDomestic ? useInternalOvertimeDefault : useExternalOvertimeDefault) {
	        // Builds a temporary category from the default hours for each configured percentage,
	        // so the entry's own category is left as it is.
	        category = new OvertimeCategory();
	        ProjectSettings settings = parentGroup.getProject().getProjectSettings();

	        days = isDomestic ? settings.getInternalOvertimeDaysDefault() : settings.getExternalOvertimeDaysDefault();
            for(int percentage : settings.getOvertimePercentages()) {
                category.setOvertimeValue(percentage, getOvertimeValue(percentage));
            }
            
	    } else {
	        category = getOvertimeCategory();
	    }
	    
	    // Hours per working day for the entry's side; the supplement hours are divided by it.
	    int hoursPerDay = isDomestic ? parentGroup.getProject().getProjectSettings().getInternalOvertimeDayBase() : 
	                                   parentGroup.getProject().getProjectSettings().getExternalOvertimeDayBase();
	    if(category != null && category.getOvertimeSupplements() != null && overtimeQuantity != null && days != null) {
	        BigDecimal overtimeBase = rateValue.multiply(overtimeQuantity).multiply(days);
	        for (OvertimeSupplement supplement : category.getOvertimeSupplements()) {
	            // divide with a rounding mode keeps the scale of the dividend, so with
	            // whole-number inputs the hour share is rounded to whole units before the
	            // percentage is applied: 1000 x 1 / 3 gives 333.
	            result = result.add(overtimeBase.multiply(supplement.getHours()).
	                    divide(BigDecimal.valueOf(hoursPerDay),
	                    RoundingMode.HALF_UP).multiply(supplement.getPercentage().divide(BigDecimal.valueOf(100))));
	        }
	    }

		if(!isDomestic && currency != null) {
			// A zero result skips the currency call.
			if(result.compareTo(BigDecimal.ZERO) != 0) {
				result = currency.getDomesticValue(result);
			}
		}
		
	    return result;
	}	
	
	/**
	 * Fee-inclusive overtime uses the general handling and production percentages, not separate
	 * overtime ones.
	 */
	public BigDecimal getOvertimeResult() {
		BigDecimal result = getOvertimeNetResult();
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedResult(result);
		}
		return result;
	}
	
	/**
	 * Works like one supplement of getOvertimeNetResult for a single percentage, but it checks the
	 * fee-inclusive base.
	 */
	public BigDecimal getPartialOvertimeResult(int percentage) {
		BigDecimal result = BigDecimal.ZERO; 
	    // Under the TOTAL overtime type there is no split per percentage, and each part is zero.
	    if(parentGroup != null && parentGroup.getProject().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL) {
	        return BigDecimal.ZERO;
	    }
	    
		// Unlike getOvertimeNetResult, this checks the full, fee-inclusive base, so prep or wrap
		// days alone are enough to continue.
		BigDecimal baseResult = getBaseResult();
		
		if(baseResult == null || BigDecimal.ZERO.compareTo(baseResult) == 0) {
			return BigDecimal.ZERO;
		}
		
	    // Hours come from the defaults or the entry's category through getOvertimeValue; no hours
	    // means no amount.
	    BigDecimal hours = getOvertimeValue(percentage);
	    if(hours == null || BigDecimal.ZERO.compareTo(hours) == 0) {
	        return BigDecimal.ZERO;
	    }
	    
	    BigDecimal days = overtimeDays;

	    if(isDomestic && useInternalOvertimeDefault) {
            ProjectSettings settings = parentGroup.getProject().getProjectSettings();
            days = settings.getInternalOvertimeDaysDefault();
	    } else if(!isDomestic && useExternalOvertimeDefault) {
            ProjectSettings settings = parentGroup.getProject().getProjectSettings();
            days = settings.getExternalOvertimeDaysDefault();
        } 
	    
	    int hoursPerDay = isDomestic ? parentGroup.getProject().getProjectSettings().getInternalOvertimeDayBase() : 
	                                   parentGroup.getProject().getProjectSettings().getExternalOvertimeDayBase();
	    // Same per-supplement formula as getOvertimeNetResult for the given percentage. The base
	    // uses rateValue, which must be set whenever overtime quantity and days are.
	    if(overtimeQuantity != null && days != null) {
	        BigDecimal overtimeBase = rateValue.multiply(overtimeQuantity).multiply(days);
	        result = result.add(overtimeBase.multiply(hours)
	                .divide(BigDecimal.valueOf(hoursPerDay),
	                RoundingMode.HALF_UP)
	                .multiply(BigDecimal.valueOf(percentage).divide(BigDecimal.valueOf(100))));
	    }
        if(!isDomestic && currency != null) {
            if(result.compareTo(BigDecimal.ZERO) != 0) {
                result = currency.getDomesticValue(result);
            }
        }
	    
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedResult(result);
		}
		
		return result;
	}	

	/**
	 * Computes rate x days x quantity, for example 200 x 2 x 3 = 1200, and converts it to domestic
	 * for abroad entries; any missing factor gives zero.
	 */
	private BigDecimal getTravelCostsNetResult() {
		BigDecimal result = BigDecimal.ZERO;
		if(quantity != null && travelRate != null && travelDays != null) {
			result = travelRate.multiply(travelDays).multiply(quantity);
			if(!isDomestic && currency != null) {
				if(result.compareTo(BigDecimal.ZERO) != 0) {
					result = currency.getDomesticValue(result);
				}
			}
		}
		return result;
	}
	
	/**
	 * Insurance callers get the net value; other callers get fees added when the project includes
	 * them.
	 */
	private BigDecimal getTravelCostsResult(boolean forInsurance) {
		BigDecimal result = getTravelCostsNetResult();
		// travel costs are not included in the base result
		if(!forInsurance && parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedResult(result);
		}
		return result;
	}

	/**
	 * Travel costs plus commission and payroll costs on them. With fees included and forInsurance
	 * false, base plus commission take the general markups and payroll costs take the payroll cost
	 * markups. Needs both a commission and a payroll category for the entry's side.
	 */
	private BigDecimal getTravelTotal(boolean forInsurance) {
		BigDecimal base = getTravelCostsNetResult();
		AgencyCommission agencyCommission = getAgencyCommissionInstance();
		PayrollCategory payrollCategory = getPayrollCategoryInstance();
		BigDecimal commission = base.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)));
		BigDecimal payrollCosts = base.multiply(payrollCategory.getRate()).divide(BigDecimal.valueOf(100));
		if(!forInsurance && parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			return getIncludedResult(base.add(commission)).add(getIncludedPayrollCosts(payrollCosts)).setScale(6, RoundingMode.HALF_UP);
		} else {
			return base.add(commission).add(payrollCosts).setScale(6, RoundingMode.HALF_UP);
		}
	}

	/**
	 * A missing or zero quantity counts as 1, so a buyout can be priced on the rate alone.
	 * Example: quantity null, rate 1000 and percentage 50 give 500. The result is converted to
	 * domestic when abroad and rounded to whole units.
	 */
	public BigDecimal getBuyoutNetResult() {
		BigDecimal result = BigDecimal.ZERO;
		BigDecimal buyoutQuantity = (quantity == null || BigDecimal.ZERO.compareTo(quantity) == 0) ? BigDecimal.ONE : quantity;
		if(buyoutPercentage != null && buyoutQuantity != null && rateValue != null) {
			result = buyoutQuantity.multiply(rateValue).multiply(buyoutPercentage).divide(BigDecimal.valueOf(100));
		}
		if(!isDomestic && currency != null) {
			result = currency.getDomesticValue(result);
		}

		return result.setScale(0, RoundingMode.HALF_UP);
	}

	/**
	 * A zero buyout returns before the commission and category are looked up. Otherwise commission
	 * joins the buyout and both take the buyout markups, while payroll costs take the payroll cost
	 * markups. Example: net 500 with 10 percent payroll and 5 percent commission and no fees gives
	 * 500 + 25 + 50 = 575.
	 */
	public BigDecimal getBuyoutTotal() {
		BigDecimal buyoutResult = getBuyoutNetResult();
		if(BigDecimal.ZERO.compareTo(buyoutResult) == 0) {
			return buyoutResult.setScale(0, RoundingMode.HALF_UP);
		}
		PayrollCategory payrollCategory = getPayrollCategoryInstance();
		AgencyCommission agencyCommission = getAgencyCommissionInstance();
		
		BigDecimal payrollCostsResult = buyoutResult.multiply(payrollCategory.getRate()).divide(BigDecimal.valueOf(100));
		BigDecimal agencyCommissionResult = buyoutResult.multiply(agencyCommission.getRate()).divide(BigDecimal.valueOf(100));
		
		buyoutResult = buyoutResult.add(agencyCommissionResult);
		
		BigDecimal result = parentGroup.getProject().getProjectSettings().isIncludeFees() ? 
				getIncludedBuyoutResult(buyoutResult).add(getIncludedPayrollCosts(payrollCostsResult)) :
				buyoutResult.add(payrollCostsResult);
		return result.setScale(0, RoundingMode.HALF_UP);
	}

	/**
	 * Buyout with the buyout markups only, without commission or payroll costs, rounded to whole
	 * units.
	 */
	public BigDecimal getBuyoutResult() {
		BigDecimal result = getBuyoutNetResult();
		if(result == null || BigDecimal.ZERO.compareTo(result) == 0) {
			return BigDecimal.ZERO;
		}
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedBuyoutResult(result);
		} 
		return result.setScale(0, RoundingMode.HALF_UP);
	}

	/**
	 * The insurance bases take base plus overtime and travel, never the buyout; this method and
	 * getInsurancePayrollCostsBase compute the same sum.
	 */
	private BigDecimal calculateInsuranceAgencyCommissionBase(boolean forPreProduction) {
		BigDecimal result = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			result = result.add(getOvertimeNetResult()).add(getTravelCostsNetResult());
		}
		return result;
	}

	public BigDecimal getInsurancePayrollCostsBase(boolean forPreProduction) {
		BigDecimal result = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			result = result.add(getOvertimeNetResult()).add(getTravelCostsNetResult());
		}
		return result;
	}

	/**
	 * Payroll costs apply the category rate to base, travel, overtime and buyout; pre-production
	 * uses the base alone. Example: base 1000, travel 200, no overtime and buyout 500 at 20
	 * percent give 340. No category gives zero at scale 6.
	 */
	public BigDecimal getPayrollCostsNetResult(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		PayrollCategory payrollCategory = getPayrollCategoryInstance();
		if(payrollCategory == null) {
			return result;
		}
		BigDecimal base = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			base = base.add(getTravelCostsNetResult()).add(getOvertimeNetResult()).add(getBuyoutNetResult());
		}
		result = result.add(base.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))));
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Adds the payroll cost markups when the project includes fees.
	 */
	public BigDecimal getPayrollCosts(boolean forPreProduction) {
		BigDecimal result = getPayrollCostsNetResult(forPreProduction);
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedPayrollCosts(result);
		}
		return result.setScale(6, RoundingMode.HALF_UP);			
	}
	
	/**
	 * The result stays in percent units (rate share times markup percentage, not divided by 100),
	 * because getHandlingFeeTotal divides its whole sum once.
	 */
	public BigDecimal getPayrollCostsHandlingFee(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		PayrollCategory payrollCategory = getPayrollCategoryInstance();
		if(payrollCategory == null) {
			return result;
		}
		BigDecimal base = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			base = base.add(getTravelCostsNetResult()).add(getOvertimeNetResult()).add(getBuyoutNetResult());
		}
		result = result.add(base.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))).multiply(getPayrollCostsHandlingFeeValue()));
		return result.setScale(6, RoundingMode.HALF_UP);			
	}

	/**
	 * Production fee counterpart of getPayrollCostsHandlingFee, also left in percent units.
	 */
	public BigDecimal getPayrollCostsProductionFee(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		PayrollCategory payrollCategory = getPayrollCategoryInstance();
		if(payrollCategory == null) {
			return result;
		}
		BigDecimal base = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			base = base.add(getTravelCostsNetResult()).add(getOvertimeNetResult()).add(getBuyoutNetResult());
		}
		result = result.add(base.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))).multiply(getPayrollCostsProductionFeeValue()));
		return result.setScale(6, RoundingMode.HALF_UP);			
	}
	
	/**
	 * Payroll costs on the weatherday base (quantity x rate), fee-inclusive when the project
	 * includes fees.
	 */
	public BigDecimal getPayrollCostsWeatherdayValue() {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		PayrollCategory payrollCategory = getPayrollCategoryInstance();
		if(payrollCategory == null) {
			return result;
		}
		BigDecimal base = getWeatherdayBaseNetResult();
		result = result.add(base.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))));
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedPayrollCosts(result);
		}
		return result.setScale(6, RoundingMode.HALF_UP);			
	}
	
	/**
	 * Commission is applied to base, travel and overtime, with the general markups when fees are
	 * included. The buyout commission is added separately with the buyout markups. Example with no
	 * fees: base 1000 and buyout 500 at 10 percent give 100 + 50 = 150. No commission for the
	 * entry gives zero.
	 */
	public BigDecimal getAgencyCommission(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		AgencyCommission agencyCommission = getAgencyCommissionInstance();
		if(agencyCommission == null) {
			return result;
		}
		BigDecimal base = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			base = base.add(getTravelCostsNetResult()).add(getOvertimeNetResult());
		}
		result = result.add(base.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100))));
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedResult(result);
		}
		if(!forPreProduction) {
			BigDecimal buyoutResult = getBuyoutNetResult().multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)));
			if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
				buyoutResult = getIncludedBuyoutResult(buyoutResult);
			}
			result = result.add(buyoutResult);
		}
		return result.setScale(6, RoundingMode.HALF_UP);			
	}

	/**
	 * Like getPayrollCostsHandlingFee, the result stays in percent units for getHandlingFeeTotal,
	 * and the buyout share takes the buyout handling fee.
	 */
	public BigDecimal getAgencyCommissionHandlingFee(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		AgencyCommission agencyCommission = getAgencyCommissionInstance();
		if(agencyCommission == null) {
			return result;
		}
		BigDecimal base = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			base = base.add(getTravelCostsNetResult()).add(getOvertimeNetResult());
		}
		result = result.add(base.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100))).multiply(getHandlingFeeValue()));
		if(!forPreProduction) {
			BigDecimal buyoutResult = getBuyoutNetResult().multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)));
			result = result.add(buyoutResult.multiply(getBuyoutHandlingFeeValue()));
		}
		return result.setScale(6, RoundingMode.HALF_UP);			
	}

	/**
	 * Production fee counterpart of getAgencyCommissionHandlingFee, using the general and buyout
	 * production percentages.
	 */
	public BigDecimal getAgencyCommissionProductionFee(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		AgencyCommission agencyCommission = getAgencyCommissionInstance();
		if(agencyCommission == null) {
			return result;
		}
		BigDecimal base = getBaseNetResult(forPreProduction);
		if(!forPreProduction) {
			base = base.add(getTravelCostsNetResult()).add(getOvertimeNetResult());
		}
		result = result.add(base.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100))).multiply(getProductionFeeValue()));
		if(!forPreProduction) {
			BigDecimal buyoutResult = getBuyoutNetResult().multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)));
			result = result.add(buyoutResult.multiply(getBuyoutProductionFeeValue()));
		}
		return result.setScale(6, RoundingMode.HALF_UP);			
	}
	
	
	
	/**
	 * Passing null for the other argument makes the three-argument version skip it.
	 */
	public BigDecimal calculateInsuranceSurcharges(AgencyCommission agencyCommission, boolean forPreProduction) {
		return calculateInsuranceSurcharges(agencyCommission, null, forPreProduction);
	}

	public BigDecimal calculateInsuranceSurcharges(PayrollCategory payrollCategory, boolean forPreProduction) {
		return calculateInsuranceSurcharges(null, payrollCategory, forPreProduction);
	}
	
	/**
	 * Each non-null argument adds its rate over 100 times the insurance base; with both null the
	 * result is zero.
	 */
	public BigDecimal calculateInsuranceSurcharges(AgencyCommission agencyCommission, PayrollCategory payrollCategory, boolean forPreProduction) {
		BigDecimal acBase = calculateInsuranceAgencyCommissionBase(forPreProduction);
		BigDecimal pcBase = getInsurancePayrollCostsBase(forPreProduction);
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		if(agencyCommission != null) {
			result = result.add(acBase.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100))));
		}
		if(payrollCategory != null) {
			result = result.add(pcBase.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))));
		}
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	/**
	 * Prep surcharges use the fee-inclusive prep base from calculateDayBase, and the argument must
	 * not be null.
	 */
	public BigDecimal calculatePrepSurcharges(AgencyCommission agencyCommission) {
		BigDecimal basic = calculatePrepBase();
		BigDecimal result = basic.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)));
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	public BigDecimal calculatePrepSurcharges(PayrollCategory payrollCategory) {
		BigDecimal basic = calculatePrepBase();
		BigDecimal result = basic.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100)));
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	/**
	 * Commission and payroll surcharges both apply to the same fee-inclusive prep base.
	 */
	public BigDecimal calculatePrepSurcharges(AgencyCommission agencyCommission, PayrollCategory payrollCategory, boolean forPreProduction) {
		BigDecimal basic = calculatePrepBase();
		BigDecimal result = basic.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)))
				.add(basic.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))));
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Payroll costs on the shoot use the shoot base plus overtime and travel, and the commission
	 * basis also includes the buyout. When the project includes fees, all parts are already
	 * fee-inclusive, so the surcharges are computed on marked-up amounts.
	 */
	public BigDecimal calculateShootSurcharges(AgencyCommission agencyCommission, PayrollCategory payrollCategory) {
		BigDecimal payrollBasic = calculateShootBase().add(getOvertimeResult()).add(getTravelCostsResult(false));
		BigDecimal agencyBasic = payrollBasic.add(getBuyoutResult());
		BigDecimal result = agencyBasic.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)))
				.add(payrollBasic.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))));
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	/**
	 * Commission on shoot base, overtime, travel and buyout.
	 */
	public BigDecimal calculateShootSurcharges(AgencyCommission agencyCommission) {
		BigDecimal basic = calculateShootBase().add(getOvertimeResult()).add(getTravelCostsResult(false)).add(getBuyoutResult());
		BigDecimal result = basic.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)));
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	/**
	 * Payroll costs on shoot base, overtime and travel, without the buyout.
	 */
	public BigDecimal calculateShootSurcharges(PayrollCategory payrollCategory) {
		BigDecimal basic = calculateShootBase().add(getOvertimeResult()).add(getTravelCostsResult(false));
		BigDecimal result = basic.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100)));
		return result.setScale(6, RoundingMode.HALF_UP);
	}
		
	/**
	 * Wrap surcharges use only the wrap base; overtime, travel and buyout belong to the shoot.
	 */
	public BigDecimal calculateWrapSurcharges(AgencyCommission agencyCommission, PayrollCategory payrollCategory) {
		BigDecimal basic = calculateWrapBase();
		BigDecimal result = basic.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)))
				.add(basic.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100))));
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	public BigDecimal calculateWrapSurcharges(AgencyCommission agencyCommission) {
		BigDecimal basic = calculateWrapBase();
		BigDecimal result = basic.multiply(agencyCommission.getRate().divide(BigDecimal.valueOf(100)));
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	public BigDecimal calculateWrapSurcharges(PayrollCategory payrollCategory) {
		BigDecimal basic = calculateWrapBase();
		BigDecimal result = basic.multiply(payrollCategory.getRate().divide(BigDecimal.valueOf(100)));
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Computes dayValue x quantity x rate, converts it whenever a currency is set, then adds fees
	 * if the project includes them. Example: 2 days x quantity 3 x rate 400 gives 2400, or 2760
	 * with 5 and 10 percent fees. A null day count gives zero.
	 */
	public BigDecimal calculateDayBase(BigDecimal dayValue) {
		BigDecimal result = BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
		if(dayValue == null) {
			return result;
		}
		boolean rateValueEmpty = rateValue == null || rateValue.compareTo(BigDecimal.ZERO) == 0;
		boolean quantityEmpty = quantity == null || quantity.compareTo(BigDecimal.ZERO) == 0;
		// dayValue == BigDecimal.ZERO is a reference comparison; a zero dayValue still yields
		// zero because the product with zero is zero.
		if(rateValueEmpty || dayValue == BigDecimal.ZERO || quantityEmpty || rateValueEmpty) {
			// result is zero
		} else {
			result = dayValue.multiply(quantity).multiply(rateValue);
		}

		if(currency != null) {
			result = currency.getDomesticValue(result);
		}
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			result = getIncludedResult(result);
		}
		
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	/**
	 * The shoot, wrap and prep bases feed the per-phase totals and surcharges.
	 */
	public BigDecimal calculateShootBase() {
		return calculateDayBase(shoot);
	}

	public BigDecimal calculateWrapBase() {
		return calculateDayBase(wrap);
	}
	
	public BigDecimal calculatePrepBase() {
		return calculateDayBase(prep);
	}

	/**
	 * Per-phase commission amounts use the day-based surcharges, not the full getAgencyCommission.
	 */
	public BigDecimal getPrepAgencyCommissionValue() {
		return calculatePrepSurcharges(getAgencyCommissionInstance());
	}

	public BigDecimal getShootAgencyCommissionValue() {
		return calculateShootSurcharges(getAgencyCommissionInstance());
	}
	
	public BigDecimal getWrapAgencyCommissionValue() {
		return calculateWrapSurcharges(getAgencyCommissionInstance());
	}

	/**
	 * Domestic entries resolve payrollCategoryId among internal categories and others among
	 * external ones. Several callers handle a null result; others need a match.
	 */
	public PayrollCategory getPayrollCategoryInstance() {
	    return isDomestic ? parentGroup.getProject().getInternalPayrollCategory(payrollCategoryId) :
	                        parentGroup.getProject().getExternalPayrollCategory(payrollCategoryId);
	}
	
	public BigDecimal getPayrollCostsValue() {
		return getPayrollCostsValue(false);
	}
	
	public BigDecimal getPayrollCostsValue(boolean forPreProduction) {
		return getPayrollCosts(forPreProduction);
	}

	/**
	 * Payroll costs on the insurance base: the base, plus overtime and travel outside
	 * pre-production.
	 */
	public BigDecimal getInsurancePayrollCosts(boolean forPreProduction) {
		return calculateInsuranceSurcharges(getPayrollCategoryInstance(), forPreProduction);
	}
	
	public BigDecimal getPrepPayrollCostsValue() {
		return calculatePrepSurcharges(getPayrollCategoryInstance());
	}

	public BigDecimal getShootPayrollCostsValue() {
		return calculateShootSurcharges(getPayrollCategoryInstance());
	}
	
	public BigDecimal getWrapPayrollCostsValue() {
		return calculateWrapSurcharges(getPayrollCategoryInstance());
	}

	/**
	 * A zero or null total gives zero unless the entry is a balance entry. Otherwise an explicit
	 * planned total wins; without one, domestic entries use the rounded total and abroad entries
	 * the total in their own currency.
	 */
	public BigDecimal getPlannedTotal() {
		BigDecimal total = getTotal();
		if((total == null || BigDecimal.ZERO.compareTo(total) == 0) && !balanceEntry) {
			return BigDecimal.ZERO;
		}
		return plannedTotal == null ? isDomestic ? getTotal(false) : getForeignTotal() : plannedTotal;
	}
	
	/**
	 * Planned totals of abroad entries are held in their own currency, so they are converted back
	 * to domestic here.
	 */
	public BigDecimal getPlannedEuroTotal() {
	    BigDecimal result = getPlannedTotal();
	    if(result == null) {
	        return null;
	    }
	    if(!isDomestic && currency != null) {
	    	result = currency.getDomesticValue(result);
	    }
		return result;
	}
	
	public void setPlannedTotal(BigDecimal value) {
	    plannedTotal = value;
	}
	
	/**
	 * Core total: base plus commission and payroll costs, with fees unless insuranceType is
	 * Default, then, outside pre-production, overtime, travel and buyouts. Example without fees:
	 * base 1000, 10 percent commission and 20 percent payroll give 1300 before the extras.
	 */
	public BigDecimal getScaledTotal(boolean forPreProduction, InsuranceType insuranceType) {
		AgencyCommission agencyCommission = getAgencyCommissionInstance();
		PayrollCategory payrollCategory = getPayrollCategoryInstance();
		// A missing commission or category counts as a zero rate here, but outside pre-production
		// getTravelTotal is still called, and it needs both.
		BigDecimal agencyCommissionRate = agencyCommission == null ? BigDecimal.ZERO : agencyCommission.getRate().divide(BigDecimal.valueOf(100));
		BigDecimal payrollCategoryRate = payrollCategory == null ? BigDecimal.ZERO : payrollCategory.getRate().divide(BigDecimal.valueOf(100));
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		BigDecimal baseValue = getBaseNetResult(forPreProduction);
		result = result.add(baseValue);
		result = result.add(baseValue.multiply(agencyCommissionRate));
		BigDecimal payrollCosts = baseValue.multiply(payrollCategoryRate);

		// Commission shares the general markups with the base, while payroll costs take the
		// payroll cost markups.
		if(insuranceType != InsuranceType.Default && parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			BigDecimal includedResult = getIncludedResult(result);
			includedResult = includedResult.add(getIncludedPayrollCosts(payrollCosts));
			result = includedResult;
		} else {
			result = result.add(payrollCosts);
		}
		if(!forPreProduction) {
			// additional costs
			if(baseValue.compareTo(BigDecimal.ZERO) != 0) {
				BigDecimal overtimeValue = getOvertimeNetResult();
				if(overtimeValue.compareTo(BigDecimal.ZERO) != 0) {
				    // Under TOTAL, getOvertimeNetResult returns the entered overtime unconverted,
				    // so abroad entries convert it here; computed overtime was already converted.
				    if(!isDomestic && parentGroup != null && parentGroup.getProject().getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL) {
				        if(currency != null && overtimeValue != null) {
				            overtimeValue = currency.getDomesticValue(overtimeValue);
				        }
				    }
				    
					BigDecimal overtimeCommission = overtimeValue.multiply(agencyCommissionRate);
					BigDecimal overtimePayrollCosts = overtimeValue.multiply(payrollCategoryRate);
					if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
						overtimeValue = getIncludedResult(overtimeValue);
						overtimeCommission = getIncludedResult(overtimeCommission);
						overtimePayrollCosts = getIncludedPayrollCosts(overtimePayrollCosts); 
					} 
					result = result.add(overtimeValue).add(overtimeCommission).add(overtimePayrollCosts);
				}
			}
			// The travel total applies fees according to the project setting alone, whatever the
			// insurance type.
			BigDecimal travelCosts = getTravelTotal();
			result = result.add(travelCosts);
			// Master insurance totals leave buyouts out.
			if(insuranceType != InsuranceType.Master) {
				BigDecimal buyouts = getBuyoutTotal();
				result = result.add(buyouts);	
			}
		}
		return result.setScale(6, RoundingMode.HALF_UP);
	}

	public BigDecimal getTotal() {
		return getTotal(false);
	}
	
	/**
	 * Whole-unit total in domestic currency.
	 */
	public BigDecimal getTotal(boolean forPreProduction) {
		BigDecimal result = getScaledTotal(forPreProduction, InsuranceType.None);
		return result.setScale(0,  RoundingMode.HALF_UP);
	}

	/**
	 * Converts the scaled domestic total into the entry currency before rounding, so the rounding
	 * happens in the foreign currency.
	 */
	public BigDecimal getForeignTotal() {
		BigDecimal result = getScaledTotal(false, InsuranceType.None);
		if(currency != null) {
			result = currency.getForeignValue(result);
        }
		return result.setScale(0,  RoundingMode.HALF_UP);
	}
	
	public BigDecimal getInsuranceBase() {
		return getInsuranceBase(false);
	}
	
	/**
	 * Base, travel and overtime, plus commission and payroll costs on them, all without fees.
	 */
	public BigDecimal getInsuranceBase(boolean forPreProduction) {
		BigDecimal baseResult = getBaseNetResult(forPreProduction);
		BigDecimal surcharges = getInsuranceSurcharges(forPreProduction);
		BigDecimal result = baseResult.add(getTravelCostsNetResult()).add(getOvertimeNetResult()).add(surcharges).setScale(6, RoundingMode.HALF_UP);
		if(result.compareTo(BigDecimal.ZERO) != 0) {
			System.out.printf("%s: %s", this.getName("DE"), result);
		}
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	public BigDecimal getInsuranceSurcharges(boolean forPreProduction) {
		return calculateInsuranceSurcharges(getAgencyCommissionInstance(), getPayrollCategoryInstance(), forPreProduction);
	}

	public boolean getHasTravelEntry() {
		return hasTravelEntry;
	}

	/**
	 * Picks the internal or external entry list of the parent's travel target group to match this
	 * entry's side; without a target group, a new empty list is returned.
	 */
	private List<CalculationEntry> getTravelTargetEntries() {
		CalculationGroup targetGroup  = parentGroup.getTravelTargetGroup();
		if(targetGroup != null) {
			return isDomestic ? targetGroup.getInternalEntries() : targetGroup.getExternalEntries();			
		}
		return new ArrayList<CalculationEntry>();
	}
	
	/**
	 * Copies this entry's quantity to each travel entry linked to it through travelParentEntryId.
	 */
	public void setTravelEntryQuantities() {
		if(!getHasTravelEntry()) {
			return;
		}
		for(CalculationEntry entry : getTravelTargetEntries()) {
			if(entry.getTravelParentEntryId() == entryId) {
				entry.setQuantity(getQuantity());
			} 
		}
	}
	
	/**
	 * Switching on creates six linked entries in the travel target group, unless an entry linked
	 * to this id is found first. Switching off removes each linked entry. The flag is stored
	 * first, even when no target group exists.
	 */
	public void setHasTravelEntry(boolean hasTravelEntry) {
		this.hasTravelEntry = hasTravelEntry;
		if(hasTravelEntry) {
			CalculationGroup targetGroup = parentGroup.getTravelTargetGroup();
			if(targetGroup != null) {
				// The insertion point ends after the last linked entry whose parent comes before
				// this entry in the parent group, and unlinked entries are skipped without moving
				// it. Example: the list [A (parent earlier), X (unlinked), B (parent later)] gives
				// 1, so the new entries go between A and X.
				int insertionPoint = 0;
				List<CalculationEntry> targetEntries = getTravelTargetEntries();
				for(CalculationEntry entry : targetEntries) {
					if(entry.getTravelParentEntryId() == entryId) {
						return;  // travel entry already exists
					}
					if(entry.getTravelParentEntryId() <= 0) {
						continue;
					}
					// determine insertion point after last of the travel entries for their own position
					if(parentGroup.getEntryIndex(entry.getTravelParentEntryId()) > parentGroup.getEntryIndex(entryId)) {
						break; 
					}
					insertionPoint = targetEntries.indexOf(entry) + 1;
				}
				// The journey, train, car, taxi and hotel entries get carbon formulas and icons.
				// All six share this entry's id link, quantity, currency and side, and are named
				// after it.
				CalculationEntry newEntry = new CalculationEntry(targetGroup);
				setEntryNames(newEntry, "travel.journey");
				newEntry.setCarbonFormulaGroup(CarbonFormula.FORMULA_GROUP_CUSTOM);
				newEntry.setCarbonBehaviour(CalculationEntry.CARBON_BEHAVIOUR_WITH_FORMULA);
				newEntry.setCarbonFormula(parentGroup.getProject().getCarbonFormula("custom"));
				newEntry.setCarbonUrl("www.atmosfair.de");
				newEntry.setTravelParentEntryId(getEntryId());
				newEntry.setQuantity(getQuantity());
				newEntry.setCurrency(getCurrency());
				newEntry.setDomestic(isDomestic());
				newEntry.setIconResourceKey(ResourceRegistry.ResourceKey.CO2_DETAILS_AIRPLANE);
				targetEntries.add(insertionPoint, newEntry);
				newEntry = new CalculationEntry(targetGroup);
				setEntryNames(newEntry, "travel.train");
				newEntry.setCarbonFormulaGroup(CarbonFormula.FORMULA_GROUP_CUSTOM);
				newEntry.setCarbonBehaviour(CalculationEntry.CARBON_BEHAVIOUR_WITH_FORMULA);
				newEntry.setCarbonFormula(parentGroup.getProject().getCarbonFormula("custom"));
				newEntry.setCarbonUrl("https://calculator.carbonfootprint.com/calculator.aspx?lang=de&tab=6");
				newEntry.setTravelParentEntryId(getEntryId());
				newEntry.setQuantity(getQuantity());
				newEntry.setCurrency(getCurrency());
				newEntry.setDomestic(isDomestic());
				newEntry.setIconResourceKey(ResourceRegistry.ResourceKey.CO2_DETAILS_TRAIN);
				targetEntries.add(insertionPoint + 1, newEntry);
				newEntry = new CalculationEntry(targetGroup);
				setEntryNames(newEntry, "travel.car");
				newEntry.setCarbonFormulaGroup(CarbonFormula.FORMULA_GROUP_FUEL);
				newEntry.setCarbonBehaviour(CalculationEntry.CARBON_BEHAVIOUR_WITH_FORMULA);
				newEntry.setCarbonFormula(parentGroup.getProject().getCarbonFormula("regular-fuel"));
				newEntry.setTravelParentEntryId(getEntryId());
				newEntry.setQuantity(getQuantity());
				newEntry.setCurrency(getCurrency());
				newEntry.setDomestic(isDomestic());
				newEntry.setIconResourceKey(ResourceRegistry.ResourceKey.CO2_DETAILS_CAR);
				targetEntries.add(insertionPoint + 2, newEntry);
				newEntry = new CalculationEntry(targetGroup);
				setEntryNames(newEntry, "travel.taxi");
				newEntry.setCarbonFormulaGroup(CarbonFormula.FORMULA_GROUP_TAXI);
				newEntry.setCarbonBehaviour(CalculationEntry.CARBON_BEHAVIOUR_WITH_FORMULA);
				newEntry.setCarbonFormula(parentGroup.getProject().getCarbonFormula("taxi"));
				newEntry.setTravelParentEntryId(getEntryId());
				newEntry.setQuantity(getQuantity());
				newEntry.setCurrency(getCurrency());
				newEntry.setDomestic(isDomestic());
				newEntry.setIconResourceKey(ResourceRegistry.ResourceKey.CO2_DETAILS_TAXI);
				targetEntries.add(insertionPoint + 3, newEntry);
			
				newEntry = new CalculationEntry(targetGroup);
				setEntryNames(newEntry, "travel.hotel");
				newEntry.setCarbonFormulaGroup(CarbonFormula.FORMULA_GROUP_HOTEL);
				newEntry.setCarbonBehaviour(CalculationEntry.CARBON_BEHAVIOUR_WITH_FORMULA);
				newEntry.setCarbonFormula(parentGroup.getProject().getCarbonFormula("hotel"));
				newEntry.setTravelParentEntryId(getEntryId());
				newEntry.setQuantity(getQuantity());
				newEntry.setCurrency(getCurrency());
				newEntry.setDomestic(isDomestic());
				newEntry.setIconResourceKey(ResourceRegistry.ResourceKey.CO2_DETAILS_HOTEL);
				targetEntries.add(insertionPoint + 4, newEntry);
			
				// The expenses entry carries no carbon settings.
				newEntry = new CalculationEntry(targetGroup);
				setEntryNames(newEntry, "travel.expenses");
				newEntry.setTravelParentEntryId(getEntryId());
				newEntry.setQuantity(getQuantity());
				newEntry.setCurrency(getCurrency());
				newEntry.setDomestic(isDomestic());
				targetEntries.add(insertionPoint + 5, newEntry);
			}
		} else {
			CalculationGroup targetGroup = parentGroup.getTravelTargetGroup();
			if(targetGroup != null) {
				List<CalculationEntry> targetEntries = getTravelTargetEntries();
				int i = 0;
				// The index advances only when nothing was removed, because removal shifts the
				// next element into position i.
				while(i < targetEntries.size()) {
					CalculationEntry entry = targetEntries.get(i);
					if(entry.getTravelParentEntryId() == entryId) {
						targetEntries.remove(i);
					} else {
						i++;
					}
				}
			}
		}
	}

	/**
	 * Names each new entry '<this name> - <caption>' for every supported language.
	 */
	private void setEntryNames(CalculationEntry newEntry, String captionKey) {
		for(String lng : parentGroup.getProject().getTranslator().getSupportedLanguages()) {
			newEntry.setName(lng, 
					String.format("%1$s - %2$s", getName(lng),
					parentGroup.getProject().getTranslator().getCaption(captionKey, lng)));
		}
	}
	
	/**
	 * Replaces a null description with an empty string and keeps it.
	 */
	public String getDescription() {
	    if(description == null) {
	        description = "";
	    }
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getRateValueGroupId() {
	    return rateValueGroupId;
	}
	
	public void setRateValueGroupId(int rateValueGroupId) {
	    this.rateValueGroupId = rateValueGroupId;
	}
	
	public boolean getIsMasterInsuranceEntry() {
	    return isMasterInsuranceEntry;
	}
	
	public void setIsMasterInsuranceEntry(boolean isMasterInsuranceEntry) {
	    this.isMasterInsuranceEntry = isMasterInsuranceEntry;
	}
	
	
	public long getTravelParentEntryId() {
		return travelParentEntryId;
	}

	public void setTravelParentEntryId(long travelParentEntryId) {
		this.travelParentEntryId = travelParentEntryId;
	}

	@Override
	public CalculationEntry clone() {
		return clone(true);
	}

	@Override
	public CalculationEntry clone(boolean withValues) {
		return clone(withValues, false);
	}	
	
	/**
	 * The copy keeps entryId, so it equals its source under equals. Without values, overtime
	 * defaults are switched off, the currency is reset to the project default for the copy's side,
	 * and any set commission or payroll id is replaced by the first one of the local or abroad
	 * collections, which must not be empty. Master insurance and service fee flags are copied only
	 * for subprojects.
	 */
	public CalculationEntry clone(boolean withValues, boolean forSubproject) {
		CalculationEntry entry = new CalculationEntry(entryId);
		entry.parentGroup = parentGroup;
		entry.isDomestic = isDomestic;
		// A separate names map, so renaming the copy does not rename the source.
		entry.names = new HashMap<String, String>(getNames());
		entry.travelParentEntryId = travelParentEntryId;
		entry.hasTravelEntry = hasTravelEntry;
		entry.description = description;
		entry.rateValueGroupId = rateValueGroupId;
		entry.tag = tag;
		entry.rateDefault = rateDefault;
		entry.rateFormula = rateFormula;
		entry.covidEntry = covidEntry;
		entry.tag = tag;

	    if(withValues) {
	        entry.days = days;
	    	entry.prep = prep;
	    	entry.shoot = shoot;
	    	entry.wrap = wrap;
	    	entry.quantity = quantity;
	    	entry.extras = extras;

	    	entry.currency = currency;

	    	entry.overtimeDays = this.overtimeDays;
	    	entry.overtimeQuantity = this.overtimeQuantity;
	    	if(overtimeCategory != null) {
	    	    // The overtime category and carbon formula are cloned; the other value fields are
	    	    // assigned as the same references.
	    	    entry.overtimeCategory = overtimeCategory.clone();
	    	}
	        entry.buyoutPercentage = buyoutPercentage;
	        entry.overtimeResult = overtimeResult;
	        
	        entry.rateValue = rateValue;
	        entry.travelDays = travelDays;
	        entry.travelRate = travelRate;
	        entry.causesWeatherdayCosts = causesWeatherdayCosts;
	        entry.causesExtraDayCosts = causesExtraDayCosts;
	        entry.extraDayValue = extraDayValue;
	        entry.plannedTotal = plannedTotal;
	        entry.actualTotal = actualTotal;
	        entry.actualTotalCurrency = actualTotalCurrency;
	        entry.balanceEntry = balanceEntry;
			entry.balanceRemarks = balanceRemarks;
			entry.balanceChecked = balanceChecked;

			entry.emissionRate = emissionRate;
			if(carbonFormula != null) {
				entry.carbonFormula = carbonFormula.clone();
			}
			if(emissionRate != null) {
				entry.emissionRate = emissionRate;
			}
			entry.payrollCategoryId = payrollCategoryId;
			entry.agencyCommissionId = agencyCommissionId;
			entry.useInternalOvertimeDefault = useInternalOvertimeDefault;
			entry.useExternalOvertimeDefault = useExternalOvertimeDefault;
			entry.individualMarkups = individualMarkups;
			entry.handlingFeeValue = handlingFeeValue;
			entry.agencyProvisionValue = agencyProvisionValue;
			entry.buyoutHandlingFeeValue = buyoutHandlingFeeValue;
			entry.buyoutAgencyProvisionValue = buyoutAgencyProvisionValue;
			entry.payrollCostsHandlingFeeValue = payrollCostsHandlingFeeValue;
			entry.payrollCostsAgencyProvisionValue = payrollCostsAgencyProvisionValue;
			entry.isPreProduction = isPreProduction;
	        entry.explicitlyExcluded = explicitlyExcluded;
	        entry.individualDescription = individualDescription;
	        entry.exportCostsMode = exportCostsMode;
			entry.calculationUnit = calculationUnit;
	        entry.exportDescription = exportDescription;
	        // Field infos are rebuilt through the setters, which gives the copy its own FieldInfo
	        // objects.
	        if(fieldInfos != null) {
		        for(String key : fieldInfos.keySet()) {
		        	entry.setFieldColor(key, getFieldColor(key));
		        	entry.setFieldMemo(key, getFieldMemo(key));
		        }
	        }
	        
	    } else {
	        entry.useInternalOvertimeDefault = false;
	        entry.useExternalOvertimeDefault = false;
	        
            CalculationProject project = parentGroup.getProject();
	        entry.currency = entry.isDomestic ? project.getProjectSettings().getInternalCurrency() : project.getProjectSettings().getDefaultAbroadCurrency();
	        
	        if(payrollCategoryId != null) {
                entry.payrollCategoryId = entry.isDomestic ? project.getGenericSettings().getLocalCollections().getPayrollCategories().get(0).getId()
                        : project.getGenericSettings().getAbroadCollections().getPayrollCategories().get(0).getId();
	        }
            if(agencyCommissionId != null) {
                entry.agencyCommissionId = entry.isDomestic ? project.getGenericSettings().getLocalCollections().getAgencyCommissions().get(0).getId()
                        : project.getGenericSettings().getAbroadCollections().getAgencyCommissions().get(0).getId();
            }
	    }
		
	    if(forSubproject) {
	        entry.isMasterInsuranceEntry = isMasterInsuranceEntry;
	        entry.isServiceFee = isServiceFee;
	    }
	    
		entry.carbonBehaviour = carbonBehaviour;
		entry.carbonFormulaGroup = carbonFormulaGroup;
		entry.carbonUrl = carbonUrl;
		entry.iconResourceKey = iconResourceKey;
		entry.exportGroup = exportGroup;
		entry.scopeGroup = scopeGroup;
		entry.costType = costType;
		entry.invoiced = invoiced;
		
		return entry;
	}

	public BigDecimal getPrepTotal() {
		return getPrepTotal(false);
	}
	
	/**
	 * Prep base plus its commission and payroll surcharges, both fee-inclusive when the project
	 * includes fees.
	 */
	public BigDecimal getPrepTotal(boolean forPreProduction) {
	    return calculatePrepBase().add(calculatePrepSurcharges(getAgencyCommissionInstance(), getPayrollCategoryInstance(), forPreProduction));
	}
	
	/**
	 * The shoot total also carries travel, overtime and buyout and the surcharges on them.
	 */
	public BigDecimal getShootTotal() {
	    return calculateShootBase().add(getTravelCostsResult(false)).add(getOvertimeResult()).add(getBuyoutResult()).
	            add(calculateShootSurcharges(getAgencyCommissionInstance(), getPayrollCategoryInstance()));
	}
	
	/**
	 * Wrap total: its base and surcharges only.
	 */
	public BigDecimal getWrapTotal() {
	    return calculateWrapBase().add(calculateWrapSurcharges(getAgencyCommissionInstance(),getPayrollCategoryInstance()));
	}

	public boolean hasRateValue() {
	    if(rateValueGroupId > 0) {
	        return true;
	    }
	    return false;
	}

    /**
     * Domestic grand total of the rate value group; a group with that id must exist.
     */
    public BigDecimal getInternalRateValue() {
        return parentGroup.getProject().getGroupById(rateValueGroupId).getDomesticGrandTotal();
    }
    
    public BigDecimal getExternalRateValue() {
        return parentGroup.getProject().getGroupById(rateValueGroupId).getAbroadGrandTotal();
    }
	
	public BigDecimal getDays() {
		return days;
	}

	/**
	 * While overtimeDays is the same object as days, including when both are null, overtime days
	 * follow the new value; once set separately, they keep their own. setOvertimeDays ignores the
	 * change while defaults are in use.
	 */
	public void setDays(BigDecimal days) {
		if(overtimeDays == this.days) {
			setOvertimeDays(days);
		}
	    this.days = days;
	}

	public BigDecimal getPrep() {
		return prep;
	}

	public void setPrep(BigDecimal prep) {
		this.prep = prep;
	}

	public BigDecimal getShoot() {
		return shoot;
	}

	/**
	 * Same following rule as setDays, for shoot days.
	 */
	public void setShoot(BigDecimal shoot) {
		if(overtimeDays == this.shoot) {
			setOvertimeDays(shoot);
		}
		this.shoot = shoot;
	}

	public BigDecimal getWrap() {
		return wrap;
	}

	public void setWrap(BigDecimal wrap) {
		this.wrap = wrap;
	}

	/**
	 * Master insurance and service fee entries take the project's base for them. Entries linked to
	 * a rate value group take that group's insurance total for the entry's side. Each of these is
	 * converted into the entry currency, and other entries return the stored quantity.
	 */
	public BigDecimal getQuantity() {
	    if(getIsMasterInsuranceEntry()) {
	        return foreignCurrencyValue(parentGroup.getProject().getMasterInsuranceBase());	        
	    } else if(getIsServiceFee()) {
            return foreignCurrencyValue(parentGroup.getProject().getServiceFeeBase());
        }
	    if(rateValueGroupId > 0) {
	        return foreignCurrencyValue(isDomestic ? parentGroup.getProject().getGroupById(rateValueGroupId).getDomesticInsuranceTotal() : 
	                                 	              parentGroup.getProject().getGroupById(rateValueGroupId).getAbroadInsuranceTotal());
	    } 
	    return quantity;
	}

	/**
	 * Fee-inclusive variant used only in insurance groups when the project includes fees;
	 * elsewhere it equals getQuantity.
	 */
	public BigDecimal getQuantityIncl() {
		if(parentGroup.getProject().getProjectSettings().isIncludeFees() && parentGroup.getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE) {
		    if(getIsMasterInsuranceEntry()) {
		        return foreignCurrencyValue(parentGroup.getProject().getMasterInsuranceBase(true));
		    } else if(getIsServiceFee()) {
	            return foreignCurrencyValue(parentGroup.getProject().getServiceFeeBase(true));
		    }
		    if(rateValueGroupId > 0) {
		        return foreignCurrencyValue(isDomestic ? parentGroup.getProject().getGroupById(rateValueGroupId).getDomesticInsuranceTotal(true) :
		                                 	              parentGroup.getProject().getGroupById(rateValueGroupId).getAbroadInsuranceTotal(true));
		    } else {
	    		return getQuantity();
	    	}
        }
		return getQuantity();
	}
	
	/**
	 * Converts a domestic value into the entry currency.
	 */
	private BigDecimal foreignCurrencyValue(BigDecimal value) {
	    return currency != null ? currency.getForeignValue(value) : value;
	}
	
	/**
	 * The overtime quantity follows the quantity while it is null or numerically equal to the old
	 * quantity. Example: quantity 2 and overtime quantity 2 with setQuantity(3) give both 3, while
	 * an overtime quantity of 1 would stay 1. A nonzero quantity with no rate fills the rate from
	 * rateDefault.
	 */
	public void setQuantity(BigDecimal quantity) {
		if(overtimeQuantity == null || (this.quantity != null && overtimeQuantity.compareTo(this.quantity) == 0)) {
			setOvertimeQuantity(quantity);
		}
		this.quantity = quantity;
		if(quantity != null && quantity.compareTo(BigDecimal.ZERO) != 0) {
		    if(rateValue == null && rateDefault != null) {
		        setRateValue(rateDefault);
		    }
		}
	}

	public BigDecimal getExtras() {
		return extras;
	}

	public void setExtras(BigDecimal extras) {
		this.extras = extras;
	}

	public OvertimeCategory getOvertimeCategory() {
		return overtimeCategory;
	}

	public void setOvertimeCategory(OvertimeCategory overtimeCategory) {
		this.overtimeCategory = overtimeCategory;
	}
	
	public BigDecimal getBuyoutPercentage() {
		return buyoutPercentage;
	}

	public void setBuyoutPercentage(BigDecimal buyoutPercentage) {
		this.buyoutPercentage = buyoutPercentage;
	}

	public BigDecimal getRateDefault() {
	    return rateDefault;
	}
	
	public void setRateDefault(BigDecimal rateDefault) {
	    this.rateDefault = rateDefault;
	}
	
	public BigDecimal getRateValue() {
		return rateValue;
	}
	
	/**
	 * Fees are added to the rate except on non-master lines of insurance groups, whose rate is a
	 * percentage of the quantity.
	 */
	public BigDecimal getRateValueIncl() {
	    if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
        	if(parentGroup.getGroupType() != CalculationGroup.GROUP_TYPE_INSURANCE || getIsMasterInsuranceEntry()) {
        	    return getIncludedResult(rateValue);
        	} else {
        		return rateValue;
        	}
	    } else {
	        return rateValue;
	    }
	}
	
	/**
	 * Rate plus commission and payroll costs on it, with fees when included. Example: 500 with 10
	 * percent commission and 20 percent payroll gives 650. A null or zero rate is returned as is;
	 * otherwise both commission and category must exist.
	 */
	public BigDecimal getRateTotal() {
		if(rateValue != null && rateValue.compareTo(BigDecimal.ZERO) !=0) {
			PayrollCategory payrollCategory = getPayrollCategoryInstance();
			AgencyCommission agencyCommission = getAgencyCommissionInstance();
			BigDecimal payrollCostsResult = rateValue.multiply(payrollCategory.getRate()).divide(BigDecimal.valueOf(100));
			BigDecimal agencyCommissionResult = rateValue.multiply(agencyCommission.getRate()).divide(BigDecimal.valueOf(100));
			BigDecimal result = rateValue.add(agencyCommissionResult).add(payrollCostsResult);
			if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
				result = getIncludedResult(result);
			}
			return result.setScale(6, RoundingMode.HALF_UP);
		}
		return rateValue;
	}
	
	/**
	 * Adds only the project's weatherday handling fee for the entry's side; with no fee value the
	 * plain rate is returned.
	 */
	public BigDecimal getWeatherdayRate() {
		if(rateValue == null) {
			return null;
		}
		if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
			BigDecimal handlingFeeValue = parentGroup.getProject().getHandlingFeeValue(FeeGroup.FEE_GROUP_WEATHERDAY, isDomestic);
			if(handlingFeeValue == null) {
				return rateValue;
			}
			BigDecimal divisor = BigDecimal.valueOf(100);
			return rateValue.add(rateValue.multiply(handlingFeeValue).divide(divisor));
		} else {
			return rateValue;
		}
	}
	
	public void setRateValue(BigDecimal rateValue) {
		this.rateValue = rateValue;
	}
	
	public BigDecimal getTravelDays() {
		return travelDays;
	}
	
	public void setTravelDays(BigDecimal travelDays) {
		this.travelDays = travelDays;
	}

	public BigDecimal getTravelRate() {
		return travelRate;
	}
	
	public BigDecimal getTravelRateIncl() {
	    if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
	    	if(travelRate != null)
	    		return getIncludedResult(travelRate);
	    }
        return travelRate;
	}

	public void setTravelRate(BigDecimal travelRate) {
		this.travelRate = travelRate;
	}

	public boolean isCausesWeatherdayCosts() {
		return causesWeatherdayCosts;
	}
	
	public void setCausesWeatherdayCosts(boolean causesWeatherdayCosts) {
		this.causesWeatherdayCosts = causesWeatherdayCosts;
	}
	
    /**
     * Only the markup part of a weatherday: rate x quantity (over 100 in insurance groups) plus
     * commission, times the weatherday fee, plus payroll costs times the payroll cost fee, all
     * over 100. Example: rate 100, quantity 2, 10 percent commission, 20 percent payroll and both
     * fees at 5 give (220 x 5 + 40 x 5) / 100 = 13. Entries that cause no weatherday costs give
     * zero.
     */
    public BigDecimal getWeatherdayMarkupTotal() {
        BigDecimal result = BigDecimal.ZERO;
        BigDecimal qty = getQuantity();
        if(rateValue == null || qty == null) {
        	return  result;
        }
        if(causesWeatherdayCosts) {
            result = rateValue.multiply(qty);
            if(getParentGroup().getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE) {
            	result = result.divide(BigDecimal.valueOf(100));
            }
            if(result.compareTo(BigDecimal.ZERO) == 0) {
            	return result;
            }
            PayrollCategory payrollCategory = getPayrollCategoryInstance();
            BigDecimal payrollCosts = payrollCategory != null ? result.multiply(payrollCategory.getRate()).divide(BigDecimal.valueOf(100)) : BigDecimal.ZERO;
            
            AgencyCommission agencyCommission = getAgencyCommissionInstance();
            BigDecimal agencyCosts = agencyCommission != null ? result.multiply(agencyCommission.getRate()).divide(BigDecimal.valueOf(100)) : BigDecimal.ZERO;
            
            result = result.add(agencyCosts);

            BigDecimal wdMarkup = parentGroup.getProject().getHandlingFeeValue(FeeGroup.FEE_GROUP_WEATHERDAY, isDomestic);
            BigDecimal pcMarkup = parentGroup.getProject().getHandlingFeeValue(FeeGroup.FEE_GROUP_PAYROLL_COSTS, isDomestic);
            return result.multiply(wdMarkup).add(payrollCosts.multiply(pcMarkup))
            									.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
        }
        return result;
    	
    }
    
    /**
     * Weatherday amount with commission and payroll costs. With fees included, the weatherday
     * handling fee applies to base plus commission, and the payroll cost handling fee to payroll
     * costs. Abroad entries are converted to domestic at the end.
     */
    public BigDecimal getWeatherdayTotal() {
		BigDecimal result = BigDecimal.ZERO;
		BigDecimal qty = getQuantity();
		if(rateValue == null || qty == null) {
			return  result;
		}

		if(causesWeatherdayCosts) {
			result = rateValue.multiply(qty);
			if(getParentGroup().getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE) {
				result = result.divide(BigDecimal.valueOf(100));
			}
			
            PayrollCategory payrollCategory = getPayrollCategoryInstance();
            BigDecimal payrollCosts = payrollCategory != null ? result.multiply(payrollCategory.getRate()).divide(BigDecimal.valueOf(100)) : BigDecimal.ZERO;
            
            AgencyCommission agencyCommission = getAgencyCommissionInstance();
            BigDecimal agencyCosts = agencyCommission != null ? result.multiply(agencyCommission.getRate()).divide(BigDecimal.valueOf(100)) : BigDecimal.ZERO;
            
            result = result.add(agencyCosts);
			
			if(parentGroup.getProject().getProjectSettings().isIncludeFees()) {
				result = getIncludedWeatherdayResult(result).add(getIncludedWeatherdayPayrollCosts(payrollCosts));
			} else {
				result = result.add(payrollCosts);
			}
			
	        if(!isDomestic && currency != null) {
	            result = currency.getDomesticValue(result);
	        }
			
		}
		
		return result.setScale(6, RoundingMode.HALF_UP);
    	
    }

	public boolean isCausesExtraDayCosts() {
		return causesExtraDayCosts;
	}

	public void setCausesExtraDayCosts(boolean causesExtraDayCosts) {
		this.causesExtraDayCosts = causesExtraDayCosts;
	}

	public BigDecimal getExtraDayValue() {
		return extraDayValue;
	}

	public void setExtraDayValue(BigDecimal extraDayValue) {
		this.extraDayValue = extraDayValue;
	}

	/**
	 * A null id reads as an empty string.
	 */
	public String getPayrollCategoryId() {
		if(payrollCategoryId == null) {
			return "";
		}
		return payrollCategoryId;
	}
	public void setPayrollCategoryId(String payrollCategoryId) {
		this.payrollCategoryId = payrollCategoryId;
	}

	public boolean isUseExternalOvertimeDefault() {
		return useExternalOvertimeDefault;
	}

	public void setUseExternalOvertimeDefault(boolean useExternalOvertimDefaults) {
		this.useExternalOvertimeDefault = useExternalOvertimDefaults;
	}

	public String getRateFormula() {
		return rateFormula;
	}

	public void setRateFormula(String rateFormula) {
		this.rateFormula = rateFormula;
	}

	/**
	 * Raw field, without the default that getCurrency fills in.
	 */
	public Currency getCurrencyStraight() {
		return currency;
	}
	
	/**
	 * Fills in the project's internal or default abroad currency on first read and keeps it.
	 */
	public Currency getCurrency() {
		if(currency == null) {
		    currency = isDomestic ? parentGroup.getProject().getProjectSettings().getInternalCurrency() : 
		                            parentGroup.getProject().getProjectSettings().getDefaultAbroadCurrency();
		}
		return currency;
	}

	/**
	 * The actual total currency follows unless a nonzero actual total exists. When actuals are
	 * taken from planned values, a nonzero planned total also counts, since getActualTotal returns
	 * it.
	 */
	public void setCurrency(Currency currency) {
		this.currency = currency;
		if(getActualTotal() != null && getActualTotal().compareTo(BigDecimal.ZERO) != 0) {
			return;
		}
		setActualTotalCurrency(currency);
	}
	
	/**
	 * Sets both currencies unconditionally.
	 */
	public void setCurrencyWithoutRecalculation(Currency currency) {
	  this.currency = currency;
	  setActualTotalCurrency(currency);
	}
	
    public String getAgencyCommissionId() {
        if(agencyCommissionId == null) {
            return "";
        }
        return agencyCommissionId;
    }

    public void setAgencyCommissionId(String agencyCommissionId) {
        this.agencyCommissionId = agencyCommissionId;
    }

    public boolean isDomestic() {
        return isDomestic;
    }

    public void setDomestic(boolean isDomestic) {
        this.isDomestic = isDomestic;
    }

    /**
     * Hours for one overtime percentage: from the project defaults for the entry's side when
     * enabled, else from the entry's category, or zero without one.
     */
    public BigDecimal getOvertimeValue(int percentage) {
        if(isDomestic && useInternalOvertimeDefault) {
            ProjectSettings settings = parentGroup.getProject().getProjectSettings();
            return settings.getInternalOvertimeDefault(percentage);
        } else if(!isDomestic && useExternalOvertimeDefault) {
            ProjectSettings settings = parentGroup.getProject().getProjectSettings();
            return settings.getExternalOvertimeDefault(percentage);
        }
        if(overtimeCategory == null) {
            return BigDecimal.ZERO;
        }
        return overtimeCategory.getOvertimeValue(percentage);
    }
    
    /**
     * Ignored while defaults are in use; creates the category on the first write.
     */
    public void setOvertimeValue(int percentage, BigDecimal value) {
        if(isDomestic && useInternalOvertimeDefault) {
            return;
        } else if(!isDomestic && useExternalOvertimeDefault) {
            return;
        }
        if(overtimeCategory == null) {
            overtimeCategory = new OvertimeCategory();
        }
        overtimeCategory.setOvertimeValue(percentage, value);
    }

    public boolean getIsServiceFee() {
        return isServiceFee;
    }
    
    public void setIsServiceFee(boolean isServiceFee) {
        this.isServiceFee = isServiceFee;
    }
    
    /**
     * With no stored actual total and the project set to take actuals from planned values, the
     * planned total stands in. Otherwise the stored value is returned, and it may be null.
     */
    public BigDecimal getActualTotal() {
    	if(this.actualTotal == null && this.parentGroup != null && this.parentGroup.getProject() != null 
    			&& this.parentGroup.getProject().getProjectSettings() != null	
    			&& this.parentGroup.getProject().getProjectSettings().doSetActualsFromPlanned()) {
    		return getPlannedTotal();
    	}
        return actualTotal;
    }
    
    public void setActualTotal(BigDecimal actualTotal) {
        this.actualTotal = actualTotal;
    }

    public Currency getActualTotalCurrency() {
    	if(this.actualTotal == null && this.parentGroup != null && this.parentGroup.getProject() != null 
    			&& this.parentGroup.getProject().getProjectSettings() != null	
    			&& this.parentGroup.getProject().getProjectSettings().doSetActualsFromPlanned()) {
    		return getCurrency();
    	}

        if(actualTotalCurrency == null) {
            actualTotalCurrency = isDomestic ? parentGroup.getProject().getProjectSettings().getInternalCurrency() : parentGroup.getProject().getProjectSettings().getDefaultAbroadCurrency();
        }
        return actualTotalCurrency;
    }
    
    public void setActualTotalCurrency(Currency actualTotalCurrency) {
        this.actualTotalCurrency = actualTotalCurrency;
    }
    
    /**
     * Actual total converted to domestic currency.
     */
    public BigDecimal calculateActualTotal() {
        Currency currency = getActualTotalCurrency();
        if(currency == null){
            return BigDecimal.ZERO;
        }
        return getActualTotalCurrency().getDomesticValue(getActualTotal());
    }
    
    /**
     * Rounded total minus the domestic actual total. Example: total 1000 and actual 900 give 100.
     */
    public BigDecimal calculateBalance() {
        if(getTotal() == null || calculateActualTotal() == null) {
            return null;
        }
        return getTotal().subtract(calculateActualTotal());
    }
    
    /**
     * An entry counts as a balance entry when flagged or when it has a nonzero actual total;
     * isBalanceExclusive reads the flag alone.
     */
    public boolean isBalanceEntry() {
        if(getActualTotal() != null) {
        	if(balanceEntry == true || getActualTotal().compareTo(BigDecimal.ZERO) != 0) {
        		return true;
        	}
			return false;
        }
        return balanceEntry;
    }

    public boolean isBalanceExclusive() {
        return balanceEntry;
    }

    public void setBalanceEntry(boolean balanceEntry) {
        this.balanceEntry = balanceEntry;
    }
    
    /**
     * Handling plus production fee amounts outside pre-production.
     */
    public BigDecimal getMarkupTotal() {
        return getHandlingFeeTotal(false).add(getProductionFeeTotal(false));
    }
    
    /**
     * Markup amounts on buyouts: buyout plus commission times the buyout fee percentages, plus
     * payroll costs times the payroll cost fee percentages, over 100, rounded to whole units.
     * Needs a commission and a category even when the buyout is zero.
     */
    public BigDecimal getBuyoutMarkupTotal() {
        BigDecimal buyoutResult = getBuyoutNetResult();
        PayrollCategory payrollCategory = getPayrollCategoryInstance();
        AgencyCommission agencyCommission = getAgencyCommissionInstance();
        
        BigDecimal payrollCostsResult = buyoutResult.multiply(payrollCategory.getRate()).divide(BigDecimal.valueOf(100));
        BigDecimal agencyCommissionResult = buyoutResult.multiply(agencyCommission.getRate()).divide(BigDecimal.valueOf(100));
        
        buyoutResult = buyoutResult.add(agencyCommissionResult);
        
        BigDecimal buyoutMarkup = getBuyoutHandlingFeeValue().add(getBuyoutProductionFeeValue());
        BigDecimal prcMarkup = getPayrollCostsHandlingFeeValue().add(getPayrollCostsProductionFeeValue());
        
        BigDecimal result = buyoutResult.multiply(buyoutMarkup).add(payrollCostsResult.multiply(prcMarkup)).divide(BigDecimal.valueOf(100));
        
        return result.setScale(0, RoundingMode.HALF_UP);
    }
    
    /**
     * Compares entryId only; an object of another type fails the cast and is reported as unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else {
            try {
                CalculationEntry entry = (CalculationEntry) obj;
                if(entry.getEntryId() == getEntryId()) {
                    return true;
                } 
                return false;
                    
            } catch(Exception e) {
                return false;
            }
        }
    }
    
    public boolean getIsPreProduction() {
    	return this.isPreProduction;
    }
    
    public void setIsPreProduction(boolean preProduction) {
    	this.isPreProduction = preProduction;
    }

	public String getBalanceRemarks() {
		return this.balanceRemarks;
	}

	public void setBalanceRemarks(String balanceRemarks) {
		this.balanceRemarks = balanceRemarks;
	}

	/**
	 * A null flag reads as false.
	 */
	public Boolean isBalanceChecked() {
		return this.balanceChecked != null ? this.balanceChecked.booleanValue() : false;
	}

	public void setBalanceChecked(Boolean balanceChecked) {
		this.balanceChecked = balanceChecked;
	}

	public BigDecimal getOvertimeQuantity() {
		return overtimeQuantity;
	}

	public void setOvertimeQuantity(BigDecimal overtimeQuantity) {
		this.overtimeQuantity = overtimeQuantity;
	}
	
	/**
	 * With defaults enabled for the entry's side, the project's default days are returned instead
	 * of the stored value.
	 */
	public BigDecimal getOvertimeDays() {
		if(isDomestic && useInternalOvertimeDefault) {
			return parentGroup.getProject().getProjectSettings().getInternalOvertimeDaysDefault();
		} else if(!isDomestic && useExternalOvertimeDefault) {
			return parentGroup.getProject().getProjectSettings().getExternalOvertimeDaysDefault();
		}
		return overtimeDays;
	}

	/**
	 * Ignored while defaults are in use.
	 */
	public void setOvertimeDays(BigDecimal overtimeDays) {
		if(isDomestic && useInternalOvertimeDefault) {
			return;
		} else if(!isDomestic && useExternalOvertimeDefault) {
			return;
		}
		this.overtimeDays = overtimeDays;
	}

	public void setExportGroup(ExportGroup exportGroup) {
		this.exportGroup = exportGroup;
	}
	
	/**
	 * Takes the parent group's default export group on first read and keeps it.
	 */
	public ExportGroup getExportGroup() {
		if(exportGroup == null) {
			exportGroup = parentGroup.getDefaultExportGroup();
		}
		return exportGroup;
	}

	/**
	 * Null without a formula; otherwise the formula's total for the current emission rate.
	 */
	public BigDecimal getCarbonEmissionTotal() {
		if(carbonFormula == null) {
			return null;
		}
		return carbonFormula.getTotal(getEmissionRate());
	}

	public void setCarbonFormulaGroup(int carbonFormulaGroup) {
		this.carbonFormulaGroup = carbonFormulaGroup;
	}
	
	public int getCarbonFormulaGroup() {
		return carbonFormulaGroup;
	}

	public void setCarbonBehaviour(int carbonBehaviour) {
		this.carbonBehaviour = carbonBehaviour;
	}
	
	public int getCarbonBehaviour() {
		return carbonBehaviour;
	}
	
	/**
	 * Sum of all four day fields, or null when the sum is zero. Example: prep 1 and shoot 2 give
	 * 3.
	 */
	public BigDecimal getCarbonDays() {
		BigDecimal result = BigDecimal.ZERO;
		if(days != null) {
			result = result.add(days);
		}
		if(prep != null) {
			result = result.add(prep);
		}
		if(shoot != null) {
			result = result.add(shoot);
		}
		if(wrap != null) {
			result = result.add(wrap);
		}
		return result.compareTo(BigDecimal.ZERO) == 0 ? null : result;
	}

	public void setCarbonUrl(String carbonUrl) {
		this.carbonUrl = carbonUrl;
	}
	
	public String getCarbonUrl() {
		return carbonUrl;
	}

	/**
	 * Delegates to the parent group, which must be set.
	 */
	@Override
	public Calculable getCalculationRoot() {
		return getParentGroup().getCalculationRoot();
	}

	@Override
	public Calculable getView(Viewable.Domesticity domesticity) {
		return new CalculationEntryView(this, domesticity, Viewable.CostAspect.GRAND);
	}

	@Override
	public BigDecimal getGrandTotal(boolean forPreProduction) {
		return getTotal(forPreProduction);
	}

	/**
	 * Reads the flag from the calculation root.
	 */
	@Override
	public boolean printOnlyPreProduction() {
		return getCalculationRoot().printOnlyPreProduction();
	}

	@Override
	public Calculable getView(Viewable.Domesticity domesticity, Viewable.CostAspect costAspect) {
		return new CalculationEntryView(this, domesticity, costAspect);
	}

	@Override
	public Viewable.Domesticity getDomesticity() {
		return this.isDomestic() ? Viewable.Domesticity.INTERN : Viewable.Domesticity.EXTERN;
	}
	
	/**
	 * Service fee entries use the service fee group; other entries use the fee group of their
	 * parent.
	 */
	public FeeGroup getFeeGroup() {
		if(this.getIsServiceFee()) {
			return this.parentGroup.getProject().getGenericSettings().getFeeGroupById(FeeGroup.FEE_GROUP_SERVICE);
		} else {
			return this.parentGroup.getProject().getGenericSettings().getFeeGroupById(this.parentGroup.getFeeGroupId());
		}
	}
	
	public boolean isCarbonRelevant() {
		if(carbonBehaviour != CalculationEntry.CARBON_BEHAVIOUR_NONE) {
			return true;
		}
		return false;
	}

	/**
	 * Builds 'CalculationEntry [ID=n]; Project->' followed by the grandparent, parent and entry
	 * names. Each name is read with an empty language code, so getName falls back to DE unless a
	 * name is stored under that code.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CalculationEntry [ID=").append(entryId);
		builder.append("]");
		if(parentGroup != null) {
			builder.append("; Project").append("->");
		} else {
			builder.append("; ");
		}
		if(parentGroup != null && parentGroup.getParentGroup() != null) {
			builder.append(parentGroup.getParentGroup().getName("")).append("->");
		}
		if(parentGroup != null) {
			builder.append(parentGroup.getName("")).append("->");
		}
		builder.append(getName(""));
		return builder.toString();
	}

	/**
	 * Shares the source's formula object, whereas clone clones it.
	 */
	public void copyCarbonSettingsFrom(CalculationEntry calculationEntry) {
		carbonBehaviour = calculationEntry.getCarbonBehaviour();
		carbonFormula = calculationEntry.getCarbonFormula();
		carbonFormulaGroup = calculationEntry.getCarbonFormulaGroup();
		carbonUrl = calculationEntry.getCarbonUrl();
	}

	/**
	 * An explicit key wins. Otherwise only formula-driven entries get an icon, from the fuel,
	 * hotel or taxi group, and the rest get null.
	 */
	public ResourceRegistry.ResourceKey getIconResourceKey() {
		if(iconResourceKey != null) {
			return iconResourceKey;
		}
		if(carbonBehaviour == CARBON_BEHAVIOUR_WITH_FORMULA) {
			switch(carbonFormulaGroup) {
			case CarbonFormula.FORMULA_GROUP_FUEL : 
				return ResourceRegistry.ResourceKey.CO2_DETAILS_CAR;
			case CarbonFormula.FORMULA_GROUP_HOTEL :
				return ResourceRegistry.ResourceKey.CO2_DETAILS_HOTEL;
			case CarbonFormula.FORMULA_GROUP_TAXI :
				return ResourceRegistry.ResourceKey.CO2_DETAILS_TAXI;
			}
		}
		return null;
	}

	public void setIconResourceKey(ResourceRegistry.ResourceKey iconResource) {
		this.iconResourceKey = iconResource;
	}

	public boolean isUseInternalOvertimeDefault() {
		return useInternalOvertimeDefault;
	}

	public void setUseInternalOvertimeDefault(boolean useInternalOvertimeDefault) {
		this.useInternalOvertimeDefault = useInternalOvertimeDefault;
	}

	/**
	 * A null cost type reads as External and is stored.
	 */
	public CostType getCostType() {
		if(costType == null) {
			costType = CostType.External;
		}
		return costType;
	}

	public void setCostType(CostType costType) {
		this.costType = costType;
	}

	public boolean isInvoiced() {
		return invoiced;
	}

	public void setInvoiced(boolean invoiced) {
		this.invoiced = invoiced;
	}

	/**
	 * Reports only for external cost entries: an explicit planned total in domestic currency, else
	 * the calculated total.
	 */
	public BigDecimal getPlannedExternalTotal() {
		if(costType != CostType.External) {
			return null;
		}
		if(plannedTotal != null) {
			return getPlannedEuroTotal();
		} 
		return getTotal();
	}

	/**
	 * Reports only for invoiced external entries: the actual total first, then the planned, then
	 * the calculated total.
	 */
	public BigDecimal getInvoicedExternalTotal() {
		if(costType != CostType.External) {
			return null;
		}
		if(!invoiced) {
			return null;
		}
		if(getActualTotal() != null) {
			return calculateActualTotal();
		}		
		if(plannedTotal != null) {
			return getPlannedEuroTotal();
		} 
		return getTotal();
	}

	/**
	 * Reports only for internal cost entries: the actual, then the planned, then the calculated
	 * total, all in domestic currency.
	 */
	public BigDecimal getInternalTotal() {
		if(costType != CostType.Internal) {
			return null;
		}
		if(getActualTotal() != null) {
			return calculateActualTotal();
		} else if(plannedTotal != null) {
			return getPlannedEuroTotal();
		} else {
			return getTotal();
		}
	}

	/**
	 * Stores the overtime entered directly for the TOTAL overtime type.
	 */
	public void setOvertimeResult(BigDecimal currencyValue) {
		overtimeResult = currencyValue;
	}

	/**
	 * An individual, non-blank export text wins; otherwise the text is built from the entry's
	 * figures.
	 */
	public String getExportDescription() {
		if(individualDescription && exportDescription != null && !exportDescription.trim().equals("")) {
			return exportDescription;
		}
		return getDefaultExportDescription();
	}
	
	/**
	 * Groups without day columns get the plain name and PSW groups the prep, shoot and wrap sum.
	 * Cast and speaker groups get their own wording, and other groups the simple text.
	 */
	private String getDefaultExportDescription() {
		String result = "";
		int dayPresentationType = GridDefinition.getDayPresentationType(this.getParentGroup().getGroupType());
		switch(dayPresentationType) {
		case GridDefinition.DAY_PRESENTATION_TYPE_NONE :
			result = getInsuranceExportDescription();
			break;
		case GridDefinition.DAY_PRESENTATION_TYPE_PSW :
			result = getPswExportDescription();
			break;
		default:
			switch(this.getParentGroup().getGroupType()) {
			case CalculationGroup.GROUP_TYPE_CAST:
				result = getCastExportDescription();
				break;
			case CalculationGroup.GROUP_TYPE_SPEAKERS:
				result = getSpeakersExportDescription();
				break;
			default:
				result = getSimpleExportDescription();
			}
			break;
		}
		return result;
	}
	
	/**
	 * Entries with a zero total are described as not included. Numbers use '#.##', so 2.50 prints
	 * as 2.5 and 3.00 as 3, and the singular unit name is used only when the days text is exactly
	 * '1'. The 'none' unit switches to the caption without a unit, and without its own unit the
	 * entry uses the project's first one.
	 */
	private String getSimpleExportDescription() {
		Translator translator = parentGroup.getProject().getTranslator();
		if(getTotal() == null || BigDecimal.ZERO.compareTo(getTotal()) == 0) {
			return getNotIncludedDescription();
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String quantityText = getQuantity() != null ? df.format(getQuantity()) : "0";
		String daysText = getDays() != null ? df.format(getDays()) : "0";
		CalculationUnit unit = this.calculationUnit == null ? parentGroup.getProject().getCalculationUnits().get(0) : this.calculationUnit;
		if(daysText.equals("1")) {
			daysText += " " + unit.getSingularName(translator.getLanguage());
		} else {
			daysText += " " + unit.getPluralName(translator.getLanguage());			
		}
		String str = "none".equals(unit.getKey()) ? "bullet.textWithoutUnit" : "bullet.defaultText";
		String text = translator.getCaption(str)
				.replace("{quantity}", quantityText).replace("{name}", getName(translator.getLanguage()))
				.replace("{days}", daysText);
		return text;
	}
	
	/**
	 * Weatherday wording with quantity and name only.
	 */
	public String getWeatherdayDescription() {
		Translator translator = parentGroup.getProject().getTranslator();
		if(getTotal() == null || BigDecimal.ZERO.compareTo(getTotal()) == 0) {
			return getNotIncludedDescription();
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String quantityText = getQuantity() != null ? df.format(getQuantity()) : "0";
		String text = translator.getCaption("bullet.weatherdayText")
				.replace("{quantity}", quantityText).replace("{name}", getName(translator.getLanguage()));
		return text;
	}
	
	/**
	 * Sums prep, shoot and wrap where nonzero. Example: prep 1, shoot 2.5 and wrap 0.5 give '4'
	 * and the plural unit.
	 */
	private String getPswExportDescription() {
		Translator translator = parentGroup.getProject().getTranslator();
		if(getTotal() == null || BigDecimal.ZERO.compareTo(getTotal()) == 0) {
			return getNotIncludedDescription();
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String quantityText = getQuantity() != null ? df.format(getQuantity()) : "0";
		BigDecimal totalDays = BigDecimal.ZERO;
		if(getPrep() != null && BigDecimal.ZERO.compareTo(getPrep()) != 0) {
			totalDays = totalDays.add(getPrep());
		}
		if(getShoot() != null && BigDecimal.ZERO.compareTo(getShoot()) != 0) {
			totalDays = totalDays.add(getShoot());
		}
		if(getWrap() != null && BigDecimal.ZERO.compareTo(getWrap()) != 0) {
			totalDays = totalDays.add(getWrap());
		}
		String daysText = df.format(totalDays);
		CalculationUnit unit = this.calculationUnit == null ? parentGroup.getProject().getCalculationUnits().get(0) : this.calculationUnit;
		if(daysText.equals("1")) {
			daysText += " " + unit.getSingularName(translator.getLanguage());
		} else {
			daysText += " " + unit.getPluralName(translator.getLanguage());			
		}
		String str = "none".equals(unit.getKey()) ? "bullet.textWithoutUnit" : "bullet.defaultText";
		String text = translator.getCaption(str)
				.replace("{quantity}", quantityText).replace("{name}", getName(translator.getLanguage()))
				.replace("{days}", daysText);
		return text;
	}

	private String getInsuranceExportDescription() {
		Translator translator = parentGroup.getProject().getTranslator();
		return getName(translator.getLanguage());
	}
	
	/**
	 * The cast text adds the shoot days; the rate total, including commission and payroll costs,
	 * with its currency code and '#,##0' formatting; and the travel days, where 0 yields the
	 * no-travel caption. Buyout details follow when the buyout total is nonzero, using the scope
	 * group's buyout key or 'cast'.
	 */
	private String getCastExportDescription() {
		Translator translator = parentGroup.getProject().getTranslator();
		if(getTotal() == null || BigDecimal.ZERO.compareTo(getTotal()) == 0) {
			return getNotIncludedDescription();
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String quantityText = getQuantity() != null ? df.format(getQuantity()) : "0";
		String daysText = getDays() != null ? df.format(getDays()) : "0";
		if(daysText.equals("1")) {
			daysText += " " + translator.getCaption("bullet.shootDayText");
		} else {
			daysText += " " + translator.getCaption("bullet.shootDaysText");			
		}
		DecimalFormat cf = new DecimalFormat("#,##0");
		BigDecimal rate = getRateTotal();  
		String rateText = cf.format(rate) + " " + this.getCurrency().getCurrencyCode();
		daysText += " " + translator.getCaption("bullet.castFeesText").replace("{rateValue}", rateText);
		String travelDaysText = getTravelDays() != null ? df.format(getTravelDays()) : "0";
		if(travelDaysText.equals("0")) {
			travelDaysText = translator.getCaption("bullet.noTravel");
		} else  if(travelDaysText.equals("1")) {
			travelDaysText += " " + translator.getCaption("bullet.travelDayText");
		} else {
			travelDaysText += " " + translator.getCaption("bullet.travelDaysText");			
		}
		String text = translator.getCaption("bullet.defaultCastText")
				.replace("{quantity}", quantityText).replace("{name}", getName(translator.getLanguage()))
				.replace("{shootDays}", daysText).replace("{travelDays}", travelDaysText);
		if(BigDecimal.ZERO.compareTo(getBuyoutTotal()) != 0) {
			String buyoutKey = scopeGroup != null && scopeGroup.getBuyoutKey() != null ? scopeGroup.getBuyoutKey() : "cast";  
			text += " " + getBuyoutInfo(buyoutKey);
		}
		text += " " + translator.getCaption("bullet.totalCastFee");
        return text;
	}
	
	private String getNotIncludedDescription() {
		Translator translator = parentGroup.getProject().getTranslator();
		return translator.getCaption("bullet.notIncluded").replace("{name}", getName(translator.getLanguage()));
	}

	/**
	 * Speaker groups use the days field as the number of spots.
	 */
	private String getSpeakersExportDescription() {
		Translator translator = parentGroup.getProject().getTranslator();
		if(getTotal() == null || BigDecimal.ZERO.compareTo(getTotal()) == 0) {
			return getNotIncludedDescription();
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String quantityText = getQuantity() != null ? df.format(getQuantity()) : "0";
		String spotsText = getDays() != null ? df.format(getDays()) : "0";
		if(spotsText.equals("1")) {
			spotsText += " " + translator.getCaption("bullet.spotText");
		} else {
			spotsText += " " + translator.getCaption("bullet.spotsText");			
		}
		String text = translator.getCaption("bullet.defaultSpeakersText")
				.replace("{quantity}", quantityText).replace("{name}", getName(translator.getLanguage()))
				.replace("{spots}", spotsText);
		if(getBuyoutTotal() != null && BigDecimal.ZERO.compareTo(getBuyoutTotal()) != 0) {
			text += " " + getBuyoutInfo("voices");
		}
        return text;
	}

	/**
	 * Returns null when the project has no scope settings. Otherwise it appends media, countries
	 * and period where non-blank, then the buyout total converted from domestic into the entry
	 * currency.
	 */
	private String getBuyoutInfo(String buyoutKey) {
		Translator translator = parentGroup.getProject().getTranslator();
		String text = translator.getCaption("bullet.buyoutBaseText");
		if(parentGroup.getProject().getScopeSettings() == null) {
			return null;
		}
		BuyoutInfo buyoutInfo = parentGroup.getProject().getScopeSettings().getBuyoutInfo(buyoutKey);
		if(buyoutInfo != null) {
			String buyoutMedia = buyoutInfo.getBuyoutMedia();
			if(buyoutMedia != null && !buyoutMedia.trim().equals("")) {
				text += " " + translator.getCaption("bullet.buyoutMediaText").replace("{buyoutMedia}", buyoutMedia);			
			}
			String buyoutCountries = buyoutInfo.getBuyoutCountries();
			if(buyoutCountries != null && !buyoutCountries.trim().equals("")) {
				text += " " + translator.getCaption("bullet.buyoutCountriesText").replace("{buyoutCountries}", buyoutCountries);			
			}
			String buyoutPeriod = buyoutInfo.getBuyoutPeriod();
			if(buyoutPeriod != null && !buyoutPeriod.trim().equals("")) {
				text += " " + translator.getCaption("bullet.buyoutPeriodText").replace("{buyoutPeriod}", buyoutPeriod);			
			}
		}
		DecimalFormat cf = new DecimalFormat("#,##0");
		String buyoutTotal = cf.format(getCurrency().getForeignValue(getBuyoutTotal())) + " " + this.getCurrency().getCurrencyCode();
		
		text += " " + translator.getCaption("bullet.buyoutCostsText").replace("{buyoutTotal}", buyoutTotal);
		return text;
	}

	public void setExportDescription(String exportDescription) {
		this.exportDescription = exportDescription;
	}
	
	public boolean useIndividualDescription() {
		return individualDescription;
	}

	public void setIndividualDescription(boolean useIndividualDescription) {
		this.individualDescription = useIndividualDescription;
	}

	public int getExportCostsMode() {
		return exportCostsMode;
	}

	public void setExportCostsMode(int exportCostsMode) {
		this.exportCostsMode = exportCostsMode;
	}

	/**
	 * A nonzero total overrides the flag, so only zero-total entries can be reported as excluded.
	 */
	public boolean isExplicitlyExcluded() {
		if(getTotal() != null && BigDecimal.ZERO.compareTo(getTotal()) != 0) {
			return false;
		}
		return explicitlyExcluded;
	}

	public void setExplicitlyExcluded(boolean explicitlyExcluded) {
		this.explicitlyExcluded = explicitlyExcluded;
	}

	/**
	 * Takes the parent group's default scope group on first read and keeps it.
	 */
	public ScopeGroup getScopeGroup() {
		if(scopeGroup == null) {
			scopeGroup = parentGroup.getDefaultScopeGroup();
		}
		return scopeGroup;
	}

	public void setScopeGroup(ScopeGroup scopeGroup) {
		this.scopeGroup = scopeGroup;
	}

	/**
	 * Falls back to the project's first calculation unit and keeps it.
	 */
	public CalculationUnit getCalculationUnit() {
		if(this.calculationUnit == null) {
			this.calculationUnit = parentGroup.getProject().getCalculationUnits().get(0);
		}
		return this.calculationUnit;
	}

	public void setCalculationUnit(CalculationUnit calculationUnit) {
		this.calculationUnit = calculationUnit;
	}
	
	public boolean isCovidEntry() {
		return covidEntry;
	}

	public void setCovidEntry(boolean covidEntry) {
		this.covidEntry = covidEntry;
	}
	
	/**
	 * Full base with the general fees added, whether or not the project includes fees.
	 */
	public BigDecimal getIncludedTotal() {
		BigDecimal result = getBaseNetResult(false);
		result = getIncludedResult(result);
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Scaled total with InsuranceType.Default: no fee inclusion on base, commission and payroll,
	 * while overtime, travel and buyouts follow their usual rules.
	 */
	public BigDecimal getInsuranceTotal() {
		return getScaledTotal(false, InsuranceType.Default);
	}
	
	public BigDecimal getTravelTotal() {
		return getTravelTotal(false);
	}
}
