/*
 * Models one node of a calculation tree, holding domestic ("internal") and abroad ("external")
 * CalculationEntry lists plus child groups, and derives money and emission totals from them.
 * Totals are sums of per-entry values. The grand, carbon, actual, planned, fee and insurance
 * totals also add each subgroup's result recursively, while plain internal/external totals such as
 * getInternalTotal cover only the group's own entries. Fee rates come from the owning
 * CalculationProject, keyed by this group's feeGroupId or by fixed FeeGroup constants, so those
 * methods need project set. Bulk edits (currency, scope group, calculation unit, shoot days, ID
 * renames) walk the same tree top-down.
 */
package net.midaro.cmc.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.midaro.cmc.domain.calculable.Calculable;
import net.midaro.cmc.domain.calculable.CalculationGroupView;
import net.midaro.cmc.domain.calculable.Viewable;
import net.midaro.cmc.domain.details.CloneTools;
import net.midaro.cmc.domain.details.CmcCloneable;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.scope.CalculationUnit;
import net.midaro.cmc.domain.details.scope.ScopeGroup;

/**
 * Tree node whose parent is either another group or, at the top, the project.
 * getDomesticTotal/getAbroadTotal map onto the internal/external lists, so "internal" means
 * domestic and "external" means abroad throughout. Copies come from clone(boolean), which
 * CmcCloneable declares.
 */
public class CalculationGroup implements CalculationInterface, Serializable, Calculable, CmcCloneable {
	private static final long serialVersionUID = 876702121435883473L;
	
	/**
	 * Plain int codes stored in groupType; nothing in this class branches on them, it only stores
	 * and returns the value.
	 */
	public static final int GROUP_TYPE_STANDARD = 0;
	public static final int GROUP_TYPE_CAST = 1;
	public static final int GROUP_TYPE_CREW = 2;
	public static final int GROUP_TYPE_INSURANCE = 3;
	public static final int GROUP_TYPE_SHOOT_CREW = 4;
	public static final int GROUP_TYPE_TRANSPORT = 5;
	public static final int GROUP_TYPE_DIRECTOR = 6;
	public static final int GROUP_TYPE_SPEAKERS = 7;
	public static final int GROUP_TYPE_CREW_BUYOUTS = 8;
	public static final int GROUP_TYPE_PREP_CREW = 9;
	public static final int GROUP_TYPE_STUDIO_LOCATON = 10;

	/**
	 * Bit flags for the int "part" arguments: DOMESTIC is bit 0 and ABROAD is bit 1, so ALL = 1 |
	 * 2 = 3. Methods test (part & flag) == flag, so part 3 reads both lists, 1 only internal
	 * entries, 2 only external entries, and 0 neither.
	 */
	public static final int DOMESTIC = 1;
	public static final int ABROAD = 2;
	public static final int ALL = 3;	

	/**
	 * Display names keyed by language code. addName stores upper-case keys and getName looks up
	 * upper-case keys, falling back to the "DE" entry.
	 */
	private Map<String, String> names;
	/**
	 * Optional per-language overrides for summary output; getSummaryName falls back to getName
	 * whenever a language has no entry here.
	 */
	private Map<String, String> summaryNames;
	
	/**
	 * Source of fee rates, settings and group lookups. clone() does not copy it; addNode and
	 * setProject set it.
	 */
	private CalculationProject project;
	
	private int groupType;
	
	/**
	 * Numeric reference to another group, resolved only on demand through project.getGroupById in
	 * getTravelTargetGroup.
	 */
	private int travelTargetGroupId;
	/**
	 * Key into the project's fee tables, used for handling fee, production fee and actuals markup
	 * lookups.
	 */
	private int feeGroupId;
	
	/**
	 * Boxed so that null can mean "no separate buyout fee group"; getBuyoutFeeGroupId then returns
	 * feeGroupId instead.
	 */
	private Integer buyoutFeeGroupId;
	
	/**
	 * Gates setShootDays for this group's own entries only; subgroups are still visited and each
	 * checks its own flag.
	 */
	private boolean updateShootDays;
	
	/**
	 * Boxed, so isBadWeatherRelevant can return null. The project constructor sets false; the
	 * no-arg constructor leaves it null.
	 */
	private Boolean badWeatherRelevant;
	
	/**
	 * Filled by setCalculationUnit only while still null, so the first unit pushed down the tree
	 * sticks as the default.
	 */
	private CalculationUnit defaultCalculationUnit;
	
	private boolean splitPrepShootWrap;
	private boolean splitBuyouts;
	private boolean keepWithNext;
	private boolean includeSubGroups;
	
	/**
	 * negativeExcludable is only stored and returned here. excludeFromNegative makes
	 * getMasterInsuranceBase skip this group when a parent sums it.
	 */
	private boolean negativeExcludable;
	private boolean excludeFromNegative;
	
	private String rateFieldCaptionKey;
	private String daysFieldCaptionKey;
		
	/**
	 * Copied verbatim by clone(), so a copy carries the same id as its source.
	 */
	private long id;
	/**
	 * subGroups is created by every constructor. The two entry lists start null and appear lazily:
	 * as a LinkedList through addInternalEntry/addExternalEntry, or as an ArrayList through
	 * getInternalEntries/getExternalEntries.
	 */
	private List<CalculationGroup> subGroups;
	private List<CalculationEntry> internalEntries;
	private List<CalculationEntry> externalEntries;

	/**
	 * Null for a top-level group, in which case getParent answers with the project instead.
	 */
	private CalculationGroup parentGroup = null;

	private String tag;
	
	private ExportGroup defaultExportGroup;

	/**
	 * Current default scope; setDefaultScopeGroup uses the previous value to decide which entries
	 * follow the change.
	 */
	private ScopeGroup defaultScopeGroup;

	/**
	 * Leaves project, both entry lists and badWeatherRelevant null. Callers that sum entries
	 * through the fields directly must populate the lists first.
	 */
	public CalculationGroup() {
		this.subGroups = new ArrayList<CalculationGroup>();
		this.names = new HashMap<String, String>();	
		this.summaryNames = new HashMap<String, String>();
	}

	/**
	 * Same as the no-arg constructor, but binds the project and sets badWeatherRelevant to false
	 * instead of leaving it null.
	 */
	public CalculationGroup(CalculationProject project) {
		this.project = project;
		
		this.subGroups = new ArrayList<CalculationGroup>();
		this.names = new HashMap<String, String>();
		this.summaryNames = new HashMap<String, String>();

		this.badWeatherRelevant = false;
	}

	/**
	 * Stores the key exactly as passed; unlike addName, it does not upper-case it.
	 */
	public CalculationGroup(String language, String name) {
		this();
		this.names.put(language, name);
	}
	
	@Override
	public CalculationGroup clone() {
		// Shallow variant: passes withValues=false to the CloneTools copies of subgroups and
		// entries.
		return clone(false);
	}
	
	@Override
	public CalculationGroup clone(boolean withValues) {
		// Built with the no-arg constructor, so project, parentGroup and defaultCalculationUnit
		// stay unset in the copy. Attach it with addNode, or with setProject and setParent, before
		// calling fee methods on it.
		CalculationGroup result = new CalculationGroup();

		result.names = CloneTools.clone(this.names);
		result.summaryNames = CloneTools.clone(this.summaryNames);
		result.groupType = this.groupType;
		result.travelTargetGroupId = this.travelTargetGroupId;
		result.feeGroupId = this.feeGroupId;
		result.buyoutFeeGroupId = this.buyoutFeeGroupId;
		result.updateShootDays = this.updateShootDays;
		result.badWeatherRelevant = this.badWeatherRelevant;
		result.splitPrepShootWrap = this.splitPrepShootWrap;
		result.splitBuyouts = this.splitBuyouts;
		result.keepWithNext = this.keepWithNext;
		result.includeSubGroups = this.includeSubGroups;
		
		result.negativeExcludable = this.negativeExcludable;
		result.excludeFromNegative = this.excludeFromNegative;
		
		result.rateFieldCaptionKey = this.rateFieldCaptionKey;
		result.daysFieldCaptionKey = this.daysFieldCaptionKey;
		
		result.id = this.id;
		
		// withValues is forwarded so that subgroups and both entry lists are copied at the same
		// depth as this group.
		result.subGroups = CloneTools.clone(this.subGroups, withValues);
		result.internalEntries = CloneTools.clone(this.internalEntries, withValues, true);
		result.externalEntries = CloneTools.clone(this.externalEntries, withValues, true);
		
		result.tag = this.tag;
		
		// defaultExportGroup and defaultScopeGroup are shared references; the copy points at the
		// same objects.
		result.defaultExportGroup = this.defaultExportGroup;
		
		result.defaultScopeGroup = this.defaultScopeGroup;		
		
		return result;
	}

