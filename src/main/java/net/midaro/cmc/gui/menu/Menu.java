/*
 * Builds the menu bar of a project window. Each item takes its caption from Localization and
 * passes its action to GuiController, GridModel or a dialog. Configuration flags, the operating
 * system and the lite version decide which items exist when the bar is built. The recent-files
 * submenu is filled once here and then refilled through a listener that lives between addNotify
 * and removeNotify. Every command that writes a file asks for a path, calls
 * GuiController.stopEditing, and then writes.
 */
package net.midaro.cmc.gui.menu;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Configuration;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.event.UpdateListener;
import net.midaro.cmc.controller.filter.CmcFileFilter;
import net.midaro.cmc.controller.filter.CmxFileFilter;
import net.midaro.cmc.controller.filter.XlsFileFilter;
import net.midaro.cmc.controller.pdf.Include;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.gui.dialog.FooterDialog;
import net.midaro.cmc.gui.dialog.RenameProjectDialog;
import net.midaro.cmc.gui.dialog.ScopeHeaderDialog;
import net.midaro.cmc.gui.dialog.SetMemoDialog;
import net.midaro.cmc.gui.model.GridModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Menu bar of a project window. MainWindow builds a new one on every reload and language change,
 * so the captions and the state it shows (recent files, window mode, multi-project, lite version)
 * are read here in the constructor.
 */
public class Menu extends JMenuBar {
	private static final long serialVersionUID = 4409185215876003641L;
	/**
	 * Shared by all menu bars and added to each new chooser as an extra choosable filter.
	 */
	private static final FileFilter CMC_FILE_FILTER = new CmcFileFilter();
	private static final FileFilter CMX_FILE_FILTER = new CmxFileFilter();
	private static final FileFilter XLS_FILE_FILTER = new XlsFileFilter();
	/**
	 * The platform's menu shortcut modifier, such as Ctrl on Windows or Command on Mac OS. addItem
	 * applies it to every accelerator.
	 */
	private static final int SHORTCUT_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	// The same colours as the sub-project colours of RenameProjectDialog.
	private static final Color[] COLORS = { Color.black, new Color(0,150,0), new Color(200,0,0), new Color(0,0,200), new Color(255,150,0) };
	/**
	 * Runs parallel to COLORS: caption i names colour i. The row colour menu and the colour box of
	 * addSubProject both depend on the two arrays having the same order and length.
	 */
	private static final String[] COLOR_KEYS = { "color.black", "color.green", "color.red", "color.blue", "color.orange" };
	private static Logger log = Logger.getLogger(Menu.class);

	/**
	 * Kept in a field so fillRecentFiles can empty and refill it whenever the listener fires.
	 */
	private JMenu menuRecentFiles;
	/**
	 * One instance per bar, so removeNotify unregisters the same object that addNotify registered.
	 */
	private UpdateListener<List<String>> recentFilesListener = new UpdateListener<List<String>>() {
		@Override
		public void valueChanged(List<String> oldValue, List<String> newValue) {
			fillRecentFiles(newValue);
		}
	};

	/** An Excel export that writes the given file. */
	private interface ExcelExport {
		/**
		 * Lets each Excel item pass its GuiController export as a lambda. Any exception it throws
		 * reaches saveExcel, which logs it and shows it.
		 */
		void save(String filename) throws Exception;
	}

