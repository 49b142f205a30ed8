/*
 * Holds one cost calculation: a tree of calculation groups with their internal (domestic) and
 * external entries, plus the settings, currencies, export and scope groups, invoices and sub
 * projects tied to it. A master project keeps its sub projects in a list, each built by clone from
 * the master or from another sub project and linked back through parent, while currentSubProject
 * marks the one in use. After loading, init must run: it links groups and entries to their
 * parents, repairs references, seeds the global entry id counter and finally calls initMaps. The
 * group, commission and payroll getters read the maps that initMaps builds. Totals are sums over
 * the top-level groups, with fee totals switched off or replaced by flat rates according to
 * projectSettings.
 */
package net.midaro.cmc.domain;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.midaro.cmc.domain.calculable.Calculable;
import net.midaro.cmc.domain.calculable.CalculationProjectView;
import net.midaro.cmc.domain.calculable.Viewable;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.domain.details.CarbonFormula;
import net.midaro.cmc.domain.details.CloneTools;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.domain.details.ExportGroupMapper;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.GenericSettings;
import net.midaro.cmc.domain.details.Invoice;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.domain.details.PdfSettings;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.pbs.PbsSettings;
import net.midaro.cmc.domain.details.scope.CalculationUnit;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.domain.details.scope.ScopeSettings;
import net.midaro.cmc.domain.details.scope.SpotLanguage;
import net.midaro.cmc.domain.exceptions.DuplicateNameException;
import net.midaro.cmc.domain.exceptions.IncorrectPasswordException;
import net.midaro.tools.security.JaSyptSecurityController;
import net.midaro.tools.security.SecurityController;

/**
 * Root of the calculation tree: it reports itself as the root group with a fixed id and type, owns
 * no entries directly and takes every total from its top-level groups.
 */
public class CalculationProject implements CalculationInterface, Serializable, Calculable {	
	private static final long serialVersionUID = 2871619458236578502L;
	
	private String storagePath;
	private List<CalculationProject> subProjects; // if empty, this project stands alone, otherwise it is the master
	private CalculationProject currentSubProject; // if this == master itself, otherwise has to be contained in subProjects
	private CalculationProject parent; // this project is a sub project; parent might in turn be a sub project
	private List<AdditionalCosts> additionalCosts;
	private List<Invoice> invoices;
	private boolean ordered;
	/**
	 * Budget agreed once the project is ordered; null means none is set, and amountDue then starts
	 * from zero.
	 */
	private BigDecimal orderedBudget;
	private Color projectColor;
	private ProjectSettings projectSettings;
	private GenericSettings genericSettings;
	private PdfSettings pdfSettings;
	private PbsSettings pbsSettings;
	private ScopeSettings scopeSettings;
	private List<CalculationGroup> calculationGroups;
	/**
	 * Set by initParents from the internal entries; its total adds an extra share to the handling
	 * and production fee totals.
	 */
	private CalculationEntry masterInsuranceEntry;
	private BigDecimal badWeather;
	private BigDecimal followingDayOfShooting;
	/**
	 * Holds the value that changePassword stores, and checkPassword compares plain input against
	 * it.
	 */
	private String internalPassword;
	private final String technicalVersion = "601";
	private String shortName;
	private long maxEntryId; // used to re-set the static entry id counter
	private List<ExportGroup> exportGroups;
	private List<ScopeGroup> scopeGroups;
	private List<CalculationUnit> calculationUnits;
	private boolean euroCe;
	private List<CarbonEmissionCluster> carbonEmissionClusters;

	// call initMaps after loading (or changing the calculationGroups)
	private Map<Long, CalculationGroup> groupMap;
	private Map<String, AgencyCommission> externalCommissions;
	private Map<String, AgencyCommission> internalCommissions;
	private Map<String, PayrollCategory> externalPayrollCategories;
	private Map<String, PayrollCategory> internalPayrollCategories;
	/**
	 * Replaced lazily by a pass-through translator when null; clone hands the same instance to the
	 * new sub project.
	 */
	private Translator translator;
	private int overtimeCalculationType;
	
	/**
	 * Falls back to a translator whose captions are the keys themselves and which reports no
	 * language, so callers such as getShortName work before a real translator is set; the fallback
	 * is kept in the field.
	 */
	public Translator getTranslator() {
		if ( translator == null ) {
			translator = new Translator() {
				@Override
				public String getLanguage() {
					return null;
				}

				@Override
				public String getCaption(String key) {
					return key;
				}

				@Override
				public String getCaption(String language, String key) {
					return key;
				}

				@Override
				public List<String> getSupportedLanguages() {
					return null;
				}				
			};
		}
		return translator;
	}
	
	/**
	 * Only the direct sub projects are updated; any sub projects of theirs keep their old
	 * translator.
	 */
	public void setTranslator(Translator translator) {
		this.translator = translator;
		if ( subProjects != null ) {
			for ( CalculationProject sub : subProjects )
				sub.translator = translator;
		}
	}
	
	public int getOvertimeCalculationType() {
		return overtimeCalculationType;
	}

	public void setOvertimeCalculationType(int overtimeCalculationType) {
		this.overtimeCalculationType = overtimeCalculationType;
	}

