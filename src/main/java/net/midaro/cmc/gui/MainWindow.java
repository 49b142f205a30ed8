/*
 * Builds and runs the Swing frame for one GuiProject. init lays out the open-files strip, header,
 * version panel and body, and connects the body's navigation tree to the tab, version and category
 * panels. It also sets the icons and registers the frame as window, component and option listener.
 * Bounds come from a per-user properties file on first show and are written back on close. The
 * close button is handled by windowClosing, which disposes only after the project's save check
 * passes, and windowClosed then hands the frame to GuiController. setGuiProject must come before
 * init, because init ends by calling guiProject.updateSaveCompareData.
 */
package net.midaro.cmc.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.GuiProject;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.event.UpdateListener;
import net.midaro.cmc.controller.filter.CmcFileFilter;
import net.midaro.cmc.gui.menu.Menu;
import net.midaro.cmc.gui.model.TreeNavigationModel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MainWindow extends JFrame implements WindowListener, ComponentListener, UpdateListener<Integer> {
	private static final long serialVersionUID = 9119699408452481212L;
	/**
	 * One filter instance is shared and added to each save chooser that askSaveChanges creates.
	 */
	private static final CmcFileFilter CMC_FILE_FILTER = new CmcFileFilter();
	/**
	 * Per-user window geometry file, read by initSize and rewritten by saveProperties.
	 */
	private static String propertiesFilename = Environment.getUserFile("window.properties");
	private Logger log = LogManager.getLogger(MainWindow.class);
	
	private BodyPanel bodyPanel;
	private HeaderPanel headerPanel;
	private VersionPanel versionPanel;
	private OpenFilesPanel openFilesPanel;
	private JPanel panel;

	private GuiProject guiProject;

	/**
	 * Set after the first componentShown, so later shows keep the current bounds instead of
	 * reloading them from the file.
	 */
	private boolean sizeInitialized;
	private Dimension panelSize = new Dimension(800, 600);
	/**
	 * Lower bound that both initSize and componentResized enforce.
	 */
	private Dimension minimumSize = new Dimension(640, 480);
	private Point initialPosition = new Point(100, 100);

	public void init(boolean showWindow) {
		
		initComponents();
		// Option changes arrive in valueChanged, which shows or hides the open-files strip.
		AppSettings.addWindowOptionListener(this);
		
		String iconName = AppSettings.getConfiguration().getApplicationIcon();
		// Only the first two dot-separated parts are used, so the name needs at least one dot:
		// "app.png" yields "app-16.png", "app-32.png" and "app.png".
		String[] nameParts = iconName.split("\\.");
		List<Image> iconList = new ArrayList<Image>();
		// The empty suffix gives the unsuffixed base image as the largest icon.
		String[] iconSizes = {"-16", "-32", ""};
		
		for (int i = 0; i < iconSizes.length; i++) {
			String iconPath = String.format("%s%s.%s", nameParts[0], iconSizes[i], nameParts[1]);
			URL iconUrl = Environment.getResourceUrl(iconPath);

			ImageIcon icon = new ImageIcon(iconUrl);
			iconList.add(icon.getImage());
		}
		
		setIconImages(iconList);

		// Sizes the frame to its preferred size; the stored bounds are applied later, when the
		// frame is first shown.
		pack();

		addWindowListener(this);
		addComponentListener(this);
		setResizable(true);
		// The close button then only fires windowClosing, so the window can stay open when the
		// save check refuses.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Building the panels fills in defaults of the project, which are no edits of the user,
		// so the unchanged state is taken again once the window is built.
		guiProject.updateSaveCompareData();
	}
	
	/**
	 * Rebuilds menu bar and panels from the current state and replaces the panel fields; validate
	 * is needed because components were added to a container that may already be shown.
	 */
	public void reload() {
		getContentPane().removeAll();
		
		initComponents();
		
		this.validate();
		this.repaint();
	}
	
	/**
	 * Lays the panels out in one grid column of four rows; only the body row gets vertical weight,
	 * so the three upper rows keep their preferred height.
	 */
	private void initComponents() {
		setJMenuBar(new Menu());

		panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		panel.setOpaque(false);
		panel.setLayout(layout);
		
		// Add open files panel
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;

		openFilesPanel = new OpenFilesPanel();
		panel.add(openFilesPanel, c);
		
		// Add header panel
		c.gridy++;
		
		headerPanel = new HeaderPanel();
		panel.add(headerPanel, c);
		
		// Add version panel
		c.gridy++;
		c.weighty = 0;
		
		versionPanel = new VersionPanel();
		panel.add(versionPanel, c);

		// Add body panel
		c.gridy++;
		// The body row takes all extra height and fills it in both directions.
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		
		bodyPanel = new BodyPanel();
		panel.add(bodyPanel, c);

		// Add panel to window
		getContentPane().add(panel);

		// Update tab panel on tree node click (mouse up and down)
		JTree tree = bodyPanel.getNavigationPanel().getTreeNavigationPanel().getTree();
		// A selection change shows the group of the newly selected node.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				bodyPanel.getDataPanel().getTabPanel().showCurrentGroup();
			}
		});
		// Clicking a node that is already selected fires no TreeSelectionEvent, so clicks are
		// passed on to the tab panel separately.
		tree.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				bodyPanel.getDataPanel().getTabPanel().checkShowCurrentGroup();
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
		});
		
		bodyPanel.getDataPanel().getTabPanel().listenTo(tree);
		
		// These panels implement TreeSelectionListener themselves and follow the tree selection
		// directly.
		final TreeSelectionListener versionListener = versionPanel;
		final TreeSelectionListener parentCategoryPanel = bodyPanel.getDataPanel().getParentCategoryPanel();
		final TreeSelectionListener categoryPanel = bodyPanel.getDataPanel().getCategoryPanel();
		
		tree.addTreeSelectionListener(versionListener);
		tree.addTreeSelectionListener(parentCategoryPanel);
		tree.addTreeSelectionListener(categoryPanel);
	}
	
	public BodyPanel getBodyPanel() {
		return bodyPanel;
	}

	public HeaderPanel getHeaderPanel() {
		return headerPanel;
	}

	public VersionPanel getVersionPanel() {
		return versionPanel;
	}
	
	public JPanel getPanel() {
		return this.panel;
	}
	
	/**
	 * Saves geometry and disposes without the unsaved-changes check that windowClosing makes.
	 */
	public void close() {
		// Save properties
		saveProperties();
		
		// Make Window invisible
		dispose();
	}

	/**
	 * Closes like the window's close button: after the save check the frame is disposed, and its
	 * windowClosed event removes the project. Always returns DO_NOTHING_ON_CLOSE.
	 */
	public int closeWindow() {
		// windowClosing does not read its event, so null is passed.
		windowClosing(null);

		return WindowConstants.DO_NOTHING_ON_CLOSE;
	}
	
	/**
	 * Reads the stored geometry: a size below the minimum in either dimension becomes 640x480
	 * (stored 600x700 gives 640x480), and a negative x or y moves the frame to 0,0. When the file
	 * cannot be read, the frame is maximized.
	 */
	private void initSize() {
		Properties properties = new Properties();
		Dimension size;
		Point position;
		
		try {
			properties.load(new FileInputStream(propertiesFilename));
			
			String widthProperty = properties.getProperty("width");
			String heightProperty = properties.getProperty("height");
			String xProperty = properties.getProperty("x");
			String yProperty = properties.getProperty("y");
			String maximizedProperty = properties.getProperty("maximized");

			int width = Integer.parseInt(widthProperty);
			int height = Integer.parseInt(heightProperty);
			// x and y are parsed as doubles because saveProperties writes them as Double strings
			// such as "100.0", which Integer.parseInt rejects.
			double x = Double.parseDouble(xProperty);
			double y = Double.parseDouble(yProperty);
			boolean maximized = Boolean.parseBoolean(maximizedProperty);
			
			if (width >= minimumSize.width && height >= minimumSize.height) {
				size = new Dimension(width, height);
			}
			else {
				size = minimumSize;
			}
			
			if (x < 0 || y < 0) {
				position = new Point(0, 0);
			}
			else {
				position = new Point((int) x, (int) y);
			}
			
			setBounds(position.x, position.y, size.width, size.height);
			
			if (maximized) {
				setExtendedState(Frame.MAXIMIZED_BOTH);
			}
		}
		catch (IOException e) {
			size = panelSize;
			position = initialPosition;

			setExtendedState(Frame.MAXIMIZED_BOTH);
		}
	}
	
	/**
	 * Window status changed to activated, set active project in GUI controller
	 */
	public void windowActivated(WindowEvent e) {
		// In tab mode the active project is switched by the open-files buttons, not by window
		// focus.
		if (!GuiController.isTabMode()) {
			GuiController.activateProject(guiProject);
		}
	}

	public void windowClosed(WindowEvent e) {
		// Fires after dispose, so GuiController sees only windows that actually closed.
		GuiController.windowClosed(this);
	}

	public void windowClosing(WindowEvent e) {
		// Ends any edit still running in the body panel before the unsaved-change check looks at
		// the project.
		stopEditing();
		
		// When the check returns false, the window stays open and nothing is written.
		if (guiProject.checkSaveProject()) {
			// Save properties
			saveProperties();
			
			// Make Window invisible
			dispose();
		}
	}

	public void saveProperties() {
		Properties properties = new Properties();

		try {
			properties.setProperty("width", ((Integer) getWidth()).toString());
			properties.setProperty("height", ((Integer) getHeight()).toString());
			properties.setProperty("x", ((Double) getLocation().getX()).toString());
			properties.setProperty("y", ((Double) getLocation().getY()).toString());
			
			// True only when both the horizontal and the vertical maximized bits are set.
			String maximized = Boolean.valueOf((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH).toString();
			
			properties.setProperty("maximized", maximized);
			
			File file = new File(propertiesFilename);
			// The whole file is replaced with the five current keys.
			FileOutputStream stream = new FileOutputStream(file);
			
			properties.store(stream, null);
		}
		catch (IOException ex) {
			log.error(String.format("Error writing properties to: %s", propertiesFilename), ex);
		}
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
	
	/**
	 * Header, version and both category panels are switched as one unit; isHeaderEnabled is true
	 * only when all four are enabled.
	 */
	public void setHeaderEnabled(boolean enabled) {
		headerPanel.setEnabled(enabled);
		versionPanel.setEnabled(enabled);
		bodyPanel.getDataPanel().getParentCategoryPanel().setEnabled(enabled);
		bodyPanel.getDataPanel().getCategoryPanel().setEnabled(enabled);
	}
	
	public boolean isHeaderEnabled() {
		if (!headerPanel.isEnabled()) {
			return false;
		}
		if (!versionPanel.isEnabled()) {
			return false;
		}
		if (!bodyPanel.getDataPanel().getParentCategoryPanel().isEnabled()) {
			return false;
		}
		if (!bodyPanel.getDataPanel().getCategoryPanel().isEnabled()) {
			return false;
		}
		
		return true;
	}
	
	public void setNavigationEnabled(boolean enabled) {
		bodyPanel.getNavigationPanel().setEnabled(enabled);
	}
	
	public boolean isNavigationEnabled() {
		if (!bodyPanel.getNavigationPanel().isEnabled()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Enforces the minimum size: resizing to 500x700 calls setSize(640, 700). That call fires
	 * another resize event, which then passes both checks.
	 */
	public void componentResized(ComponentEvent e) {
		int width = getWidth();
		int height = getHeight();
		boolean resize = false;

		if (width < minimumSize.width) {
			resize = true;
			width = minimumSize.width;
		}

		if (height < minimumSize.height) {
			resize = true;
			height = minimumSize.height;
		}
		
		if (resize) {
			setSize(width, height);
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * The stored size is applied on first show rather than in init, so it wins over the size set
	 * by pack.
	 */
	public void componentShown(ComponentEvent e) {
		if (sizeInitialized) {
			return;
		}
		
		initSize();
		
		sizeInitialized = true;
	}
	
	/**
	 * Returns true when the caller may go on. No gives true without saving; Cancel or closing the
	 * dialog gives false; Yes saves, and the result depends on that save.
	 */
	public boolean askSaveChanges() {
		int buttonClicked = JOptionPane.showConfirmDialog(this, Localization.getCaption("question.save.changes"), this.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);

		if (buttonClicked == JOptionPane.CANCEL_OPTION || buttonClicked == JOptionPane.CLOSED_OPTION) {
			return false;
		}
		else if (buttonClicked == JOptionPane.YES_OPTION) {
			JFileChooser chooser = new JFileChooser();
			
			chooser.addChoosableFileFilter(CMC_FILE_FILTER);
			
			// A new project has no storage path yet, so the target file is chosen first;
			// cancelling the chooser gives false, and a null save result gives false.
			if (guiProject.isNewProject()) {
				if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					try {						
						if (guiProject.saveProject(chooser.getSelectedFile().getAbsolutePath()) != null) {
							return true;
						}
						else {
							return false;
						}
					} catch (IOException e) {
						// After an IOException the method returns false, so the caller does not
						// go on as if the save had succeeded.
						e.printStackTrace();
						return false;
					}
				}
				else {
					return false;
				}
			}
			else {
				try {
					return guiProject.saveProject();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
	}

	public void setLanguage(String languageKey) {
		JTree tree = bodyPanel.getNavigationPanel().getTreeNavigationPanel().getTree(); 
		// A fresh model rebuilds the tree captions in the new language; the panels, menu and
		// buttons are then relabeled one by one.
		TreeNavigationModel model = new TreeNavigationModel();
		tree.setModel(model);
		
		bodyPanel.getDataPanel().getTabPanel().updateTabs();
		versionPanel.updateLabels();
		headerPanel.updateLabels();
		bodyPanel.getDataPanel().getParentCategoryPanel().updateLabel(GuiController.getProjectName());
		bodyPanel.getDataPanel().getCategoryPanel().updateLabel(Localization.getCaption("settings"));
		setJMenuBar(new Menu());
		bodyPanel.getNavigationPanel().getNavigationButtonPanel().updateButtonLabels();
		
		headerPanel.refreshSubCombo();
		
		repaint();
	}

	public GuiProject getGuiProject() {
		return guiProject;
	}

	public void setGuiProject(GuiProject guiProject) {
		this.guiProject = guiProject;
	}

	public void stopEditing() {
		bodyPanel.stopEditing();
	}
	
	/**
	 * Shows the open-files strip only in tab mode, refreshing its buttons, then packs the frame
	 * because the strip's height changed.
	 */
	public void refreshOpenFilesPanel() {
		if (!GuiController.isTabMode()) {
			openFilesPanel.setVisible(false);
		}
		else {
			openFilesPanel.setVisible(true);
			openFilesPanel.refresh();
			panel.requestFocus();
		}

		packAndRestore();
	}

	private void packAndRestore() {
		// pack can change the frame state, so the extended state is saved first and set again
		// afterwards to keep a maximized window maximized.
		int extendedState = getExtendedState();
		
		pack();
		setExtendedState(extendedState);
	}
	
	public void refreshHeaderPanel() {
		headerPanel.refreshSubCombo();
	}

	/**
	 * The old and new values are ignored; any option change refreshes the strip.
	 */
	public void valueChanged(Integer oldValue, Integer newValue) {
		refreshOpenFilesPanel();
	}
	
	public void finalize() {
		AppSettings.removeWindowOptionListener(this);
	}
}
