/*
 * Drives the main menu of the running Swing program. start() launches GuiController once for the
 * class, with user.home moved to a temporary directory, and waits for a project and a visible
 * window. Each test then opens a new project. Menu items are found by their localized caption and
 * clicked on the event thread. Jobs that open a modal dialog are started with later(), so the test
 * thread can find the dialog, fill it in or press a button, and only then wait on the FutureTask.
 * The tests share GuiController's static state and any windows left by earlier tests, so the
 * helpers fetch the current main window on every call.
 */
package net.midaro.cmc.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.GuiProject;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.OutputFixture;
import net.midaro.cmc.controller.action.UndoableAction;
import net.midaro.cmc.dao.CmcXmlDao;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.gui.MainWindow;
import net.midaro.cmc.gui.TabPanel;
import net.midaro.cmc.gui.component.TreeNavigationNode;
import net.midaro.cmc.gui.model.CurrenciesGridModel;
import net.midaro.cmc.gui.tab.TabContentPanel;
import net.midaro.tools.security.JaSyptSecurityController;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main menu, used through the menu's own items (or, where the item only asks for
 * a file name, the GuiController method it calls). Needs a display: run under xvfb-run.
 */
public class MenuTest {
	/**
	 * The temporary user home; saved projects, copied templates and the logo image are also
	 * written here.
	 */
	private static File dir;

