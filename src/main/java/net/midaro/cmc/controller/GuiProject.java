/*
 * Wraps one master calculation project, which may hold sub-projects, together with the main window
 * that shows it, and forwards most edits, lookups and navigation to whichever sub-project is
 * current. The constructor migrates older project data, initialises the project, registers itself
 * with the window and then takes a serialized snapshot of the master and its sub-projects.
 * hasChanges compares a fresh snapshot against that one, and each successful save takes a new
 * snapshot. Every switch, addition or deletion of a sub-project discards the cached export and
 * scope group name lists and reloads the window, so the lists are rebuilt for the new current
 * project. The class also keeps undo and redo stacks, the state of a text search that resumes
 * across calls, and whether the password has been checked.
 */
package net.midaro.cmc.controller;

import java.awt.Color;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import net.midaro.cmc.controller.action.UndoableAction;
import net.midaro.cmc.controller.pdf.Include;
import net.midaro.cmc.controller.pdf.InclusionStrategy;
import net.midaro.cmc.controller.pdf.PdfPrintController;
import net.midaro.cmc.controller.pdf.PrintContext;
import net.midaro.cmc.dao.CmcDao;
import net.midaro.cmc.dao.CmcXmlDao;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.ProjectSummary;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.domain.details.ExportGroupMapper;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.FieldInfo;
import net.midaro.cmc.domain.details.GenericSettings;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.domain.details.PdfSettings;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.domain.details.scope.ScopeGroupMapper;
import net.midaro.cmc.domain.exceptions.DuplicateNameException;
import net.midaro.cmc.domain.exceptions.IncorrectPasswordException;
import net.midaro.cmc.gui.BodyPanel;
import net.midaro.cmc.gui.DataPanel;
import net.midaro.cmc.gui.MainWindow;
import net.midaro.cmc.gui.TabPanel;
import net.midaro.cmc.gui.component.ScopeGroupNode;
import net.midaro.cmc.gui.component.TreeNavigationNode;
import net.midaro.cmc.gui.model.ScopeContentTreeModel;
import net.midaro.cmc.gui.tab.TabContentPanel;
import net.midaro.cmc.util.SerialComparer;
import net.midaro.tools.security.JaSyptSecurityController;
import net.midaro.tools.security.SecurityController;

import org.apache.log4j.Logger;

public class GuiProject {

	private String title;

	/**
	 * Lazily built caches filled by getExportGroupNames and getScopeGroupNames. Any operation that
	 * changes the current project or renames a group sets them to null so the next read rebuilds
	 * them.
	 */
	private List<ExportGroupMapper> exportGroupMappers;
	private List<ScopeGroupMapper> scopeGroupMappers;

	private MainWindow window;
	/**
	 * Always the master project. getProject returns its current sub-project, which most methods
	 * act on; saving, change detection and the password act on this master.
	 */
	private CalculationProject project;

	private String unchangedProjectData; // project data as last saved

	/**
	 * Print settings built from a single Include value, which serves as both the summary and the
	 * detail strategy. Markups are printed for every value except NEVER.
	 */
	private static class SimplePrintContext implements PrintContext {

		private final Include inclusionStrategy;

		public SimplePrintContext(Include inclusionStrategy) {
			this.inclusionStrategy = inclusionStrategy;
		}

		@Override
		public boolean includeMarkups() {
			switch (inclusionStrategy) {
			case ALWAYS_INTERNAL:
			case ALWAYS_EXTERNAL:
			case ENTRY_IF_NOT_EMPTY:
				return true;

			case NEVER:
			default:
				return false;
			}
		}

		@Override
		public InclusionStrategy getSummaryStrategy() {
			return inclusionStrategy;
		}

		@Override
		public InclusionStrategy getDetailStrategy() {
			return inclusionStrategy;
		}

	}

	/**
	 * Shared across all instances. The constructor pre-increments it, so the first GuiProject gets
	 * id 1; equals compares these ids.
	 */
	private static int nextProjectId = 0;
	private int projectId;

	/**
	 * Used as a stack whose top is the last element. undo moves the top entry to redoList and redo
	 * moves it back.
	 */
	private List<UndoableAction> undoList;

	private List<UndoableAction> redoList;

	private String findText; // current find text
	private int findPhase; // 1: skip until foundEntry found; 2: search
	private CalculationEntry foundEntry; // current position
	/**
	 * Position of foundEntry within the entry list that was searched. displayFoundEntry uses it as
	 * the row to select.
	 */
	private int foundIndex;

	private Logger log = Logger.getLogger(GuiController.class);

	/**
	 * Set once checkPassword succeeds or the project turns out to have no password; nothing shown
	 * here resets it.
	 */
	private boolean passwordChecked;

	/**
	 * The master creates the new sub-project and may copy it from the given master index, with or
	 * without values. A DuplicateNameException from that call leaves this object unchanged.
	 * Company name and colour are then overridden, the new project becomes current, and the caches
	 * are cleared before the window reloads.
	 */
	public void addSubProject(String name, int copyFromMasterIndex, boolean withValues,
			String companyName, Color color) throws DuplicateNameException {
		CalculationProject newProject = project.addSubProject(name,
				copyFromMasterIndex, withValues);
		// this is used to set company name and color
		newProject.getProjectSettings().setCompanyName(companyName);
		newProject.setProjectColor(color);

		project.switchToProject(newProject);
		exportGroupMappers = null;
		scopeGroupMappers = null;
		reloadWindow();
	}

	/**
	 * Uses the file name without its last extension, so a stored path ending in "Budget.v2.cmc"
	 * gives "Budget.v2". Because lastDot must be greater than 0, a name such as ".cmc" keeps its
	 * leading dot. An unsaved project shows its own name, and "." if that name is null.
	 */
	public String getDisplayName() {
		String filepath = project.getStoragePath();
		String displayName;
		if (filepath == null || filepath.isEmpty()) {
			displayName = project.getName();
		} else {
			Path p = Paths.get(filepath);
			displayName = p.getFileName().toString();
			int lastDot = displayName.lastIndexOf(".");
			if (lastDot > 0)
				displayName = displayName.substring(0, lastDot);
		}
		if (displayName == null)
			displayName = ".";
		return displayName;
	}

	public void switchToSubProject(int subIndex) {
		// Returning early when the index is unchanged avoids dropping the caches and reloading the
		// window for nothing.
		if (project.getSubIndex() == subIndex)
			return;

		project.setSubIndex(subIndex);
		log.debug("current project: " + project.getCurrentProject().getShortName());
		exportGroupMappers = null;
		scopeGroupMappers = null;
		reloadWindow();
	}

	public void switchToProject(CalculationProject project) {
		this.project.switchToProject(project);
		exportGroupMappers = null;
		scopeGroupMappers = null;
		reloadWindow();
	}

	public void addUndoableAction(UndoableAction action) {
		// A new action makes the redo history invalid, so the redo list is emptied.
		undoList.add(action);
		redoList.clear();
	}

