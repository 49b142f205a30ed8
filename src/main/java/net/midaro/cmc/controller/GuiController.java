/*
 * Acts as the static hub between the Swing windows and the open calculation projects. main
 * prepares the environment, logging, localization, settings and a splash screen. It then opens
 * either a blank template project or a file given on the command line. Each open project is a
 * GuiProject paired with its MainWindow in projectList, and most public methods forward to
 * currentGuiProject, so the right project must be current first; addGuiProject, activateProject
 * and windowClosed switch it. Grid queries and edits are routed by their dataTab index to one of
 * ten GridController instances. A most-recently-used file list lives in memory, is pushed to
 * registered listeners on change and is written to AppSettings on exit.
 */
package net.midaro.cmc.controller;

import com.install4j.api.launcher.StartupNotification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.midaro.cmc.controller.action.GenericAction;
import net.midaro.cmc.controller.action.GridEditAction;
import net.midaro.cmc.controller.action.UndoableAction;
import net.midaro.cmc.controller.event.UpdateListener;
import net.midaro.cmc.controller.excel.ActualsWorkbook;
import net.midaro.cmc.controller.excel.ClientSummaryWorkbook;
import net.midaro.cmc.controller.excel.CmxSummaryWorkbook;
import net.midaro.cmc.controller.excel.DetailsWorkbook;
import net.midaro.cmc.controller.excel.SummaryWorkbook;
import net.midaro.cmc.controller.grid.ExternalBalanceGridController;
import net.midaro.cmc.controller.grid.ExternalCarbonGridController;
import net.midaro.cmc.controller.grid.ExternalGridController;
import net.midaro.cmc.controller.grid.ExternalPdfToolsController;
import net.midaro.cmc.controller.grid.ExternalToolsGridController;
import net.midaro.cmc.controller.grid.GridController;
import net.midaro.cmc.controller.grid.InternalBalanceGridController;
import net.midaro.cmc.controller.grid.InternalCarbonGridController;
import net.midaro.cmc.controller.grid.InternalGridController;
import net.midaro.cmc.controller.grid.InternalPdfToolsController;
import net.midaro.cmc.controller.grid.InternalToolsGridController;
import net.midaro.cmc.controller.osx.OSXAdapter;
import net.midaro.cmc.controller.pdf.ActualsPdfPrintController;
import net.midaro.cmc.controller.pdf.GwaSummaryController;
import net.midaro.cmc.controller.pdf.Include;
import net.midaro.cmc.dao.CmcDao;
import net.midaro.cmc.dao.CmcFileLockException;
import net.midaro.cmc.dao.CmcXmlDao;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.ClipboardEntry;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.domain.details.CarbonFormula;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.domain.details.DescriptionItem;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.domain.details.ExportGroupMapper;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.FeeLayout;
import net.midaro.cmc.domain.details.FieldInfo;
import net.midaro.cmc.domain.details.GenericSettings;
import net.midaro.cmc.domain.details.GuiSettings;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.domain.details.PdfSettings;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.domain.details.scope.ScopeGroupMapper;
import net.midaro.cmc.domain.exceptions.DuplicateNameException;
import net.midaro.cmc.gui.MainWindow;
import net.midaro.cmc.gui.component.TreeNavigationNode;
import net.midaro.cmc.gui.dialog.LicenseDialog;
import net.midaro.cmc.gui.dialog.LogoDialog;
import net.midaro.cmc.gui.dialog.SetValuesDialog;
import net.midaro.cmc.gui.dialog.SplashScreen;
import net.midaro.cmc.gui.tab.GenericGridPanel;
import net.midaro.cmc.gui.tab.TabContentPanel;
import net.midaro.cmxviewer.controller.CmxController;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class GuiController {
	
	/**
	 * Option values for setValues. SELECTION and CURRENT_GROUP write quantity, days and rate into
	 * grid entries. WHOLE_PROJECT, DOMESTIC and ABROAD only pass days to the project's
	 * setShootDays.
	 */
	public static final	int	VALUE_OPTION_SELECTION = 0;
	public static final int	VALUE_OPTION_CURRENT_GROUP = 1;
	public static final int	VALUE_OPTION_WHOLE_PROJECT = 2;
	public static final int VALUE_OPTION_DOMESTIC = 3;
	public static final int	VALUE_OPTION_ABROAD = 4;
	
	/**
	 * Created lazily by the first addGuiProject call, so it is null until a project has been
	 * opened; checkSaveProject, exit and updateHeaders test for that.
	 */
	private static List<GuiProject>			projectList;
	/**
	 * The window last passed to showWindow. While it is null, new windows are initialised visible.
	 * In tab mode it is the one frame left showing, and the next window copies its bounds.
	 */
	private static MainWindow				activeWindow;
	/**
	 * Target of almost every delegating method below. It is set by addGuiProject, activateProject
	 * and windowClosed.
	 */
	private static GuiProject				currentGuiProject;
	/**
	 * Pre-incremented when a name is built, so the first new project gets number 1, the second 2,
	 * and so on for the whole run.
	 */
	private static int						newProjectCounter = 0;
	/**
	 * Becomes true only at the end of main. Before that, loadProject just stores the path in
	 * fileToOpen instead of opening it.
	 */
	private static boolean					initComplete;
	/**
	 * Holds the second command-line argument or a path that the startup listener delivered before
	 * initialisation finished. Only the last stored path is kept.
	 */
	private static String					fileToOpen;
	/**
	 * Keyed by the dataTab index used in every grid call. Even keys hold the internal controllers
	 * and odd keys the external ones, in pairs: 0/1 main grids, 2/3 tools, 4/5 PDF tools, 6/7
	 * balance, 8/9 carbon.
	 */
	private static Map<Integer, GridController>		internalGridControllers;
	private static GuiSettings				guiSettings;
	/**
	 * Zero-rate placeholders returned by the commission and payroll lookups when the project has
	 * no match, so those getters never hand out null.
	 */
	private static AgencyCommission			blankCommission;
	private static PayrollCategory			blankPayrollCategory;
	private static Logger               	log = Logger.getLogger(GuiController.class);
	private static SplashScreen				splash;
	/**
	 * Only stored and returned here; nothing in this class reads it for its own work.
	 */
	private static CalculationGroup			currentGroup;
	/**
	 * Created on the first addRecentFilesListener call. recentFilesChanged does nothing while it
	 * is null.
	 */
	private static	List<UpdateListener<List<String>>>	recentFilesListeners;
	/**
	 * Newest path first, at most ten entries, the same count as the recentFileN keys read at
	 * startup.
	 */
	private static List<String>				recentFiles;
	
	/**
	 * The order matters. Localization, grid controllers, placeholder objects, settings and recent
	 * files must all exist before any project or window is built, and initComplete is set only
	 * after the splash reports loaded settings.
	 */
	public static void main(String[] args) {
		try {
			// The first argument is the home directory and gets a trailing slash; with no
			// arguments the prefix is empty.
			String	homeDirectory = args.length > 0 ? args[0] + "/" : "";
			Environment.setHomeDirectory(homeDirectory);
			PropertyConfigurator.configure(Environment.getAppFile("log4j.properties"));
			log.info("application start");
			// Registered before initialisation so that files handed over by the installer launcher
			// are not lost. A null filename is ignored, and any other name goes to loadProject,
			// which only stores it while initComplete is still false.
			StartupNotification.registerStartupListener(new StartupNotification.Listener() {
				@Override
				public void startupPerformed(String filename) {
					log.info("GuiContoller::main::startupPerformed " + filename);
					if (filename == null)
						return;
					loadProject(filename);
				}
			});
			Environment.initializeMacSettings();
			Localization.initalize();
			// A path already stored by the startup listener is replaced here by the command-line
			// file.
			if (args.length > 1)
				fileToOpen = args[1];
			initGridControllers();
			blankCommission = new AgencyCommission(null, BigDecimal.ZERO);
			blankPayrollCategory = new PayrollCategory(null, BigDecimal.ZERO);
			guiSettings = new GuiSettings();
			AppSettings.initialize();
			initRecentFiles();
			splash = new SplashScreen();
			splash.display();
			Environment.logSystemInfo();
			logProgramInfo();
			logStartArguments(args);
			splash.settingsLoaded();
			// Set only after all shared state exists. From now on, loadProject calls from the
			// startup listener open files directly.
			initComplete = true;
			if (fileToOpen == null)
				newProject();
			else {
				// A cmx path first gets a blank project and its window. loadProject then hands the
				// file to CmxController instead of reading it as a project.
				if (fileToOpen.endsWith(AppSettings.getConfiguration().getCmxExtension()))
					newProject();
				loadProject(fileToOpen);
			}
		}
		catch(Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads keys recentFile0 to recentFile9. Missing or unreadable keys are skipped, so gaps close
	 * up: if only keys 0 and 2 are set, the list has two entries. Listeners are notified
	 * afterwards, which does nothing if none are registered yet.
	 */
	private static void initRecentFiles() {
		recentFiles = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			String	key = String.format("recentFile%s", i);
			try {
				String file = AppSettings.get(key);
				if (file != null)
					recentFiles.add(file);
			}
			catch(Exception ex) {
				// no recent files
			}
		}
		recentFilesChanged();
	}
	
	/**
	 * Writes entry i to key recentFiles i, newest at recentFile0. Keys beyond the current list
	 * size keep whatever value they had. Runs only from exit.
	 */
	private static void saveRecentFiles() {
		int i = 0;
		for (String file : recentFiles) {
			String key = String.format("recentFile%s", i);
			AppSettings.set(key, file);
			i++;
		}
	}
	
	/**
	 * Moves the path to the front without duplicating it; for example [a, b, c] becomes [b, a, c]
	 * when b is opened. An eleventh distinct path pushes out the oldest. Changes are persisted
	 * only by saveRecentFiles.
	 */
	public static void updateRecentFiles(String newFilename) {
		log.debug(String.format("updateRecentFiles(\"%s\")", newFilename));
		if (recentFiles.contains(newFilename)) {
			recentFiles.remove(newFilename);
		}
		recentFiles.add(0, newFilename);
		while (recentFiles.size() > 10)
			recentFiles.remove(recentFiles.size() - 1);
		recentFilesChanged();
	}
	
	/**
	 * In tab mode a new window takes the outgoing window's bounds and maximised state. It is made
	 * visible before the old one is hidden, so one frame is always showing. In separate-window
	 * mode a hidden window is just shown. Both modes record the window as activeWindow.
	 */
	public static void showWindow(MainWindow window) {
		log.debug("### showWindow ###");
		if (isTabMode()) {
			window.refreshOpenFilesPanel();
			if (activeWindow != null && window != activeWindow) {
				Rectangle bounds = activeWindow.getBounds();
				window.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
				window.setSize(activeWindow.getSize());
				// Extended state is a bit set, so maximised is tested by masking rather than by
				// equality.
				if ((activeWindow.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
					window.setExtendedState(Frame.MAXIMIZED_BOTH);
					log.debug("maximized");
				}
				else
					log.debug("normal");
				window.setVisible(true);
				activeWindow.setVisible(false);
			}
			else
				if (!window.isVisible()) {
					log.debug("setVisible(true), 1");
					window.setVisible(true);
				}
		}
		else
			if (!window.isVisible()) {
				log.debug("setVisible(true), 2");
				window.setVisible(true);
			}
		activeWindow = window;
	}
	
	public static List<GuiProject> getProjectList() {
		return projectList;
	}
	
	public static String getExportFilename(String extension, boolean withTimestamp) {
		return currentGuiProject.getExportFilename(extension, withTimestamp);
	}
	
	/**
	 * Position 0 holds the master project and position k the k-th sub project. getCurrentSubIndex
	 * and switchSubProject shift GuiProject's index by one to match this numbering.
	 */
	public static List<CalculationProject> getSubProjects() {
		List<CalculationProject> result = new ArrayList<CalculationProject>();
		result.add(currentGuiProject.getMasterProject());
		for (CalculationProject project : currentGuiProject.getMasterProject().getSubProjects())
			result.add(project);
		return result;
	}
	
	/**
	 * When a file-backed project is opened while the only open project is an unchanged new one,
	 * that placeholder is removed and disposed first. For example, the blank project created at
	 * startup is replaced by the first loaded file. The added project always becomes current.
	 */
	private static void addGuiProject(GuiProject guiProject) {
		if (projectList == null)
			projectList = new ArrayList<GuiProject>();
		if (projectList.size() == 1 && guiProject.isNewProject() == false) {
			GuiProject current = projectList.get(0);
			if (current.isNewProject() && current.hasChanges() == false)
				projectList.remove(0).dispose();
		}
		projectList.add(guiProject);
		currentGuiProject = guiProject;
	}

	/**
	 * Layout 2 is chosen for ten or more project descriptions, otherwise layout 1. For example, 9
	 * descriptions give 1 and 10 give 2; a null list also gives 1.
	 */
	public static int getPbsLayout() {
		List<Description> descriptions = getProject().getProjectSettings().getDescriptions();
		return descriptions != null && descriptions.size() >= 10 ? 2 : 1; 
	}
	
	public static int getCurrentSubIndex() {
		return currentGuiProject.getSubIndex() + 1;
	}
	
	/**
	 * Builds a project from the configured default template under templates/ using the XML DAO. A
	 * lock error there is only logged, and no project is opened. The loaded template then gets a
	 * fresh name, company, version 1, the current language and no storage path.
	 */
	public static void newProject() {
		CmcDao dao = new CmcXmlDao();
		String path = Environment.getAppFile(String.format("templates/%s%s", AppSettings.getConfiguration().getDefaultTemplate(), AppSettings.getConfiguration().getFileExtension()));
		CalculationProject project = null;
		try {
			project = dao.loadProject(path);
		}
		catch(CmcFileLockException ex) {
			log.error("Error in creating new Project", ex);
			return;
		}
		project.setOvertimeCalculationType(AppSettings.getConfiguration().getOvertimeCalculationType());
		project.init();
		project.setDefaults();
		// The caption is a format string taking the counter, which is raised before use.
		String	projectName = String.format(Localization.getCaption("newProject"), ++newProjectCounter);
		project.getProjectSettings().setProjectName(projectName);
		project.getProjectSettings().setCompanyName(AppSettings.getCompanyName());
		project.getProjectSettings().setVersionNumber("1");
		project.getProjectSettings().initVersionInfo();
		project.setStoragePath("");
		project.getProjectSettings().setLanguage(Localization.getLanguage());
		final MainWindow mainWindow = new MainWindow(); 
		addGuiProject(new GuiProject(project, mainWindow));
		// Only the very first window is made visible by init. Later windows appear through
		// showWindow, which in tab mode also hides the previous one.
		boolean	show	= activeWindow == null;
		mainWindow.init(show);
		mainWindow.setTitle(projectName);
		// On first start the window is shown from the splash's close callback, so it appears only
		// after the splash is gone.
		if (splash != null)
			splash.close(new GenericAction() {
				@Override
				public void execute() {
					showWindow(mainWindow);
				}
			});
		else
			showWindow(mainWindow);
	}
	
	/**
	 * Opens a deep copy (clone(true)) of the current project as a separate GuiProject in its own
	 * window. No splash handling is done and no storage path is set here.
	 */
	public static void exportProject() {
		CalculationProject project = getProject().clone(true);
		final MainWindow mainWindow = new MainWindow();
		addGuiProject(new GuiProject(project, mainWindow));
		boolean	show = activeWindow == null;
		mainWindow.init(show);
		mainWindow.setTitle(project.getProjectSettings().getProjectName());
		showWindow(mainWindow);
	}
	
	private static void initGridControllers() {
		internalGridControllers = new HashMap<Integer, GridController>();
		internalGridControllers.put(0, new InternalGridController());
		internalGridControllers.put(1, new ExternalGridController());
		internalGridControllers.put(2, new InternalToolsGridController());
		internalGridControllers.put(3, new ExternalToolsGridController());
		internalGridControllers.put(4, new InternalPdfToolsController());
		internalGridControllers.put(5, new ExternalPdfToolsController());
		internalGridControllers.put(6, new InternalBalanceGridController());
		internalGridControllers.put(7, new ExternalBalanceGridController());
		internalGridControllers.put(8, new InternalCarbonGridController());
		internalGridControllers.put(9, new ExternalCarbonGridController());
	}
	
	/**
	 * Returns null for a tab index outside 0 to 9. The delegating grid methods below would then
	 * throw NullPointerException.
	 */
	private static GridController getGridController(int dataTab) {
		return internalGridControllers.get(dataTab);
	}
	
	public static void updateView() {
		currentGuiProject.updateView();
	}
	
	public static boolean isMacOs() {
		return OSXAdapter.isMacOS();
	}
	
	public static boolean isCombineMarkups() {
		return currentGuiProject.getProject().getGenericSettings().isCombinedMarkupLayout(); 
	}
	
	public static boolean showActualMarkups() {
		int markupLayout = currentGuiProject.getProject().getGenericSettings().getMarkupLayout();
		// bit 2 of the markup layout enables the actual markups
		if ((markupLayout & GenericSettings.MARKUP_LAYOUT_WITH_ACTUALS) == GenericSettings.MARKUP_LAYOUT_WITH_ACTUALS)
			return true;
		return false;
	}

	public static String getApplicationTitle() {
		return AppSettings.getConfiguration().getApplicationTitle();
	}

	public static CalculationProject getProject() {
		return currentGuiProject.getProject();
	}

	public static CalculationProject getMasterProject() {
		return currentGuiProject.getMasterProject();
	}
	
	public static boolean hasProject() {
		if (currentGuiProject != null)
			return true;
		return false;
	}

	/**
	 * Unlike exit, it disposes the projects after the save checks but neither writes recent files
	 * nor ends the JVM. The result tells the caller whether the user allowed quitting.
	 */
	public static boolean tryExit() {
		stopEditing();
		boolean quit = checkSaveProject();
		if (quit) {
			for (GuiProject project : projectList) {
				project.dispose();
			}
			return quit;
		}
		return quit;
	}
	
	private static void logStartArguments(String[] args) {
		log.info("Application was started with arguments: " + Arrays.asList(args));
	}
	
	/**
	 * The version string gets one suffix: the custom flavour if configured, otherwise the euro or
	 * GWA caption depending on the euro setting. The build number and licence holder follow.
	 */
	private static void logProgramInfo() {
		String	versionInfo = AppSettings.getConfiguration().getVersion();
		if (hasCustomFlavour())
			versionInfo += " " + AppSettings.getConfiguration().getCustomFlavour();
		else
			if (AppSettings.getConfiguration().isEuroEnabled())
				versionInfo += " " + Localization.getCaption("applicationFlavourEuro");
			else
				versionInfo += " " + Localization.getCaption("applicationFlavourGwa");
		versionInfo += " (Build " + AppSettings.getConfiguration().getBuildNumber() + ")";
		
		String applicationInfo = " Program information:"
			+ "\nVersion: " + versionInfo
			+ "\nLicense: " + AppSettings.getCompanyName() 
			+ " valid to " + AppSettings.getLicenseLimit();

		log.info(applicationInfo);
	}
	
	public static PdfSettings getPdfSettings() {
		return currentGuiProject.getPdfSettings();
	}
	
	public static void setActualsMarkupValue(int feeGroupId, BigDecimal value) {
		currentGuiProject.setActualsMarkupValue(feeGroupId, value);
	}
	
	public static BigDecimal getActualsMarkupValue(int feeGroupId) {
		return currentGuiProject.getActualsMarkupValue(feeGroupId);
	}
	
	public static String getActualsMarkupText(int feeGroupId) {
		return currentGuiProject.getActualsMarkupText(feeGroupId);
	}
	
	public static void setInternalProductionFeeValue(int feeGroupId, BigDecimal value) {
		currentGuiProject.setInternalProductionFeeValue(feeGroupId, value);
	}
	
	public static void setExternalProductionFeeValue(int feeGroupId, BigDecimal value) {
		currentGuiProject.setExternalProductionFeeValue(feeGroupId, value);
	}
	
	public static void setInternalHandlingFeeValue(int feeGroupId, BigDecimal value) {
		currentGuiProject.setInternalHandlingFeeValue(feeGroupId, value);
	}
	
	public static void setExternalHandlingFeeValue(int feeGroupId, BigDecimal value) {
		currentGuiProject.setExternalHandlingFeeValue(feeGroupId, value);
	}
	
	/**
	 * With combined markups, both production-fee texts are blanked. The handling-fee texts below
	 * are still shown.
	 */
	public static String getInternalProductionFeeText(int feeGroupId) {
		if (isCombineMarkups())
			return "";
		return currentGuiProject.getInternalProductionFeeText(feeGroupId);
	}
	
	public static String getExternalProductionFeeText(int feeGroupId) {
		if (isCombineMarkups())
			return "";
		return currentGuiProject.getExternalProductionFeeText(feeGroupId);
	}
	
	public static String getInternalHandlingFeeText(int feeGroupId) {
		return currentGuiProject.getInternalHandlingFeeText(feeGroupId);
	}
	
	public static String getExternalHandlingFeeText(int feeGroupId) {
		return currentGuiProject.getExternalHandlingFeeText(feeGroupId);
	}
	
	public static void loadDefaultProject() {
		newProject();
	}
	
	public static BigDecimal getGrandGrandTotal() {
		return currentGuiProject.getGrandGrandTotal();
	}
	
	public static boolean setPassword(String oldPassword, String newPassword, String repeatNewPassword) {
		return currentGuiProject.setPassword(oldPassword, newPassword, repeatNewPassword);
	}
	
	public static boolean checkPassword(String password) {
		return currentGuiProject.checkPassword(password);
	}

	public static boolean isPasswordChecked() {
		return currentGuiProject.isPasswordChecked();
	}
	
	/**
	 * Depth-first walk through nested JPanels that returns the first JButton met. The match is by
	 * type; searchText is passed down but not compared. showLockDialog relies on the delete option
	 * being the first button.
	 */
	private static JButton getJButtonFromComponentsByText(Component[] components, String searchText) {
		JButton result = null;
		for (Component comp : components) {
			if (JButton.class.isAssignableFrom(comp.getClass())) {
				result = (JButton) comp;
				break;
			}
			else if (JPanel.class.isAssignableFrom(comp.getClass())) {
				JPanel jPanel = (JPanel) comp;
				result = getJButtonFromComponentsByText(jPanel.getComponents(), searchText);
				if (result != null)
					break;
			}
		}
		return result;
	}
	
	/**
	 * Shows an error dialog whose delete option stays disabled until the data-loss box is ticked.
	 * It returns the chosen option as a string. Callers compare it with the error.deleteLck
	 * caption; cancelling or closing never equals it.
	 */
	private static String showLockDialog(String fileName) {
		String result = "";
		final JOptionPane jOptionPane = new JOptionPane();
		jOptionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
		String message = Localization.getCaption("error.lckWarning");
		final JCheckBox box = new JCheckBox(Localization.getCaption("error.acceptDataLoss"));
		Object[] complexMessage = { message, box };
		jOptionPane.setMessage(complexMessage);
		String lckFileDelete = Localization.getCaption("error.deleteLck");
		Object[] options = {lckFileDelete, Localization.getCaption("dialog.button.cancel")};
		jOptionPane.setOptions(options);
		// The delete option is first in the options array, so the first button found by type is
		// the delete button.
		final JButton button = getJButtonFromComponentsByText(jOptionPane.getComponents(), lckFileDelete);
		button.setEnabled(false);
		
		// ChangeListener also fires on rollover and press, but the handler only mirrors the
		// selected state, so extra events are harmless.
		box.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				//enable the button based on the state of the check box
				button.setEnabled(box.isSelected());
			}
		});
		
		JDialog dialog = jOptionPane.createDialog(Localization.getCaption("error.title"));
		dialog.setVisible(true);
		result = (String) jOptionPane.getValue();
		return result;
	}
	
	/**
	 * Stores the path if startup is unfinished. Cmx summaries go to CmxController. A path that is
	 * already open only brings its window forward. Any other path is read as a project, completed
	 * with missing fee groups, wrapped in a GuiProject and shown.
	 */
	public static void loadProject(final String storagePath) {
		CalculationProject		project;
		
		if (initComplete == false) {
			log.info("holding project '" + storagePath + "'");
			fileToOpen = storagePath;
			return;
		}
		
		log.info("loading project '" + storagePath + "'");

		// The cmx extension is compared in lower case here, while main and saveSummary use
		// endsWith without changing case.
		if (storagePath.toLowerCase().endsWith(AppSettings.getConfiguration().getCmxExtension())) {
			try {
				loadCmx(storagePath);
			} catch (final CmcFileLockException e) {
				// On a lock, the user may delete the lock file after accepting data loss. Exactly
				// one retry follows, and a second lock failure is only printed.
				String result = showLockDialog(e.getLockfilename());
				if (Localization.getCaption("error.deleteLck").equals(result)) {
					File lockFile = new File(e.getLockfilename());
					lockFile.delete();
					try {
						loadCmx(storagePath);
					} catch (CmcFileLockException e1) {
						e1.printStackTrace();
					}
				}
			}
			// No MainWindow is created on this path, so the splash closes with an empty callback.
			if (splash != null)
				splash.close(new GenericAction() {
					@Override
					public void execute() {
					}
				});
			return;
		}

		try {
			CmcDao dao = new CmcXmlDao();
			// check if file is already opened
			if (projectList != null) {
				for (GuiProject gp : projectList) {
					if (storagePath.equals(gp.getProject().getStoragePath())) {
						if (gp.getWindow().getState() == Frame.ICONIFIED)
							gp.getWindow().setState(Frame.NORMAL);
						activateProject(gp);
						showWindow(gp.getWindow());
						gp.getWindow().setVisible(true);
						return;
					}
				}
			}
			project = null;
			try {
				project = dao.loadProject(storagePath);
			} catch (CmcFileLockException e) {
				String result = showLockDialog(e.getLockfilename());
				if (!(Localization.getCaption("error.deleteLck").equals(result)))
					return;
				File lockFile = new File(e.getLockfilename());
				lockFile.delete();
				project = dao.loadProject(storagePath);
			}
			// Recorded only once the file has been read without error.
			updateRecentFiles(storagePath);
			project.setOvertimeCalculationType(AppSettings.getConfiguration().getOvertimeCalculationType());
			// Adds every fee group required by the configured fee layout that the file lacks,
			// copying production and handling fees from the general group. For example, with
			// layout groups {0, 3, 5} and a file holding 0 and 3, group 5 is added with the
			// general fees.
			FeeLayout layout = new FeeLayout(AppSettings.getConfiguration().getFeeLayout());
			FeeGroup generalFees = project.getGenericSettings().getFeeGroupById(FeeGroup.FEE_GROUP_GENERAL);
			for (int groupId : layout.getUsedFeeGroups()) {
				if (project.hasFeeGroup(groupId) == false) {
					FeeGroup g = new FeeGroup();
					g.setId(groupId);
					g.setProductionFee(generalFees.getProductionFee());
					g.setHandlingFee(generalFees.getHandlingFee());
					project.getGenericSettings().getFeeGroups().add(g);
				}
			}
			// init runs only after the missing fee groups exist. The storage path is set
			// afterwards.
			project.init();
			project.setStoragePath(storagePath);
			final MainWindow mainWindow = new MainWindow(); 
			GuiProject guiProject = new GuiProject(project, mainWindow);
			addGuiProject(guiProject);
			boolean	show = activeWindow == null;
			mainWindow.init(show);
			mainWindow.setTitle(storagePath);
			// Remembers the last opened path under the currentProject setting, as saveProject
			// does.
			AppSettings.set("currentProject", storagePath);
			if (splash != null)
				splash.close(new GenericAction() {
					@Override
					public void execute() {
						showWindow(mainWindow);
					}
				});
			else
				showWindow(mainWindow);
		} catch (OverlappingFileLockException ex) {
			JOptionPane.showMessageDialog(null, "File already in use.\n" + ex.toString(), "Error",
					JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			log.error(e);
			JOptionPane.showMessageDialog(
					null,
					"File could not be opened. Bad format or already in use."+
					"\n" + "Is your project-file, you are trying to load, saved by a newer version" +
					" of " + AppSettings.getConfiguration().getLicenseFlavour() + "?" + "\n" +
					"Try to download the current version from our website (http://www.calc-vendor.example)!"+
					"\n\n" + "Technical description of the failure:" + "\n" + e.toString(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void combineMarkups() {
		currentGuiProject.combineMarkups();
	}
	
	public static void displayTab(int tab) {
		currentGuiProject.displayTab(tab);
	}
	
	public static void displayCarbonEntry(CalculationEntry calculationEntry, boolean isDomestic) {
		currentGuiProject.displayCarbonEntry(calculationEntry, isDomestic);
	}
	
	/**
	 * Creating the CmxController performs the whole open. Lock failures propagate to the caller.
	 */
	private static void loadCmx(String storagePath) throws CmcFileLockException {
		new CmxController(storagePath);
	}

	/**
	 * Removes the project owning the window, matched by identity. With none left, the application
	 * exits. Otherwise the first remaining project becomes current and its window is shown.
	 */
	public static void windowClosed(MainWindow window) {
		for (GuiProject guiProject : projectList) {
			if (guiProject.getWindow() == window) {
				projectList.remove(guiProject);
				break;
			}
		}
		if (projectList.size() == 0)
			exit();
		else {
			currentGuiProject = projectList.get(0);
			showWindow(currentGuiProject.getWindow());
		}
	}

	/**
	 * A null result from GuiProject means the save failed. On success the path is recorded as
	 * currentProject and the confirmation sound plays.
	 */
	public static boolean saveProject(final String storagePath) {
		try {
			log.debug(String.format("saving project to: %s", storagePath));
			if (currentGuiProject.saveProject(storagePath) == null) {
				alert("message.save", "message.saveFailed");
				return false;
			}
		} catch (IOException e) {
			alert("message.save", "message.saveFailed");
			e.printStackTrace();
			return false;
		}
		AppSettings.set("currentProject", storagePath);
		playConfirmSound();
		return true;
	}
	
	/**
	 * Saves to the project's existing location. Unlike the path overload, it ends cell editing
	 * first, and it does not touch the currentProject setting.
	 */
	public static boolean saveProject() {
		stopEditing();
		try {
			if (currentGuiProject.saveProject() == false) {
				alert("message.save", "message.saveFailed");
				return false;
			}
			playConfirmSound();
			return true;
		} catch (IOException e) {
			alert("message.save", "message.saveFailed");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Adds the cmx extension when missing, so "report" becomes "report" plus that extension. After
	 * a successful write the summary is opened in CmxController. A lock error there is only
	 * printed and the result stays true.
	 */
	public static boolean saveSummary(String filename) {
		if (filename.endsWith(AppSettings.getConfiguration().getCmxExtension()) == false)
			filename += AppSettings.getConfiguration().getCmxExtension();
		if (currentGuiProject.saveSummary(filename) == false)
			return false;
		try {
			loadCmx(filename);
		} catch (CmcFileLockException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * @return the mainWindow
	 */
	public static MainWindow getMainWindow() {
		return currentGuiProject.getWindow();
	}

	/**
	 * Errors are shown as a plain dialog and logged once with the exception, then again frame by
	 * frame.
	 */
	public static void printAsPdf(Include include) {
		try {
			stopEditing();
			currentGuiProject.printAsPdf(include);
		} catch (Exception ex) {
			alertPlain("PDF", ex.toString());
			log.error("Error writing PDF", ex);
			for (StackTraceElement el: ex.getStackTrace()) {
				log.error(el.toString());
			}
		}
	}
	
	public static void printSummary() {
		try {
			stopEditing();
			currentGuiProject.printSummary();
		} catch (Exception ex) {
			alertPlain("PDF", ex.toString());
			log.error(ex);
		}
	}
	
	public static CalculationInterface getGroupById(long id) {
		return currentGuiProject.getGroupById(id);
	}
	
	public static Vector<String> getColumnNames(CalculationInterface group, int dataTab) {
		return getGridController(dataTab).getColumnNames(group);
	}
	
	public static int getColumnType(int groupType, int dataTab, int column) {
		return getGridController(dataTab).getColumnType(groupType, column);
	}
	
	public static boolean isCellEditable(int groupType, int dataTab, int column, int row) {
		return getGridController(dataTab).isCellEditable(groupType, column, row);
	}
	
	public static boolean isCellEditable(int groupType, int dataTab, int column) {
		return getGridController(dataTab).isCellEditable(groupType, column);
	}
	
	public static Class<?> getColumnClass(int groupType, int dataTab, int column) {
		return getGridController(dataTab).getColumnClass(groupType, column);
	}
	
	public static Vector<Integer> getColumnWidths(int groupType, int dataTab) {
		return getGridController(dataTab).getColumnWidths(groupType);
	}
	
	public static Vector<String> getCommentsColumnNames() {
		Vector<String> columnNames	= new Vector<String>();
		columnNames.add(Localization.getCaption("grid.name"));
		columnNames.add(Localization.getCaption("grid.comments"));
		return columnNames;
	}
	
	public static Vector<Vector> getCalculationEntries(CalculationInterface item, int dataTab) {
		return getGridController(dataTab).getCalculationEntries(item);
	}
	
	/**
	 * Skips unchanged values: both null, or equal string forms. For example, "12" against
	 * BigDecimal 12 counts as equal, while 1.0 against 1.00 differs and is recorded. A change
	 * first pushes a GridEditAction holding old and new values, then applies the new value.
	 */
	public static boolean setValue(CalculationInterface group, Object oldValue, Object newValue, int groupType, int dataTab, int row, int column) {
		if (oldValue == null && newValue == null)
			return true;
		if (oldValue != null && newValue != null && oldValue.toString().equals(newValue.toString()))
			return true;
		currentGuiProject.addUndoableAction(new GridEditAction(group, oldValue, newValue, groupType, dataTab, row, column));
		return setValue(group, newValue, groupType, dataTab, row, column);
	}
	
	/**
	 * Applies the value through the tab's grid controller without recording anything for undo.
	 */
	public static boolean setValue(CalculationInterface group, Object value, int groupType, int dataTab, int row, int column) {
		return getGridController(dataTab).setValue(group, value, groupType, row, column);
	}

	public static void stopEditing() {
		currentGuiProject.stopEditing();
	}
	
	/**
	 * Nothing reaches the clipboard when the active grid panel returns no entry.
	 */
	public static void copy() {
		ClipboardEntry clip = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().copy();
		if (clip != null)
			ClipboardController.copyToClipboard(clip);
	}
	
	public static TabContentPanel getCurrentPanel() {
		return currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel();
	}
	
	public static void paste() {
		// Does nothing when the clipboard holds no entry selection.
		ClipboardEntry.EntrySelection clip = ClipboardController.getClipboardContents();
		if (clip != null)
			currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().paste(clip);
	}
	
	public static void fullPaste() {
		ClipboardEntry.EntrySelection clip = ClipboardController.getClipboardContents();
		if (clip != null)
			currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().fullPaste(clip);
	}

	public static void undo() {
		currentGuiProject.undo();
	}
	
	public static void redo() {
		currentGuiProject.redo();
	}
	
	public static Currency getCurrency(String currencyCode) {
		return currentGuiProject.getCurrency(currencyCode);
	}

	public static boolean isProjectActive() {
		if (currentGuiProject != null)
			return true;
		return false;
	}
	
	public static AgencyCommission getExternalAgencyCommission(String id) {
		// The blank commission is shared. Any change made to it would show up in every later
		// failed lookup.
		AgencyCommission returnCommission = currentGuiProject.getExternalAgencyCommission(id);
		return returnCommission == null ? blankCommission : returnCommission;
	}
	
	public static AgencyCommission getInternalAgencyCommission(String id) {
		AgencyCommission returnCommission = currentGuiProject.getInternalAgencyCommission(id);
		return returnCommission == null ? blankCommission : returnCommission;
	}
	
	public static PayrollCategory getExternalPayrollCategory(String id) {
		PayrollCategory returnCategory = currentGuiProject.getExternalPayrollCategory(id);
		return returnCategory == null ? blankPayrollCategory : returnCategory;
	}
	
	public static PayrollCategory getInternalPayrollCategory(String id) {
		PayrollCategory returnCategory = currentGuiProject.getInternalPayrollCategory(id);
		return returnCategory == null ? blankPayrollCategory : returnCategory;
	}

	public static GuiSettings getGuiSettings() {
		return guiSettings;
	}
	
	public static void insertEntry(CalculationInterface group, int dataTab, CalculationEntry entry, int position) {
		getGridController(dataTab).insertEntry(group, entry, position);
	}
	
	public static void insertEntry(CalculationInterface group, int dataTab, CalculationEntry entry) {
		getGridController(dataTab).insertEntry(group, entry);
	}

	public static boolean isNewProject() {
		return currentGuiProject.isNewProject();
	}

	public static String getGrandTotalText() {
		return currentGuiProject.getGrandGrandTotalText();
	}
	
	public static String getExternalGrandTotalText() {
		return currentGuiProject.getExternalGrandTotalText();
	}
	
	public static String getGrandGrandTotalText() {
		return currentGuiProject.getGrandGrandTotalText();
	}
	
	/**
	 * Asks each open project in list order and stops at the first refusal, so later projects are
	 * not asked. With no projects open, it returns true.
	 */
	public static boolean checkSaveProject() {
		if (projectList == null)
			return true;
		for (GuiProject project : projectList) {
			if (project.checkSaveProject() == false)
				return false;
		}
		return true;
	}
	
	/**
	 * Order: end editing, ask to save, dispose projects, persist recent files, dispose splash and
	 * every AWT frame, then System.exit. Because System.exit does not return, callers only ever
	 * see false, after a refusal.
	 */
	public static boolean exit() {
		stopEditing();
		log.info("closing down...");
		if (checkSaveProject()) {
			if (projectList != null)
				for (GuiProject project : projectList) {
					project.dispose();
				}
			saveRecentFiles();
			if (splash != null)
				splash.dispose();
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
			System.exit(0);
			return true;
		}
		else
			return false;
	}

	public static void updateLabels() {
		currentGuiProject.updateLabels();
	}

	public static void updateProjectSelection() {
		currentGuiProject.getWindow().getHeaderPanel().refreshSubCombo();
	}

	/**
	 * Uses the splash created in main; before that it would be null.
	 */
	public static void showAbout() {
		splash.showAbout();
	}

	public static void alert(String titleToken, String messageToken) {
		JOptionPane.showMessageDialog(
				null, 
				Localization.getCaption(messageToken),
				Localization.getCaption(titleToken),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void alertPlain(String title, String message) {
		JOptionPane.showMessageDialog(
				null, 
				message,
				title,
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * The selected tree node and tab position are read before the window relabels itself, then
	 * restored. The tab is restored only when a node was selected.
	 */
	public static void setLanguage(String languageKey) {
		stopEditing();
		AppSettings.set("language", languageKey);
		Localization.changeLocale(languageKey);
		currentGuiProject.getProject().getProjectSettings().setLanguage(languageKey);
		JTree tree = currentGuiProject.getWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree();
		TreeNavigationNode node = (TreeNavigationNode) tree.getLastSelectedPathComponent();
		int currentTab = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getCurrentTab();
		currentGuiProject.getWindow().setLanguage(languageKey);
		if (node != null) {
			currentGuiProject.getWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().selectGroup(node.getNodeId());
			// currentTab is a tab position, not a grid key, so it is restored as a position.
			currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getDataTabbedPane().setSelectedIndex(currentTab);
		}
	}
	
	public static String getProjectName() {
		return currentGuiProject.getProjectName(Localization.getLanguage());
	}
	
	public static String getStoragePath() {
		return currentGuiProject.getStoragePath();
	}
	
	public static AgencyCommission newExternalAgencyCommission() {
		return currentGuiProject.newExternalAgencyCommission();
	}
	
	public static AgencyCommission newInternalAgencyCommission() {
		return currentGuiProject.newInternalAgencyCommission();
	}
	
	public static PayrollCategory newExternalPayrollCategory() {
		return currentGuiProject.newExternalPayrollCategory();
	}
	
	public static PayrollCategory newInternalPayrollCategory() {
		return currentGuiProject.newInternalPayrollCategory();
	}
	
	/**
	 * Ids that are empty after trimming are rejected here and never reach the project; the other
	 * change...Id methods apply the same rule.
	 */
	public static boolean changeInternalAgencyCommissionId(AgencyCommission agencyCommission, String newId) {
		if (newId.trim().equals(""))
			return false;
		return currentGuiProject.changeInternalAgencyCommissionId(agencyCommission, newId);
	}
	
	public static boolean deleteInteralAgencyCommission(AgencyCommission agencyCommission) {
		return currentGuiProject.deleteInternalAgencyCommission(agencyCommission);
	}
	
	public static boolean changeExternalAgencyCommissionId(AgencyCommission agencyCommission, String newId) {
		if (newId.trim().equals(""))
			return false;
		return currentGuiProject.changeExternalAgencyCommissionId(agencyCommission, newId);
	}
	
	public static boolean deleteExternalAgencyCommission(AgencyCommission agencyCommission) {
		return currentGuiProject.deleteExternalAgencyCommission(agencyCommission);
	}

	public static void deleteEntry(CalculationInterface group, int dataTab, int index) {
		getGridController(dataTab).deleteEntry(group, index);
	}
	
	public static boolean deleteExternalPayrollCategory(PayrollCategory payrollCategory) {
		return currentGuiProject.deleteExternalPayrollCategory(payrollCategory);
	}
	
	public static boolean deleteInternalPayrollCategory(PayrollCategory payrollCategory) {
		return currentGuiProject.deleteInternalPayrollCategory(payrollCategory);
	}
	
	public static boolean changeExternalPayrollCategoryId(PayrollCategory payrollCategory, String newId) {
		if (newId.trim().equals(""))
			return false;
		return currentGuiProject.changeExternalPayrollCategoryId(payrollCategory, newId);
	}
	
	public static boolean changeInternalPayrollCategoryId(PayrollCategory payrollCategory, String newId) {
		if (newId.trim().equals(""))
			return false;
		return currentGuiProject.changeInternalPayrollCategoryId(payrollCategory, newId);
	}
	
	public static void resetFind() {
		currentGuiProject.resetFind();
	}

	public static void findEntryByName(String find) {
		currentGuiProject.findEntryByName(find);
	}
	
	/**
	 * These adjust methods act only when the active tab content is a GenericGridPanel; any other
	 * panel is silently ignored.
	 */
	public static void adjustAgpValues() {
		TabContentPanel panel = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel();
		if (panel instanceof GenericGridPanel == false)
			return;
		GenericGridPanel gridPanel = (GenericGridPanel) panel;
		gridPanel.adjustAgp();
	}
	
	public static void adjustIwcValues() {
		TabContentPanel panel = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel();
		if (panel instanceof GenericGridPanel == false)
			return;
		GenericGridPanel gridPanel = (GenericGridPanel) panel;
		gridPanel.adjustIwc();
	}
	
	public static void adjustTravelBoxes() {
		TabContentPanel panel = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel();
		if (panel instanceof GenericGridPanel == false)
			return;
		GenericGridPanel gridPanel = (GenericGridPanel) panel;
		gridPanel.adjustTravel();
	}
	
	public static void adjustWeatherBoxes() {
		TabContentPanel panel = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel();
		if (panel instanceof GenericGridPanel == false)
			return;
		GenericGridPanel gridPanel = (GenericGridPanel) panel;
		gridPanel.adjustWeather();
	}
	
	public static void adjustPrepBoxes() {
		TabContentPanel panel = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel();
		if (panel instanceof GenericGridPanel == false)
			return;
		GenericGridPanel gridPanel = (GenericGridPanel) panel;
		gridPanel.adjustIsPrep();
	}
	
	public static void adjustOvertime() {
		TabContentPanel panel = currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel();
		if (panel instanceof GenericGridPanel == false)
			return;
		GenericGridPanel gridPanel = (GenericGridPanel) panel;
		gridPanel.adjustOvertime();
	}
	
	public static Currency getDefaultCurrency() {
		return currentGuiProject.getDefaultCurrency();
	}
	
	public static Currency getDefaultAbroadCurrency() {
		return currentGuiProject.getDefaultAbroadCurrency();
	}

	/**
	 * In tab mode activeWindow is left alone. showWindow still needs the outgoing window to copy
	 * its bounds and hide it.
	 */
	public static void activateProject(GuiProject guiProject) {
		log.info("project activated");
		currentGuiProject = guiProject;
		if (isTabMode() == false)
			activeWindow = guiProject.getWindow();
	}

	/**
	 * Redisplays one grid row, then refreshes labels so derived totals follow the change.
	 */
	public static void refreshEntry(long groupId, int tab, int row) {
		currentGuiProject.displayEntry(groupId, tab, row, true);
		currentGuiProject.updateLabels();
	}

	public static void showShootDaysDialog() {
		final SetValuesDialog dialog = new SetValuesDialog();
		dialog.setVisible(true);
	}

	/**
	 * The three project-wide options use only days; quantity and rate are ignored. The two flags
	 * of setShootDays are true/true for the whole project, true/false for domestic and false/true
	 * for abroad.
	 */
	public static void setValues(BigDecimal quantity, BigDecimal days, BigDecimal rate, int option) {
		switch (option) {
		case VALUE_OPTION_WHOLE_PROJECT:
			currentGuiProject.getProject().setShootDays(days, true, true);
			currentGuiProject.updateView();
			break;
			
		case VALUE_OPTION_DOMESTIC:
			currentGuiProject.getProject().setShootDays(days, true, false);
			currentGuiProject.updateView();
			break;
			
		case VALUE_OPTION_ABROAD:
			currentGuiProject.getProject().setShootDays(days, false, true);
			currentGuiProject.updateView();
			break;
			
		// Covers SELECTION and CURRENT_GROUP. Any other unknown option also acts on the selected
		// entries. Nothing happens if the current panel is not a GenericGridPanel.
		default:
			TabContentPanel panel = currentGuiProject.getCurrentGridPanel();
			if (panel instanceof GenericGridPanel == false)
				return;
			GenericGridPanel gridPanel = (GenericGridPanel) panel;
			List<CalculationEntry> entries = option == VALUE_OPTION_CURRENT_GROUP ? gridPanel.getAllEntries() : gridPanel.getSelectedEntries();
			for (CalculationEntry entry : entries) {
				entry.setValues(quantity, days, rate);
			}
			gridPanel.refresh();
		}
	}

	public static void showRegistrationDialog() {
		final LicenseDialog dialog = new LicenseDialog();
		dialog.setVisible(true);
	}
	
	public static void showLogoDialog() {
		final LogoDialog dialog = new LogoDialog();
		dialog.setVisible(true);
	}

	public static void saveDetails(String filename, boolean mergePrepShootWrap) throws Exception {
		DetailsWorkbook wb = new DetailsWorkbook(getProject(), mergePrepShootWrap);
		wb.saveWorkbookFile(filename);
	}

	public static List<CalculationGroup> getExcludableGroups() {
		return currentGuiProject.getProject().getExcludableGroups();
	}
	
	public static boolean changePassword(String oldPassword, String newPassword) {
		return currentGuiProject.changePassword(oldPassword, newPassword);
	}

	public static void reloadWindows() {
		for (GuiProject p: projectList) {
			p.reloadWindow();
		}
	}

	/**
	 * The name is set only for the current language. List.get throws for a row outside the list,
	 * so the null check covers only null elements.
	 */
	public static void setPbsDescriptionKey(int row, Object value) {
		DescriptionItem item = currentGuiProject.getProject().getPbsSettings().getDescriptions().get(row);
		if (item != null) {
			String text = (value == null ? "" : value.toString());
			item.setName(Localization.getLanguage(), text);
		}
	}
	
	public static void setPbsDescriptionValue(int row, Object value) {
		DescriptionItem item = currentGuiProject.getProject().getPbsSettings().getDescriptions().get(row);
		if (item != null) {
			String text = (value == null ? "" : value.toString());
			item.setValue(text);
		}
	}

	/**
	 * The arguments are message first, then title, the reverse of alert. "No" is the default
	 * button. Closing the dialog returns CLOSED_OPTION and counts as no.
	 */
	public static boolean confirm(String messageToken, String titleToken) {
		Object[] options = {Localization.getCaption("yes"), Localization.getCaption("no")};
		int n = JOptionPane.showOptionDialog(	null, 
											Localization.getCaption(messageToken),
											Localization.getCaption(titleToken),
											JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE,
											null,
											options,
											options[1]);
		if (n == JOptionPane.YES_OPTION)
			return true;
		return false;
	}

	public static void recalculate() {
		currentGuiProject.updateLabels();
	}

	public static void playConfirmSound() {
		playSound("submarine.aiff");
	}
	
	/**
	 * Loads the resource through Environment and plays it as a Clip. Any audio failure is only
	 * logged, so a save never fails for want of sound.
	 */
	private static void playSound(String resourceKey) {
		try {
			URL		soundUrl	= Environment.getResourceUrl(resourceKey);
			AudioInputStream	audioStream	= AudioSystem.getAudioInputStream(soundUrl);
			AudioFormat			format		= audioStream.getFormat();
			DataLine.Info		info		= new DataLine.Info(Clip.class, format);
			Clip				audioClip	= (Clip) AudioSystem.getLine(info);
			audioClip.open(audioStream);
			audioClip.start();
			audioClip.close();
			audioStream.close();
		} catch(Exception ex) {
			log.error(ex.getMessage());
		}
	}

	public static void gotoNextPage() {
		currentGuiProject.gotoNextPage();
	}
	
	public static void gotoPreviousPage() {
		currentGuiProject.gotoPreviousPage();
	}

	public static void activateTabPanel() {
		currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().activate();
	}

	public static void playMessageSound() {
		playSound("funk.aiff");
	}

	public static void setCurrentGroup(CalculationGroup group) {
		currentGroup = group;
	}

	public static CalculationGroup getCurrentGroup() {
		return currentGroup;
	}

	public static String getExportGroupName(ExportGroup group) {
		return currentGuiProject.getExportGroupName(group);
	}

	public static List<ExportGroupMapper> getExportGroupNames() {
		return currentGuiProject.getExportGroupNames();
	}
	
	/**
	 * Linear search by id; returns null when no export group matches.
	 */
	public static ExportGroup getExportGroup(int groupId) {
		for (ExportGroup g : currentGuiProject.getProject().getExportGroups()) {
			if (g.getGroupId() == groupId)
				return g;
		}
		return null;
	}

	public static void printEuroSummary() {
		stopEditing();
		GwaSummaryController	c	= new GwaSummaryController(currentGuiProject.getProject());
		c.print();
	}

	/**
	 * Matches the display name exactly. With no match, the entry keeps its current export group.
	 */
	public static void setExportGroupByName(CalculationEntry entry, String value) {
		for (ExportGroupMapper egm : currentGuiProject.getExportGroupNames()) {
			if (egm.getDisplayName().equals(value)) {
				entry.setExportGroup(egm.getExportGroup());
				return;
			}
		}
	}
	
	public static boolean hasCustomFlavour() {
		if (AppSettings.getConfiguration().getCustomFlavour() != null)
			return true;
		return false;
	}

	public static int[] getFeeLayout() {
		FeeLayout f = new FeeLayout(AppSettings.getConfiguration().getFeeLayout());
		return f.getUsedFeeGroups();
	}
	
	/**
	 * Returns 21 captions in fixed order. With fee layout 2 the first one reads preproduction, so
	 * that caption then appears at positions 0 and 19.
	 */
	public static String[] getFeeGroupHeadlines() {
		return new String[] {
				Localization.getCaption(getProject().getGenericSettings().getFeeLayout() == 2 ? 
						"markup.preproduction" : "markup.production"),
				Localization.getCaption("markup.travel"),
				Localization.getCaption("markup.director"),
				Localization.getCaption("markup.service"),
				Localization.getCaption("markup.actors.rates"),
				Localization.getCaption("markup.actors.buyouts"),
				Localization.getCaption("markup.postproduction"),
				Localization.getCaption("markup.payrollCosts"),
				Localization.getCaption("markup.crew"),
				Localization.getCaption("markup.miscellaneous"),
				Localization.getCaption("markup.equipment"),
				Localization.getCaption("markup.artDepartment"),
				Localization.getCaption("markup.studioLocation"),
				Localization.getCaption("markup.transportation"),
				Localization.getCaption("markup.film"),
				Localization.getCaption("markup.animation"),
				Localization.getCaption("markup.voiceArtists"),
				Localization.getCaption("markup.music"),
				Localization.getCaption("markup.insurance"),
				Localization.getCaption("markup.preproduction"),
				Localization.getCaption("markup.weatherday")
		};
	}

	public static void saveSummaryXls(String filename) throws Exception {
		SummaryWorkbook wb = new SummaryWorkbook(getProject());
		wb.saveWorkbookFile(filename);
	}
	
	public static void saveCmxSummaryXls(String filename) throws Exception {
		CmxSummaryWorkbook wb = new CmxSummaryWorkbook(getProject());
		wb.saveWorkbookFile(filename);
	}

	public static void printActuals() {
		stopEditing();
		ActualsPdfPrintController	c	= new ActualsPdfPrintController();
		c.print(currentGuiProject.getProject());
		
	}
	
	public static void saveClientSummaryXls(String filename) throws IOException {
		ClientSummaryWorkbook wb = new ClientSummaryWorkbook(getProject());
		wb.saveWorkbookFile(filename);
	}

	/**
	 * A negative index, such as -1 for no selection, gives null. An index past the end throws from
	 * List.get.
	 */
	public static CarbonFormula getCarbonFormula(int index) {
		if (index < 0)
			return null;
		return currentGuiProject.getProject().getGenericSettings().getCarbonFormulas().get(index);
	}
	
	/**
	 * Returns null both when the project has no formula list and when no key matches.
	 */
	public static CarbonFormula getCarbonFormula(String key) {
		if (currentGuiProject.getProject().getGenericSettings().getCarbonFormulas() == null)
			return null;
		for (CarbonFormula f : currentGuiProject.getProject().getGenericSettings().getCarbonFormulas()) {
			if (f.getKey().equals(key))
				return f;
		}
		return null;
	}
	
	public static List<CarbonFormula> getCarbonFormulas() {
		return currentGuiProject.getProject().getGenericSettings().getCarbonFormulas();
	}
	
	public static List<CarbonFormula> getCarbonFormulas(int groupId) {
		List<CarbonFormula> result = new ArrayList<CarbonFormula>();
		for (CarbonFormula f : currentGuiProject.getProject().getGenericSettings().getCarbonFormulas()) {
			if (f.getCarbonFormulaGroup() == groupId)
				result.add(f);
		}
		return result;
	}

	/**
	 * Carbon mode depends only on whether the formula list exists; an empty list still counts.
	 */
	public static boolean isCarbonFootprint() {
		if (getProject().getGenericSettings().getCarbonFormulas() != null)
			return true;
		return false;
	}

	public static void switchToProject(CalculationProject project) {
		currentGuiProject.switchToProject(project);
	}
	
	/**
	 * The caller's templateIndex is passed on reduced by one, so 1 becomes 0. A duplicate name is
	 * reported to the user and yields false.
	 */
	public static boolean addSubProject(String name, int templateIndex, boolean withValues, Color color) {
		try {
			currentGuiProject.addSubProject(name, templateIndex - 1, withValues, AppSettings.getCompanyName(), color);
		}
		catch(DuplicateNameException ex) {
			alert("addSubProject", "duplicateSubNameError");
			return false;
		}
		return true;
	}
	
	/**
	 * Reduced by one, matching the numbering of getSubProjects and getCurrentSubIndex.
	 */
	public static void switchSubProject(int subIndex) {
		currentGuiProject.switchToSubProject(subIndex - 1);
	}

	public static List<CalculationProject> getManagedProjects() {
		return currentGuiProject.getManagedProjects();
	}

	public static CalculationProject getSelectedSubProject() {
		return currentGuiProject.getProject();
	}

	/**
	 * A duplicate name is reported to the user and returns false, as in addSubProject. Keeping the
	 * name and changing only the colour is no duplicate.
	 */
	public static boolean renameSelectedSubProject(String name, Color color) {
		try {
			if (name.equals(getSelectedSubProject().getShortName()) == false)
				getMasterProject().setSubShortName(name, currentGuiProject.getSubIndex());
		}
		catch(DuplicateNameException ex) {
			alert("renameSubProject", "duplicateSubNameError");
			return false;
		}
		// The colour is applied even when the name is unchanged, but only after a rename, if any,
		// succeeded.
		currentGuiProject.getProject().setProjectColor(color);
		currentGuiProject.getWindow().refreshHeaderPanel();
		return true;
	}

	/**
	 * Refuses only when the master is selected (index 0) and no sub projects exist. Every other
	 * case needs a yes in the confirm dialog before deletion.
	 */
	public static void requestDeleteSubProject() {
		if (getCurrentSubIndex() == 0 && currentGuiProject.hasSubProjects() == false) {
			GuiController.alert("deleteSubProject", "message.masterCannotBeDeleted");
			return;
		}
		if (GuiController.confirm("confirm.deleteProject", "deleteSubProject") == false)
			return;
		currentGuiProject.deleteCurrentSubProject();
	}

	/**
	 * Both the global configuration and the project's own setting must allow prep costs.
	 */
	public static boolean isPrepEnabled() {
		if (AppSettings.getConfiguration().hasPrepCostHandling() &&
			currentGuiProject.getProject().getProjectSettings().isPrepEnabled())
			return true;
		return false;
	}

	/**
	 * Returns an empty string for an unknown key, otherwise the name in the current language.
	 */
	public static String getDescriptionLabel(String key) {
		Description d = currentGuiProject.getProject().getProjectSettings().getDescription(key);
		if (d == null)
			return "";
		return d.getName(Localization.getLanguage());
	}

	public static void saveActualsXls(String filename) throws IOException {
		ActualsWorkbook wb = new ActualsWorkbook(getProject());
		wb.saveWorkbookFile(filename);
	}

	public static Vector<Vector<FieldInfo>> getFieldInfos(CalculationInterface group, int dataTab) {
		return getGridController(dataTab).getFieldInfos(group);
	}

	public static void setRowColor(Color color) {
		currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().setRowColor(color);
	}

	public static String getMemoText() {
		return currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().getMemoText();
	}

	public static void setMemoText(String text) {
		currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().setMemoText(text);
	}

	public static List<CalculationEntry> getEntries(CalculationInterface group, int dataTab) {
		return getGridController(dataTab).getEntries(group);
	}

	public static void addUndoableAction(UndoableAction action) {
		currentGuiProject.addUndoableAction(action);
	}

	public static void updateHeaders() {
		if (projectList != null)
			for (GuiProject gc : projectList) {
				gc.updateHeader();
			}
	}

	public static void expandAll() {
		currentGuiProject.expandAll();
	}
	
	public static void collapseAll() {
		currentGuiProject.collapseAll();
	}
	
	/**
	 * Switching to tabs hides every window but the active one. Switching to separate windows shows
	 * them all again; the active window is left untouched either way.
	 */
	public static void setTabMode(boolean b) {
		if (b) {
			AppSettings.setWindowOption(AppSettings.WINDOW_OPTION_TABS);
			toggleWindows(false);
		}
		else {
			AppSettings.setWindowOption(AppSettings.WINDOW_OPTION_SEPARATE);
			toggleWindows(true);
		}
	}
	
	private static void toggleWindows(boolean show) {
		// Windows are compared by identity hash. A null activeWindow hashes to 0, so every window
		// is then toggled.
		int activeId = System.identityHashCode(activeWindow);
		for (GuiProject project : projectList) {
			JFrame window = project.getWindow();
			int windowId = System.identityHashCode(window);
			if (windowId == activeId)
				continue;
			window.setVisible(show);
		}
	}
	
	public static boolean isTabMode() {
		return AppSettings.getWindowOption() == AppSettings.WINDOW_OPTION_TABS;
	}
	
	/**
	 * Passes null as the old value and the live list itself, so listeners see later changes
	 * through the same reference.
	 */
	private static void recentFilesChanged() {
		if (recentFilesListeners == null)
			return;
		for (UpdateListener<List<String>> listener : recentFilesListeners) {
			listener.valueChanged(null, recentFiles);
		}
	}

	public static List<String> getRecentFiles() {
		return recentFiles;
	}

	/**
	 * The same listener may be added twice; remove then drops only one occurrence.
	 */
	public static void addRecentFilesListener(UpdateListener<List<String>> recentFilesListener) {
		if (recentFilesListeners == null)
			recentFilesListeners = new ArrayList<UpdateListener<List<String>>>();
		recentFilesListeners.add(recentFilesListener);
	}
	
	public static void removeRecentFilesListener(UpdateListener<List<String>> recentFilesListener) {
		if (recentFilesListeners == null)
			return;
		recentFilesListeners.remove(recentFilesListener);
	}

	public static List<ScopeGroupMapper> getScopeGroupNames() {
		return currentGuiProject.getScopeGroupNames();
	}

	public static String getScopeGroupName(ScopeGroup group) {
		return currentGuiProject.getScopeGroupName(group);
	}

	public static void renameScopeGroup(int groupId, String name) {
		currentGuiProject.renameScopeGroup(groupId, name);
	}

	public static void renameExportGroup(int groupId, String name) {
		currentGuiProject.renameExportGroup(groupId, name);
	}

	/**
	 * Returns the active grid's data tab, the same key used in internalGridControllers.
	 */
	public static int getActiveTab() {
		return currentGuiProject.getWindow().getBodyPanel().getDataPanel().getTabPanel().getActiveGridPanel().getGridModel().getDataTab();
	}
	
}