	/**
	 * Starts the program on the project's templates, with the settings in a temporary user
	 * directory instead of the real ~/Library.
	 */
	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("cmc-menu").toFile();
		System.setProperty("user.home", dir.getAbsolutePath());
		GuiController.main(new String[] { "." });
		// Polls up to 300 times at 50 ms, about 15 s in all; if the window never shows, the loop
		// simply ends and the first test fails instead.
		for (int i = 0; i < 300 && !(GuiController.hasProject() && GuiController.getMainWindow().isShowing()); i++)
			Thread.sleep(50);
	}

	/** Every test works on a new project of its own. */
	@Before
	public void newProject() throws Exception {
		// invokeAndWait, so the project is current before the test body reads GuiController.
		edt(() -> GuiController.newProject());
	}

	@Test
	public void newItemOpensANewProject() throws Exception {
		// Counted first, so the assertion holds whatever projects earlier tests left open.
		int count = GuiController.getProjectList().size();
		click("menu.file.new");
		assertEquals(count + 1, GuiController.getProjectList().size());
		assertTrue(GuiController.isNewProject());
	}

	@Test
	public void saveAsWritesTheProjectThatLoadsBackAndIsARecentFile() throws Exception {
		GuiController.getProject().getProjectSettings().setProjectName("Spot A");
		// The path is given without an extension; the assertions below expect the file at
		// spot-a.cmcx. call() is used because saveProject returns a value and must run on the
		// event thread.
		assertTrue(call(() -> GuiController.saveProject(new File(dir, "spot-a").getAbsolutePath())));

		String path = new File(dir, "spot-a.cmcx").getAbsolutePath();
		assertEquals("Spot A", new CmcXmlDao().loadProject(path).getProjectSettings().getProjectName());
		// After the save, the storage path is the full file name, extension included.
		assertEquals(path, GuiController.getStoragePath());
		assertFalse(guiProject().hasChanges());
		// The menu follows the recent files
		assertEquals(path, ((JMenu) item("menu.file.recentFiles")).getItem(0).getText());
	}

	/**
	 * The project is saved first, so it has a path and the save item writes without asking for a
	 * file name.
	 */
	@Test
	public void saveItemWritesTheChangesAndLeavesNoneUnsaved() throws Exception {
		String path = new File(dir, "spot-b.cmcx").getAbsolutePath();
		call(() -> GuiController.saveProject(path));
		GuiController.getProject().getProjectSettings().setProjectName("Spot B");
		// Renaming after the save has to register as an unsaved change, or the next assertion
		// would prove nothing.
		assertTrue(guiProject().hasChanges());

		click("menu.file.save");
		assertEquals("Spot B", new CmcXmlDao().loadProject(path).getProjectSettings().getProjectName());
		assertFalse(guiProject().hasChanges());
	}

	@Test
	public void failedSaveIsReported() throws Exception {
		// The directory "missing" does not exist, so the save fails. later() is needed because the
		// failure alert is modal and invokeAndWait would block on it.
		FutureTask<Boolean> save = later(() -> GuiController.saveProject(new File(dir, "missing/spot").getAbsolutePath()));
		JDialog alert = dialog();
		assertEquals(Localization.getCaption("message.save"), alert.getTitle());
		// null means the option pane's OK button.
		press(alert, null);
		assertFalse(save.get());
		// A failed save leaves the project new, with no storage path.
		assertTrue(GuiController.isNewProject());
	}

	@Test
	public void exportItemOpensACopyInANewWindow() throws Exception {
		MainWindow window = GuiController.getMainWindow();
		CalculationProject project = GuiController.getProject();
		click("menu.file.exportProject");
		// The export is shown in a different window and project object, but with the same project
		// name.
		assertNotSame(window, GuiController.getMainWindow());
		assertNotSame(project, GuiController.getProject());
		assertEquals(project.getProjectSettings().getProjectName(), GuiController.getProject().getProjectSettings().getProjectName());
	}

	@Test
	public void closeItemClosesTheWindowAndItsProject() throws Exception {
		MainWindow window = GuiController.getMainWindow();
		GuiProject project = guiProject();
		click("menu.file.close");
		// Closing may complete after the click returns, so the test polls up to 100 × 50 ms (5 s)
		// for the project to leave the list.
		for (int i = 0; i < 100 && GuiController.getProjectList().contains(project); i++)
			Thread.sleep(50);
		assertFalse(window.isDisplayable());
		assertFalse(GuiController.getProjectList().contains(project));
	}

	/** A new action after an undo leaves nothing to redo. */
	@Test
	public void undoAndRedoItemsReverseAndReapplyTheLastAction() throws Exception {
		final List<String> done = new ArrayList<String>();
		// The recording action logs every undo and redo. Trace: undo logs "undo first", the first
		// redo logs "redo first", and the second redo finds nothing to redo and logs nothing.
		GuiController.addUndoableAction(recording("first", done));
		click("menu.edit.undo");
		click("menu.edit.redo");
		click("menu.edit.redo");
		assertEquals("[undo first, redo first]", done.toString());

		click("menu.edit.undo");
		// Adding an action after the undo clears the redo step, so the redo below adds no entry
		// and the list keeps three.
		GuiController.addUndoableAction(recording("second", done));
		click("menu.edit.redo");
		assertEquals("[undo first, redo first, undo first]", done.toString());
	}

	/**
	 * An UndoableAction that only appends "undo name" or "redo name" to the shared list, so the
	 * order of calls can be checked.
	 */
	private static UndoableAction recording(final String name, final List<String> done) {
		return new UndoableAction() {
			public void undo() { done.add("undo " + name); }
			public void redo() { done.add("redo " + name); }
			public String getDescription() { return name; }
		};
	}

	/** Deleting a currency leaves the abroad entries that use another one as they are. */
	@Test
	public void deletingACurrencyKeepsTheOtherCurrenciesOfTheEntries() throws Exception {
		// CHF and JPY are appended; the row deleted below is the last one, JPY, while the abroad
		// entry uses CHF.
		CalculationProject project = GuiController.getProject();
		List<Currency> currencies = project.getGenericSettings().getCurrencies();
		Currency kept = new Currency("CHF", BigDecimal.ONE);
		currencies.add(kept);
		currencies.add(new Currency("JPY", BigDecimal.ONE));
		CalculationGroup group = project.getGroupById(41);
		CalculationEntry entry = new CalculationEntry("DE", "abroad");
		group.addExternalEntry(entry);
		entry.setParentGroup(group);
		entry.setDomestic(false);
		entry.setCurrency(kept);

		// The grid model is built on the event thread through call(), as the GUI would build it.
		CurrenciesGridModel model = call(CurrenciesGridModel::new);
		// deleteRow asks for confirmation in a modal dialog, so it runs through later() and the
		// "yes" button is pressed from the test thread.
		FutureTask<Void> delete = later(() -> { model.deleteRow(currencies.size() - 1); return null; });
		press(dialog(), Localization.getCaption("yes"));
		delete.get();
		// With the list […, CHF, JPY], deleting the last row leaves CHF at the end.
		assertEquals(kept, currencies.get(currencies.size() - 1));
		assertEquals("CHF", entry.getCurrency().getCurrencyCode());
	}

	@Test
	public void rowItemsInsertAppendAndDeleteEntries() throws Exception {
		CalculationGroup group = showGroupWithEntries();
		int count = group.getInternalEntries().size();
		// Insert and append each add one domestic entry to the shown group.
		click("menu.edit.insertRow");
		click("menu.edit.appendRow");
		assertEquals(count + 2, group.getInternalEntries().size());

		edt(() -> GuiController.getCurrentPanel().getGrid().setRowSelectionInterval(0, 0));
		CalculationEntry first = group.getInternalEntries().get(0);
		// Deleting may or may not ask first; answerIfAsked covers both cases before the test waits
		// on the task.
		FutureTask<Void> delete = later(() -> { item("menu.edit.deleteRow").doClick(); return null; });
		answerIfAsked();
		delete.get();
		assertEquals(count + 1, group.getInternalEntries().size());
		// Row 0 was selected, so it is the first entry that must be gone.
		assertFalse(group.getInternalEntries().contains(first));
	}

	@Test
	public void rowColourItemColoursTheSelectedRowUndoably() throws Exception {
		CalculationGroup group = showGroupWithEntries();
		edt(() -> GuiController.getCurrentPanel().getGrid().setRowSelectionInterval(0, 0));
		// The item is found by the caption of "color.red". The colour expected on the entry field
		// is 200, 0, 0, not Color.RED.
		click("color.red");
		assertEquals(new Color(200, 0, 0), group.getInternalEntries().get(0).getFieldColor("entry"));
		click("menu.edit.undo");
		// Undo must remove the colour entirely, leaving null rather than some default.
		assertNull(group.getInternalEntries().get(0).getFieldColor("entry"));
	}

	@Test
	public void commentItemSetsTheMemoOfTheSelectedRow() throws Exception {
		CalculationGroup group = showGroupWithEntries();
		edt(() -> GuiController.getCurrentPanel().getGrid().setRowSelectionInterval(0, 0));
		FutureTask<Void> comment = later(() -> { item("menu.edit.addComment").doClick(); return null; });
		JDialog dialog = dialog();
		// The first text component inside the comment dialog receives the memo.
		edt(() -> find(dialog, JTextComponent.class).get(0).setText("Call the agency"));
		press(dialog, Localization.getCaption("dialog.button.ok"));
		comment.get();
		assertEquals("Call the agency", group.getInternalEntries().get(0).getFieldMemo("entry"));
	}

	@Test
	public void setValuesForTheProjectKeepsTheDomesticAndAbroadGrids() throws Exception {
		showGroupWithEntries();
		// Only the hours value is given, for the whole project. The domestic and abroad grids must
		// still sit at tabs 0 and 1 afterwards.
		edt(() -> GuiController.setValues(null, new BigDecimal(3), null, GuiController.VALUE_OPTION_WHOLE_PROJECT));
		TabPanel tabs = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel();
		assertEquals(Localization.getCaption("tab.domestic"), tabs.getDataTabbedPane().getTitleAt(0));
		assertEquals(Localization.getCaption("tab.abroad"), tabs.getDataTabbedPane().getTitleAt(1));
	}

	@Test
	public void languageItemSwitchesTheLanguageAndKeepsTheShownTab() throws Exception {
		// Without scope groups the PDF tool tabs are missing, so tab positions and keys differ
		GuiController.getProject().getScopeGroups().clear();
		edt(() -> GuiController.getMainWindow().reload());
		showGroupWithEntries();
		TabPanel tabs = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel();
		edt(() -> tabs.getDataTabbedPane().setSelectedComponent(tabs.getGridPanelByTabId(6)));
		// The other of EN and DE is chosen, so the click is sure to change the language.
		String language = "EN".equals(Localization.getLanguage()) ? "DE" : "EN";

		edt(() -> languageItem(language).doClick());
		assertEquals(language, Localization.getLanguage());
		// The tab panel is fetched again because switching the language rebuilds it; the old
		// reference would show the old state.
		TabPanel newTabs = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel();
		assertEquals(6, newTabs.getActiveGridPanel().getGridModel().getDataTab());
	}

	@Test
	public void windowItemsSwitchBetweenTabsAndSeparateWindows() throws Exception {
		click("menu.view.separateWindows");
		assertEquals(AppSettings.WINDOW_OPTION_SEPARATE, AppSettings.getWindowOption());
		// In separate-window mode, every open project's window must be visible.
		for (GuiProject project : GuiController.getProjectList())
			assertTrue(project.getWindow().isVisible());
		click("menu.view.tabs");
		assertTrue(GuiController.isTabMode());
	}

	@Test
	public void treeItemsExpandCollapseAndPage() throws Exception {
		JTree tree = GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree();
		click("menu.view.collapseAll");
		// The row count when collapsed is the baseline that expanding must exceed.
		int collapsed = tree.getRowCount();
		click("menu.view.expandAll");
		assertTrue(tree.getRowCount() > collapsed);

		CalculationGroup group = showGroupWithEntries();
		// The next page selects a tree node other than the group, and the previous page returns to
		// it.
		click("menu.view.nextPage");
		long next = ((TreeNavigationNode) tree.getLastSelectedPathComponent()).getNodeId();
		assertTrue(next != group.getId());
		click("menu.view.previousPage");
		assertEquals(group.getId(), ((TreeNavigationNode) tree.getLastSelectedPathComponent()).getNodeId());
	}

	@Test
	public void passwordItemSetsTheFirstPassword() throws Exception {
		// The dialog's second and third password fields get the same text, and the first is left
		// empty; OK then brings up a confirmation alert.
		FutureTask<Void> password = later(() -> { item("passwordDialog.title").doClick(); return null; });
		JDialog dialog = dialog();
		edt(() -> {
			List<JPasswordField> fields = find(dialog, JPasswordField.class);
			fields.get(1).setText("secret");
			fields.get(2).setText("secret");
		});
		press(dialog, null);
		JDialog alert = dialog();
		assertEquals(Localization.getCaption("passwordDialog.passwordsChanged"), message(alert));
		press(alert, null);
		password.get();
		// The master project's stored password is checked through JaSyptSecurityController, not by
		// string comparison.
		assertTrue(new JaSyptSecurityController().checkPassword("secret", GuiController.getMasterProject().getInternalPassword()));
	}

	@Test
	public void subProjectItemsAddRenameAndDelete() throws Exception {
		FutureTask<Void> add = later(() -> { item("addSubProject").doClick(); return null; });
		JDialog dialog = dialog();
		edt(() -> find(dialog, JTextField.class).get(0).setText("Cut B"));
		press(dialog, null);
		add.get();
		// Two sub-projects: the one already there plus "Cut B", which becomes the current one.
		assertEquals(2, GuiController.getSubProjects().size());
		assertEquals("Cut B", GuiController.getProject().getShortName());

		// The same name again is refused, with the job as title and the reason as message
		FutureTask<Boolean> again = later(() -> GuiController.addSubProject("Cut B", 0, true, Color.red));
		JDialog alert = dialog();
		assertEquals(Localization.getCaption("addSubProject"), alert.getTitle());
		press(alert, null);
		assertFalse(again.get());

		FutureTask<Void> rename = later(() -> { item("renameSubProject").doClick(); return null; });
		JDialog renameDialog = dialog();
		edt(() -> find(renameDialog, JTextField.class).get(0).setText("Cut C"));
		press(renameDialog, Localization.getCaption("dialog.button.ok"));
		rename.get();
		assertEquals("Cut C", GuiController.getProject().getShortName());

		FutureTask<Void> delete = later(() -> { item("deleteSubProject").doClick(); return null; });
		press(dialog(), Localization.getCaption("yes"));
		delete.get();
		// Deleting the renamed sub-project leaves one again.
		assertEquals(1, GuiController.getSubProjects().size());
	}

	// ---- helpers ----

	private static GuiProject guiProject() {
		// The project of whichever main window is current right now.
		return GuiController.getMainWindow().getGuiProject();
	}

	/** Selects the first sub group with domestic entries and shows its domestic grid. */
	private static CalculationGroup showGroupWithEntries() throws Exception {
		// Sub-groups are searched in template order, and the first one with domestic entries wins;
		// its tree node is selected and tab 0 shown, so the menu items act on its grid.
		for (CalculationGroup group : GuiController.getProject().getCalculationGroups())
			for (CalculationGroup subGroup : group.getSubGroups())
				if (subGroup.getInternalEntries().size() > 0) {
					edt(() -> {
						GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().selectGroup(subGroup.getId());
						GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getDataTabbedPane().setSelectedIndex(0);
					});
					return subGroup;
				}
		throw new AssertionError("the template has no group with entries");
	}

	/** The item of the current window's menu with the caption of the key. */
	private static JMenuItem item(String captionKey) {
		// The match is by caption, so it depends on the current language; if two items share a
		// caption, the first in find() order is returned.
		String caption = Localization.getCaption(captionKey);
		for (JMenuItem item : find(GuiController.getMainWindow().getJMenuBar(), JMenuItem.class))
			if (caption.equals(item.getText()))
				return item;
		throw new AssertionError("no menu item " + captionKey);
	}

	private static JMenuItem languageItem(String language) {
		// The items of the language menu are expected in the same order as
		// getSupportedLanguages().
		JMenu languages = (JMenu) item("language");
		return languages.getItem(Localization.getSupportedLanguages().indexOf(language));
	}

	private static void click(String captionKey) throws Exception {
		// Clicked on the event thread and waited for; the click must not open a modal dialog, or
		// this call would block.
		edt(() -> item(captionKey).doClick());
	}

	/** All components of the type inside the container, menus included, in order. */
	private static <T extends Component> List<T> find(Container container, Class<T> type) {
		// Depth-first search: a match is added before its own descendants, so the indexes used by
		// the tests follow the visual order of the components.
		List<T> result = new ArrayList<T>();
		// A JMenu keeps its items in its popup, which getComponents() does not return, so
		// getMenuComponents() is used.
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
		for (Component child : children) {
			if (type.isInstance(child))
				result.add(type.cast(child));
			if (child instanceof Container)
				result.addAll(find((Container) child, type));
		}
		return result;
	}

	private static void edt(Runnable runnable) throws Exception {
		// Blocks until the job has run. Any exception it throws arrives wrapped in
		// InvocationTargetException, and this must not be called from the event thread itself.
		SwingUtilities.invokeAndWait(runnable);
	}

	private static <T> T call(Callable<T> callable) throws Exception {
		// Wrapping in a FutureTask lets the job return a value. get() then returns it, or throws
		// ExecutionException if the job failed.
		FutureTask<T> task = new FutureTask<T>(callable);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Runs on the event thread without waiting, for jobs that open a modal dialog. */
	private static <T> FutureTask<T> later(Callable<T> callable) {
		FutureTask<T> task = new FutureTask<T>(callable);
		// invokeLater returns at once, so the test thread stays free to answer the dialog; the
		// task's get() waits for the job to finish.
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Waits for the modal dialog the job opens. */
	private static JDialog dialog() throws Exception {
		// Polls up to 200 × 50 ms (10 s). The first showing JDialog in Window.getWindows() order
		// is returned, so only one dialog should be open at a time.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					return (JDialog) window;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	/** Presses the button with the text, or the OK button for null, and waits until it closed. */
	private static void press(JDialog dialog, String text) throws Exception {
		// For null, the caption is the option pane's OK text in the dialog's locale, so the match
		// works in either language.
		String caption = text != null ? text : UIManager.getString("OptionPane.okButtonText", dialog.getLocale());
		// Only the first button with the caption is pressed; if none matches, nothing is pressed
		// and the wait below runs its full 5 s.
		for (JButton button : find(dialog, JButton.class))
			if (caption.equals(button.getText())) {
				edt(button::doClick);
				break;
			}
		// Waits up to 100 × 50 ms for the dialog to close, so the next step does not find the same
		// dialog again.
		for (int i = 0; i < 100 && dialog.isShowing(); i++)
			Thread.sleep(50);
	}

	/** Confirms a question if the job asks one. */
	private static void answerIfAsked() throws Exception {
		// A fixed half-second pause, because the job may ask nothing; after that, "yes" is pressed
		// on any dialog that is showing.
		Thread.sleep(500);
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing())
				press((JDialog) window, Localization.getCaption("yes"));
	}

	private static String message(JDialog dialog) {
		// The first label with non-empty text is taken as the message; null if there is none.
		for (JLabel label : find(dialog, JLabel.class))
			if (label.getText() != null && !label.getText().isEmpty())
				return label.getText();
		return null;
	}

	@Test
	public void openItemShowsTheFilesProjectAndFiguresInANewWindow() throws Exception {
		showGroupWithEntries().getInternalEntries().get(0).setValues(BigDecimal.ONE, BigDecimal.ONE, new BigDecimal(1000));
		GuiController.getProject().getProjectSettings().setProjectName("Spot C");
		String path = new File(dir, "spot-c.cmcx").getAbsolutePath();
		// Saved through the DAO directly, so the current window's storage path stays unchanged and
		// the open item has to load a file that is not yet open.
		assertTrue(new CmcXmlDao().saveProject(GuiController.getProject(), path));
		// The grand total is taken as text, so it can be compared with the labels of the new
		// window.
		String total = GuiController.getGrandGrandTotalText();
		MainWindow window = GuiController.getMainWindow();

		FutureTask<Void> open = later(() -> { item("menu.file.open").doClick(); return null; });
		// The file chooser is found inside the open dialog; approveSelection() stands for the user
		// confirming the chosen file.
		JFileChooser chooser = find(dialog(), JFileChooser.class).get(0);
		edt(() -> {
			chooser.setSelectedFile(new File(path));
			chooser.approveSelection();
		});
		open.get();
		assertNotSame(window, GuiController.getMainWindow());
		// The new window's title is the path of the file it loaded.
		assertEquals(path, GuiController.getMainWindow().getTitle());
		List<String> labels = call(() -> {
			List<String> texts = new ArrayList<String>();
			for (JLabel label : find(GuiController.getMainWindow().getVersionPanel(), JLabel.class))
				texts.add(label.getText());
			return texts;
		});
		// The version panel's first label starts with the project name and " / ".
		assertTrue(labels.toString(), labels.get(0).startsWith("Spot C / "));
		assertTrue(labels.toString(), labels.contains(total));
	}

	@Test
	public void fullPasteItemAddsACopyWithItsHiddenValuesAndOwnId() throws Exception {
		CalculationGroup group = showGroupWithEntries();
		CalculationEntry source = group.getInternalEntries().get(0);
		// The actual total shows on the balance tab only
		source.setActualTotal(new BigDecimal(400));
		edt(() -> GuiController.getCurrentPanel().getGrid().setRowSelectionInterval(0, 0));
		click("menu.edit.copy");
		// Copy, then full paste, which appends the copy at the end of the entries.
		click("menu.edit.fullPaste");

		List<CalculationEntry> entries = group.getInternalEntries();
		CalculationEntry pasted = entries.get(entries.size() - 1);
		// The grid's row count must match the entries, so the pasted row is shown as well.
		assertEquals(entries.size(), GuiController.getCurrentPanel().getGrid().getRowCount());
		// compareTo ignores scale, which equals does not: 400 and 400.00 compare as equal here.
		assertEquals(0, new BigDecimal(400).compareTo(pasted.getActualTotal()));
		// The copy must get an entry id of its own.
		assertTrue(pasted.getEntryId() != source.getEntryId());
	}

	@Test
	public void adjustItemGivesAllOrTheSelectedRowsTheFirstSelectedValue() throws Exception {
		CalculationGroup group = showGroupWithEntries();
		// Appending makes at least three entries, so rows 1 and 2 can behave differently in the
		// second step.
		click("menu.edit.appendRow");
		TabContentPanel panel = GuiController.getCurrentPanel();
		int column = panel.getGridModel().findColumn(Localization.getCaption("grid.badWeatherRelevant"));
		edt(() -> {
			// Row 0 is set to true and is the only row selected, so the adjust item gives every
			// entry true.
			panel.getGrid().setValueAt(true, 0, column);
			panel.getGrid().setRowSelectionInterval(0, 0);
		});
		click("grid.badWeatherRelevant");
		for (CalculationEntry entry : group.getInternalEntries())
			assertTrue(entry.isCausesWeatherdayCosts());

		edt(() -> {
			panel.getGrid().setValueAt(false, 0, column);
			// Row 0 is now false and rows 0–1 are selected, so only row 1 takes false; row 2 keeps
			// the true from the first step.
			panel.getGrid().setRowSelectionInterval(0, 1);
		});
		click("grid.badWeatherRelevant");
		assertFalse(group.getInternalEntries().get(1).isCausesWeatherdayCosts());
		assertTrue(group.getInternalEntries().get(2).isCausesWeatherdayCosts());
	}

	@Test
	public void pdfLogoItemPutsTheCustomImageIntoTheNextPdf() throws Exception {
		File logo = new File(dir, "logo.png");
		// A blank 97 × 13 image; its unusual size makes it easy to recognise among the images in
		// the PDF.
		ImageIO.write(new BufferedImage(97, 13, BufferedImage.TYPE_INT_RGB), "png", logo);
		FutureTask<Void> choose = later(() -> { item("menu.print.pdfLogo").doClick(); return null; });
		JDialog dialog = dialog();
		// What the dialog's file chooser does with the chosen file
		edt(() -> {
			find(dialog, JTextField.class).get(0).setText(logo.getPath());
			find(dialog, JRadioButton.class).get(1).doClick();
		});
		press(dialog, Localization.getCaption("dialog.button.ok"));
		choose.get();

		long since = OutputFixture.now();
		// OutputFixture.run closes any dialog that appears while the PDF is written.
		OutputFixture.run(() -> item("menu.print.pdf.ENTRY_IF_NOT_EMPTY").doClick());
		PdfReader reader = new PdfReader(OutputFixture.newestPdf(OutputFixture.userDir(), since).getPath());
		List<String> images = new ArrayList<String>();
		// Starts at 1 because xref entry 0 is always a free entry. Every stream whose subtype is
		// Image is listed as "width x height", for example "97x13".
		for (int i = 1; i < reader.getXrefSize(); i++)
			if (reader.getPdfObject(i) instanceof PRStream) {
				PRStream stream = (PRStream) reader.getPdfObject(i);
				if (PdfName.IMAGE.equals(stream.get(PdfName.SUBTYPE)))
					images.add(stream.get(PdfName.WIDTH) + "x" + stream.get(PdfName.HEIGHT));
			}
		assertTrue(images.toString(), images.contains("97x13"));
	}

	@Test
	public void openingAnOpenFileAgainMakesItCurrent() throws Exception {
		String path = new File(dir, "open-a").getAbsolutePath();
		// Saved without an extension, so the file name becomes open-a.cmcx, which is the name
		// loaded below.
		call(() -> GuiController.saveProject(path));
		MainWindow window = GuiController.getMainWindow();
		edt(() -> GuiController.newProject());

		edt(() -> GuiController.loadProject(path + ".cmcx"));
		assertEquals(path + ".cmcx", GuiController.getStoragePath());
		// Loading a file that is already open makes its window current again; it must not open a
		// second one.
		assertSame(window, GuiController.getMainWindow());
	}

	@Test
	public void openingAFileInSeparateWindowsReplacesTheNewProjectWithItsWindow() throws Exception {
		GuiProject blank = guiProject();
		// Only the unchanged new project stays open
		edt(() -> { for (GuiProject p : new ArrayList<GuiProject>(GuiController.getProjectList())) if (p != blank) p.getWindow().dispose(); });
		click("menu.view.separateWindows");
		File file = new File(dir, "replacing.cmcx");
		// Files.copy fails if the target exists; the file name is used by this test alone, inside
		// the shared directory.
		Files.copy(new File("templates/default.cmcx").toPath(), file.toPath());

		edt(() -> GuiController.loadProject(file.getAbsolutePath()));
		click("menu.view.tabs");
		// The unchanged new project is replaced: its window is hidden, and only the loaded project
		// remains in the list.
		assertFalse(blank.getWindow().isVisible());
		assertEquals(1, GuiController.getProjectList().size());
	}

	@Test
	public void renameRefusesADuplicateNameAndChangesTheColourAlone() throws Exception {
		call(() -> GuiController.addSubProject("Cut B", 0, true, Color.red));
		// "Cut C" is added last and is the current sub-project when the rename is tried.
		call(() -> GuiController.addSubProject("Cut C", 0, true, Color.red));
		FutureTask<Boolean> rename = later(() -> GuiController.renameSelectedSubProject("Cut B", Color.red));
		JDialog alert = dialog();
		assertEquals(Localization.getCaption("renameSubProject"), alert.getTitle());
		press(alert, null);
		assertFalse(rename.get());
		// After the refused rename, the current sub-project keeps the name "Cut C".
		assertEquals("Cut C", GuiController.getProject().getShortName());

		// Renaming to its own name is accepted, so only the colour changes.
		assertTrue(call(() -> GuiController.renameSelectedSubProject("Cut C", Color.blue)));
		assertEquals(Color.blue, GuiController.getProject().getProjectColor());
	}

	@Test
	public void deletingTheMasterKeepsTheNewMastersPdfSettings() throws Exception {
		call(() -> GuiController.addSubProject("Cut B", 0, true, Color.red));
		// Index 0 is the master, so the delete item removes it and "Cut B" takes its place.
		edt(() -> GuiController.switchSubProject(0));
		FutureTask<Void> delete = later(() -> { item("deleteSubProject").doClick(); return null; });
		press(dialog(), Localization.getCaption("yes"));
		delete.get();

		// The setting is made on the new master's PDF settings and must survive a save and a
		// reload.
		GuiController.getPdfSettings().setPrintWeatherday(true);
		String path = new File(dir, "promoted").getAbsolutePath();
		call(() -> GuiController.saveProject(path));
		CalculationProject loaded = new CmcXmlDao().loadProject(path + ".cmcx");
		assertEquals("Cut B", loaded.getShortName());
		assertTrue(loaded.getPdfSettings().doPrintWeatherday());
	}
}