	/**
	 * Moves the newest action from the undo stack to the redo stack. New actions added later
	 * clear the redo list.
	 */
	public void undo() {
		if (undoList.size() > 0) {
			UndoableAction action = undoList.get(undoList.size() - 1);
			action.undo();
			redoList.add(action);
			undoList.remove(action);
		}
	}

	public void redo() {
		// Mirror of undo: it reapplies the newest undone action and pushes it back onto the undo
		// stack.
		if (redoList.size() > 0) {
			UndoableAction action = redoList.get(redoList.size() - 1);
			action.redo();
			undoList.add(action);
			redoList.remove(action);
		}
	}

	public GuiProject(CalculationProject project, MainWindow window) {
		// The order of the steps matters. The production description is set and the data is
		// migrated before the master's init. Sub-projects are migrated after that init. The
		// snapshot is taken last, so the migrated state counts as unchanged and hasChanges reports
		// nothing right after a project is opened.
		projectId = ++nextProjectId;

		log.info(String.format("new GuiProject %s", projectId));

		this.project = project;

		project.getProjectSettings().setDescription("production",
				AppSettings.getCompanyName());
		if (project.getSubProjects() != null)
			for (CalculationProject subProject : project.getSubProjects())
				subProject.getProjectSettings().setDescription("production",
						AppSettings.getCompanyName());

		migrateManualTotals(project);
		migrateDescriptions(project);
		project.init();
		project.getProjectSettings().migrateOvertimeSettings();
		if (project.getSubProjects() != null) {
			for (CalculationProject subProject : project.getSubProjects()) {
				migrateManualTotals(subProject);
				migrateDescriptions(subProject);
				subProject.getProjectSettings().migrateOvertimeSettings();
			}
		}

		project.setTranslator(new GuiTranslator());
		this.window = window;
		window.setGuiProject(this);

		project.initMaps();

		undoList = new ArrayList<UndoableAction>();
		redoList = new ArrayList<UndoableAction>();

		updateSaveCompareData();
	}