	public Menu() {
		// Read once; its flags fix the Project, Print and Excel items for the life of this bar.
		Configuration configuration = AppSettings.getConfiguration();

		// File
		JMenu menuFile = new JMenu(Localization.getCaption("menu.file"));
		// A key code of 0 in these calls means the item gets no accelerator.
		addItem(menuFile, "menu.file.new", KeyEvent.VK_N, e -> GuiController.newProject());
		addItem(menuFile, "menu.file.open", KeyEvent.VK_O, e -> open());
		menuRecentFiles = new JMenu(Localization.getCaption("menu.file.recentFiles"));
		// This is the first fill; later changes arrive through recentFilesListener while the bar
		// is displayed.
		fillRecentFiles(GuiController.getRecentFiles());
		menuFile.add(menuRecentFiles);
		menuFile.addSeparator();
		addItem(menuFile, "menu.file.save", KeyEvent.VK_S, e -> save());
		addItem(menuFile, "menu.file.saveAs", 0, e -> saveAs());
		addItem(menuFile, "menu.file.saveSummary", 0, e -> saveSummary());
		addItem(menuFile, "menu.file.exportProject", 0, e -> GuiController.exportProject());
		menuFile.addSeparator();
		addItem(menuFile, "menu.file.close", KeyEvent.VK_W, e -> GuiController.getMainWindow().closeWindow());
		// On Mac OS the application menu quits
		if (!GuiController.isMacOs())
			addItem(menuFile, "menu.file.exit", KeyEvent.VK_Q, e -> GuiController.exit());
		add(menuFile);

		// Edit
		JMenu menuEdit = new JMenu(Localization.getCaption("menu.edit"));
		addItem(menuEdit, "menu.edit.undo", KeyEvent.VK_Z, e -> GuiController.undo());
		addItem(menuEdit, "menu.edit.redo", KeyEvent.VK_Y, e -> GuiController.redo());
		menuEdit.addSeparator();
		addItem(menuEdit, "menu.edit.copy", KeyEvent.VK_C, e -> GuiController.copy());
		addItem(menuEdit, "menu.edit.paste", KeyEvent.VK_V, e -> GuiController.paste());
		addItem(menuEdit, "menu.edit.fullPaste", 0, e -> GuiController.fullPaste());
		menuEdit.addSeparator();
		addItem(menuEdit, "menu.edit.insertRow", KeyEvent.VK_I, e -> GridModel.insertRow());
		addItem(menuEdit, "menu.edit.appendRow", 0, e -> GridModel.appendRow());
		addItem(menuEdit, "menu.edit.deleteRow", 0, e -> GridModel.deleteRow());
		menuEdit.addSeparator();
		JMenu menuRowColor = new JMenu(Localization.getCaption("menu.edit.rowColor"));
		for (int i = 0; i < COLORS.length; i++) {
			// Copied into a final local on each pass, because a lambda cannot capture the changing
			// i. The third item, for example, sets new Color(200,0,0), and its caption is drawn in
			// that colour.
			final Color color = COLORS[i];
			addItem(menuRowColor, COLOR_KEYS[i], 0, e -> GuiController.setRowColor(color)).setForeground(color);
		}
		menuEdit.add(menuRowColor);
		addItem(menuEdit, "menu.edit.addComment", 0, e -> new SetMemoDialog().setVisible(true));
		addItem(menuEdit, "setValuesDialog.title", 0, e -> GuiController.showShootDaysDialog());
		// The adjust commands are named after the grid columns they work on
		JMenu menuAdjust = new JMenu(Localization.getCaption("menu.edit.adjust"));
		addItem(menuAdjust, "grid.agencyCommission", 0, e -> GuiController.adjustAgpValues());
		addItem(menuAdjust, "grid.employerOutlay", 0, e -> GuiController.adjustIwcValues());
		// The lite version has no travel column
		if (!AppSettings.isLiteVersion())
			addItem(menuAdjust, "grid.travel", 0, e -> GuiController.adjustTravelBoxes());
		addItem(menuAdjust, "grid.badWeatherRelevant", 0, e -> GuiController.adjustWeatherBoxes());
		addItem(menuAdjust, "grid.isPrep", 0, e -> GuiController.adjustPrepBoxes());
		addItem(menuAdjust, "grid.overtimeDefault", 0, e -> GuiController.adjustOvertime());
		menuEdit.add(menuAdjust);
		add(menuEdit);

		// View and navigation
		JMenu menuView = new JMenu(Localization.getCaption("menu.view"));
		addItem(menuView, "menu.view.expandAll", 0, e -> GuiController.expandAll());
		addItem(menuView, "menu.view.collapseAll", 0, e -> GuiController.collapseAll());
		menuView.addSeparator();
		addItem(menuView, "menu.view.nextPage", 0, e -> GuiController.gotoNextPage());
		addItem(menuView, "menu.view.previousPage", 0, e -> GuiController.gotoPreviousPage());
		menuView.addSeparator();
		JMenu menuLanguage = new JMenu(Localization.getCaption("language"));
		ButtonGroup languageGroup = new ButtonGroup();
		// All language items share one ButtonGroup, so only the item for the current language
		// starts checked.
		for (final String language : Localization.getSupportedLanguages()) {
			// Each language is named in its own language, e.g. "Deutsch"
			Locale locale = new Locale(language);
			// capitalize upper-cases only the first letter, because some locales give their own
			// name in lower case.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(StringUtils.capitalize(locale.getDisplayLanguage(locale)),
					language.equals(Localization.getLanguage()));
			item.addActionListener(e -> GuiController.setLanguage(language));
			languageGroup.add(item);
			menuLanguage.add(item);
		}
		menuView.add(menuLanguage);
		JMenu menuWindows = new JMenu(Localization.getCaption("menu.view.windowMode"));
		ButtonGroup windowGroup = new ButtonGroup();
		// Exactly one of the two window mode items starts selected, chosen by isTabMode.
		JRadioButtonMenuItem tabsItem = new JRadioButtonMenuItem(Localization.getCaption("menu.view.tabs"), GuiController.isTabMode());
		tabsItem.addActionListener(e -> GuiController.setTabMode(true));
		JRadioButtonMenuItem windowsItem = new JRadioButtonMenuItem(Localization.getCaption("menu.view.separateWindows"), !GuiController.isTabMode());
		windowsItem.addActionListener(e -> GuiController.setTabMode(false));
		windowGroup.add(tabsItem);
		windowGroup.add(windowsItem);
		menuWindows.add(tabsItem);
		menuWindows.add(windowsItem);
		menuView.add(menuWindows);
		add(menuView);