	/**
	 * Recreates the map if setNames(null) cleared it. The key is upper-cased, so "de" and "DE"
	 * write the same slot.
	 */
	public void addName(String language, String name) {
		if (this.names == null)
			this.names = new HashMap<String, String>();

		this.names.put(language.toUpperCase(), name);
	}

	@Override
	public String getName(String language) {
		// For example, getName("en") looks up "EN"; if that is absent it returns the "DE" value,
		// and if that is absent too it returns null.
		String result = this.names.get(language.toUpperCase());
		
		if (result == null) {
			result = this.names.get("DE");
		}
		
		return result;
	}

	/**
	 * Null-safe on the map itself. A missing summary name for the language falls through to
	 * getName, with its own "DE" fallback.
	 */
	public String getSummaryName(String language) {
		if (this.summaryNames == null)
			return getName(language);

		String result = this.summaryNames.get(language.toUpperCase());
		
		if (result == null) {
			return getName(language);
		} else {
			return result;
		}
	}
	
	public List<CalculationGroup> getSubGroups() {
		return subGroups;
	}
		
	/**
	 * Re-points each child's parentGroup at this group but leaves the children's project as it
	 * was. A null list is stored as given, and later calls that iterate subGroups would then fail.
	 */
	public void setSubGroups(List<CalculationGroup> subGroups) {
		this.subGroups = subGroups;
		
		if (subGroups != null) {
			for (CalculationGroup subGroup : subGroups)
				subGroup.setParent(this);
		}
	}
	
	/**
	 * Appends, then sets both the back-reference and this group's project on the new child, so fee
	 * lookups work on it at once. Only the direct child gets the project, not its own subgroups.
	 */
	public CalculationGroup addNode(CalculationGroup newGroup) {
		this.subGroups.add(newGroup);
		newGroup.setParent(this);
		
		newGroup.setProject(this.project);
		
		return newGroup;
	}

	/**
	 * Returns the live subGroups list, so changes made through it change this tree.
	 */
	@Override
	public List<CalculationGroup> getChildren() {
		return getSubGroups();
	}

	/**
	 * Appends to the internal list, creating a LinkedList on first use, and returns the same entry
	 * for chaining. Nothing is called on the entry itself.
	 */
	public CalculationEntry addInternalEntry(CalculationEntry entry) {
		if (internalEntries == null)
			internalEntries = new LinkedList<CalculationEntry>();

		internalEntries.add(entry);
		
		return entry;
	}

	/**
	 * External counterpart of addInternalEntry, with the same lazy LinkedList creation.
	 */
	public CalculationEntry addExternalEntry(CalculationEntry entry) {
		if (externalEntries == null)
			externalEntries = new LinkedList<CalculationEntry>();

		externalEntries.add(entry);
		
		return entry;
	}

	/**
	 * Iterates the fields directly, so both entry lists must already exist. Entries reporting a
	 * null emission total are skipped rather than counted as zero, then each subgroup's full total
	 * is added.
	 */
	public BigDecimal getCarbonEmissionTotal() {
		BigDecimal result = BigDecimal.ZERO;

		for (CalculationEntry entry : this.internalEntries) {
			if (entry.getCarbonEmissionTotal() == null)
				continue;

			result = result.add(entry.getCarbonEmissionTotal());
		}

		for (CalculationEntry entry : this.externalEntries) {
			if (entry.getCarbonEmissionTotal() == null)
				continue;
			
			result = result.add(entry.getCarbonEmissionTotal());
		}

		for (CalculationGroup group : this.subGroups)
			result = result.add(group.getCarbonEmissionTotal());

		return result;
	}

	/**
	 * Internal-only variant that recurses through subgroups' internal emission totals. It needs
	 * internalEntries to be non-null.
	 */
	public BigDecimal getInternalCarbonEmissionTotal() {
		BigDecimal result = BigDecimal.ZERO;

		for (CalculationEntry entry : this.internalEntries) {
			if (entry.getCarbonEmissionTotal() == null)
				continue;
			
			result = result.add(entry.getCarbonEmissionTotal());
		}

		for (CalculationGroup group : this.subGroups)
			result = result.add(group.getInternalCarbonEmissionTotal());

		return result;
	}

	/**
	 * External-only variant that recurses through subgroups' external emission totals. It needs
	 * externalEntries to be non-null.
	 */
	public BigDecimal getExternalCarbonEmissionTotal() {
		BigDecimal result = BigDecimal.ZERO;

		for (CalculationEntry entry : this.externalEntries) {
			if (entry.getCarbonEmissionTotal() == null)
				continue;
			
			result = result.add(entry.getCarbonEmissionTotal());
		}

		for (CalculationGroup group : this.subGroups)
			result = result.add(group.getExternalCarbonEmissionTotal());

		return result;
	}
	
	public void setProject(CalculationProject project) {
		this.project = project;
	}
	
	public CalculationProject getProject() {
		return this.project;
	}
	
	public BigDecimal getInternalAgencyCommissionTotal() {
		return getInternalAgencyCommissionTotal(false);
	}
	