	// add default values for new scope groups BTS-Crew (V3)
	private void addScopeGroupsV3(CalculationProject project) {
	
		// Builds a three-level structure and inserts it into the project. First a scope group with
		// id 80 and six numbered, calculable sub-groups with ids 81 to 86 goes directly after the
		// scope group with id 65. Next an export group numbered 14 with sub-groups 1 to 6 goes
		// after export group 13. Last a calculation group with id 17 and sub-groups 170 to 175
		// goes after the group matched by its German name. Each calculation sub-group points to
		// the matching scope and export sub-group as its defaults. If an anchor is missing,
		// findFirst().get() throws NoSuchElementException.
		ScopeGroup btsScope = new ScopeGroup();
		btsScope.setId(80);
		btsScope.setName("DE", "BTS-Crew");
		btsScope.setName("EN", "BTS Crew");
		btsScope.setTitleEditable(true);
		btsScope.setNumbered(true);
		List<ScopeGroup> scopeSubGroups = btsScope.getSubGroups();
	
			ScopeGroup scopeCrewGroup = new ScopeGroup();
			scopeCrewGroup.setId(81);
			scopeCrewGroup.setName("DE", "Crew + Post Crew");
			scopeCrewGroup.setName("EN", "Crew + Post Crew");
			scopeCrewGroup.setNumbered(true);
			scopeCrewGroup.setCalculable(true);
			scopeCrewGroup.setDisplayEntries(true);
			scopeSubGroups.add(scopeCrewGroup);
	
			ScopeGroup scopeTecGroup = new ScopeGroup();
			scopeTecGroup.setId(82);
			scopeTecGroup.setName("DE", "Technik");
			scopeTecGroup.setName("EN", "Equipment");
			scopeTecGroup.setNumbered(true);
			scopeTecGroup.setCalculable(true);
			scopeTecGroup.setDisplayEntries(true);
			scopeSubGroups.add(scopeTecGroup);
	
			ScopeGroup scopeLocGroup = new ScopeGroup();
			scopeLocGroup.setId(83);
			scopeLocGroup.setName("DE", "Location / Studio / Art Department");
			scopeLocGroup.setName("EN", "Location / Studio / Art Department");
			scopeLocGroup.setNumbered(true);
			scopeLocGroup.setCalculable(true);
			scopeLocGroup.setDisplayEntries(true);
			scopeSubGroups.add(scopeLocGroup);
	
			ScopeGroup scopePpGroup = new ScopeGroup();
			scopePpGroup.setId(84);
			scopePpGroup.setName("DE", "Postproduktion");
			scopePpGroup.setName("EN", "Postproduction");
			scopePpGroup.setNumbered(true);
			scopePpGroup.setCalculable(true);
			scopePpGroup.setDisplayEntries(true);
			scopeSubGroups.add(scopePpGroup);
	
			ScopeGroup scopeTrGroup = new ScopeGroup();
			scopeTrGroup.setId(85);
			scopeTrGroup.setName("DE", "Fahrzeuge / Reisen");
			scopeTrGroup.setName("EN", "Vehicles / Travel");
			scopeTrGroup.setNumbered(true);
			scopeTrGroup.setCalculable(true);
			scopeTrGroup.setDisplayEntries(true);
			scopeSubGroups.add(scopeTrGroup);
	
			ScopeGroup scopeMscGroup = new ScopeGroup();
			scopeMscGroup.setId(86);
			scopeMscGroup.setName("DE", "Sonstiges");
			scopeMscGroup.setName("EN", "Miscellaneous");
			scopeMscGroup.setNumbered(true);
			scopeMscGroup.setCalculable(true);
			scopeMscGroup.setDisplayEntries(true);
			scopeSubGroups.add(scopeMscGroup);

		List<ScopeGroup> scopeGroups = project.getScopeGroups();
		ScopeGroup scopeTravelGroup = 
				scopeGroups.stream()
				.filter(x -> x.getId() == 65)
				.findFirst().get();
		int scopeIndex = scopeGroups.indexOf(scopeTravelGroup);
		// Inserting at index + 1 places the new group directly after its anchor and shifts the
		// later groups down by one.
		scopeGroups.add(scopeIndex + 1, btsScope);
		
		ExportGroup btsExport = new ExportGroup();
		btsExport.setGroupNumber(14);
		btsExport.setName("DE", "BTS-Crew");
		btsExport.setName("EN", "BTS Crew");
		List<ExportGroup> exportSubGroups = btsExport.getSubGroups();
		
		ExportGroup exportCrewGroup = new ExportGroup();
		exportCrewGroup.setGroupNumber(1);
		exportCrewGroup.setName("DE", "Crew + Post Crew");
		exportCrewGroup.setName("EN", "Crew + Post Crew");
		exportSubGroups.add(exportCrewGroup);
		
		ExportGroup exportTecGroup = new ExportGroup();
		exportTecGroup.setGroupNumber(2);
		exportTecGroup.setName("DE", "Technik");
		exportTecGroup.setName("EN", "Equipment");
		exportSubGroups.add(exportTecGroup);
		
		ExportGroup exportLocGroup = new ExportGroup();
		exportLocGroup.setGroupNumber(3);
		exportLocGroup.setName("DE", "Location / Studio / Art Department");
		exportLocGroup.setName("EN", "Location / Studio / Art Department");
		exportSubGroups.add(exportLocGroup);
		
		ExportGroup exportPpGroup = new ExportGroup();
		exportPpGroup.setGroupNumber(4);
		exportPpGroup.setName("DE", "Postproduktion");
		exportPpGroup.setName("EN", "Postproduction");
		exportSubGroups.add(exportPpGroup);
		
		ExportGroup exportTrGroup = new ExportGroup();
		exportTrGroup.setGroupNumber(5);
		exportTrGroup.setName("DE", "Fahrzeuge / Reisen");
		exportTrGroup.setName("EN", "Vehicles / Travel");
		exportSubGroups.add(exportTrGroup);
		
		ExportGroup exportMscGroup = new ExportGroup();
		exportMscGroup.setGroupNumber(6);
		exportMscGroup.setName("DE", "Sonstiges");
		exportMscGroup.setName("EN", "Miscellaneous");
		exportSubGroups.add(exportMscGroup);

		List<ExportGroup> exportGroups = project.getExportGroups();
		ExportGroup exportTravelGroup =  exportGroups.stream()
				.filter(x -> x.getGroupNumber() == 13)
				.findFirst().get();
		int exportIndex = exportGroups.indexOf(exportTravelGroup);
		exportGroups.add(exportIndex + 1, btsExport);
	
		CalculationGroup btsGroup = new CalculationGroup();
		btsGroup.setId(17L);
		btsGroup.setName("DE", "BTS-Crew");
		btsGroup.setName("EN", "BTS Crew");
		List<CalculationGroup> subGroups = btsGroup.getSubGroups();
		
			CalculationGroup crewGroup = new CalculationGroup();
			crewGroup.setId(170L);
			crewGroup.setGroupType(2); // FixedWages
			crewGroup.setName("DE", "Crew + Post Crew");
			crewGroup.setName("EN", "Crew + Post Crew");
			crewGroup.setDefaultScopeGroup(scopeCrewGroup);
			crewGroup.setDefaultExportGroup(exportCrewGroup);
			// 174 is the id given to the vehicles/travel calculation sub-group created further
			// down in this method.
			crewGroup.setTravelTargetGroupId(174);
			addEntries(crewGroup, 10);
			subGroups.add(crewGroup);
	
			CalculationGroup tecGroup = new CalculationGroup();
			tecGroup.setId(171L);
			tecGroup.setName("DE", "Technik");
			tecGroup.setName("EN", "Equipment");
			tecGroup.setDefaultScopeGroup(scopeTecGroup);
			tecGroup.setDefaultExportGroup(exportTecGroup);
			addEntries(tecGroup, 10);
			subGroups.add(tecGroup);
	
			CalculationGroup locGroup = new CalculationGroup();
			locGroup.setId(172L);
			locGroup.setGroupType(8); // Rentals
			locGroup.setName("DE", "Location / Studio / Art Department");
			locGroup.setName("EN", "Location / Studio / Art Department");
			locGroup.setDefaultScopeGroup(scopeLocGroup);
			locGroup.setDefaultExportGroup(exportLocGroup);
			addEntries(locGroup, 10);
			subGroups.add(locGroup);
	
			CalculationGroup ppGroup = new CalculationGroup();
			ppGroup.setId(173L);
			ppGroup.setName("DE", "Postproduktion");
			ppGroup.setName("EN", "Postproduction");
			ppGroup.setDefaultScopeGroup(scopePpGroup);
			ppGroup.setDefaultExportGroup(exportPpGroup);
			ppGroup.setBadWeatherRelevant(false);
			addEntries(ppGroup, 10);
			subGroups.add(ppGroup);
	
			CalculationGroup trGroup = new CalculationGroup();
			trGroup.setId(174L);
			trGroup.setName("DE", "Fahrzeuge / Reisen");
			trGroup.setName("EN", "Vehicles / Travel");
			trGroup.setDefaultScopeGroup(scopeTrGroup);
			trGroup.setDefaultExportGroup(exportTrGroup);
			addEntries(trGroup, 10);
			subGroups.add(trGroup);
	
			CalculationGroup mscGroup = new CalculationGroup();
			mscGroup.setId(175L);
			mscGroup.setName("DE", "Sonstiges");
			mscGroup.setName("EN", "Miscellaneous");
			mscGroup.setDefaultScopeGroup(scopeMscGroup);
			mscGroup.setDefaultExportGroup(exportMscGroup);
			addEntries(mscGroup, 10);
			subGroups.add(mscGroup);
	
		List<CalculationGroup> groups = project.getCalculationGroups();
		CalculationGroup travelGroup =  groups.stream()
				.filter(x -> x.getName("DE").equals("Reisekosten"))
				.findFirst().get();
		int index = groups.indexOf(travelGroup);
		groups.add(index + 1, btsGroup);
		
	}
	
	private void addEntries(CalculationGroup group, int iMax) {
		// Adds iMax pairs of entries, one internal and one external per pass, so 10 gives 20
		// entries. Each entry takes the group's default scope and export groups, so those defaults
		// must be set before this call.
		for (int i=0 ; i<iMax ; i++) {
				CalculationEntry internalEntry = new CalculationEntry();
				internalEntry.setScopeGroup(group.getDefaultScopeGroup());
				internalEntry.setExportGroup(group.getDefaultExportGroup());
				internalEntry.setName("DE", ""); 
				group.addInternalEntry(internalEntry);
				CalculationEntry externalEntry = new CalculationEntry();
				externalEntry.setScopeGroup(group.getDefaultScopeGroup());
				externalEntry.setExportGroup(group.getDefaultExportGroup());
				externalEntry.setName("DE", ""); 
				group.addExternalEntry(externalEntry);
		}
	}

	// moves manual totals from the project settings into additional costs
	private void migrateManualTotals(CalculationProject project) {
		ProjectSettings settings = project.getProjectSettings();
		// settings.migrateManualTotals returns the converted costs. If it returns null or an empty
		// list, the project's existing additional costs are left untouched.
		List<AdditionalCosts> additionalCosts = settings.migrateManualTotals();

		if (additionalCosts == null || additionalCosts.size() == 0)
			return;

		project.setAdditionalCosts(additionalCosts);
	}

	// fills in localized names for descriptions that have none
	private void migrateDescriptions(CalculationProject project) {
		// Descriptions that already have at least one name are left as they are. The others get a
		// caption for every supported language, looked up under "descriptions." followed by the
		// description key.
		for (Description d : project.getProjectSettings().getDescriptions()) {
			if (d.getNames() == null || d.getNames().size() == 0) {
				Map<String, String> names = new HashMap<String, String>();
				for (String lng : Localization.getSupportedLanguages()) {
					names.put(lng, Localization.getCaption("descriptions." + d.getKey(), lng));
				}
				d.setNames(names);
			}
		}
	}