	/**
	 * Sums each top-level group's overtime total for the given percentage, starting from a zero of
	 * scale 6, so one group worth 100 and another worth 50.5 give 150.500000.
	 */
	public BigDecimal getInternalOvertimeTotal(int percentage) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getInternalOvertimeTotal(percentage));
		return result;
	}

	/**
	 * External counterpart of getInternalOvertimeTotal, with the same zero start and summing rule.
	 */
	public BigDecimal getExternalOvertimeTotal(int percentage) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getExternalOvertimeTotal(percentage));
		return result;
	}
	
	// used to initialize sub projects
	public CalculationProject clone(boolean withValues) {
		// Builds a fresh project from this one: settings are cloned, with the withValues flag
		// passed on where they take it, the list fields are cloned through CloneTools, and
		// carbonEmissionClusters stays the same list object. Bad weather, following day and
		// additional costs are copied only when withValues is set. The short name is not set here;
		// addSubProject sets it afterwards.
		CalculationProject result = new CalculationProject();
		result.carbonEmissionClusters = carbonEmissionClusters;
		if ( projectSettings != null )
			result.projectSettings = projectSettings.clone(withValues);
		if ( genericSettings != null )
			result.genericSettings = genericSettings.clone();
		if ( pdfSettings != null )
			result.pdfSettings = pdfSettings.clone();
		if ( pbsSettings != null )
			result.pbsSettings = pbsSettings.clone(withValues);
		if ( scopeSettings != null )
			result.scopeSettings = scopeSettings.clone(withValues);
		result.translator = translator; // just link
		result.overtimeCalculationType = overtimeCalculationType;
		// Export groups, scope groups and units are always cloned with values; only the
		// calculation groups follow the withValues flag.
		result.exportGroups = CloneTools.clone(exportGroups, true);
		result.scopeGroups = CloneTools.clone(scopeGroups, true);
		result.calculationUnits = CloneTools.clone(calculationUnits, true);
		result.calculationGroups = CloneTools.clone(calculationGroups, withValues);
		result.euroCe = euroCe;
		if ( withValues ) {
			result.badWeather = badWeather;
			result.followingDayOfShooting = followingDayOfShooting;
			// Each additional cost is cloned into a new list; getAdditionalCosts supplies one
			// default entry when the template has none, so the clone always gets at least one.
			List<AdditionalCosts> list = new ArrayList<AdditionalCosts>();
			for ( AdditionalCosts costs : getAdditionalCosts() ) {
				list.add(costs.clone());
			}
			result.setAdditionalCosts(list);
		}
		// Builds the lookup maps from the cloned groups and settings; init rebuilds them once more
		// at its end.
		result.initMaps();
		// The cloned groups still point at this project's export groups, scope groups, units,
		// currencies and carbon formulas; this call swaps each such reference for the
		// destination's counterpart.
		resolveReferences(this, result, result.calculationGroups);
		// The project-level currencies are swapped the same way, by currency code, for the
		// instances in the cloned generic settings; a code missing there leaves null, and both
		// project currencies must be set before this runs.
		Map<String,Currency> currencyMap = new HashMap<String,Currency>();
		if ( result.genericSettings != null ) {
			for ( Currency c : result.genericSettings.getCurrencies() ) {
				currencyMap.put(c.getCurrencyCode(), c);
			}
		}
		if ( result.projectSettings != null ) {
			result.projectSettings.setInternalCurrency(currencyMap.get(result.projectSettings.getInternalCurrency().getCurrencyCode()));
			result.projectSettings.setDefaultAbroadCurrency(currencyMap.get(result.projectSettings.getDefaultAbroadCurrency().getCurrencyCode()));
		}
		// init links parents, seeds the entry id counter and fills defaults, so the returned clone
		// can be used at once.
		result.init();
		return result;
	}
	
	// this replaces references to export groups, scope groups, calculation units, currencies and carbon formulas
	// in all groups and calculation entries with those of the destination project
	private void resolveReferences(CalculationProject source, CalculationProject destination, List<CalculationGroup> groups) {
		// Export groups, scope groups and units are paired by position in the depth-first
		// flattened lists: a reference to the third source export group becomes the third
		// destination one, which holds only if both trees have the same shape and order.
		// Currencies are matched by code and carbon formulas by key, giving null when the
		// destination lacks them. Recurses into child groups.
		if ( groups == null )
			return;
		Map<String,Currency> currencyMap = new HashMap<String,Currency>();
		Map<String,CarbonFormula> carbonFormulas = new HashMap<String,CarbonFormula>();
		List<ExportGroup> sourceExportGroups = source.getExportGroupsFlat();
		List<ExportGroup> destinationExportGroups = destination.getExportGroupsFlat();
		List<ScopeGroup> sourceScopeGroups = source.getScopeGroupsFlat();
		List<ScopeGroup> destinationScopeGroups = destination.getScopeGroupsFlat();
		List<CalculationUnit> sourceUnits = source.getCalculationUnits();
		List<CalculationUnit> destinationUnits = destination.getCalculationUnits();
		// Without generic settings both maps stay empty, so every entry that has a currency or
		// carbon formula gets null instead.
		if ( destination.genericSettings != null ) {
			for ( Currency c : destination.genericSettings.getCurrencies() )
				currencyMap.put(c.getCurrencyCode(), c);
			for ( CarbonFormula f : destination.genericSettings.getCarbonFormulas() )
				carbonFormulas.put(f.getKey(), f);
		}
		for ( CalculationGroup group : groups ) {
			if ( group.getDefaultExportGroup() != null ) {
				int i = sourceExportGroups.indexOf(group.getDefaultExportGroup());
				group.setDefaultExportGroup(destinationExportGroups.get(i));
			}
			for ( CalculationEntry entry : group.getInternalEntries() ) {
				if ( entry.getExportGroup() != null ) {
					int i = sourceExportGroups.indexOf(entry.getExportGroup());
					entry.setExportGroup(destinationExportGroups.get(i));
				}
				if ( entry.getScopeGroup() != null ) {
					int i = sourceScopeGroups.indexOf(entry.getScopeGroup());
					entry.setScopeGroup(destinationScopeGroups.get(i));
				}
				if ( entry.getCalculationUnit() != null ) {
					int i = sourceUnits.indexOf(entry.getCalculationUnit());
					entry.setCalculationUnit(destinationUnits.get(i));
				}
				if ( entry.getCurrencyStraight() != null )
					entry.setCurrency(currencyMap.get(entry.getCurrencyStraight().getCurrencyCode()));
				if ( entry.getCarbonFormula() != null )
					entry.setCarbonFormula(carbonFormulas.get(entry.getCarbonFormula().getKey()));
			}
			// External entries receive the same five replacements as the internal entries above.
			for ( CalculationEntry entry : group.getExternalEntries() ) {
				if ( entry.getExportGroup() != null ) {
					int i = sourceExportGroups.indexOf(entry.getExportGroup());
					entry.setExportGroup(destinationExportGroups.get(i));
				}
				if ( entry.getScopeGroup() != null ) {
					int i = sourceScopeGroups.indexOf(entry.getScopeGroup());
					entry.setScopeGroup(destinationScopeGroups.get(i));
				}
				if ( entry.getCalculationUnit() != null ) {
					int i = sourceUnits.indexOf(entry.getCalculationUnit());
					entry.setCalculationUnit(destinationUnits.get(i));
				}
				if ( entry.getCurrencyStraight() != null )
					entry.setCurrency(currencyMap.get(entry.getCurrencyStraight().getCurrencyCode()));
				if ( entry.getCarbonFormula() != null )
					entry.setCarbonFormula(carbonFormulas.get(entry.getCarbonFormula().getKey()));
			}
			// after the entries, because setDefaultScopeGroup also moves the entries that use the default
			if ( group.getDefaultScopeGroup() != null ) {
				int i = sourceScopeGroups.indexOf(group.getDefaultScopeGroup());
				group.setDefaultScopeGroup(destinationScopeGroups.get(i));
			}
			if ( group.getChildren() != null ) // recursive
				resolveReferences(source, destination, group.getChildren());
		}
	}

	/**
	 * Lists scope groups depth-first, each parent before its sub groups: A with subs A1 and A2,
	 * followed by B, gives A, A1, A2, B.
	 */
	private List<ScopeGroup> getScopeGroupsFlat() {
		List<ScopeGroup> result = new ArrayList<ScopeGroup>();
		if ( scopeGroups != null )
			AppendScopeGroups(scopeGroups, result);
		return result;
	}
	
	/**
	 * Appends in place; unlike the export variant, null groups are not skipped.
	 */
	private void AppendScopeGroups(List<ScopeGroup> source, List<ScopeGroup> result) {
		for ( ScopeGroup group : source ) {
			result.add(group);
			if ( group.getSubGroups() != null )
				AppendScopeGroups(group.getSubGroups(), result);
		}
	}
	
	/**
	 * Uses the same depth-first order for export groups; this order defines the positions that
	 * resolveReferences pairs up.
	 */
	private List<ExportGroup> getExportGroupsFlat() {
		List<ExportGroup> result = new ArrayList<ExportGroup>();
		if ( exportGroups != null )
			AppendExportGroups(exportGroups, result);
		return result;
	}
	
	private void AppendExportGroups(List<ExportGroup> source, List<ExportGroup> result) {
		for ( ExportGroup group : source ) {
			if ( group == null ) // skip null groups
				continue;
			result.add(group);
			if ( group.getSubGroups() != null )
				AppendExportGroups(group.getSubGroups(), result);
		}
	}
	
	/**
	 * Rebuilds the id-to-group map and the commission and payroll maps. Call it after loading or
	 * after replacing calculationGroups or the generic settings' collections, since the lookups
	 * read only these maps.
	 */
	public void initMaps() {
		groupMap = getGroupMap(calculationGroups);
		resolvePayrollCategories();
		resolveAgencyCommissions();
	}
	
	/**
	 * Collects every group in the tree by id; a child added via putAll replaces an earlier group
	 * with the same id, so for duplicate ids the group met last wins.
	 */
	private Map<Long, CalculationGroup> getGroupMap(List<CalculationGroup> groups) {
		Map<Long, CalculationGroup> result = new HashMap<Long, CalculationGroup>();
		for ( CalculationGroup group : groups ) {
			result.put(group.getId(), group);
			if ( group.getChildren() != null ) { // recursive
				result.putAll(getGroupMap(group.getChildren()));
			}
		}
		return result;
	}
	
	// returns zero for unknown fee groups (e.g. in obsolete projects)
	public BigDecimal getHandlingFeeValue(int feeGroupId, boolean internal) {
		// Internal requests, and all requests while split markups are off, get the handling fee;
		// only external requests with split markups on read the external fee. Example: with fee 10
		// and external fee 12, split on gives internal 10 and external 12, and split off gives 10
		// for both.
		FeeGroup feeGroup = genericSettings.getFeeGroupById(feeGroupId);
		if ( feeGroup == null )
			return BigDecimal.ZERO;
		else
			return (internal || !getGenericSettings().getSplitMarkups() ? feeGroup.getHandlingFee() : feeGroup.getExternalHandlingFee());
	}
	
	// returns zero for unknown fee groups (e.g. in obsolete projects)
	public BigDecimal getProductionFeeValue(int feeGroupId, boolean internal) {
		// Picks the production fee by the same internal/external rule as getHandlingFeeValue.
		FeeGroup feeGroup = genericSettings.getFeeGroupById(feeGroupId);
		if ( feeGroup == null )
			return BigDecimal.ZERO;
		else
			return (internal || !getGenericSettings().getSplitMarkups() ? feeGroup.getProductionFee() : feeGroup.getExternalProductionFee());
	}

	/**
	 * Local collections fill the internal map and abroad collections the external one; a repeated
	 * id keeps the later commission. Without generic settings both maps stay empty and every
	 * lookup falls back to zero.
	 */
	public void resolveAgencyCommissions() {
		externalCommissions = new HashMap<String, AgencyCommission>();
		internalCommissions = new HashMap<String, AgencyCommission>();
		if ( genericSettings == null )
			return;
		for ( AgencyCommission commission : genericSettings.getLocalCollections().getAgencyCommissions() )
			internalCommissions.put(commission.getId(), commission);
		for ( AgencyCommission commission : genericSettings.getAbroadCollections().getAgencyCommissions() )
			externalCommissions.put(commission.getId(), commission);
	}

	/**
	 * Uses the same local/abroad split as resolveAgencyCommissions, here for payroll categories.
	 */
	public void resolvePayrollCategories() {
		externalPayrollCategories = new HashMap<String, PayrollCategory>();
		internalPayrollCategories = new HashMap<String, PayrollCategory>();
		if ( genericSettings == null )
			return;
		for ( PayrollCategory payrollCategory : genericSettings.getLocalCollections().getPayrollCategories() )
			internalPayrollCategories.put(payrollCategory.getId(), payrollCategory);
		for ( PayrollCategory payrollCategory : genericSettings.getAbroadCollections().getPayrollCategories() )
			externalPayrollCategories.put(payrollCategory.getId(), payrollCategory);
	}
	
	/**
	 * An unknown key gets a new zero-rate commission that is not stored, so each such call returns
	 * a different object; the map must already exist, which initMaps ensures.
	 */
	public AgencyCommission getExternalCommission(String key) {
		if ( !externalCommissions.containsKey(key) )
			return new AgencyCommission(key, BigDecimal.ZERO);
		return externalCommissions.get(key);
	}
	
	public AgencyCommission getInternalCommission(String key) {
		if ( !internalCommissions.containsKey(key) )
			return new AgencyCommission(key, BigDecimal.ZERO);
		return internalCommissions.get(key);
	}

	/**
	 * Uses the same fallback as the commission getters: an unknown key gives a new zero-rate
	 * category.
	 */
	public PayrollCategory getExternalPayrollCategory(String key) {
		if ( !externalPayrollCategories.containsKey(key) )
			return new PayrollCategory(key, BigDecimal.ZERO);
		return externalPayrollCategories.get(key);
	}
	
	/**
	 * Returns the first formula whose key equals the given one, or null when there are no formulas
	 * or no match; each stored formula key must be non-null.
	 */
	public CarbonFormula getCarbonFormula(String key) {
		if ( getGenericSettings().getCarbonFormulas() == null )
			return null;
		for ( CarbonFormula f : getGenericSettings().getCarbonFormulas() )
			if ( f.getKey().equals(key) )
				return f;
		return null;
	}

	public PayrollCategory getInternalPayrollCategory(String key) {
		if ( !internalPayrollCategories.containsKey(key) )
			return new PayrollCategory(key, BigDecimal.ZERO);
		return internalPayrollCategories.get(key);
	}
	
	/**
	 * Builds labelled entries for master groups, their sub groups and sub-sub groups, in tree
	 * order. Master numbers count every master from 1, and sub group letters start at 'a' and
	 * advance only for sub groups that are not skipped. Example: a second master named Crew with a
	 * kept second sub group Light gives "2. Crew" and "2. Crew b) Light". Sub-sub labels take
	 * their number and letter from the groups' own getGroupNumber and getNumberChar instead of
	 * these counters.
	 */
	public List<ExportGroupMapper> getExportGroupNames(String language) {
		List<ExportGroupMapper> result = new ArrayList<ExportGroupMapper>();
		if ( exportGroups == null )
			return result;
		// Any language other than DE and EN is served in English; language must not be null.
		if ( !language.equals("DE") && !language.equals("EN") )
			language = "EN";
		int masterGroupNumber = 1;
		for ( ExportGroup masterGroup : exportGroups ) {
			String groupName = String.format("%s. %s", masterGroupNumber, masterGroup.getName(language));
			result.add(new ExportGroupMapper(groupName, masterGroup));
			char subGroupChar = 'a';
			// Each master group, and each kept sub group, must return a non-null sub group list
			// here.
			for ( ExportGroup subGroup : masterGroup.getSubGroups() ) {
				// skip deprecated entries
				if ( subGroup.getBuyoutConstraints() == 2 )
					continue;
				String subGroupName = String.format("%s. %s %s) %s", masterGroupNumber, masterGroup.getName(language), subGroupChar, subGroup.getName(language));
				result.add(new ExportGroupMapper(subGroupName, subGroup));
				for ( ExportGroup subSubGroup : subGroup.getSubGroups() ) {
					// skip deprecated entries
					if ( subSubGroup.getBuyoutConstraints() == 2 )
						continue;
					String subSubGroupName = String.format("%s. %s %s) %s - %s", masterGroup.getGroupNumber(), masterGroup.getName(language), subGroup.getNumberChar(), subGroup.getName(language), subSubGroup.getName(language));
					result.add(new ExportGroupMapper(subSubGroupName, subSubGroup));
				}
				subGroupChar++;
			}
			masterGroupNumber++;
		}
		return result;
	}

	/**
	 * Defaults lazily to the translator caption for masterProject and stores it; with the fallback
	 * translator that caption is the key itself.
	 */
	public String getShortName() {
		if ( shortName == null )
			shortName = getTranslator().getCaption("masterProject");
		return shortName;
	}
	
	/**
	 * A templateIndex of -1 clones this master, any other value clones the sub project at that
	 * index; either way the new project joins this project's list and gets this project as its
	 * parent. The name is checked before cloning, so a duplicate throws before anything is built.
	 */
	public CalculationProject addSubProject(String shortName, int templateIndex, boolean withValues) throws DuplicateNameException {
		CalculationProject template = (templateIndex == -1 ? this : subProjects.get(templateIndex));
		checkSubName(shortName);
		CalculationProject project = template.clone(withValues);
		project.setShortName(shortName); // "clone" keeps the name of the original
		getSubProjects().add(project);
		project.setParent(this);
		return project;
	}

	/**
	 * Compares with this project's stored name directly, which is null when never set, and with
	 * each sub project's getShortName, so a sub project without a name counts as having the
	 * default caption.
	 */
	private void checkSubName(String name) throws DuplicateNameException {
		if ( Objects.equals(name, shortName) )
			throw new DuplicateNameException();
		for ( CalculationProject project : getSubProjects() )
			if ( project.getShortName().equals(name) )
				throw new DuplicateNameException();
	}

	/**
	 * The check covers every name, including the one being renamed, so giving a project its
	 * current name throws DuplicateNameException.
	 */
	public void setSubShortName(String shortName, int subIndex) throws DuplicateNameException {
		checkSubName(shortName);
		if ( subIndex == -1 )
			this.shortName = shortName;
		else
			getSubProjects().get(subIndex).setShortName(shortName);
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	/**
	 * Index -1 selects the master; any other index must be a valid position in the sub project
	 * list.
	 */
	public void activateSubProject(int index) {
		if ( index == -1 )
			setCurrentSubProject(this);
		else
			setCurrentSubProject(getSubProjects().get(index));
	}

	/**
	 * Returns -1 for the master, otherwise the position of the current sub project in the list.
	 */
	public int getSubIndex() {
		if ( getCurrentSubProject() == this )
			return -1;
		else
			return getSubProjects().indexOf(getCurrentSubProject());
	}

	/**
	 * Same effect as activateSubProject, setting the field directly.
	 */
	public void setSubIndex(int index) {
		switch ( index ) {
		case -1:
			currentSubProject = this;
			break;
		default:
			currentSubProject = getSubProjects().get(index);
			break;					
		}			
	}
	
	public ProjectSettings getProjectSettings() {
		return projectSettings;
	}

	public void setProjectSettings(ProjectSettings projectSettings) {
		this.projectSettings = projectSettings;
	}

	/**
	 * Adds each group's weather-day total and, when fees are not included in the prices, its
	 * weather-day markup as well; projectSettings must be set.
	 */
	public BigDecimal getWeatherdayTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups ) {
			result = result.add(group.getWeatherdayTotal());
			// TODO: weatherday markup should rather be calculated 
			// on the markup total of all shoot and wrap entries (take hmi into consideration!)
			if ( !projectSettings.isIncludeFees() )
				result = result.add(group.getWeatherdayMarkupTotal()); 
		}
		return result;		
	}
	
	public GenericSettings getGenericSettings() {
		return this.genericSettings;
	}
	
	public void setGenericSettings(GenericSettings genericSettings) {
		this.genericSettings = genericSettings;
	}

	@Override
	public BigDecimal getProductionFeeTotal() {
		return getProductionFeeTotal(false);
	}

	public BigDecimal getCarbonEmissionTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups ) {
			result = result.add(group.getCarbonEmissionTotal());
		}
		return result;		
	}

	/**
	 * Returns zero when fees are included or a markup flat rate exists; otherwise it sums the
	 * groups' production fees and adds the master insurance share. Example: an insurance total of
	 * 2000 with production fee 5 adds 2000 × 5 / 100 = 100. With forPreProduction set, the
	 * insurance share counts only if that entry is marked pre-production.
	 */
	public BigDecimal getProductionFeeTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO;
		if ( projectSettings.isIncludeFees() )
			return result;
		if ( projectSettings.getMarkupFlatrate() != null) // check if there is a flat rate set instead of handling and production fees
			return result; // only return zero as handling fees will be returned
		for ( CalculationGroup group : calculationGroups ) {
			result = result.add(group.getProductionFeeTotal(forPreProduction));
		}		
		// add Master Insurance if there is one
		if ( masterInsuranceEntry != null && !projectSettings.isIncludeFees() && ( !forPreProduction || masterInsuranceEntry.getIsPreProduction() ) )
			result = result.add(masterInsuranceEntry.getTotal().multiply(masterInsuranceEntry.getProductionFeeValue()).divide(BigDecimal.valueOf(100)));
		return result;
	}

	public List<CalculationGroup> getCalculationGroups() {
		return calculationGroups;
	}

	/**
	 * Throws IllegalStateException instead of returning null when there are no top-level groups.
	 */
	public CalculationGroup getLastCalculationGroup() {
		if ( calculationGroups.isEmpty() )
			throw new IllegalStateException("No child group available");
		return calculationGroups.get(calculationGroups.size() - 1);
	}

	public void setCalculationGroups(List<CalculationGroup> calculationGroups) {
		this.calculationGroups = calculationGroups;
	}
	
	/**
	 * Creates a LinkedList on first use, so groups can be added before any list has been set.
	 */
	public void addGroup(CalculationGroup group) {
		if ( calculationGroups == null )
			calculationGroups = new LinkedList<CalculationGroup>();
		calculationGroups.add(group);
	}
	
	/**
	 * Returns an empty string, not null, when there are no project settings.
	 */
	public String getProjectName() {
		String result = "";
		if ( projectSettings != null ) {
			result = projectSettings.getProjectName();
		}
		return result;
	}

	public String getProjectTitle() {
		String result = "";
		if ( projectSettings != null ) {
			result = projectSettings.getProjectTitle();
		}
		return result;
	}
	
	/**
	 * Without project settings the fallback is EUR at rate 1.000000; with settings, the internal
	 * currency must be set. Returns the text from getCurrency, not the Currency object.
	 */
	public String getDefaultCurrency() {
		Currency result = new Currency("EUR", BigDecimal.ONE.setScale(6));
		if ( projectSettings != null ) {
			result = projectSettings.getInternalCurrency();
		}
		return result.getCurrency();
	}
	
	/**
	 * Uses the same fallback as getDefaultCurrency, here for the abroad currency.
	 */
	public String getDefaultAbroadCurrency() {
		Currency result = new Currency("EUR", BigDecimal.ONE.setScale(6));
		if ( projectSettings != null )
			result = projectSettings.getDefaultAbroadCurrency();
		return result.getCurrency();
	}

	public BigDecimal getBadWeather() {
		return badWeather;
	}

	public void setBadWeather(BigDecimal badWeather) {
		this.badWeather = badWeather;
	}

	public BigDecimal getFollowingDayOfShooting() {
		return followingDayOfShooting;
	}

	public void setFollowingDayOfShooting(BigDecimal followingDayOfShooting) {
		this.followingDayOfShooting = followingDayOfShooting;
	}

	public String getTechnicalVersion() {
		return technicalVersion;
	}

	@Override
	public long getId() {
		return PROJECT_ID;
	}

	@Override
	public String getType() {
		return TYPE_PROJECT;
	}

	/**
	 * The project owns no entries of its own, so its own totals are zero at scale 6; the group
	 * totals arrive through the grand totals instead.
	 */
	@Override
	public BigDecimal getDomesticTotal() {
		return BigDecimal.ZERO.setScale(6);
	}
	
	@Override
	public BigDecimal getAbroadTotal() {
		return BigDecimal.ZERO.setScale(6);
	}

	@Override
	public BigDecimal getDomesticGrandTotal() {
		return getInternalGrandTotal(false);
	}

	/**
	 * Sums the internal grand totals of the top-level groups; a null list gives 0.000000.
	 */
	public BigDecimal getInternalGrandTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		if ( calculationGroups != null ) {
			for ( CalculationGroup group : calculationGroups ) {
				result = result.add(group.getInternalGrandTotal(forPreProduction));
			}
		} else {
			return result;
		}
		return result;
	}
	
	@Override
	public BigDecimal getAbroadGrandTotal() {
		return getExternalGrandTotal(false);
	}

	/**
	 * External counterpart of getInternalGrandTotal.
	 */
	public BigDecimal getExternalGrandTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO.setScale(6);
		if ( calculationGroups != null ) {
			for ( CalculationGroup group : calculationGroups ) {
				result = result.add(group.getExternalGrandTotal(forPreProduction));
			}
		} else {
			return result;
		}
		return result;
	}

	@Override
	public BigDecimal getGrandTotal() {
		return getGrandTotal(false);
	}
	
	@Override
	public BigDecimal getGrandTotal(boolean forPreProduction) {
		// Internal plus external, both filtered the same way by forPreProduction.
		return getInternalGrandTotal(forPreProduction).add(getExternalGrandTotal(forPreProduction));
	}
	
	public BigDecimal getActualTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getActualTotal());
		return result; 
	}

	/**
	 * Grand total plus both fees. With a markup flat rate the handling part is the flat rate and
	 * production is zero, so 10000 with a flat rate of 800 gives 10800; with fees included, both
	 * fee parts are zero.
	 */
	public BigDecimal getGrandGrandTotal() {		
		return getGrandTotal().add(getHandlingFeeTotal()).add(getProductionFeeTotal());
	}

	@Override
	public boolean isRootGroup() {
		return true;
	}

	/**
	 * Null for a master; a sub project returns the project it was added to.
	 */
	@Override
	public CalculationInterface getParent() {
		return parent;
	}
	
	public void setParent(CalculationProject project) {
		this.parent = project;
	}
	
	@Override
	public List<CalculationGroup> getChildren() {
		return getCalculationGroups();
	}

	/**
	 * Gives the name alone when the title is empty, otherwise "name / title", for example "Spot /
	 * Summer".
	 */
	public String getName() {
		return getProjectTitle().equals("") ? getProjectName() : String.format("%s / %s", getProjectName(), getProjectTitle());
	}

	@Override
	public List<CalculationEntry> getInternalEntries() {
		return new ArrayList<CalculationEntry>();
	}

	@Override
	public List<CalculationEntry> getExternalEntries() {
		return new ArrayList<CalculationEntry>(); // project doesn't own entries per se
	}

	/**
	 * Resets the field and rescans all entries, so the result is the highest entry id in this
	 * project alone, or 0 when there are none; init relies on the field keeping this value
	 * afterwards.
	 */
	public long getMaxEntryId() {
		maxEntryId = 0;
		for ( CalculationGroup group : getChildren() )
			getMaxEntryId(group);
		return maxEntryId;
	}
	
	/**
	 * Prepares a loaded or cloned project; projectSettings and genericSettings must be set. The
	 * steps run in order: parents and the master insurance entry are linked first, fee group and
	 * bad-weather defaults are filled, and sub projects are initialised. Then export groups are
	 * repaired, default units, languages and scope ids are added, and the lookup maps are built
	 * last.
	 */
	public void init() {
		
		projectSettings.convertVersionDate();
		projectSettings.setProject(this);
		
		initParents(null, getCalculationGroups());
		// The entry id counter is set from the highest id found in this project's groups, so
		// entries created afterwards continue from it. init of each sub project sets it again, so
		// it is set once more below from the highest id of all of them.
		CalculationEntry.setNextId(getMaxEntryId());
		genericSettings.setParent(this); // assert proper project link
		// re-attach group 100 and its sub groups to fee group 6
		for ( CalculationGroup g : getCalculationGroups() ) {
			// Only top-level groups with this id, and their direct sub groups, are moved to the
			// post-production fee group.
			if ( g.getId() == 100 ) {
				g.setFeeGroupId(FeeGroup.FEE_GROUP_POST_PRODUCTION);
				for ( CalculationGroup sg : g.getSubGroups() )
					sg.setFeeGroupId(FeeGroup.FEE_GROUP_POST_PRODUCTION);
			}
		}
		// ensure proper bad weather relevance (for downward compatibility BadWeatherRelevant defaults to null)
		for ( CalculationGroup g : getCalculationGroups() ) {
			// Groups that already have a stored value keep it; the listed ids get false and every
			// other id gets true, and direct sub groups without a value inherit their parent's.
			if ( g.isBadWeatherRelevant() != null )
				continue;
			Boolean badWeatherValue = true;		
			switch ( (int)g.getId() ) {
			case 90:
			case 100:
			case 110:
			case 120:
			case 174:
				badWeatherValue = false;
				break;
			default:
				badWeatherValue = true;
			}
			g.setBadWeatherRelevant(badWeatherValue);
			// Only one level of sub groups is filled here; deeper groups keep null.
			for ( CalculationGroup sg : g.getSubGroups() ) {
				if ( sg.isBadWeatherRelevant() != null )
					continue;
				sg.setBadWeatherRelevant(badWeatherValue);
			}
		}
		// init sub projects
		for ( CalculationProject subProject : getSubProjects() ) {
			// assert overtime calculation types are transferred from the master project
			subProject.setOvertimeCalculationType(overtimeCalculationType);
			subProject.init();
		}
		// maxEntryId still holds this project's own maximum from the earlier getMaxEntryId call,
		// while each sub project recomputes its own maximum during its init.
		for ( CalculationProject subProject : getSubProjects() )
			maxEntryId = Math.max(maxEntryId, subProject.getMaxEntryId());
		CalculationEntry.setNextId(maxEntryId);
		for ( Invoice invoice : getInvoices() )
			invoice.setProject(this);
		resolveExportGroups(calculationGroups);
		// create default calculation units if none are stored in the project
		initCalculationUnits();
		checkScopeLanguages();
		// Numbering restarts at 1 on every init, so the ids follow the current tree order rather
		// than any stored values.
		initScopeGroupIds(scopeGroups, 0); // assign scope group ids
		initMaps();		
	}
	
	/**
	 * Adds IT to the available languages when it is absent; without a language list nothing is
	 * added.
	 */
	private void checkScopeLanguages() {
		if ( projectSettings.getAvailableLanguages() == null )
			return;
		for ( SpotLanguage language : projectSettings.getAvailableLanguages() )
			if ( "IT".equals(language.getCode()) ) 
				return;
		projectSettings.getAvailableLanguages().add(new SpotLanguage("IT"));
	}
	
	/**
	 * Numbers scope groups depth-first, parent before its sub groups, and returns the last id
	 * used: A with subs A1 and A2, then B, gives A=1, A1=2, A2=3, B=4.
	 */
	private int initScopeGroupIds(List<ScopeGroup> groups, int baseId) {
		if ( groups == null )
			return baseId;
		for ( ScopeGroup group : groups ) {
			baseId++;
			group.setId(baseId);
			baseId = initScopeGroupIds(group.getSubGroups(), baseId);
		}
		return baseId;
	}
	
	/**
	 * Runs only when no unit list exists, so an empty list is kept as it is. Creates seven default
	 * units and assigns the days unit to every top-level group.
	 */
	private void initCalculationUnits() {
		if ( calculationUnits != null )
			return;
		calculationUnits = new ArrayList<CalculationUnit>();
		CalculationUnit daysUnit = new CalculationUnit();
		daysUnit.setNames("DE", "Tag", "Tage");
		daysUnit.setNames("EN", "day", "days");
		calculationUnits.add(daysUnit);
		CalculationUnit hoursUnit = new CalculationUnit();
		hoursUnit.setNames("DE", "Stunde", "Stunden");
		hoursUnit.setNames("EN", "hour", "hours");
		calculationUnits.add(hoursUnit);
		CalculationUnit spotsUnit = new CalculationUnit();
		spotsUnit.setNames("DE", "Spot", "Spots");
		spotsUnit.setNames("EN", "spot", "spots");
		calculationUnits.add(spotsUnit);
		CalculationUnit pcsUnit = new CalculationUnit();
		pcsUnit.setNames("DE", "St\u00ef\u00bf\u00bdck", "St\u00ef\u00bf\u00bdck");
		pcsUnit.setNames("EN", "Pcs.", "Pcs.");
		calculationUnits.add(pcsUnit);
		CalculationUnit ridesUnit = new CalculationUnit();
		ridesUnit.setNames("DE", "Fahrt", "Fahrten");
		ridesUnit.setNames("EN", "ride", "rides");
		calculationUnits.add(ridesUnit);
		CalculationUnit flightsUnit = new CalculationUnit();
		flightsUnit.setNames("DE", "Flug", "Fl\u00ef\u00bf\u00bdge");
		flightsUnit.setNames("EN", "flight", "flights");
		calculationUnits.add(flightsUnit);		
		CalculationUnit tracksUnit = new CalculationUnit();
		tracksUnit.setNames("DE", "Track", "Tracks");
		tracksUnit.setNames("EN", "track", "tracks");
		calculationUnits.add(tracksUnit);		
		// Only top-level groups get the unit here; their sub groups are not touched.
		for ( CalculationGroup group : calculationGroups ) {
			group.setCalculationUnit(daysUnit);
		}
	}
	
	/**
	 * Repairs export group references that are not among this project's export groups. Such a
	 * reference is replaced by the project's group with the same group id, or cleared when the id
	 * is not positive or no group matches. Example: an entry pointing at a foreign group with id 7
	 * is moved to this project's group with id 7. Recurses through sub groups.
	 */
	private void resolveExportGroups(List<CalculationGroup> calculationGroups) {
		List<ExportGroup> exportGroups = getExportGroupsFlat();
		for ( CalculationGroup group : calculationGroups ) {
			if ( group.getDefaultExportGroup() != null && !exportGroups.contains(group.getDefaultExportGroup()) ) {
				int id = group.getDefaultExportGroup().getGroupId(); 
				group.setDefaultExportGroup(null);
				if ( id > 0 ) {
					for ( ExportGroup eg : exportGroups ) {
						if ( eg.getGroupId() == id ) {
							group.setDefaultExportGroup(eg);
							break;
						}
					}
				}
			}
			for ( CalculationEntry entry : group.getInternalEntries() ) {
				if ( entry.getExportGroup() != null && !exportGroups.contains(entry.getExportGroup()) ) {
					int id = entry.getExportGroup().getGroupId(); 
					entry.setExportGroup(null);
					if ( id > 0 ) {
						for ( ExportGroup eg : exportGroups ) {
							if ( eg.getGroupId() == id ) {							
								entry.setExportGroup(eg);
								break;
							}
						}
					}
				}
			}				
			for ( CalculationEntry entry : group.getExternalEntries() ) {
				if ( entry.getExportGroup() != null && !exportGroups.contains(entry.getExportGroup()) ) {
					int id = entry.getExportGroup().getGroupId();
					entry.setExportGroup(null);
					if ( id > 0 ) {
						for ( ExportGroup eg : exportGroups ) {
							if ( eg.getGroupId() == id ) {							
								entry.setExportGroup(eg);
								break;
							}
						}
					}
				}
			}				
			if ( group.getSubGroups() != null ) // recursive
				resolveExportGroups(group.getSubGroups());
		}
	}
			
	/**
	 * Raises the maxEntryId field to every internal and external entry id in the group and its
	 * children; getMaxEntryId resets the field before the first call.
	 */
	private void getMaxEntryId(CalculationGroup group) {
		for ( CalculationEntry entry : group.getInternalEntries() )
			if ( entry.getEntryId() > maxEntryId )
				maxEntryId = entry.getEntryId();
		for ( CalculationEntry entry : group.getExternalEntries() )
			if ( entry.getEntryId() > maxEntryId )
				maxEntryId = entry.getEntryId();		
		for ( CalculationGroup subGroup : group.getChildren() )
			getMaxEntryId(subGroup); 
	}

	/**
	 * Sets the parent group and project on each group, and the parent group and domestic flag on
	 * each entry. Commission and payroll ids are cleared wherever the group's GridDefinition
	 * reports hasAgp or hasIwc as false. Only internal entries are checked for the master
	 * insurance flag; if several carry it, the last one visited wins.
	 */
	private void initParents(CalculationGroup parentGroup, List<CalculationGroup> groups) {
		for ( CalculationGroup group : groups ) {
			group.setParent(parentGroup);
			group.setProject(this);
			GridDefinition def = new GridDefinition(group);
			for ( CalculationEntry entry : group.getInternalEntries() ) { 
				entry.setParentGroup(group);
				entry.setDomestic(true);
				if ( !def.hasAgp() )
					entry.setAgencyCommissionId(null);
				if ( !def.hasIwc() )
					entry.setPayrollCategoryId(null); 
				if ( entry.getIsMasterInsuranceEntry() )
					masterInsuranceEntry = entry;
			}
			for ( CalculationEntry entry : group.getExternalEntries() ) {
				if ( !def.hasAgp() )
					entry.setAgencyCommissionId(null);
				if ( !def.hasIwc() )
					entry.setPayrollCategoryId(null);
				entry.setParentGroup(group);		
				entry.setDomestic(false);
			}
			initParents(group, group.getChildren());
		}
	}

	/**
	 * Reads the map built by initMaps, so it returns null before initMaps has run or for an
	 * unknown id.
	 */
	public CalculationGroup getGroupById(long groupId) {
		if ( groupMap == null || !groupMap.containsKey(groupId) )
			return null;
		return groupMap.get(groupId);
	}
	
	/**
	 * Searches the given list depth-first through getSubGroups without the map, so it works before
	 * initMaps; the first match wins.
	 */
	public CalculationGroup getGroupById(long groupId, List<CalculationGroup> groupList) {
		for ( CalculationGroup group : groupList ) {
			if ( group.getId() == groupId )
				return group;
			CalculationGroup subGroup = getGroupById(groupId, group.getSubGroups());
			if ( subGroup != null )
				return subGroup;
		}
		return null;		
	}
	
	@Override
	public BigDecimal getHandlingFeeTotal() {
		return getHandlingFeeTotal(false);
	}

	/**
	 * Returns zero when fees are included, and the flat rate itself when one is set, which is how
	 * getGrandGrandTotal picks up the flat rate. Otherwise it sums the groups' handling fees and
	 * adds the master insurance share, computed as in getProductionFeeTotal but with the handling
	 * fee value.
	 */
	public BigDecimal getHandlingFeeTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO;
		if ( projectSettings.isIncludeFees() )
			return result;
		// check if there is a flat rate set instead of handling and production fees
		if ( projectSettings.getMarkupFlatrate() != null) 
			return projectSettings.getMarkupFlatrate();
		for ( CalculationGroup group : calculationGroups ) {
			result = result.add(group.getHandlingFeeTotal(forPreProduction));
		}
		// add Master Insurance if there is one
		if ( masterInsuranceEntry != null && !projectSettings.isIncludeFees() && ( !forPreProduction || masterInsuranceEntry.getIsPreProduction() ) )
			result = result.add(masterInsuranceEntry.getTotal().multiply(masterInsuranceEntry.getHandlingFeeValue()).divide(BigDecimal.valueOf(100)));		
		return result;
	}
	
	/**
	 * Follows the same order of checks as the handling fee total, using the actuals flat rate and
	 * the groups' actuals markups.
	 */
	public BigDecimal getActualsMarkupTotal() {
		BigDecimal result = BigDecimal.ZERO;
		if ( projectSettings.isIncludeFees() )
			return result;
		if ( projectSettings.getMarkupFlatrateActuals() != null )
			return projectSettings.getMarkupFlatrateActuals();
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getActualsMarkupTotal());
		return result;
	}

	/**
	 * Never returns null: an unset path reads as an empty string.
	 */
	public String getStoragePath() {
		return storagePath == null ? "" : storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	/**
	 * Groups receive the old currency before the settings change, because the old value is read
	 * from the settings.
	 */
	public void setDefaultAbroadCurrency(Currency newDefaultAbroadCurrency) {
		for ( CalculationGroup group : calculationGroups )
			group.changeDefaultAbroadCurrency(projectSettings.getDefaultAbroadCurrency(), newDefaultAbroadCurrency);
		projectSettings.setDefaultAbroadCurrency(newDefaultAbroadCurrency);
	}

	/**
	 * Groups switch first, then every currency rate is divided by the new internal currency's
	 * rate, to six decimals with half-up rounding. Example: a new currency at 2.0 turns a rate of
	 * 4.0 into 2.000000. The divisor is read once before the loop, so every currency is divided by
	 * the same value even after rates in the list change.
	 */
	public void setInternalCurrency(Currency newInternalCurrency) {
		for ( CalculationGroup group : calculationGroups )
			group.changeInternalCurrency(newInternalCurrency);
		projectSettings.setInternalCurrency(newInternalCurrency);
		BigDecimal conversionRate = BigDecimal.ZERO.add(newInternalCurrency.getExchangeRate());
		for ( Currency c : genericSettings.getCurrencies() )
			c.setExchangeRate(c.getExchangeRate().divide(conversionRate, 6, RoundingMode.HALF_UP));
	}
	
	public BigDecimal getMasterInsuranceBase() {
		return getMasterInsuranceBase(false);
	}

	// if insurance on fees is set up, the fees of all top groups are ADDED to the subtotal 
	public BigDecimal getMasterInsuranceBase(boolean includeMarkups) {
		BigDecimal total = BigDecimal.ZERO;
		for ( CalculationGroup group : getChildren() ) {
			// Groups flagged excludeFromNegative contribute nothing to the base.
			if ( group.isExcludeFromNegative() )
				continue;
			BigDecimal groupTotal = group.getMasterInsuranceBase(includeMarkups);
			total = total.add(groupTotal);
			// When includeMarkups is true the insurance fees are not added separately here.
			if ( !includeMarkups ) {
				if ( projectSettings.getIncludeProvision() ) {
					BigDecimal groupFee = group.getInsuranceProductionFee(false);
					total = total.add(groupFee);					
				}
				if ( projectSettings.getIncludeHandling() ) {
					BigDecimal groupFee = group.getInsuranceHandlingFee(false);
					total = total.add(groupFee);
				}
			}
		}
		return total;
	}
	
	public BigDecimal getServiceFeeBase() {
		return getServiceFeeBase(this, false);		
	}

	public boolean hasIndividualMarkups() {
		for ( CalculationGroup group : calculationGroups )
			if ( group.hasIndividualMarkups() )
				return true;
		return false;
	}
	
	public BigDecimal getServiceFeeBase(boolean includeMarkups) {
		return getServiceFeeBase(this, includeMarkups);		
	}

	/**
	 * Walks the tree from calc over external entries only and skips service-fee entries. Each
	 * remaining entry adds its scaled Master-insurance total when includeMarkups is set, or its
	 * insurance base otherwise. Called on the project itself, only its groups contribute, since
	 * the project lists no entries.
	 */
	public BigDecimal getServiceFeeBase(CalculationInterface calc, boolean includeMarkups) {
		BigDecimal total = BigDecimal.ZERO;
		for ( CalculationEntry entry : calc.getExternalEntries() ) {
			if ( entry.getIsServiceFee() )
				continue; // don't report service fee within base
			total = (includeMarkups ? total.add(entry.getScaledTotal(false, CalculationEntry.InsuranceType.Master)) : total.add(entry.getInsuranceBase()));
		}
		for ( CalculationGroup group : calc.getChildren() )
			total = total.add(getServiceFeeBase(group, includeMarkups));
		return total;		
	}

	/**
	 * Walks up to the root, so every sub project reads and writes the master's PDF settings.
	 */
	public PdfSettings getPdfSettings() {
		return parent == null ? pdfSettings : parent.getPdfSettings();
	}

	public void setPdfSettings(PdfSettings pdfSettings) {
		if ( parent == null )
			this.pdfSettings = pdfSettings;
		else
			parent.setPdfSettings(pdfSettings);
	}
	
	/**
	 * The change and isUsing methods below only delegate to each top-level group; each isUsing
	 * method stops at the first group that reports a use.
	 */
	public void changeInternalAgencyCommissionId(String oldId, String newId) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			calculationGroup.changeInternalAgencyCommissionId(oldId, newId);			
	}
	
	public void changeInternalPayrollCategoryId(String oldId, String newId) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			calculationGroup.changeInternalPayrollCategoryId(oldId, newId);			
	}
	
	public void changeExternalPayrollCategoryId(String oldId, String newId) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			calculationGroup.changeExternalPayrollCategoryId(oldId, newId);			
	}
	
	public boolean isUsingInternalAgencyCommissionId(String id) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			if ( calculationGroup.isUsingInternalCommissionId(id) )
				return true;
		return false;
	}

	public void changeExternalAgencyCommissionId(String oldId, String newId) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			calculationGroup.changeExternalAgencyCommissionId(oldId, newId);			
	}

	public boolean isUsingExternalAgencyCommissionId(String id) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			if ( calculationGroup.isUsingExternalCommissionId(id) )
				return true;
		return false;
	}

	public boolean isUsingExternalPayrollCategoryId(String id) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			if ( calculationGroup.isUsingExternalPayrollCategoryId(id) )
				return true;
		return false;
	}

	public boolean isUsingInternalPayrollCategoryId(String id) {
		for ( CalculationGroup calculationGroup : calculationGroups )
			if ( calculationGroup.isUsingInternalPayrollCategoryId(id) )
				return true;
		return false;
	}
	
	public void setPbsSettings(PbsSettings pbsSettings) {
		this.pbsSettings = pbsSettings;		
	}

	public PbsSettings getPbsSettings() {
		return pbsSettings;
	}
	
	public void setShootDays(BigDecimal days, boolean domestic, boolean abroad) {
		for ( CalculationGroup group : calculationGroups )
			group.setShootDays(days, domestic, abroad);
	}

	public String getInternalPassword() {
		return internalPassword;
	}

	/**
	 * Stores the value as given, without the encryption that changePassword applies.
	 */
	public void setInternalPassword(String internalPassword) {
		this.internalPassword = internalPassword;
	}
	
	/**
	 * The old password is verified first, so a wrong one throws IncorrectPasswordException and
	 * leaves the stored value unchanged; only the encrypted form of the new password is kept.
	 */
	public void changePassword(String oldPassword, String newPassword) throws IncorrectPasswordException {
		checkPassword(oldPassword);
		SecurityController sc = new JaSyptSecurityController();
		internalPassword = sc.encryptPassword(newPassword);		
	}

	@Override
	public String getName(String language) {
		return getName();
	}
	
	/**
	 * Only top-level groups are checked.
	 */
	public List<CalculationGroup> getExcludableGroups() {
		List<CalculationGroup> result = new ArrayList<CalculationGroup>();
		for ( CalculationGroup group : calculationGroups )
			if ( group.isNegativeExcludable() )
				result.add(group);
		return result;
	}

	/**
	 * Checks plain input against the stored encrypted value through the JaSypt controller.
	 */
	public void checkPassword(String password) throws IncorrectPasswordException {
		SecurityController sc = new JaSyptSecurityController();
		if ( !sc.checkPassword(password, internalPassword) )
			throw new IncorrectPasswordException();
	}

	@Override
	public String getDaysFieldCaptionKey() {
		return null;
	}

	@Override
	public int getGroupType() {
		return CalculationGroup.GROUP_TYPE_STANDARD;
	}

	@Override
	public String getRateFieldCaptionKey() {
		return null;
	}

	/**
	 * The project itself is never bad-weather relevant; per-group values are set in init.
	 */
	@Override
	public Boolean isBadWeatherRelevant() {
		return false;
	}

	public void setExportGroups(List<ExportGroup> exportGroups) {
		this.exportGroups = exportGroups;
	}

	public List<ExportGroup> getExportGroups() {
		return exportGroups;
	}

	public List<ScopeGroup> getScopeGroups() {
		return scopeGroups;
	}

	public void setScopeGroups(List<ScopeGroup> scopeGroups) {
		this.scopeGroups = scopeGroups;
	}

	public void setEuroCe(boolean euroCe) {
		this.euroCe = euroCe;
	}

	public boolean isEuroCe() {
		return euroCe;
	}

	public void setDefaults() { // set default commissions plus payroll categories
		for ( CalculationGroup group : calculationGroups )
			setDefaults(group);
	}

	/**
	 * Gives internal entries the first local payroll category and commission, and external entries
	 * the first abroad ones, each only where the group's GridDefinition has that field; all four
	 * lists must be non-empty. Recurses through sub groups.
	 */
	private void setDefaults(CalculationGroup group) {
		GridDefinition def = new GridDefinition(group);
		PayrollCategory defaultPC = genericSettings.getLocalCollections().getPayrollCategories().get(0);
		AgencyCommission defaultAC = genericSettings.getLocalCollections().getAgencyCommissions().get(0);
		for ( CalculationEntry entry : group.getInternalEntries() ) {
			if ( def.hasIwc() )
				entry.setPayrollCategoryId(defaultPC.getId()); 
			if ( def.hasAgp() )
				entry.setAgencyCommissionId(defaultAC.getId());
		}						
		defaultPC = genericSettings.getAbroadCollections().getPayrollCategories().get(0);
		defaultAC = genericSettings.getAbroadCollections().getAgencyCommissions().get(0);
		for ( CalculationEntry entry : group.getExternalEntries() ) {
			if ( def.hasIwc() )
				entry.setPayrollCategoryId(defaultPC.getId()); 
			if ( def.hasAgp() )
				entry.setAgencyCommissionId(defaultAC.getId());
		}						
		if ( group.getSubGroups() == null )
			return;
		for ( CalculationGroup subgroup : group.getSubGroups() )
			setDefaults(subgroup);
	}

	// interface Calculable
	
	@Override
	public Calculable getCalculationRoot() {
		return this;
	}

	/**
	 * The default view covers the grand cost aspect.
	 */
	@Override
	public Calculable getView(Viewable.Domesticity domesticity) {
		return new CalculationProjectView(this, domesticity, Viewable.CostAspect.GRAND);
	}

	/**
	 * Reads the shared PDF settings, so sub projects follow the master's choice.
	 */
	@Override
	public boolean printOnlyPreProduction() {
		return getPdfSettings().isPreProduction();
	}

	@Override
	public Calculable getView(Viewable.Domesticity domesticity, Viewable.CostAspect costAspect) {
		return new CalculationProjectView(this, domesticity, costAspect);
	}
	
	/**
	 * The buyout, prep, shoot, wrap and travel totals below all sum the top-level groups; only
	 * buyout and prep take the pre-production filter.
	 */
	public BigDecimal getInternalBuyoutTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getInternalBuyoutTotal(forPreProduction));
		return result;
	}
	
	public BigDecimal getInternalPrepTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getInternalPrepTotal(forPreProduction));
		return result;
	}

	public BigDecimal getInternalShootTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getInternalShootTotal());
		return result;
	}

	public BigDecimal getInternalWrapTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getInternalWrapTotal());
		return result;
	}

	public BigDecimal getExternalBuyoutTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getExternalBuyoutTotal(forPreProduction));
		return result;
	}
	
	public BigDecimal getExternalPrepTotal(boolean forPreProduction) {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getExternalPrepTotal(forPreProduction));
		return result;
	}

	public BigDecimal getExternalShootTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getExternalShootTotal());
		return result;
	}

	public BigDecimal getExternalWrapTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getExternalWrapTotal());
		return result;
	}

	@Override
	public Viewable.Domesticity getDomesticity() {
		return Viewable.Domesticity.BOTH;
	}

	/**
	 * Each phase total is the internal sum plus the external sum.
	 */
	public BigDecimal getBuyoutTotal(boolean forPreProduction) {
		return getInternalBuyoutTotal(forPreProduction).add(getExternalBuyoutTotal(forPreProduction));
	}
	
	public BigDecimal getPrepTotal(boolean forPreProduction) {
		return getInternalPrepTotal(forPreProduction).add(getExternalPrepTotal(forPreProduction));
	}

	public BigDecimal getShootTotal() {
		return getInternalShootTotal().add(getExternalShootTotal());
	}

	public BigDecimal getWrapTotal() {
		return getInternalWrapTotal().add(getExternalWrapTotal());
	}

	public BigDecimal getTravelTotal() {
		return getInternalTravelTotal().add(getExternalTravelTotal());
	}
	
	public BigDecimal getInternalTravelTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getInternalTravelTotal());
		return result;
	}
	
	public BigDecimal getExternalTravelTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup group : calculationGroups )
			result = result.add(group.getExternalTravelTotal());
		return result;
	}

	public List<CarbonEmissionCluster> getCarbonEmissionClusters() {
		return carbonEmissionClusters;
	}

	/**
	 * Defaults lazily to this project, so a freshly loaded master is its own current project.
	 */
	private CalculationProject getCurrentSubProject() {
		if ( currentSubProject == null )
			currentSubProject = this;
		return currentSubProject;
	}

	public CalculationProject getCurrentProject() {
		return getCurrentSubProject();
	}
	
	private void setCurrentSubProject(CalculationProject currentSubProject) {
		this.currentSubProject = currentSubProject;
	}

	public List<CalculationProject> getSubProjects() {
		if ( subProjects == null )
			subProjects = new ArrayList<CalculationProject>();
		return subProjects;
	}

	// switch current calculation to one of this projects subprojects
	public void switchToProject(CalculationProject project) {
		// Only the master or one of its direct sub projects is accepted, compared by identity; any
		// other project leaves the selection unchanged.
		if ( project == currentSubProject )
			return;
		if ( project == this ) {
			setCurrentSubProject(this);
			return;
		}		
		for ( CalculationProject sub : getSubProjects() ) {
			if ( project == sub ) {
				setCurrentSubProject(sub);
				return;
			}
		}
	}
	
	/**
	 * Returns zero when the fee group id is unknown.
	 */
	public BigDecimal getActualsMarkupValue(int feeGroupId) {
		FeeGroup feeGroup = genericSettings.getFeeGroupById(feeGroupId);
		if ( feeGroup == null )
			return BigDecimal.ZERO;
		else
			return feeGroup.getActualsMarkup();
	}

	public boolean isOrdered() {
		return ordered;
	}

	/**
	 * Also resets the budget: turning ordering on takes the current grand grand total as the
	 * budget, and turning it off clears the budget to null.
	 */
	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
		setOrderedBudget(null);
	}

	// this method will return this calculation itself, plus its sub calculations	
	public List<CalculationProject> getManagedProjects() {
		List<CalculationProject> result = new ArrayList<CalculationProject>();
		result.add(this);
		result.addAll(getSubProjects());
		return result;
	}

	/**
	 * Created lazily, so callers never see null.
	 */
	public List<Invoice> getInvoices() {
		if ( invoices == null )
			invoices = new ArrayList<Invoice>();
		return invoices;
	}

	public void setInvoices(List<Invoice> invoices) {
		this.invoices = invoices;
	}

	/**
	 * Ordered budget minus every invoice amount, starting from zero when there is no budget; for
	 * example 10000 less 3000 and 2500 gives 4500, and the result can go negative.
	 */
	public BigDecimal amountDue() {
		BigDecimal result = getOrderedBudget();
		if ( result == null )
			result = BigDecimal.ZERO;
		for ( Invoice invoice : getInvoices() )
			result = result.subtract(invoice.getAmount());
		return result;
	}
	
	/**
	 * Each new invoice is linked to this project before it joins the list.
	 */
	public void addInvoice() {
		Invoice invoice = new Invoice();
		invoice.setProject(this);
		getInvoices().add(invoice);
	}

	public void removeInvoice(Invoice invoice) {
		getInvoices().remove(invoice);
	}

	/**
	 * The index is read before removal, and the selection then falls back to the master.
	 */
	public void deleteCurrentSubProject() {
		if ( getSubIndex() == -1 )
			return; // master cannot delete itself
		getSubProjects().remove(getSubIndex());
		currentSubProject = this;
	}

	public BigDecimal getOrderedBudget() {
		return orderedBudget;
	}

	/**
	 * Null while ordered means use the current grand grand total; any given value, and null while
	 * not ordered, is stored as it is.
	 */
	public void setOrderedBudget(BigDecimal orderedBudget) {
		if ( orderedBudget == null && ordered ) {
			this.orderedBudget = getGrandGrandTotal(); // default to the current grand grand total
			return;
		}		
		this.orderedBudget = orderedBudget;
	}

	/**
	 * Linear search by id over the generic settings' fee groups.
	 */
	public boolean hasFeeGroup(int feeGroupId) {
		for ( FeeGroup f : genericSettings.getFeeGroups() )
			if ( f.getId() == feeGroupId )
				return true;
		return false;
	}

	public BigDecimal getPlannedTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationGroup g : calculationGroups )
			result = result.add(g.getPlannedTotal());
		return result;
	}
	
	// adds a sub project and links it to this project as parent
	public void addSubProject(CalculationProject sub) {
		// Unlike the other overload, this one does no name check and no cloning.
		List<CalculationProject> subProjects = getSubProjects(); // calling the initializer just to be sure
		subProjects.add(sub);
		sub.setParent(this);
	}

	/**
	 * A null or empty list is replaced by a new list with one default entry, so the result is
	 * never empty; an empty list set earlier is discarded here.
	 */
	public List<AdditionalCosts> getAdditionalCosts() {
		if( additionalCosts == null || additionalCosts.size() == 0 ) { // ensure at least one default entry
			additionalCosts = new ArrayList<AdditionalCosts>();
			additionalCosts.add(new AdditionalCosts());
		}
		return additionalCosts;
	}

	public void setAdditionalCosts(List<AdditionalCosts> additionalCosts) {
		this.additionalCosts = additionalCosts;
	}
	
	/**
	 * True if any entry has a non-null value; the default entry from getAdditionalCosts counts
	 * only if its value is non-null.
	 */
	public boolean hasAdditionalCosts() {
		for ( AdditionalCosts costs : getAdditionalCosts() ) {
			if ( costs.getValue() != null )
				return true;
		}
		return false;
	}

	public Color getProjectColor() {
		return projectColor;
	}

	public void setProjectColor(Color projectColor) {
		this.projectColor = projectColor;
	}

	/**
	 * Collects entries depth-first, each group's entries before those of its sub groups; the
	 * project's own list adds nothing.
	 */
	public List<CalculationEntry> getAllExternalEntries() {
		List<CalculationEntry> result = new ArrayList<CalculationEntry>();
		for ( CalculationEntry entry : getExternalEntries() )
			result.add(entry);
		for ( CalculationGroup group : getCalculationGroups() )
			AppendExternalEntries(group, result);
		return result;
	}
	
	private void AppendExternalEntries(CalculationGroup group, List<CalculationEntry> result) {
		for ( CalculationEntry entry : group.getExternalEntries() )
			result.add(entry);
		if ( group.getSubGroups() == null )
			return;
		for ( CalculationGroup subGroup : group.getSubGroups() )
			AppendExternalEntries(subGroup, result);
	}
	
	/**
	 * Internal counterpart of getAllExternalEntries.
	 */
	public List<CalculationEntry> getAllInternalEntries() {
		List<CalculationEntry> result = new ArrayList<CalculationEntry>();
		for ( CalculationEntry entry : getInternalEntries() )
			result.add(entry);
		for ( CalculationGroup group : getCalculationGroups() )
			AppendInternalEntries(group, result);
		return result;
	}
	
	private void AppendInternalEntries(CalculationGroup group, List<CalculationEntry> result) {
		for ( CalculationEntry entry : group.getInternalEntries() )
			result.add(entry);
		if ( group.getSubGroups() == null )
			return;
		for ( CalculationGroup subGroup : group.getSubGroups() )
			AppendInternalEntries(subGroup, result);
	}

	public ScopeSettings getScopeSettings() {
		return scopeSettings;
	}

	public void setScopeSettings(ScopeSettings scopeSettings) {
		this.scopeSettings = scopeSettings;
	}

	/**
	 * True only with scope settings present and at least one scope group.
	 */
	public boolean isScopeCalculation() {
		if ( scopeSettings != null && scopeGroups != null && scopeGroups.size() > 0 )
			return true;
		else
			return false;
	}

	public List<CalculationUnit> getCalculationUnits() {
		return calculationUnits;
	}

	public void setCalculationUnits(List<CalculationUnit> calculationUnits) {
		this.calculationUnits = calculationUnits;
	}

	/**
	 * Adds the included total of every covid-flagged entry in the whole tree, internal and
	 * external.
	 */
	public BigDecimal getCovidTotal() {
		BigDecimal result = BigDecimal.ZERO;
		for ( CalculationEntry entry : getAllInternalEntries() )
			if ( entry.isCovidEntry() )
				result = result.add(entry.getIncludedTotal());
		for ( CalculationEntry entry : getAllExternalEntries() )
			if ( entry.isCovidEntry() )
				result = result.add(entry.getIncludedTotal());
		return result;
	}

}