	/**
	 * Starts at scale 6 (0.000000) so the sum keeps at least six decimals. With forPreProduction
	 * true, entries not marked pre-production are skipped and the flag is passed on to each
	 * entry's own calculation. Covers this group's own entries only.
	 */
	public BigDecimal getInternalAgencyCommissionTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				result = result.add(entry.getAgencyCommissionValue(forPreProduction));
			}
		}
		
		return result;
	}

	/**
	 * Prep, shoot and wrap phase variants sum every entry with no pre-production filter and no
	 * recursion; a null list yields 0.000000.
	 */
	public BigDecimal getInternalPrepAgencyCommissionTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getPrepAgencyCommissionValue());
			}
		}
		
		return result;
	}

	public BigDecimal getInternalShootAgencyCommissionTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getShootAgencyCommissionValue());
			}
		}
		
		return result;
	}

	public BigDecimal getInternalWrapAgencyCommissionTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getWrapAgencyCommissionValue());
			}
		}
		
		return result;
	}

	public BigDecimal getExternalAgencyCommissionTotal() {
		return getExternalAgencyCommissionTotal(false);
	}
	
	/**
	 * External counterpart of getInternalAgencyCommissionTotal(boolean), with the same filter,
	 * flag pass-through and scale.
	 */
	public BigDecimal getExternalAgencyCommissionTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				result = result.add(entry.getAgencyCommissionValue(forPreProduction));
			}
		}
		
		return result;
	}
	
	public BigDecimal getExternalPrepAgencyCommissionTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getPrepAgencyCommissionValue());
			}
		}
		
		return result;
	}

	public BigDecimal getExternalShootAgencyCommissionTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getShootAgencyCommissionValue());
			}
		}
		
		return result;
	}
	
	public BigDecimal getExternalWrapAgencyCommissionTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getWrapAgencyCommissionValue());
			}
		}
		
		return result;
	}
	
	public BigDecimal getInternalPayrollCostsTotal() {
		return getInternalPayrollCostsTotal(false);
	}
	
	/**
	 * Same pattern as the agency commission totals: scale-6 start, an optional pre-production
	 * filter, and the flag passed on to getPayrollCostsValue.
	 */
	public BigDecimal getInternalPayrollCostsTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				result = result.add(entry.getPayrollCostsValue(forPreProduction));
			}
		}
		
		return result;
	}
	
	/**
	 * Phase-specific payroll sums over all internal entries, with no filter and no subgroups.
	 */
	public BigDecimal getInternalPrepPayrollCostsTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getPrepPayrollCostsValue());
			}
		}
		
		return result;
	}		

	public BigDecimal getInternalShootPayrollCostsTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getShootPayrollCostsValue());
			}
		}
		
		return result;
	}	

	public BigDecimal getInternalWrapPayrollCostsTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getWrapPayrollCostsValue());
			}
		}
		
		return result;
	}	
	
	public BigDecimal getExternalPayrollCostsTotal() {
		return getExternalPayrollCostsTotal(false);
	}
	
	/**
	 * External payroll costs, filtered and forwarded exactly as in the internal version.
	 */
	public BigDecimal getExternalPayrollCostsTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				result = result.add(entry.getPayrollCostsValue(forPreProduction));
			}
		}
		
		return result;
	}

	/**
	 * The external phase payroll sums mirror the internal ones: every entry, no filter, no
	 * recursion.
	 */
	public BigDecimal getExternalPrepPayrollCostsTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getPrepPayrollCostsValue());
			}
		}
		
		return result;
	}

	public BigDecimal getExternalShootPayrollCostsTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getShootPayrollCostsValue());
			}
		}
		
		return result;
	}
	
	public BigDecimal getExternalWrapPayrollCostsTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getWrapPayrollCostsValue());
			}
		}
		
		return result;
	}
	
	public BigDecimal getInternalPrepTotal() {
		return getInternalPrepTotal(false);
	}
	
	public BigDecimal getExternalPrepTotal() {
		return getExternalPrepTotal(false);
	}
	
	/**
	 * Prep-phase total of this group's own internal entries. When forPreProduction is true, only
	 * pre-production entries count.
	 */
	public BigDecimal getInternalPrepTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				result = result.add(entry.getPrepTotal(forPreProduction));
			}
		}
		
		return result;
	}

	/**
	 * Shoot-phase total with no pre-production parameter; every internal entry counts.
	 */
	public BigDecimal getInternalShootTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getShootTotal());
			}
		}
		
		return result;
	}	
	
	/**
	 * Prep total of both lists with no pre-production filter; subgroups are not included.
	 */
	public BigDecimal getPrepTotal() {
		return getInternalPrepTotal(false).add(getExternalPrepTotal(false));
	}

	public BigDecimal getPrepTotal(boolean forPreProduction) {
		return getInternalPrepTotal (forPreProduction).add(getExternalPrepTotal(forPreProduction));
	}
	
	public BigDecimal getShootTotal() {
		return getInternalShootTotal ().add(getExternalShootTotal());
	}

	public BigDecimal getWrapTotal() {
		return getInternalWrapTotal ().add(getExternalWrapTotal());
	}
	
	public BigDecimal getInternalWrapTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getWrapTotal());
			}
		}
		
		return result;
	}	
	
	/**
	 * Base total behind getDomesticTotal and isInternalTotalZero. It covers this group's own
	 * entries only; getInternalGrandTotal adds the subgroups.
	 */
	public BigDecimal getInternalTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				result = result.add(entry.getTotal(forPreProduction));
			}
		}
		
		return result;
	}
	
	/**
	 * True only when both the internal and the external sums compare equal to zero for the given
	 * pre-production mode.
	 */
	public boolean isTotalZero(boolean forPreProduction){
		if (isInternalTotalZero(forPreProduction) && isExternalTotalZero(forPreProduction)){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isInternalTotalZero(boolean forPreProduction){
		// Uses compareTo rather than equals, so 0.000000 counts as zero despite its scale of 6.
		if (this.getInternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0))==0){
			return true;
		}
		return false;
	}
	
	public boolean isExternalTotalZero(boolean forPreProduction){
		if (this.getExternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0))==0){
			return true;
		}
		return false;
	}
	
	/**
	 * Travel totals of this group's own entries; there is no pre-production filter and no
	 * recursion.
	 */
	public BigDecimal getInternalTravelTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries)
				result = result.add(entry.getTravelTotal());
		}
		
		return result;		
	}
	
	public BigDecimal getExternalTravelTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);

		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries)
				result = result.add(entry.getTravelTotal());
		}

		return result;		
	}
	
	public BigDecimal getInternalBuyoutTotal() {
		return getInternalBuyoutTotal(false);
	}
	
	/**
	 * Starts at scale 0 and adds each entry's buyout unrounded. External buyouts, by contrast, are
	 * rounded per entry before they are summed.
	 */
	public BigDecimal getInternalBuyoutTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(0);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
	            if (forPreProduction) {
	            	if (!entry.getIsPreProduction())
	            		continue;
	            }
				BigDecimal buyout = entry.getBuyoutTotal();
				
				result = result.add(buyout);
			}
		}
		
		return result;
	}
	
	public BigDecimal getExternalBuyoutTotal() {
		return getExternalBuyoutTotal(false);
	}
	
	public BigDecimal getExternalBuyoutTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO;
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				// Each external buyout is rounded to whole units half-up before it is added: 12.5
				// becomes 13 and 12.4 becomes 12, so 12.5 + 12.4 sums to 25 rather than 24.9.
				BigDecimal buyout = entry.getBuyoutTotal();
				
	        	// round buyouts
				buyout = buyout.setScale(0, RoundingMode.HALF_UP);
				
				result = result.add(buyout);
			}
		}
		
		return result;
	}
	
	public BigDecimal getBuyoutTotal() {
		return getBuyoutTotal(false);
	}
	
	/**
	 * Sums the unrounded internal buyouts and the per-entry rounded external buyouts.
	 */
	public BigDecimal getBuyoutTotal(boolean forPreProduction) {
		return getInternalBuyoutTotal(forPreProduction).add(getExternalBuyoutTotal(forPreProduction));
	}
	
	public BigDecimal getInternalBuyoutResult() {
		return getInternalBuyoutResult(false);
	}

	/**
	 * Sums each entry's getBuyoutResult with the same pre-production filter as the buyout totals,
	 * but without the rounding step on either side.
	 */
	public BigDecimal getInternalBuyoutResult(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(0);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
	            if (forPreProduction) {
	            	if (!entry.getIsPreProduction())
	            		continue;
	            }
				result = result.add(entry.getBuyoutResult());
			}
		}
		
		return result;
	}

	public BigDecimal getExternalBuyoutResult() {
		return getExternalBuyoutResult(false);
	}
	
	public BigDecimal getExternalBuyoutResult(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(0);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				result = result.add(entry.getBuyoutResult());
			}
		}
		
		return result;
	}
	
	public BigDecimal getBuyoutResult() {
		return getBuyoutResult(false);
	}
	
	public BigDecimal getBuyoutResult(boolean forPreProduction) {
		return getInternalBuyoutResult(forPreProduction).add(getExternalBuyoutResult(forPreProduction));
	}

	public BigDecimal getActualTotal() {
		return getActualTotal(CalculationGroup.ALL);
	}
	
	/**
	 * Selects lists by the bit flags: part 1 reads only internal entries, 2 only external, 3 both.
	 * The same part value is passed to every subgroup, so the selection holds across the whole
	 * subtree.
	 */
	public BigDecimal getActualTotal(int part) {
		BigDecimal result = BigDecimal.ZERO;
		
		if (((part & CalculationGroup.DOMESTIC) == CalculationGroup.DOMESTIC) && (this.internalEntries != null)) {
			for (CalculationEntry entry : this.internalEntries)
				result = result.add(entry.calculateActualTotal());
		}
		
		if (((part & CalculationGroup.ABROAD) == CalculationGroup.ABROAD) && (this.externalEntries != null)) {
			for (CalculationEntry entry : this.externalEntries)
				result = result.add(entry.calculateActualTotal());
		}
		
		for (CalculationGroup group : this.subGroups) {
			result = result.add(group.getActualTotal(part));
		}
		
		return result;
	}
	
	public BigDecimal getExternalPrepTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
	            if (forPreProduction) {
	            	if (!entry.getIsPreProduction())
	            		continue;
	            }

				result = result.add(entry.getPrepTotal(forPreProduction));
			}
		}
		
		return result;
	}
	
	public BigDecimal getExternalShootTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getShootTotal());
			}
		}
		
		return result;
	}
	
	public BigDecimal getExternalWrapTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getWrapTotal());
			}
		}
		
		return result;
	}	
	
	/**
	 * Searches internal entries first, then external. It returns the index inside whichever list
	 * matched, and 0 when no entry has the id. Going through the getters means both lists exist
	 * afterwards.
	 */
	public int getEntryIndex (long entryId)
	{
		for (CalculationEntry entry : getInternalEntries())
		{
			if (entry.getEntryId() == entryId)
			{
				return getInternalEntries().indexOf(entry);
			}
		}
		for (CalculationEntry entry : getExternalEntries())
		{
			if (entry.getEntryId() == entryId)
			{
				return getExternalEntries().indexOf(entry);
			}
		}
		
		return 0;
	}
	
	/**
	 * Base total behind getAbroadTotal and isExternalTotalZero: own external entries only,
	 * filtered by pre-production when asked.
	 */
	public BigDecimal getExternalTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
	            if (forPreProduction) {
	            	if (!entry.getIsPreProduction())
	            		continue;
	            }

				result = result.add(entry.getTotal(forPreProduction));
			}
		}
		
		return result;
	}
	
	/**
	 * Adds every subgroup's grand total to this group's own internal total, so the result covers
	 * the whole subtree below this node.
	 */
	public BigDecimal getInternalGrandTotal(boolean forPreProduction) {
		BigDecimal result = getInternalTotal(forPreProduction);
		
		if (this.subGroups != null) {
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getInternalGrandTotal(forPreProduction));
		}
		
		return result;
	}
	
	/**
	 * Recursive abroad counterpart of getInternalGrandTotal.
	 */
	public BigDecimal getExternalGrandTotal(boolean forPreProduction) {
		BigDecimal result = getExternalTotal(forPreProduction);

		if (this.subGroups != null) {
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getExternalGrandTotal(forPreProduction));
		}

		return result;
	}
	
	/**
	 * Non-recursive: own domestic plus own abroad entries, without the pre-production filter. Use
	 * getGrandTotal to include subgroups.
	 */
	public BigDecimal getTotal() {
		return getDomesticTotal().add(getAbroadTotal());
	}
	
	public boolean isGrandTotalZero(boolean forPreProduction){
		if (getGrandTotal(forPreProduction).compareTo(BigDecimal.valueOf(0))==0){
			return true;
		}
		return false;
	}
	
	@Override
	public BigDecimal getGrandTotal(boolean forPreProduction) {
		return getInternalGrandTotal(forPreProduction).add(getExternalGrandTotal(forPreProduction));
	}
	
	@Override
	public BigDecimal getGrandTotal() {
		return getInternalGrandTotal(false).add(getExternalGrandTotal(false));
	}
	
	public BigDecimal getPlannedTotal() {
		return getPlannedTotalDomestic().add(getPlannedTotalAbroad());
	}

	/**
	 * Counts an entry's planned total only if its calculated total is present and non-zero. A null
	 * planned value is skipped, and subgroup results are added afterwards.
	 */
	public BigDecimal getPlannedTotalDomestic() {
		BigDecimal result = BigDecimal.ZERO;

		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				BigDecimal total = entry.getTotal();
				if ((total!= null) && (total.compareTo(BigDecimal.ZERO) != 0)) {
					BigDecimal planned = entry.getPlannedTotal();
					if (planned == null)
						continue;
					
					result = result.add(planned);
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : subGroups)
				result = result.add(group.getPlannedTotalDomestic());
				
			return  result;
		}
		
		return result;
	}

	public BigDecimal getPlannedTotalAbroad() {
		BigDecimal result = BigDecimal.ZERO;

		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				BigDecimal total = entry.getTotal();
				if ((total!= null) && (total.compareTo(BigDecimal.ZERO) != 0)) {
					// Abroad entries contribute their euro-converted planned total rather than
					// getPlannedTotal, so domestic and abroad plans are summed in one currency.
					BigDecimal planned = entry.getPlannedEuroTotal();
					if (planned == null)
						continue;
					
					result = result.add(planned);
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : subGroups)
				result = result.add(group.getPlannedTotalAbroad());
				
			return  result;
		}
		
		return result;
	}
	
	@Override
	public int getGroupType() {
		return groupType;
	}
	
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public CalculationGroup getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(CalculationGroup parentGroup) {
		this.parentGroup = parentGroup;
	}

	public int getTravelTargetGroupId() {
		return travelTargetGroupId;
	}

	public void setTravelTargetGroupId(int travelTargetGroupId) {
		this.travelTargetGroupId = travelTargetGroupId;
	}

	/**
	 * Resolved fresh on each call from travelTargetGroupId. It is null when no project is
	 * attached; otherwise it returns whatever the project's lookup returns.
	 */
	public CalculationGroup getTravelTargetGroup() {
		if (this.project != null)
			return this.project.getGroupById(this.travelTargetGroupId);
		else
			return null;
	}
	
	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getType() {
		return TYPE_GROUP;
	}
		
	public void setId(long newId) {
		this.id = newId;
	}

	@Override
	public CalculationInterface getParent() {
		// A top-level group reports its project as parent, so walking getParent ends at the
		// project.
		return (this.parentGroup == null ? this.project : this.parentGroup);
	}
	
	public void setParent(CalculationGroup parentGroup) {
		this.parentGroup = parentGroup;
	}

	@Override
	public boolean isRootGroup() {
		// Hard-coded false for every group.
		return false;
	}

	public void setNames(Map<String, String> names) {
		this.names = names;
	}

	public Map<String, String> getNames() {
		return names;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
	public void printEntries() {
	}

	public Map<String, String> getSummaryNames() {
		return summaryNames;
	}

	public void setSummaryNames(Map<String, String> summaryNames) {
		this.summaryNames = summaryNames;
	}

	public void setSplitPrepShootWrap(boolean splitPrepShootWrap) {
		this.splitPrepShootWrap = splitPrepShootWrap;
	}

	public boolean isKeepWithNext() {
		return keepWithNext;
	}

	public void setKeepWithNext(boolean keepWithNext) {
		this.keepWithNext = keepWithNext;
	}

	/**
	 * Plain accessor for the splitBuyouts flag; the names doSplitBuyouts and doIncludeSubGroups
	 * replace the usual "is" prefix.
	 */
	public boolean doSplitBuyouts() {
		return splitBuyouts;
	}	
	
	public void setSplitBuyouts(boolean splitBuyouts) {
		this.splitBuyouts = splitBuyouts;
	}

	public boolean doIncludeSubGroups() {
		return includeSubGroups;
	}

	public void setIncludeSubGroups(boolean includeSubGroups) {
		this.includeSubGroups = includeSubGroups;
	}

	public void changeDefaultAbroadCurrency(Currency oldCurrency, Currency newCurrency) {
		// Recurses into subgroups. For example, an entry with rate 0 and no currency is switched,
		// while an entry with rate 120 keeps its currency. Calling getExternalEntries here creates
		// an empty list if none existed.
		for (CalculationEntry entry : getExternalEntries()) {
			// only entries without a rate that still use the old currency (or none) are switched
			if ((entry.getRateValue() != null && entry.getRateValue().compareTo(BigDecimal.ZERO) != 0)
					|| (entry.getCurrency() != null && !entry.getCurrency().equals(oldCurrency)))
				continue;
			
			entry.setCurrency(newCurrency);
		}
		
		for (CalculationGroup group: subGroups) {
			group.changeDefaultAbroadCurrency(oldCurrency, newCurrency);
		}
	}

	public void setInternalEntries(List<CalculationEntry> internalEntries) {
		this.internalEntries = internalEntries;
	}

	public void setExternalEntries(List<CalculationEntry> externalEntries) {
		this.externalEntries = externalEntries;
	}

	@Override
	public List<CalculationEntry> getInternalEntries() {
		// Creates an empty ArrayList on first access, so after this call the field is never null
		// for the rest of its life unless reset by setInternalEntries.
		if (this.internalEntries == null)
			this.internalEntries = new ArrayList<>();
		
		return internalEntries;
	}
	
	/**
	 * Calls both lazy getters, so as a side effect both entry lists exist afterwards. Subgroup
	 * entries are not considered.
	 */
	public boolean hasEntries() {
		if ((getInternalEntries().isEmpty() && getExternalEntries().isEmpty())) {
			return false;
		}	
		return true;
	}

	@Override
	public List<CalculationEntry> getExternalEntries() {
		// Same lazy creation as getInternalEntries, for the abroad list.
		if (this.externalEntries == null)
			this.externalEntries = new ArrayList<>();

		return externalEntries;
	}

	public int getFeeGroupId() {
		return feeGroupId;
	}

	/**
	 * Falls back to the general fee group while no buyout-specific group is set.
	 */
	public int getBuyoutFeeGroupId() {
		if (this.buyoutFeeGroupId == null)
			return this.feeGroupId;
		else
			return this.buyoutFeeGroupId;
	}

	public void setFeeGroupId(int feeGroupId) {
		this.feeGroupId = feeGroupId;
	}
	
	/**
	 * Short-circuits to zero when the project uses the combined markup layout, before reading any
	 * entries; this needs project to be non-null. Only entries with a non-null, non-zero total
	 * take part.
	 */
	public BigDecimal getProductionFeeTotal(boolean forPreProduction) {
		if (this.project.getGenericSettings().isCombinedMarkupLayout()) {
			return BigDecimal.ZERO;
		}	
		
		
		BigDecimal internalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal externalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal serviceFeeResult = BigDecimal.ZERO;
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (entry.getTotal() != null && entry.getTotal().compareTo(BigDecimal.ZERO) != 0) {
					if (forPreProduction) {
						if (!entry.getIsPreProduction())
							continue;
					}
					
					// Master insurance and service fee entries are left out of the internal
					// production fee; internal service fee entries add nothing here.
					if (!entry.getIsMasterInsuranceEntry() && !entry.getIsServiceFee()) {
						if (forPreProduction) {
							if (!entry.getIsPreProduction())
								continue;
						}
						
						internalResult = internalResult.add(entry.getProductionFeeTotal(forPreProduction));
					}
				}
			}
		}
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {				
				if (entry.getTotal() != null && entry.getTotal().compareTo(BigDecimal.ZERO) != 0) {
					if (forPreProduction) {
						if (!entry.getIsPreProduction())
							continue;
					}
					
					// For external entries the service fee ones are priced here from their total
					// and fee percentage; master insurance entries add nothing.
					if (!entry.getIsMasterInsuranceEntry() && !entry.getIsServiceFee()) {
						externalResult = externalResult.add(entry.getProductionFeeTotal(forPreProduction));
					} else {
						if (entry.getIsServiceFee()) {
							// Division by 100 always terminates, so no MathContext is needed. For
							// example, a total of 500 with a fee value of 5 adds 500 × 5 / 100 =
							// 25.
							serviceFeeResult = serviceFeeResult.add(entry.getTotal().multiply(entry.getProductionFeeValue()).divide(BigDecimal.valueOf(100)));
						}
					}	
				}
			}
		}
		
		BigDecimal result = internalResult.add(externalResult).add(serviceFeeResult);
		
		// Each subgroup's already rounded fee total is added, and the combined sum is rounded
		// again below.
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				result = result.add(subGroup.getProductionFeeTotal(forPreProduction));
			}
		}
		
		// Half-up to six decimals, so for example 12.3456785 becomes 12.345679.
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Fee values are treated as percentages. Products are summed first and divided by 100 once at
	 * the end. For example, an insurance base of 1000 with payroll costs of 200 and a production
	 * fee value of 10 gives (1000 − 200) × 10 / 100 = 80.000000. The payroll part, 200 × its own
	 * payroll production fee value / 100, is added separately.
	 */
	public BigDecimal getInsuranceProductionFee(boolean forPreProduction) {
	
		BigDecimal internalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal externalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal serviceFeeResult = BigDecimal.ZERO;
		BigDecimal internalPayrollCostsResult = BigDecimal.ZERO.setScale(6);
		BigDecimal externalPayrollCostsResult = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				// Master insurance entries are skipped before the pre-production filter and get no
				// production fee.
				if (!entry.getIsMasterInsuranceEntry()) { // no PF for Master Insurance entries
					if (forPreProduction) {
						if (!entry.getIsPreProduction())
							continue;
					}
					
					BigDecimal entryPayrollCosts = entry.getInsurancePayrollCosts(forPreProduction);					
					// The base is split: the non-payroll part (insurance base minus payroll costs)
					// takes the entry's production fee value, and the payroll part takes the
					// separate payroll costs fee value.
					BigDecimal entryTotal = entry.getInsuranceBase(forPreProduction).subtract(entryPayrollCosts);
					
					internalResult = internalResult.add(entryTotal.multiply(entry.getProductionFeeValue()));
					internalPayrollCostsResult = internalPayrollCostsResult.add(entryPayrollCosts.multiply(entry.getPayrollCostsProductionFeeValue()));
				}
			}
		}
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				// External entries have no master insurance check, only the pre-production filter.
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;
				}
				
				if (entry.getIsServiceFee()) {
					// Service fee entries apply the production fee value to their whole insurance
					// base, with no payroll split.
					serviceFeeResult = serviceFeeResult.add(entry.getInsuranceBase(forPreProduction).multiply(entry.getProductionFeeValue()));
				} else	{
					BigDecimal entryPayrollCosts = entry.getInsurancePayrollCosts(forPreProduction);					
					BigDecimal entryTotal = entry.getInsuranceBase(forPreProduction).subtract(entryPayrollCosts);
					
					externalResult = externalResult.add(entryTotal.multiply(entry.getProductionFeeValue()));
					externalPayrollCostsResult = externalPayrollCostsResult.add(entryPayrollCosts.multiply(entry.getPayrollCostsProductionFeeValue()));
				}
			}
		}
		
		// Each bucket is divided by 100 and rounded to six decimals half-up only when non-zero;
		// zero buckets keep their starting value.
		if (internalPayrollCostsResult.compareTo(BigDecimal.ZERO) != 0)
			internalPayrollCostsResult = internalPayrollCostsResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);		
		if (externalPayrollCostsResult.compareTo(BigDecimal.ZERO) != 0)
			externalPayrollCostsResult = externalPayrollCostsResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);		
		if (serviceFeeResult.compareTo(BigDecimal.ZERO) != 0)
			serviceFeeResult = serviceFeeResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
		if (internalResult.compareTo(BigDecimal.ZERO) != 0)
			internalResult = internalResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
		if (externalResult.compareTo(BigDecimal.ZERO) != 0)
			externalResult = externalResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
		
		BigDecimal result = internalResult.add(internalPayrollCostsResult).add(externalResult).add(externalPayrollCostsResult).add(serviceFeeResult);
		
		// Subgroup fees are computed and rounded by their own calls, then added to this group's
		// rounded sum.
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getInsuranceProductionFee(forPreProduction));
				
			return  result;
		}		
		
		return result;	
	}
	
	/**
	 * Picks the fee group by entry kind. The service fee check comes first, so an entry flagged as
	 * both service fee and master insurance uses FEE_GROUP_SERVICE. Master insurance always asks
	 * for the domestic rate; other entries use this group's feeGroupId and their own domesticity.
	 */
	public BigDecimal getHandlingFeeValue(CalculationEntry entry) {
		if (entry.getIsServiceFee())
			return (this.project.getHandlingFeeValue(FeeGroup.FEE_GROUP_SERVICE, false));
		
		if (entry.getIsMasterInsuranceEntry())
			return (this.project.getHandlingFeeValue(FeeGroup.FEE_GROUP_INSURANCE, true));
		else
			return (this.project.getHandlingFeeValue(this.feeGroupId, entry.isDomestic()));
	}
	
	/**
	 * Same selection order and domesticity rules as getHandlingFeeValue, applied to production fee
	 * rates.
	 */
	public BigDecimal getProductionFeeValue(CalculationEntry entry) {
		if (entry.getIsServiceFee())
			return this.project.getProductionFeeValue(FeeGroup.FEE_GROUP_SERVICE, false);
		if (entry.getIsMasterInsuranceEntry())
			return this.project.getProductionFeeValue(FeeGroup.FEE_GROUP_INSURANCE, true);
		else
			return this.project.getProductionFeeValue(feeGroupId, entry.isDomestic());
	}	

	/**
	 * Structured like getProductionFeeTotal, but has no combined-layout short-circuit, so it does
	 * not read project settings.
	 */
	public BigDecimal getHandlingFeeTotal(boolean forPreProduction) {
		
		BigDecimal internalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal externalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal serviceFeeResult = BigDecimal.ZERO;		
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (entry.getTotal() != null && entry.getTotal().compareTo(BigDecimal.ZERO) != 0) {
					if (forPreProduction) {
						if (!entry.getIsPreProduction())
							continue;
					}
					
					if (!entry.getIsMasterInsuranceEntry() && !entry.getIsServiceFee()) { // no HF for Master Insurance entries and Service Fee entries
						internalResult = internalResult.add(entry.getHandlingFeeTotal(forPreProduction));
					}
				}
			}
		}
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (entry.getTotal() != null && entry.getTotal().compareTo(BigDecimal.ZERO) != 0) {
					if (forPreProduction) {
						if (!entry.getIsPreProduction())
							continue;
					}
					
					if (!entry.getIsMasterInsuranceEntry() && !entry.getIsServiceFee()) { // no HF for Master Insurance entries
						externalResult = externalResult.add(entry.getHandlingFeeTotal(forPreProduction));
					} else {
						if (entry.getIsServiceFee()) {
							// For example, an external service fee entry with total 800 and
							// handling fee value 2.5 adds 800 × 2.5 / 100 = 20.
							serviceFeeResult = serviceFeeResult.add(entry.getTotal().multiply(entry.getHandlingFeeValue()).divide(BigDecimal.valueOf(100)));
						}
					}	
				}
			}
		}
		
		BigDecimal result = internalResult.add(externalResult).add(serviceFeeResult);
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getHandlingFeeTotal(forPreProduction));
		}
		
		return result.setScale(6, RoundingMode.HALF_UP);
	}
	
	/**
	 * Each level uses the percentage for its own feeGroupId, so subgroups may apply different
	 * markups; a missing percentage counts as zero.
	 */
	public BigDecimal getActualsMarkupTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		BigDecimal percentage = this.project.getActualsMarkupValue(this.feeGroupId);
		
		if (percentage == null)
			percentage = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.calculateActualTotal());
			}
		}
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.calculateActualTotal());
			}
		}		
		
		// Applied once to the summed actuals of this group's own entries. For example, actuals of
		// 2000 at 7.5 give 2000 × 7.5 / 100 = 150.000000. Subgroup markups, already rounded by
		// their own calls, are added after this.
		result = result.multiply(percentage).divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);		
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getActualsMarkupTotal());
				
			return  result;
		}
		
		return result;
	}
	

	
	
	/**
	 * Mirror of getInsuranceProductionFee using handling fee values: master insurance internal
	 * entries are skipped, external service fees use their full base, and each bucket is divided
	 * by 100 and rounded to six decimals.
	 */
	public BigDecimal getInsuranceHandlingFee(boolean forPreProduction) {
		BigDecimal internalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal externalResult = BigDecimal.ZERO.setScale(6);
		BigDecimal internalPayrollCostsResult = BigDecimal.ZERO.setScale(6);
		BigDecimal externalPayrollCostsResult = BigDecimal.ZERO.setScale(6);
		BigDecimal serviceFeeResult = BigDecimal.ZERO;	
	
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (!entry.getIsMasterInsuranceEntry()) { // no HF for Master Insurance entries
					if (forPreProduction) {
						if (!entry.getIsPreProduction())
							continue;
					}
					
					BigDecimal entryPayrollCosts = entry.getInsurancePayrollCosts(forPreProduction);					
					BigDecimal entryTotal = entry.getInsuranceBase(forPreProduction).subtract(entryPayrollCosts);					
					
					internalResult = internalResult.add(entryTotal.multiply(entry.getHandlingFeeValue()));
					internalPayrollCostsResult = internalPayrollCostsResult.add(entryPayrollCosts.multiply(entry.getPayrollCostsHandlingFeeValue()));
				}
			}
		}
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (forPreProduction) {
					if (!entry.getIsPreProduction())
						continue;				
				}
				
				if (entry.getIsServiceFee()) {
					serviceFeeResult = serviceFeeResult.add(entry.getInsuranceBase(forPreProduction).multiply(entry.getHandlingFeeValue()));
				} else {
					BigDecimal entryPayrollCosts = entry.getInsurancePayrollCosts(forPreProduction);					
					BigDecimal entryTotal = entry.getInsuranceBase(forPreProduction).subtract(entryPayrollCosts);					
					
					externalResult = externalResult.add(entryTotal.multiply(entry.getHandlingFeeValue()));
					externalPayrollCostsResult = externalPayrollCostsResult.add(entryPayrollCosts.multiply(entry.getPayrollCostsHandlingFeeValue()));
				}
			}
		}
	
		if (internalPayrollCostsResult.compareTo(BigDecimal.ZERO) != 0)
			internalPayrollCostsResult = internalPayrollCostsResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);		
		if (externalPayrollCostsResult.compareTo(BigDecimal.ZERO) != 0)
			externalPayrollCostsResult = externalPayrollCostsResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);	
		if (serviceFeeResult.compareTo(BigDecimal.ZERO) != 0)
			serviceFeeResult = serviceFeeResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
		if (internalResult.compareTo(BigDecimal.ZERO) != 0)
			internalResult = internalResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
		if (externalResult.compareTo(BigDecimal.ZERO) != 0)
			externalResult = externalResult.divide(BigDecimal.valueOf(100)).setScale(6, RoundingMode.HALF_UP);
		
		BigDecimal result = internalResult.add(internalPayrollCostsResult).add(externalResult).add(externalPayrollCostsResult).add(serviceFeeResult);
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getInsuranceHandlingFee(forPreProduction));
				
			return  result;
		}
		
		return result;				
	}

	/**
	 * Own internal and external weather-day totals plus every subgroup's full weather-day total.
	 */
	public BigDecimal getWeatherdayTotal() {
		BigDecimal result = getInternalWeatherdayTotal().add(getExternalWeatherdayTotal());
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : subGroups)
				result = result.add(group.getWeatherdayTotal());
				
			return  result;
		}
		
		return result;		
	}	
	
	/**
	 * The own-entry internal and external parts are not recursive; getWeatherdayTotal adds the
	 * subgroups.
	 */
	public BigDecimal getInternalWeatherdayTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getWeatherdayTotal());
			}
		}
		
		return result;
	}
	
	public BigDecimal getExternalWeatherdayTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getWeatherdayTotal());
			}
		}
		
		return result;
	}	
	
	/**
	 * Recursive sum of each entry's weather-day markup over this group and all subgroups.
	 */
	public BigDecimal getWeatherdayMarkupTotal() {
		
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				result = result.add(entry.getWeatherdayMarkupTotal());
			}
		}
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				result = result.add(entry.getWeatherdayMarkupTotal());
			}
		}		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : subGroups)
				result = result.add(group.getWeatherdayMarkupTotal());
				
			return  result;
		}		
		
		return result;
	}
	
	/**
	 * Renames in place throughout the subtree, internal entries only. It compares with equals on
	 * the entry's id, so every internal entry needs a non-null agency commission id.
	 */
	public void changeInternalAgencyCommissionId(String oldId, String newId) {
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (entry.getAgencyCommissionId().equals(oldId)) {
					entry.setAgencyCommissionId(newId);
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				subGroup.changeInternalAgencyCommissionId(oldId, newId);
			}
		}		
	}
	
	/**
	 * Payroll category rename for internal entries across the subtree; the same non-null id rule
	 * applies.
	 */
	public void changeInternalPayrollCategoryId(String oldId, String newId) {
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (entry.getPayrollCategoryId().equals(oldId)) {
					entry.setPayrollCategoryId(newId);
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				subGroup.changeInternalPayrollCategoryId(oldId, newId);
			}
		}		
	}	
	
	/**
	 * External payroll category rename across the subtree.
	 */
	public void changeExternalPayrollCategoryId(String oldId, String newId) {
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (entry.getPayrollCategoryId().equals(oldId)) {
					entry.setPayrollCategoryId(newId);
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				subGroup.changeExternalPayrollCategoryId(oldId, newId);
			}
		}		
	}
	
	/**
	 * Depth-first search that returns at the first match, checking own internal entries before
	 * descending into subgroups.
	 */
	public boolean isUsingInternalCommissionId(String id){
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (entry.getAgencyCommissionId().equals(id)) {
					return true;
				}
			}
		}		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				if (subGroup.isUsingInternalCommissionId(id)) {
					return true;
				}
			}
		}	
		return false;
	}	
	
	/**
	 * External agency commission rename across the subtree.
	 */
	public void changeExternalAgencyCommissionId(String oldId, String newId) {
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (entry.getAgencyCommissionId().equals(oldId)) {
					entry.setAgencyCommissionId(newId);
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				subGroup.changeExternalAgencyCommissionId(oldId, newId);
			}
		}		
	}
	
	/**
	 * Depth-first search over external entries that stops at the first entry using the commission
	 * id.
	 */
	public boolean isUsingExternalCommissionId(String id){
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (entry.getAgencyCommissionId().equals(id)) {
					return true;
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				if (subGroup.isUsingExternalCommissionId(id)) {
					return true;
				}
			}
		}		
		
		return false;
	}
	
	/**
	 * Depth-first search over external entries that stops at the first entry using the payroll
	 * category id.
	 */
	public boolean isUsingExternalPayrollCategoryId(String id){
		if (this.externalEntries != null) {
			for (CalculationEntry entry : externalEntries) {
				if (entry.getPayrollCategoryId().equals(id)) {
					return true;
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				if (subGroup.isUsingExternalPayrollCategoryId(id)) {
					return true;
				}
			}
		}		
		
		return false;
	}
	
	/**
	 * Depth-first search over internal entries that stops at the first entry using the payroll
	 * category id.
	 */
	public boolean isUsingInternalPayrollCategoryId(String id){
		if (this.internalEntries != null) {
			for (CalculationEntry entry : internalEntries) {
				if (entry.getPayrollCategoryId().equals(id)) {
					return true;
				}
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups) {
				if (subGroup.isUsingInternalPayrollCategoryId(id)) {
					return true;
				}
			}
		}		
		
		return false;
	}
	
	public boolean isUpdateShootDays() {
		return updateShootDays;
	}

	public void setUpdateShootDays(boolean updateShootDays) {
		this.updateShootDays = updateShootDays;
	}

	/**
	 * Interface accessors fix forPreProduction to false. The Grand variants include subgroups; the
	 * plain Domestic/Abroad totals do not.
	 */
	@Override
	public BigDecimal getAbroadGrandTotal() {
		return getExternalGrandTotal(false);
	}

	@Override
	public BigDecimal getAbroadTotal() {
		return getExternalTotal(false);
	}

	@Override
	public BigDecimal getDomesticGrandTotal() {
		return getInternalGrandTotal(false);
	}

	@Override
	public BigDecimal getDomesticTotal() {
		return getInternalTotal(false);
	}

	/**
	 * Interface versions of the fee totals, always computed with forPreProduction false.
	 */
	@Override
	public BigDecimal getProductionFeeTotal() {
		return getProductionFeeTotal(false);
	}
	
	@Override
	public BigDecimal getHandlingFeeTotal() {
		return getHandlingFeeTotal(false);
	}
	
	public void setShootDays(BigDecimal days, boolean domestic, boolean abroad) {
		// Own entries change only when this group's updateShootDays is set, and then only on the
		// sides selected by domestic/abroad; those lists must exist. Recursion into subgroups
		// happens regardless of the flag.
		if (this.updateShootDays) {
			if (domestic) {			
				for (CalculationEntry entry : this.internalEntries)
					entry.setShootDays(days);
			}
			
			if (abroad) {
				for (CalculationEntry entry : this.externalEntries)
					entry.setShootDays(days);
			}
		}
		
		for (CalculationGroup group: this.subGroups)
			group.setShootDays(days, domestic, abroad);
	}

	public boolean isNegativeExcludable() {
		return negativeExcludable;
	}

	public void setNegativeExcludable(boolean negativeExcludable) {
		this.negativeExcludable = negativeExcludable;
	}

	public boolean isExcludeFromNegative() {
		return excludeFromNegative;
	}

	public void setExcludeFromNegative(boolean excludeFromNegative) {
		this.excludeFromNegative = excludeFromNegative;
	}	
	
	public BigDecimal getMasterInsuranceBase() {
		return getMasterInsuranceBase(false);
	}
	
	/**
	 * With includeMarkups, each entry contributes its scaled total for the Master insurance type;
	 * otherwise it contributes its plain insurance base. Master insurance entries themselves are
	 * never counted, which keeps them out of their own base.
	 */
	public BigDecimal getMasterInsuranceBase(boolean includeMarkups) {
		BigDecimal total = BigDecimal.ZERO;
		
		for (CalculationEntry entry : this.getInternalEntries()) {
			if (entry.getIsMasterInsuranceEntry())
				continue;
			
			if (includeMarkups) {
				total = total.add(entry.getScaledTotal(false, CalculationEntry.InsuranceType.Master));
			} else {
				total = total.add(entry.getInsuranceBase());
			}
		}
	
		for (CalculationEntry entry : this.getExternalEntries()) {
			if (entry.getIsMasterInsuranceEntry())
				continue;
			
			if (includeMarkups) {
				total = total.add(entry.getScaledTotal(false, CalculationEntry.InsuranceType.Master));
			} else {
				total = total.add(entry.getInsuranceBase());
			}
		}
		
		for (CalculationGroup group : this.getChildren()) {
			// A subgroup flagged excludeFromNegative is skipped together with its whole subtree.
			if (group.isExcludeFromNegative())
				continue;
			
			total = total.add(group.getMasterInsuranceBase(includeMarkups));
		}
		
		
		if (total.compareTo(BigDecimal.ZERO) != 0) {
			System.out.printf("%s: %s", this.getName("DE"), total.toString());
		}
		
		return total;
	}

	@Override
	public String getRateFieldCaptionKey() {
		return rateFieldCaptionKey;
	}
	
	public void setRateFieldCaptionKey(String rateFieldCaptionKey) {
		this.rateFieldCaptionKey = rateFieldCaptionKey;
	}

	@Override
	public String getDaysFieldCaptionKey() {
		return daysFieldCaptionKey;
	}
	
	public void setDaysFieldCaptionKey(String daysFieldCaptionKey) {
		this.daysFieldCaptionKey = daysFieldCaptionKey;
	}

	/**
	 * Unlike changeDefaultAbroadCurrency, every internal entry is switched unconditionally, for
	 * both its currency and its actual total currency, throughout the subtree.
	 */
	public void changeInternalCurrency(Currency newCurrency) {
		for (CalculationEntry entry : this.getInternalEntries()) {
			entry.setCurrency(newCurrency);
			entry.setActualTotalCurrency(newCurrency);
		}

		for (CalculationGroup group : this.subGroups) {
			group.changeInternalCurrency(newCurrency);
		}
	}
	
	public void setBadWeatherRelevant(Boolean badWeatherRelevant) {
		this.badWeatherRelevant = badWeatherRelevant;
	}
	
	@Override
	public Boolean isBadWeatherRelevant() {
		return this.badWeatherRelevant;
	}

	public void setDefaultExportGroup(ExportGroup defaultExportGroup) {
		this.defaultExportGroup = defaultExportGroup;
	}
	
	public ExportGroup getDefaultExportGroup() {
		return this.defaultExportGroup;
	}
	
	public void setName(String language, String name) {
		addName(language, name);
	}
	
	/**
	 * Reads internalEntries directly, so the list must exist; subgroup actuals are added
	 * recursively.
	 */
	public BigDecimal getInternalActualTotal() {
		BigDecimal result = BigDecimal.ZERO;
		
		for (CalculationEntry entry : this.internalEntries) {
			result = result.add(entry.calculateActualTotal());			
		}
				
		for (CalculationGroup group : this.subGroups)
			result = result.add(group.getInternalActualTotal());		
		
		return result;
	}	

	/**
	 * Abroad counterpart; it needs externalEntries to exist.
	 */
	public BigDecimal getExternalActualTotal() {
		BigDecimal result = BigDecimal.ZERO;
		
		for (CalculationEntry entry : this.externalEntries) {
			result = result.add(entry.calculateActualTotal());			
		}
		
		for (CalculationGroup group : this.subGroups)
			result = result.add(group.getExternalActualTotal());		
		
		return result;
	}

	/**
	 * Returns the project field directly; for an unattached copy from clone() this is null.
	 */
	@Override
	public Calculable getCalculationRoot() {
		return project;
	}

	@Override
	public Calculable getView(Viewable.Domesticity domesticity) {
		// Defaults the view to the GRAND cost aspect for the requested domesticity.
		return new CalculationGroupView(this, domesticity, Viewable.CostAspect.GRAND);
	}

	@Override
	public boolean printOnlyPreProduction() {
		// Delegates to the project, so it requires one to be attached.
		return project.printOnlyPreProduction();
	}

	@Override
	public Calculable getView(Viewable.Domesticity domesticity, Viewable.CostAspect costAspect) {
		return new CalculationGroupView(this, domesticity, costAspect);
	}
	
	@Override
	public Viewable.Domesticity getDomesticity() {
		// A group mixes both lists, so it always reports BOTH; views narrow this.
		return Viewable.Domesticity.BOTH;
	}

	public BigDecimal getTravelTotal() {
		return getInternalTravelTotal().add(getExternalTravelTotal());
	}
	
	public BigDecimal getPlannedExternalActualsTotal() {
		return getPlannedExternalActualsTotal(CalculationGroup.ALL);
	}
	
	/**
	 * Part flags select the lists as in getActualTotal. Null planned values are skipped, and the
	 * same part is passed down to subgroups.
	 */
	public BigDecimal getPlannedExternalActualsTotal(int part) {
		BigDecimal result = BigDecimal.ZERO;
		
		if (((part & CalculationGroup.DOMESTIC) == CalculationGroup.DOMESTIC) && (this.internalEntries != null)) {
			for (CalculationEntry entry : this.internalEntries) {
				BigDecimal value = entry.getPlannedExternalTotal();
				
				if (value == null)
					continue;
				
				result = result.add(value);
			}
		}
		
		if (((part & CalculationGroup.ABROAD) == CalculationGroup.ABROAD) && (this.externalEntries != null)) {
			for (CalculationEntry entry : this.externalEntries) {
				BigDecimal value = entry.getPlannedExternalTotal();
				
				if (value == null)
					continue;
				
				result = result.add(value);
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : subGroups)
				result = result.add(group.getPlannedExternalActualsTotal(part));
				
			return result;
		}
		
		return result;
	}	
	
	public BigDecimal getInvoicedExternalActualsTotal() {
		return getInvoicedExternalActualsTotal(CalculationGroup.ALL);
	}
	
	/**
	 * Same structure as getPlannedExternalActualsTotal, summing invoiced instead of planned
	 * external values.
	 */
	public BigDecimal getInvoicedExternalActualsTotal(int part) {
		BigDecimal result = BigDecimal.ZERO;
			
		if (((part & CalculationGroup.DOMESTIC) == CalculationGroup.DOMESTIC) && (this.internalEntries != null)) {
			for (CalculationEntry entry : this.internalEntries) {
				BigDecimal value = entry.getInvoicedExternalTotal();
				
				if (value == null)
					continue;
				
				result = result.add(value);
			}
		}
		
		if (((part & CalculationGroup.ABROAD) == CalculationGroup.ABROAD) && (this.externalEntries != null)) {		
			for (CalculationEntry entry : this.externalEntries) {
				BigDecimal value = entry.getInvoicedExternalTotal();
				
				if (value == null)
					continue;
				
				result = result.add(value);
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : subGroups)
				result = result.add(group.getInvoicedExternalActualsTotal(part));
				
			return result;
		}
		
		return result;
	}	
	
	public BigDecimal getInternalActualsTotal() {
		return getInternalActualsTotal(CalculationGroup.ALL);
	}
	
	/**
	 * Sums each entry's getInternalTotal from the lists chosen by part, so "internal" here names
	 * the entry's value, not the domestic list.
	 */
	public BigDecimal getInternalActualsTotal(int part) {
		BigDecimal result = BigDecimal.ZERO;
		
		if (((part & CalculationGroup.DOMESTIC) == CalculationGroup.DOMESTIC) && (this.internalEntries != null)) {
			for (CalculationEntry entry : this.internalEntries) {
				BigDecimal value = entry.getInternalTotal();
				
				if (value == null)
					continue;				
				
				result = result.add(value);
			}
		}
		
		if (((part & CalculationGroup.ABROAD) == CalculationGroup.ABROAD) && (this.externalEntries != null)) {
			for (CalculationEntry entry : this.externalEntries) {
				BigDecimal value = entry.getInternalTotal();
				
				if (value == null)
					continue;				
				
				result = result.add(value);
			}
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : subGroups)
				result = result.add(group.getInternalActualsTotal(part));
				
			return result;
		}
		
		return result;
	}	
	
	/**
	 * Own internal entries only, with no recursion; the list must exist.
	 */
	public BigDecimal getInternalOvertimeTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		for (CalculationEntry entry : internalEntries) {
			result = result.add(entry.getOvertimeResult());
		}
		
		return result;
	}

	public BigDecimal getExternalOvertimeTotal() {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		for (CalculationEntry entry : this.externalEntries) {
			result = result.add(entry.getOvertimeResult());
		}
		
		return result;
	}
	
	/**
	 * Sums the overtime portion at the given percentage, and unlike the no-argument variant it
	 * recurses into subgroups.
	 */
	public BigDecimal getInternalOvertimeTotal(int percentage) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		for (CalculationEntry entry : internalEntries) {
			result = result.add(entry.getPartialOvertimeResult(percentage));
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : getSubGroups())
				result = result.add(group.getInternalOvertimeTotal(percentage));
				
			return  result;
		}		
		
		return result;
	}

	/**
	 * External counterpart of the percentage-based overtime sum, also recursive; it needs
	 * externalEntries to exist.
	 */
	public BigDecimal getExternalOvertimeTotal(int percentage) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		
		for (CalculationEntry entry : this.externalEntries) {
			result = result.add(entry.getPartialOvertimeResult(percentage));
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup group : getSubGroups())
				result = result.add(group.getExternalOvertimeTotal(percentage));
				
			return  result;
		}				
		
		return result;
	}

	/**
	 * Buyout rates use getBuyoutFeeGroupId, so they equal the normal rates until a separate buyout
	 * fee group is set.
	 */
	public BigDecimal getBuyoutHandlingFeeValue(CalculationEntry entry) {
		return this.project.getHandlingFeeValue(getBuyoutFeeGroupId(), entry.isDomestic());
	}
	
	public BigDecimal getBuyoutProductionFeeValue(CalculationEntry entry) {
		return this.project.getProductionFeeValue(getBuyoutFeeGroupId(), entry.isDomestic());
	}	

	
	/**
	 * Payroll costs always use the fixed payroll costs fee group, independent of this group's
	 * feeGroupId.
	 */
	public BigDecimal getPayrollCostsHandlingFeeValue(CalculationEntry entry) {
		return this.project.getHandlingFeeValue(FeeGroup.FEE_GROUP_PAYROLL_COSTS, entry.isDomestic());
	}
	
	public BigDecimal getPayrollCostsProductionFeeValue(CalculationEntry entry) {
		return this.project.getProductionFeeValue(FeeGroup.FEE_GROUP_PAYROLL_COSTS, entry.isDomestic());
	}	
	
	/**
	 * Returns at the first entry or subgroup with individual markups; both entry lists must exist.
	 */
	public boolean hasIndividualMarkups() {
		for (CalculationEntry entry : this.internalEntries) {
			if (entry.hasIndividualMarkups())
				return true;
		}
		
		for (CalculationEntry entry : this.externalEntries) {
			if (entry.hasIndividualMarkups())
				return true;
		}		
		
		for (CalculationGroup group : this.subGroups) {
			if (group.hasIndividualMarkups())
				return true;
		}
		
		return false;
	}

	public ScopeGroup getDefaultScopeGroup() {
		return defaultScopeGroup;
	}

	public void setDefaultScopeGroup(ScopeGroup defaultScopeGroup) {
		// The previous default is remembered so that entries still following it, compared by
		// identity, move to the new one. Entries with no scope group are also filled, while
		// entries with some other scope group keep it.
		ScopeGroup lastGroup = this.defaultScopeGroup;
		this.defaultScopeGroup = defaultScopeGroup;
		
		if (this.internalEntries != null) {
			for (CalculationEntry entry : this.internalEntries) {
				if ((entry.getScopeGroup() != null) && (entry.getScopeGroup() != lastGroup))
					continue;
				
				entry.setScopeGroup(defaultScopeGroup);
			}
			
			for (CalculationEntry entry : this.getExternalEntries()) {
				if ((entry.getScopeGroup() != null) && (entry.getScopeGroup() != lastGroup))
					continue;
				
				entry.setScopeGroup(defaultScopeGroup);
			}			
		}
	}
	
	public void setCalculationUnit(CalculationUnit calculationUnit) {
		// Only an unset default is taken over. Entries, here and in all subgroups, receive the
		// unit only when they have none; both entry lists must exist at every level.
		if (this.defaultCalculationUnit == null)
			this.defaultCalculationUnit = calculationUnit;
		
		for (CalculationEntry entry : this.internalEntries) {
			if (entry.getCalculationUnit() == null)
				entry.setCalculationUnit(calculationUnit);
		}
		
		for (CalculationEntry entry : this.externalEntries) {
			if (entry.getCalculationUnit() == null)
				entry.setCalculationUnit(calculationUnit);
		}
		
		for (CalculationGroup group : this.subGroups) {
			group.setCalculationUnit(calculationUnit);
		}
	}

	public CalculationUnit getDefaultCalculationUnit() {
		return defaultCalculationUnit;
	}

	public void setDefaultCalculationUnit(CalculationUnit defaultCalculationUnit) {
		this.defaultCalculationUnit = defaultCalculationUnit;
	}	
	
	/** Get the domestic insurance base total.
	 *
	 * @return the insurance base total for domestic entries
	 */
	public BigDecimal getDomesticInsuranceTotal() {
		return getDomesticInsuranceTotal(false);
	}
	
	/** Get the domestic insurance base total.
	 *
	 * @param includeMarkups if true, markups are included in total, if false they are removed
	 * @return the insurance base total for domestic entries
	 */	
	public BigDecimal getDomesticInsuranceTotal(boolean includeMarkups) {
		BigDecimal result = BigDecimal.ZERO;

		// includeMarkups picks each entry's full getTotal instead of its getInsuranceTotal;
		// internalEntries must exist, and subgroups are added with the same choice.
		for (CalculationEntry entry : this.internalEntries) {
			result = includeMarkups ? result.add(entry.getTotal()) : result.add(entry.getInsuranceTotal());
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getDomesticInsuranceTotal(includeMarkups));
				
			return  result;
		}	
		
		return result;		
	}
	
	/** Get the abroad insurance base total.
	 *
	 * @return the insurance base total for abroad entries
	 */
	public BigDecimal getAbroadInsuranceTotal() {
		return getAbroadInsuranceTotal(false);
	}	
	
	/** Get the abroad insurance base total.
	 *
	 * @param includeMarkups if true, markups are included in total, if false they are removed
	 * @return the insurance base total for abroad entries
	 */	
	public BigDecimal getAbroadInsuranceTotal(boolean includeMarkups) {
		BigDecimal result = BigDecimal.ZERO;

		// Abroad counterpart over externalEntries, recursing with the same includeMarkups choice.
		for (CalculationEntry entry : this.externalEntries) {
			result = includeMarkups ? result.add(entry.getTotal()) : result.add(entry.getInsuranceTotal());
		}
		
		if (this.subGroups != null)
		{
			for (CalculationGroup subGroup : subGroups)
				result = result.add(subGroup.getAbroadInsuranceTotal(includeMarkups));
				
			return  result;
		}	
		
		return result;		
	}	
}