	public void reloadWindow() {
		window.reload();
	}

	public MainWindow getWindow() {
		return this.window;
	}

	public CalculationProject getMasterProject() {
		return project;
	}

	public CalculationProject getProject() {
		return project.getCurrentProject();
	}

	public int getSubIndex() {
		return project.getSubIndex();
	}

	public void updateSaveCompareData() {
		// If serialization fails, the error is logged and the previous snapshot stays. In the
		// constructor that leaves it null, so hasChanges then reports changes because the
		// comparison with null is false.
		try {
			unchangedProjectData = getProjectCompareData();
		} catch (IOException e) {
			log.error(e);
		}
	}

	public PdfSettings getPdfSettings() {
		return project.getCurrentProject().getPdfSettings();
	}

	// =================================
	// ##########PROJECT_MARKUP#########
	// =================================

	public void setInternalProductionFeeValue(int feeGroupId, BigDecimal value) {
		project.getCurrentProject().getGenericSettings()
				.setProductionFee(feeGroupId, value);
	}

	/**
	 * Returns an empty string for an unknown fee group id; the getters below follow the same rule.
	 */
	public String getInternalProductionFeeText(int feeGroupId) {
		FeeGroup feeGroup = project.getCurrentProject().getGenericSettings()
				.getFeeGroupById(feeGroupId);
		if (feeGroup == null)
			return "";
		return Localization.formatDays(feeGroup.getProductionFee());
	}

	public String getInternalHandlingFeeText(int feeGroupId) {
		FeeGroup feeGroup = project.getCurrentProject().getGenericSettings()
				.getFeeGroupById(feeGroupId);
		if (feeGroup == null)
			return "";
		return Localization.formatDays(feeGroup.getHandlingFee());
	}

	public void setExternalProductionFeeValue(int feeGroupId, BigDecimal value) {
		project.getCurrentProject().getGenericSettings()
				.setExternalProductionFee(feeGroupId, value);
	}

	public void setInternalHandlingFeeValue(int feeGroupId, BigDecimal value) {
		project.getCurrentProject().getGenericSettings()
				.setHandlingFee(feeGroupId, value);
	}

	public void setExternalHandlingFeeValue(int feeGroupId, BigDecimal value) {
		project.getCurrentProject().getGenericSettings()
				.setExternalHandlingFee(feeGroupId, value);
	}

	public String getExternalProductionFeeText(int feeGroupId) {
		FeeGroup feeGroup = project.getCurrentProject().getGenericSettings()
				.getFeeGroupById(feeGroupId);
		if (feeGroup == null)
			return "";
		return Localization.formatDays(feeGroup.getExternalProductionFee());
	}

	public String getExternalHandlingFeeText(int feeGroupId) {
		FeeGroup feeGroup = project.getCurrentProject().getGenericSettings()
				.getFeeGroupById(feeGroupId);
		if (feeGroup == null)
			return "";
		return Localization.formatDays(feeGroup.getExternalHandlingFee());
	}

	/**
	 * Adds the handling-fee and production-fee totals to the grand total of the current project.
	 * getGrandGrandTotalText instead formats the project's own getGrandGrandTotal value.
	 */
	public BigDecimal getGrandGrandTotal() {
		BigDecimal productionFeeTotal = project.getCurrentProject()
				.getProductionFeeTotal();
		BigDecimal handlingFeeTotal = project.getCurrentProject()
				.getHandlingFeeTotal();
		return project.getCurrentProject().getGrandTotal()
				.add(handlingFeeTotal).add(productionFeeTotal);
	}

	public String saveProject(String storagePath) throws IOException {

		CmcDao dao = new CmcXmlDao();
		String extension = AppSettings.getConfiguration().getFileExtension();

		if (!storagePath.endsWith(extension))
			storagePath = storagePath + extension;

		if (!dao.saveProject(project, storagePath))
			return null;

		project.setStoragePath(storagePath);
		window.setTitle(storagePath);
		window.refreshOpenFilesPanel();
		updateSaveCompareData();

		GuiController.updateRecentFiles(storagePath);

		return storagePath;
	}

	/**
	 * Like the path variant, a successful save refreshes the compare data, so hasChanges reports
	 * no edits afterwards.
	 */
	public boolean saveProject() throws IOException {

		CmcDao dao = new CmcXmlDao();
		boolean success = dao.saveProject(project, project.getStoragePath());
		if (success)
			updateSaveCompareData();

		return success;
	}

	public boolean saveSummary(String filename) {
		// The summary is built from the current sub-project, not from the master.
		CmcDao dao = new CmcXmlDao();
		return dao.saveSummary(getSummary(), filename);
	}
	
	public void printAsPdf(Include inclusionStrategy) {
		// Window properties are saved before a new PdfPrintController prints the current
		// sub-project.
		window.saveProperties();
		PrintController printController = new PdfPrintController();
		printController.print(project.getCurrentProject(), new SimplePrintContext(inclusionStrategy));
	}

	public void printSummary() {
		window.saveProperties();
		PrintController printController = new PdfPrintController();
		printController.printSummary(project.getCurrentProject());
	}

	public CalculationInterface getGroupById(long id) {
		// Id 0 stands for the current project itself; any other id is looked up among its groups.
		CalculationInterface result = null;
		if (id == 0) {
			result = project.getCurrentProject();
		} else {
			result = project.getCurrentProject().getGroupById(id);
		}
		return result;
	}

	public Currency getCurrency(String currencyCode) {
		// Linear search by exact currency code; returns null when no currency matches.
		for (Currency currency : project.getCurrentProject()
				.getGenericSettings().getCurrencies())
			if (currency.getCurrencyCode().equals(currencyCode))
				return currency;
		return null;
	}

	public AgencyCommission getExternalAgencyCommission(String id) {
		return project.getCurrentProject().getExternalCommission(id);
	}

	public AgencyCommission getInternalAgencyCommission(String id) {
		return project.getCurrentProject().getInternalCommission(id);
	}

	public PayrollCategory getExternalPayrollCategory(String id) {
		return project.getCurrentProject().getExternalPayrollCategory(id);
	}

	public PayrollCategory getInternalPayrollCategory(String id) {
		return project.getCurrentProject().getInternalPayrollCategory(id);
	}

	public boolean isNewProject() {
		// A project counts as new only when its storage path equals the empty string.
		return project.getStoragePath().equals("");
	}

	public String getGrandTotalText() {
		return Localization.formatCurrencyWithSymbol(getProject()
				.getGrandTotal());
	}

	public String getExternalGrandTotalText() {
		return Localization.formatCurrencyWithSymbol(project
				.getCurrentProject().getAbroadGrandTotal());
	}

	public String getGrandGrandTotalText() {
		return Localization.formatCurrencyWithSymbol(project
				.getCurrentProject().getGrandGrandTotal());
	}