		// Project
		JMenu menuProject = new JMenu(Localization.getCaption("menu.project"));
		// The sub-project items and their separator exist only when multi-project is switched on.
		if (configuration.isMultiProjectEnabled()) {
			addItem(menuProject, "addSubProject", 0, e -> addSubProject());
			addItem(menuProject, "renameSubProject", 0, e -> new RenameProjectDialog().setVisible(true));
			addItem(menuProject, "deleteSubProject", 0, e -> GuiController.requestDeleteSubProject());
			menuProject.addSeparator();
		}
		addItem(menuProject, "passwordDialog.title", 0, e -> setPassword());
		add(menuProject);

		// Print
		JMenu menuPrint = new JMenu(Localization.getCaption("menu.print"));
		JMenu menuPdf = new JMenu(Localization.getCaption("menu.print.pdf"));
		// One item per Include constant. The caption key is built from the constant's name, so
		// each constant needs a "menu.print.pdf.<NAME>" caption.
		for (final Include include : Include.values())
			addItem(menuPdf, "menu.print.pdf." + include.name(), 0, e -> GuiController.printAsPdf(include));
		menuPrint.add(menuPdf);
		addItem(menuPrint, "menu.print.summary", 0, e -> GuiController.printSummary());
		if (configuration.isPrintActuals())
			addItem(menuPrint, "menu.print.actuals", 0, e -> GuiController.printActuals());
		if (configuration.isEuroEnabled())
			addItem(menuPrint, "menu.print.euroSummary", 0, e -> GuiController.printEuroSummary());
		menuPrint.addSeparator();
		addItem(menuPrint, "menu.print.pdfLogo", 0, e -> GuiController.showLogoDialog());
		addItem(menuPrint, "menu.print.pdfFooter", 0, e -> new FooterDialog().setVisible(true));
		addItem(menuPrint, "menu.print.scopeHeader", 0, e -> new ScopeHeaderDialog().setVisible(true));
		add(menuPrint);

		// Excel, only the exports the configuration switches on
		JMenu menuExcel = new JMenu(Localization.getCaption("menu.excel"));
		if (configuration.isExportDetailsToExcel()) {
			// The two detail exports differ only in the boolean, which is true for the merged one.
			addExcelItem(menuExcel, "menu.excel.details", f -> GuiController.saveDetails(f, false));
			addExcelItem(menuExcel, "menu.excel.detailsMerged", f -> GuiController.saveDetails(f, true));
		}
		if (configuration.isExportInternalSummaryToExcel())
			addExcelItem(menuExcel, "menu.excel.summary", f -> GuiController.saveSummaryXls(f));
		if (configuration.isExportCmxSummaryToExcel())
			addExcelItem(menuExcel, "menu.excel.cmxSummary", f -> GuiController.saveCmxSummaryXls(f));
		if (configuration.isExportClientSummaryToExcel())
			addExcelItem(menuExcel, "menu.excel.clientSummary", f -> GuiController.saveClientSummaryXls(f));
		if (configuration.isExportActualsToExcel())
			addExcelItem(menuExcel, "menu.excel.actuals", f -> GuiController.saveActualsXls(f));
		// With no export switched on, the Excel menu is left out instead of being shown empty.
		if (menuExcel.getItemCount() > 0)
			add(menuExcel);