	public boolean checkSaveProject() {
		// Returns true without asking when nothing changed. Otherwise the window's save dialog
		// decides the result.
		if (hasChanges())
			return window.askSaveChanges();
		return true;
	}

	public boolean hasChanges() {
		// Editing is stopped first so that a value still being typed in a cell reaches the model
		// before it is serialized. A null project reports no changes, and a serialization failure
		// is logged and also reported as no changes.
		stopEditing();

		if (project == null)
			return false;

		String currentProjectData; // project data as currently in memory

		try {
			currentProjectData = getProjectCompareData();
			return !currentProjectData.equals(unchangedProjectData);
		} catch (IOException e) {
			log.error(e);
		}

		return false;
	}

	private String getProjectCompareData() throws IOException {
		// Serializes the master and then each sub-project, joined by newlines. The result is only
		// compared as a whole string, so changes in any of them make it differ.
		String data = SerialComparer.getObjectData(project);
		
		StringBuffer sb = new StringBuffer(data);
        
        for (CalculationProject subproject : project.getSubProjects()) {
        		sb.append("\n");
                data = SerialComparer.getObjectData(subproject);
                sb.append(data);
        }
        
        return sb.toString();
	}

	public void dispose() {
		window.close();
	}

	public void updateView() {
		window.getBodyPanel()
				.getDataPanel().getTabPanel().updateTabs();
		updateLabels();
	}

	public void updateLabels() {
		// Each panel is checked for null so that this can run while the window is only partly
		// built. updateView does not make these checks.
		BodyPanel bodyPanel = window.getBodyPanel();
		if (bodyPanel == null)
			return;
		DataPanel dataPanel = bodyPanel.getDataPanel();
		if (dataPanel == null)
			return;
		TabPanel tabPanel = dataPanel.getTabPanel();
		
		if (tabPanel == null)
			return;
		
		tabPanel.updateTotals();
	}

	public void updateHeader() {
		window.getHeaderPanel().updateLabels();
	}

	public String getProjectName(String language) {
		return project.getCurrentProject().getName(language);
	}

	public String getStoragePath() {
		return project.getStoragePath();
	}

	public AgencyCommission newExternalAgencyCommission() {
		// Builds an id that is not used yet from the localized caption "new" plus a counter. With
		// caption "New" and existing ids "New1" and "New2", the loop yields "New3". The returned
		// commission has a zero value and has not been added to any list. The three methods below
		// use the same scheme for their own collections.
		int i = 1;
		String newBase = Localization.getCaption("new");
		List<AgencyCommission> categories = project.getCurrentProject()
				.getGenericSettings().getAbroadCollections()
				.getAgencyCommissions();
		List<String> keys = new ArrayList<String>();
		for (AgencyCommission c : categories)
			keys.add(c.getId());

		String newKey = String.format("%s%s", newBase, i);
		while (keys.contains(newKey))
			newKey = String.format("%s%s", newBase, ++i);

		return new AgencyCommission(newKey, BigDecimal.ZERO);
	}

	public AgencyCommission newInternalAgencyCommission() {
		int i = 1;
		String newBase = Localization.getCaption("new");
		List<AgencyCommission> categories = project.getCurrentProject()
				.getGenericSettings().getLocalCollections()
				.getAgencyCommissions();
		List<String> keys = new ArrayList<String>();
		for (AgencyCommission c : categories)
			keys.add(c.getId());

		String newKey = String.format("%s%s", newBase, i);
		while (keys.contains(newKey))
			newKey = String.format("%s%s", newBase, ++i);

		return new AgencyCommission(newKey, BigDecimal.ZERO);
	}

	public PayrollCategory newExternalPayrollCategory() {
		int i = 1;
		String newBase = Localization.getCaption("new");
		List<PayrollCategory> categories = project.getCurrentProject()
				.getGenericSettings().getAbroadCollections()
				.getPayrollCategories();
		List<String> keys = new ArrayList<String>();
		for (PayrollCategory c : categories)
			keys.add(c.getId());

		String newKey = String.format("%s%s", newBase, i);
		while (keys.contains(newKey))
			newKey = String.format("%s%s", newBase, ++i);

		return new PayrollCategory(newKey, BigDecimal.ZERO);
	}

	public PayrollCategory newInternalPayrollCategory() {
		int i = 1;
		String newBase = Localization.getCaption("new");
		List<PayrollCategory> categories = project.getCurrentProject()
				.getGenericSettings().getLocalCollections()
				.getPayrollCategories();
		List<String> keys = new ArrayList<String>();
		for (PayrollCategory c : categories)
			keys.add(c.getId());

		String newKey = String.format("%s%s", newBase, i);
		while (keys.contains(newKey))
			newKey = String.format("%s%s", newBase, ++i);

		return new PayrollCategory(newKey, BigDecimal.ZERO);
	}

	public boolean changeInternalAgencyCommissionId(
			AgencyCommission agencyCommission, String newId) {
		// Rejects null and any id already held by a different commission. The check is by
		// identity, so keeping the same id is allowed. Project references are updated while
		// agencyCommission still has its old id, so this must happen before setId.
		if (newId == null)
			return false;

		for (AgencyCommission c : project.getCurrentProject()
				.getGenericSettings().getLocalCollections()
				.getAgencyCommissions()) {
			if ((c != agencyCommission) && (c.getId().equals(newId)))
				return false;
		}
		project.getCurrentProject().changeInternalAgencyCommissionId(
				agencyCommission.getId(), newId);
		if (newId != null)
			agencyCommission.setId(newId);
		return true;
	}

	public boolean changeInternalPayrollCategoryId(
			PayrollCategory payrollCategory, String newId) {
		if (newId == null)
			return false;

		for (PayrollCategory c : project.getCurrentProject()
				.getGenericSettings().getLocalCollections()
				.getPayrollCategories()) {
			if ((c != payrollCategory) && (c.getId().equals(newId)))
				return false;
		}
		project.getCurrentProject().changeInternalPayrollCategoryId(
				payrollCategory.getId(), newId);
		payrollCategory.setId(newId);
		return true;
	}

	public boolean deleteInternalAgencyCommission(
			AgencyCommission agencyCommission) {

		// Deletion is refused while the current project still uses the id. Otherwise the
		// commission object is removed from the local collection.
		if (project.getCurrentProject().isUsingInternalAgencyCommissionId(
				agencyCommission.getId()))
			return false;

		changeInternalAgencyCommissionId(agencyCommission, null);

		project.getCurrentProject().getGenericSettings()
				.getLocalCollections().getAgencyCommissions()
				.remove(agencyCommission);

		return true;
	}

	public boolean deleteInternalPayrollCategory(
			PayrollCategory payrollCategory) {

		if (project.getCurrentProject().isUsingInternalPayrollCategoryId(
				payrollCategory.getId()))
			return false;

		project.getCurrentProject().getGenericSettings()
				.getLocalCollections().getPayrollCategories()
				.remove(payrollCategory);

		return true;
	}

	public boolean changeExternalAgencyCommissionId(
			AgencyCommission agencyCommission, String newId) {
		// Same rules as the internal variant, applied to the abroad collections.
		if (newId == null)
			return false;

		for (AgencyCommission c : project.getCurrentProject()
				.getGenericSettings().getAbroadCollections()
				.getAgencyCommissions()) {
			if ((c != agencyCommission) && (c.getId().equals(newId)))
				return false;
		}
		project.getCurrentProject().changeExternalAgencyCommissionId(
				agencyCommission.getId(), newId);
		if (newId != null)
			agencyCommission.setId(newId);
		return true;
	}

	public boolean deleteExternalAgencyCommission(
			AgencyCommission agencyCommission) {

		// Deletion is refused while the current project still uses the id. Otherwise the
		// commission object is removed from the abroad collection.
		if (project.getCurrentProject().isUsingExternalAgencyCommissionId(
				agencyCommission.getId()))
			return false;

		changeExternalAgencyCommissionId(agencyCommission, null);

		project.getCurrentProject().getGenericSettings()
				.getAbroadCollections().getAgencyCommissions()
				.remove(agencyCommission);

		return true;
	}

	public boolean deleteExternalPayrollCategory(
			PayrollCategory payrollCategory) {

		if (project.getCurrentProject().isUsingExternalPayrollCategoryId(
				payrollCategory.getId()))
			return false;

		project.getCurrentProject().getGenericSettings()
				.getAbroadCollections().getPayrollCategories()
				.remove(payrollCategory);

		return true;
	}

	public boolean changeExternalPayrollCategoryId(
			PayrollCategory payrollCategory, String newId) {
		if (newId == null)
			return false;

		for (PayrollCategory c : project.getCurrentProject()
				.getGenericSettings().getAbroadCollections()
				.getPayrollCategories()) {
			if ((c != payrollCategory) && (c.getId().equals(newId)))
				return false;
		}
		project.getCurrentProject().changeExternalPayrollCategoryId(
				payrollCategory.getId(), newId);
		payrollCategory.setId(newId);
		return true;
	}

	public Currency getDefaultCurrency() {
		return project.getCurrentProject().getProjectSettings()
				.getInternalCurrency();
	}

	public Currency getDefaultAbroadCurrency() {
		return project.getCurrentProject().getProjectSettings()
				.getDefaultAbroadCurrency();
	}

	public void findEntryByName(String find) {
		// Matching ignores case. Repeating the same text resumes the search: phase 1 skips ahead
		// to the last hit and the search continues after it. New text starts again at the top.
		// After searching "cam" twice, the second call returns the next entry containing "cam"
		// after the first hit. When nothing is found, findText is cleared so the next search
		// starts from the top.
		if (find == null)
			return;

		find = find.toLowerCase();

		if (find.equals(findText)) {
			findPhase = foundEntry == null ? 2 : 1;
		} else {
			findText = find;
			findPhase = 2;
			foundEntry = null;
		}

		if (findNextMatchingEntry(project))
			displayFoundEntry();
		else {
			JOptionPane.showMessageDialog(null,
					Localization.getCaption("message.textNotFound"),
					Localization.getCaption("applicationTitle"),
					JOptionPane.INFORMATION_MESSAGE);
			findText = null;
		}
	}

	private void displayFoundEntry() {
		// Shows the hit on the tab that is active now, using foundIndex as the row.
		if (foundEntry != null) {
			int currentTab = window.getBodyPanel().getDataPanel().
					getTabPanel().getActiveGridPanel().getGridModel()
					.getDataTab();
			displayEntry(foundEntry.getParentGroup().getId(), currentTab,
					foundIndex);
		}
	}

	public void displayEntry(long groupId, int tab, int row) {
		displayEntry(groupId, tab, row, false);
	}

	public void displayEntry(long groupId, int tab, int row,
			boolean withRefresh) {
		// Selects the group in the navigation tree and its tab, optionally refreshes the row in
		// the grid model, and then selects the row.
		displayGroupTab(groupId, tab);
		if (withRefresh) {
			window.getBodyPanel().getDataPanel().getTabPanel()
					.getGridPanelByTabId(tab).getGridModel().refresh(row);
		}

		window.getBodyPanel().getDataPanel().getTabPanel()
				.getGridPanelByTabId(tab).selectRow(row);
	}

	public void displayGroupTab(long groupId, int tab) {
		window.getBodyPanel().getNavigationPanel()
				.getTreeNavigationPanel().selectGroup(groupId);
		displayTab(tab);
	}

	public void displayTab(int tab) {
		window.getBodyPanel().getDataPanel().getTabPanel()
				.selectTab(tab);
	}

	public void displayCarbonEntry(CalculationEntry calculationEntry,
			boolean isDomestic) {

		// Domestic entries are shown on tab 8 and others on tab 9.
		int tab;
		if (isDomestic)
			tab = 8;
		else
			tab = 9;

		int row = -1;
		// Counts only carbon-relevant entries, because that tab lists only those. For entries A
		// (relevant), B (not relevant) and C (relevant), searching for C gives row 1.
		for (CalculationEntry calcEntry : (isDomestic) ? calculationEntry
				.getParentGroup().getInternalEntries() : calculationEntry
				.getParentGroup().getExternalEntries()) {
			if (!calcEntry.isCarbonRelevant())
				continue;

			row++;
			if (calcEntry.equals(calculationEntry))
				break;
		}

		displayEntry(calculationEntry.getParentGroup().getId(), tab, row, false);
	}

	private boolean findNextMatchingEntry(CalculationInterface ci) {
		// Walks the tree depth-first: the entries of ci come first, then each child group in turn.
		// Even tab numbers search internal entries and odd ones external entries. In phase 1,
		// reaching foundEntry switches to phase 2 without testing that same entry, so the next
		// match lies after it. The counter i counts every entry in the list, so foundIndex is a
		// row position within it.
		String language = Localization.getLanguage();
		int currentTab = window.getBodyPanel().getDataPanel()
				.getTabPanel().getActiveGridPanel().getGridModel()
				.getDataTab();
		List<CalculationEntry> entries = (currentTab % 2 == 0) ? ci
				.getInternalEntries() : ci.getExternalEntries();

		if (entries != null) {
			int i = 0;
			for (CalculationEntry entry : entries) {
				if ((findPhase == 1) && entry.equals(foundEntry)) {
					findPhase = 2;
					foundEntry = null;
				} else if ((findPhase == 2)
						&& (entry.getName(language).toLowerCase()
								.indexOf(findText) > -1)) {
					foundEntry = entry;
					foundIndex = i;
					return true;
				}

				i++;
			}
		}

		if (ci.getChildren() != null) {
			for (CalculationGroup group : ci.getChildren()) {
				if (findNextMatchingEntry(group))
					return true;
			}
		}
		return false;
	}