		// Help
		JMenu menuHelp = new JMenu(Localization.getCaption("menu.help"));
		addItem(menuHelp, "menu.file.registration", 0, e -> GuiController.showRegistrationDialog());
		// On Mac OS the application menu shows the about box
		if (!GuiController.isMacOs())
			addItem(menuHelp, "menu.file.about", 0, e -> GuiController.showAbout());
		add(menuHelp);
	}

	/**
	 * Adds an item with the caption of the key; a key code other than 0 becomes its shortcut.
	 */
	private JMenuItem addItem(JMenu menu, String captionKey, int keyCode, ActionListener action) {
		// The caption is looked up once, so a language change needs a new bar.
		JMenuItem item = new JMenuItem(Localization.getCaption(captionKey));
		// For example, KeyEvent.VK_S with the mask becomes Ctrl+S, or Command+S on Mac OS.
		if (keyCode != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(keyCode, SHORTCUT_MASK));
		item.addActionListener(action);
		menu.add(item);
		// Returned so callers can style the item, as the row colour loop does with setForeground.
		return item;
	}

	private void addExcelItem(JMenu menu, String captionKey, final ExcelExport export) {
		// Every Excel item goes through the same chooser, extension and error handling in
		// saveExcel.
		addItem(menu, captionKey, 0, e -> saveExcel(export));
	}

	private void fillRecentFiles(List<String> files) {
		// Emptied first, so a refill replaces the entries instead of appending to them. Each
		// entry's text is the path it loads.
		menuRecentFiles.removeAll();
		for (final String file : files) {
			JMenuItem item = new JMenuItem(file);
			item.addActionListener(e -> GuiController.loadProject(file));
			menuRecentFiles.add(item);
		}
		// An empty list leaves the submenu disabled.
		menuRecentFiles.setEnabled(files.size() > 0);
	}

	/**
	 * The recent files are followed only while the menu bar is shown, so the menu bars that a
	 * reload replaces stop listening.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// Registered only once the bar becomes displayable.
		GuiController.addRecentFilesListener(recentFilesListener);
	}

	@Override
	public void removeNotify() {
		// Unregistered before the superclass call, so a replaced bar stops receiving recent-file
		// updates.
		GuiController.removeRecentFilesListener(recentFilesListener);
		super.removeNotify();
	}

	private void open() {
		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(CMC_FILE_FILTER);
		// Only an approved dialog loads a file, and it always passes the absolute path; cancelling
		// does nothing.
		if (fc.showOpenDialog(GuiController.getMainWindow()) == JFileChooser.APPROVE_OPTION)
			GuiController.loadProject(fc.getSelectedFile().getAbsolutePath());
	}

	/**
	 * A project that was never saved has no path yet, so Save asks for one.
	 */
	private void save() {
		if (GuiController.isNewProject())
			saveAs();
		else
			GuiController.saveProject();
	}

	private void saveAs() {
		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(CMC_FILE_FILTER);
		if (fc.showSaveDialog(GuiController.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
			GuiController.stopEditing();
			// The chosen path is passed as it stands. Unlike saveExcel, no extension is added
			// here.
			GuiController.saveProject(fc.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * saveSummary adds the summary extension and opens the written file in the viewer.
	 */
	private void saveSummary() {
		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(CMX_FILE_FILTER);
		if (fc.showSaveDialog(GuiController.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
			GuiController.stopEditing();
			// The result is reported only through the boolean; a false result shows the
			// save-failed alert.
			if (!GuiController.saveSummary(fc.getSelectedFile().getAbsolutePath()))
				GuiController.alert("message.save", "message.saveFailed");
		}
	}

	private void saveExcel(ExcelExport export) {
		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(XLS_FILE_FILTER);
		// The chooser starts with the file name suggested by getExportFilename for "xls".
		fc.setSelectedFile(new File(GuiController.getExportFilename("xls", false)));
		if (fc.showSaveDialog(GuiController.getMainWindow()) != JFileChooser.APPROVE_OPTION)
			return;
		String filename = fc.getSelectedFile().getAbsolutePath();
		// The check ignores case: "Budget.XLS" is kept as it is, while "Budget" becomes
		// "Budget.xls".
		if (!filename.toLowerCase().endsWith(".xls"))
			filename += ".xls";
		try {
			// Editing is stopped inside the try, so a failure there is reported the same way as an
			// export failure.
			GuiController.stopEditing();
			export.save(filename);
		} catch (Exception ex) {
			// Any exception, including runtime ones, is logged with its stack trace and shown as
			// its toString. The menu stays usable afterwards.
			log.error("Error writing Excel file", ex);
			GuiController.alertPlain("Excel", ex.toString());
		}
	}

	/**
	 * Asks for the name, the project to copy (the master or a sub project), whether its values
	 * are copied, and the colour of the new sub project.
	 */
	private void addSubProject() {
		JTextField nameField = new JTextField(30);
		JComboBox<String> templateBox = new JComboBox<String>();
		for (CalculationProject project : GuiController.getSubProjects())
			templateBox.addItem(project.getShortName());
		// Preselects the current sub project. This relies on the box holding the projects in
		// getSubProjects order.
		templateBox.setSelectedIndex(GuiController.getCurrentSubIndex());
		// Values are copied by default.
		JCheckBox withValuesBox = new JCheckBox(Localization.getCaption("addProjectDialog.withValues"), true);
		// Filled from COLOR_KEYS, so the selected index picks the colour with the same index in
		// COLORS. The first entry, black, starts selected.
		JComboBox<String> colorBox = new JComboBox<String>();
		for (String colorKey : COLOR_KEYS)
			colorBox.addItem(Localization.getCaption(colorKey));

		// Two columns with as many rows as needed, so each label sits to the left of its field.
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel(Localization.getCaption("addProjectDialog.nameLabel")));
		panel.add(nameField);
		panel.add(new JLabel(Localization.getCaption("addProjectDialog.template")));
		panel.add(templateBox);
		// An empty label fills the left cell beside the checkbox, which keeps the two-column pairs
		// aligned.
		panel.add(new JLabel(""));
		panel.add(withValuesBox);
		panel.add(new JLabel(Localization.getCaption("color")));
		panel.add(colorBox);

		// Any answer other than OK, including closing the dialog, ends without a change.
		if (JOptionPane.showConfirmDialog(GuiController.getMainWindow(), panel, Localization.getCaption("addSubProject"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// A name that is empty after trimming is rejected with an alert. The dialog is not shown
		// again, so the entries are lost.
		if (nameField.getText().trim().equals("")) {
			GuiController.alert("addSubProject", "addProjectDialog.nameCannotBeEmpty");
			return;
		}
		// The template index is the position in getSubProjects, where the master is 0
		GuiController.addSubProject(nameField.getText().trim(), templateBox.getSelectedIndex(), withValuesBox.isSelected(),
				COLORS[colorBox.getSelectedIndex()]);
	}

	/**
	 * The old password is checked only when the project already has one; an empty new password
	 * removes it. setPassword reports the result.
	 */
	private void setPassword() {
		JPasswordField oldField = new JPasswordField(20);
		JPasswordField newField = new JPasswordField(20);
		JPasswordField repeatField = new JPasswordField(20);
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel(Localization.getCaption("passwordDialog.oldPassword")));
		panel.add(oldField);
		panel.add(new JLabel(Localization.getCaption("passwordDialog.newPassword")));
		panel.add(newField);
		panel.add(new JLabel(Localization.getCaption("passwordDialog.repeatPassword")));
		panel.add(repeatField);

		// The three char arrays are turned into Strings and passed on as they are. This method
		// does not itself compare the new password with the repeated one.
		if (JOptionPane.showConfirmDialog(GuiController.getMainWindow(), panel, Localization.getCaption("passwordDialog.title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
			GuiController.setPassword(new String(oldField.getPassword()), new String(newField.getPassword()),
					new String(repeatField.getPassword()));
	}
}