	public void resetFind() {
		findText = null;
		foundEntry = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		try {
			GuiProject project = (GuiProject) obj;
			if (project.getProjectId() == projectId)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	public int getProjectId() {
		return projectId;
	}

	/**
	 * An empty new password clears protection; anything else is stored encrypted. When a password
	 * is set, the old password must check against it first.
	 */
	public boolean setPassword(String oldPassword, String newPassword,
			String repeatNewPassword) {
		SecurityController sc = new JaSyptSecurityController();
		// A wrong old password aborts before the new passwords are compared. The success alert is
		// shown whether protection was cleared or a new password was set.
		if (hasInternalPassword() && !sc.checkPassword(oldPassword, project.getInternalPassword())) {
			GuiController.alert("passwordDialog.title",
					"passwordDialog.wrongPassword");
			return false;
		}

		if (!newPassword.equals(repeatNewPassword)) {
			GuiController.alert("passwordDialog.title",
					"passwordDialog.passwordsMustMatch");
			return false;
		}

		if (newPassword.equals(""))
			project.setInternalPassword("");
		else
			project.setInternalPassword(sc.encryptPassword(newPassword));
		
		GuiController.alert("passwordDialog.title",
				"passwordDialog.passwordsChanged");

		return true;
	}

	public boolean checkPassword(String password) {
		// A project without a password passes at once and is marked as checked. A null password
		// never passes a set password.
		if (!hasInternalPassword()) {
			passwordChecked = true;
			return true;
		}
		if (password == null)
			return false;

		SecurityController sc = new JaSyptSecurityController();
		if (sc.checkPassword(password, project.getInternalPassword())) {
			passwordChecked = true;
			return true;
		}
		return false;
	}

	public boolean isPasswordChecked() {
		// Becomes true on demand when the project has no password, even if checkPassword was never
		// called.
		if (!passwordChecked)
			passwordChecked = !hasInternalPassword();
		return passwordChecked;
	}

	private boolean hasInternalPassword() {
		String internalPassword = project.getInternalPassword();
		return internalPassword != null && !internalPassword.isEmpty();
	}

	public boolean changePassword(String oldPassword, String newPassword) {
		// Failures are reported only through the return value; unlike setPassword, no alert is
		// shown.
		try {
			project.changePassword(oldPassword, newPassword);
		} catch (IncorrectPasswordException e) {
			return false;
		}

		return true;
	}

	public ProjectSummary getSummary() {
		CalculationProject source = project.getCurrentProject();
		return new ProjectSummary(source,
				AppSettings.getCompanyName());
	}

	public String getExportFilename(String extension, boolean withTimestamp) {
		// Product and title come from the master's settings. For product "Car Ad" and title
		// "Spring_2", the joined text "Car Ad_Spring_2" becomes "CarAdSpring2" after all non-word
		// characters and underscores are removed. It is then cut to 64 characters, an optional
		// "-yyyyMMddHHmmss" stamp is added, and extension "pdf" is added as ".pdf".
		String result = project.getProjectSettings()
				.getDescription("product").getValue();
		String title = project.getProjectSettings().getDescription("title")
				.getValue();

		if (title != null && title.length() > 0)
			result += "_" + title;

		result = result.replaceAll("\\W|_", "");

		if (result.length() > 64)
			result = result.substring(0, 64);

		if (withTimestamp) {
			result += "-"
					+ new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
		}
		if (!extension.startsWith(".")) {
			result += ".";
		}
		result += extension;

		return result;
	}

	public void gotoNextPage() {
		// Pages are visited in tree order, each top-level group followed by its sub-groups. A
		// top-level group that has sub-groups is never chosen as a target. With A (A1, A2) and B,
		// the selection moves from A2 to B. With nothing selected, the first group's id is used as
		// the start. Past the end, a message sound plays.
		JTree tree = getWindow().getBodyPanel().getNavigationPanel()
				.getTreeNavigationPanel().getTree();

		TreeNavigationNode node = (TreeNavigationNode) tree
				.getLastSelectedPathComponent();
		long groupId = (node == null) ? project.getCurrentProject()
				.getCalculationGroups().get(0).getId() : node.getNodeId();
		boolean returnNext = false;

		for (CalculationGroup group : project.getCurrentProject()
				.getCalculationGroups()) {
			if (group.getId() == groupId) {
				returnNext = true;
			} else if (returnNext && group.getSubGroups().size() == 0) {
				getWindow().getBodyPanel().getNavigationPanel()
						.getTreeNavigationPanel().selectGroup(group.getId());
				return;
			}

			for (CalculationGroup subGroup : group.getSubGroups()) {
				if (subGroup.getId() == groupId) {
					returnNext = true;
					continue;
				} else if (returnNext) {
					getWindow().getBodyPanel().getNavigationPanel()
							.getTreeNavigationPanel()
							.selectGroup(subGroup.getId());
					return;
				}
			}

		}

		// no next page
		GuiController.playMessageSound();
	}

	public void gotoPreviousPage() {
		// Walks the same order backwards. With A (A1, A2) and B selected, A is passed over because
		// it has sub-groups, and A2 is selected. The sub-groups of the selected group itself are
		// not scanned.
		JTree tree = getWindow().getBodyPanel().getNavigationPanel()
				.getTreeNavigationPanel().getTree();

		TreeNavigationNode node = (TreeNavigationNode) tree
				.getLastSelectedPathComponent();
		long groupId = node.getNodeId();
		boolean returnNext = false;

		for (int i = project.getCurrentProject().getCalculationGroups().size() - 1; i > -1; i--) {
			CalculationGroup group = project.getCurrentProject()
					.getCalculationGroups().get(i);
			if (group.getId() != groupId) {
				if (returnNext && group.getSubGroups().size() == 0) {
					getWindow().getBodyPanel().getNavigationPanel()
							.getTreeNavigationPanel().selectGroup(group.getId());
					return;
				}

				for (int j = group.getSubGroups().size() - 1; j > -1; j--) {
					CalculationGroup subGroup = group.getSubGroups().get(j);

					if (subGroup.getId() == groupId) {
						returnNext = true;
					} else if (returnNext) {
						getWindow().getBodyPanel().getNavigationPanel()
								.getTreeNavigationPanel()
								.selectGroup(subGroup.getId());
						return;
					}
				}
			} else {
				returnNext = true;
			}
		}
		// no previous page
		GuiController.playMessageSound();
	}

	public String getExportGroupName(ExportGroup group) {
		// Matches by identity, not by equals, and returns null when no mapper holds the group.
		for (ExportGroupMapper mapper : getExportGroupNames()) {
			if (mapper.getExportGroup() == group)
				return mapper.getDisplayName();
		}
		return null;
	}

	public List<ExportGroupMapper> getExportGroupNames() {
		if (exportGroupMappers == null)
			exportGroupMappers = getProject().getExportGroupNames(
					Localization.getLanguage());

		return exportGroupMappers;
	}

	private void appendChildren(TreeNode node, List<ScopeGroupMapper> mappers) {
		// Pre-order walk that adds each node before its children. Every child must be a
		// ScopeGroupNode, whose user object supplies the display name.
		for (int i = 0; i < node.getChildCount(); i++) {
			ScopeGroupNode child = (ScopeGroupNode) node.getChildAt(i);
			mappers.add(new ScopeGroupMapper(child.getUserObject().toString(),
					child.getGroup()));
			appendChildren(child, mappers);
		}
	}

	private List<ScopeGroupMapper> getScopeGroupMappers() {
		// Without the "details" node, which stands for no group of the project.
		ScopeContentTreeModel model = new ScopeContentTreeModel(getProject());
		List<ScopeGroupMapper> result = new ArrayList<ScopeGroupMapper>();
		TreeNode root = (TreeNode) model.getRoot();
		appendChildren(root, result);
		return result;
	}

	public List<ScopeGroupMapper> getScopeGroupNames() {
		if (scopeGroupMappers == null)
			scopeGroupMappers = getScopeGroupMappers();

		return scopeGroupMappers;
	}

	public void setActualsMarkupValue(int feeGroupId, BigDecimal value) {
		// Unknown fee group ids are silently ignored.
		FeeGroup feeGroup = project.getCurrentProject().getGenericSettings()
				.getFeeGroupById(feeGroupId);
		if (feeGroup == null)
			return;
		feeGroup.setActualsMarkup(value);
	}

	public String getActualsMarkupText(int feeGroupId) {
		FeeGroup feeGroup = project.getCurrentProject().getGenericSettings()
				.getFeeGroupById(feeGroupId);
		if (feeGroup == null)
			return "";
		return Localization.formatDays(feeGroup.getActualsMarkup());
	}

	public BigDecimal getActualsMarkupValue(int feeGroupId) {
		return project.getCurrentProject().getActualsMarkupValue(feeGroupId);
	}

	public void combineMarkups() {
		// Folds each production fee into the handling fee and sets the production fee to zero.
		// Handling 5 and production 3 give handling 8 and production 0. If either value is null,
		// the handling fee becomes the production fee. In the actuals layout, an unset actuals
		// markup is seeded with the new handling fee.
		for (FeeGroup f : project.getCurrentProject().getGenericSettings()
				.getFeeGroups()) {
			if (f.getHandlingFee() != null && f.getProductionFee() != null)
				f.setHandlingFee(f.getHandlingFee().add(f.getProductionFee()));
			else
				f.setHandlingFee(f.getProductionFee());

			f.setProductionFee(BigDecimal.ZERO);

			if (project.getCurrentProject().getGenericSettings()
					.isActualMarkupLayout() && f.getActualsMarkup() == null) {
				f.setActualsMarkup(f.getHandlingFee());
			}
		}
	}

	public void checkMarkupSettings(int markupLayout) {
		if (project == null) {
			return;
		}

		// An unchanged layout returns early, so fees are not folded a second time. Leaving the
		// combined layout only stores the new value; fees already combined stay combined.
		if (project.getCurrentProject().getGenericSettings()
				.getMarkupLayout() == markupLayout)
			return; // nothing to change

		project.getCurrentProject().getGenericSettings()
				.setMarkupLayout(markupLayout);

		// If bit 1 (0b1) is set, production fees and handling fees are combined
		if ((markupLayout & GenericSettings.MARKUP_LAYOUT_COMBINED) == GenericSettings.MARKUP_LAYOUT_COMBINED) {
			for (FeeGroup f : project.getCurrentProject().getGenericSettings()
					.getFeeGroups()) {
				if (f.getHandlingFee() != null && f.getProductionFee() != null)
					f.setHandlingFee(f.getHandlingFee().add(
							f.getProductionFee()));
				else
					f.setHandlingFee(f.getProductionFee());

				f.setProductionFee(BigDecimal.ZERO);

				// If bit 2 (0b10) is set, actuals calculation is enabled
				if ((markupLayout & GenericSettings.MARKUP_LAYOUT_WITH_ACTUALS) == GenericSettings.MARKUP_LAYOUT_WITH_ACTUALS) {
					// Only set an actuals markup value if it is not already set
					if (f.getActualsMarkup() == null) {
						f.setActualsMarkup(f.getHandlingFee());
					}
				}

			}
		}
	}

	// stops any editing in progress in the window
	public void stopEditing() {
		window.stopEditing();
	}

	public List<CalculationProject> getManagedProjects() {
		return project.getManagedProjects();
	}

	public void deleteCurrentSubProject() {
		// When the master itself is current, its first sub-project becomes the new master. It
		// takes over the storage path and password, loses its parent and receives the remaining
		// sub-projects. This branch needs at least one sub-project, because get(0) throws on an
		// empty list.
		if (project == project.getCurrentProject()) {
			// master will be deleted
			CalculationProject newMaster = project.getSubProjects().get(0);
			newMaster.setStoragePath(project.getStoragePath());
			newMaster.setInternalPassword(project.getInternalPassword());
			newMaster.setParent(null);
			for (int i = 1; i < project.getSubProjects().size(); i++)
				newMaster.addSubProject(project.getSubProjects().get(i));
			project = newMaster;
		} else
			project.deleteCurrentSubProject();

		exportGroupMappers = null;
		scopeGroupMappers = null;
		reloadWindow();
	}

	public Vector<Vector<FieldInfo>> getFieldInfos(CalculationInterface group,
			int dataTab) {
		return null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean hasSubProjects() {
		// Null-safe: a null sub-project list counts as having none.
		if (project.getSubProjects() != null
				&& project.getSubProjects().size() > 0)
			return true;

		return false;
	}

	public TabContentPanel getCurrentGridPanel() {
		return getWindow().getBodyPanel().getDataPanel().
				getTabPanel().getActiveGridPanel();
	}

	public void expandAll() {
		getWindow().getBodyPanel().getNavigationPanel().expandAll();
	}

	public void collapseAll() {
		getWindow().getBodyPanel().getNavigationPanel().collapseAll();
	}

	public String getScopeGroupName(ScopeGroup group) {
		for (ScopeGroupMapper mapper : getScopeGroupNames()) {
			if (mapper.getScopeGroup() == group)
				return mapper.getDisplayName();
		}
		return "### unknown ###";
	}

	public void renameExportGroup(int groupId, String name) {

		// Only the name in the current UI language changes. An unknown group number does nothing,
		// and the export cache is cleared so that the new name appears.
		ExportGroup group =  project.getCurrentProject().getExportGroups().stream()
			.filter(x -> x.getGroupNumber() == groupId)
			.findFirst()
			.orElse(null);

		if (group == null)
			return;

		group.setName(Localization.getLanguage(), name);
		exportGroupMappers = null;
	}

	public void renameScopeGroup(int groupId, String name) {
		// Same as renameExportGroup, but it matches scope groups by id and clears the scope cache.
		Optional<ScopeGroup> groupItem  = project.getCurrentProject().getScopeGroups().stream()
				.filter(x -> x.getId() == groupId)
				.findFirst();
		
		if (groupItem.isEmpty()) {
			return;
		}
		
		ScopeGroup group = groupItem.get();

		group.setName(Localization.getLanguage(), name);
		scopeGroupMappers = null;
	}

}
