/*
 * Builds the viewer's menu bar with a file menu and a print menu. Most items call static
 * GuiController actions, while close and print go to the CmxController passed to the constructor.
 * Each top-level menu is recorded in a list as it is added to the bar, and the overridden
 * setEnabled and isEnabled work only through that list. On Mac OS the file menu leaves out the
 * about and exit items.
 */
package net.midaro.cmxviewer.gui.menu;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.filter.CmcFileFilter;
import net.midaro.cmxviewer.controller.CmxController;

public class Menu extends JMenuBar {
	private static final long serialVersionUID = 8995024971510009786L;
	/**
	 * One shared filter instance is added to every file chooser the open item creates.
	 */
	private static final FileFilter CMC_FILE_FILTER = new CmcFileFilter();
	/**
	 * Only menus recorded here are toggled by setEnabled and counted by isEnabled, so a new
	 * top-level menu must be added to this list as well as to the bar.
	 */
	private List<JMenu> menus = new ArrayList<JMenu>();

    /**
     * The controller is final because the anonymous listeners for close and print capture it.
     */
    public Menu(final CmxController controller) {
        // Menu
        JMenu menuFile = new JMenu(Localization.getCaption("menu.file"));
        // The mnemonic key is fixed and does not follow the localized caption.
        menuFile.setMnemonic(KeyEvent.VK_D);
        
            JMenuItem menuItemNew = new JMenuItem(Localization.getCaption("menu.file.new"));
            menuFile.add(menuItemNew);
            // getMenuShortcutKeyMask picks the platform's menu modifier, for example Ctrl on
            // Windows and Command on Mac, so the same shortcut letter works on each system.
            menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            menuItemNew.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	GuiController.newProject();
                }
            });
    
            JMenuItem menuItemOpen = new JMenuItem(Localization.getCaption("menu.file.open"));
            menuFile.add(menuItemOpen);
            menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            menuItemOpen.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Create a file chooser
                    JFileChooser fc = new JFileChooser();
                    // Set filter
                    fc.addChoosableFileFilter(CMC_FILE_FILTER);

                    // Cancelling or closing the dialog returns a value other than APPROVE_OPTION,
                    // so nothing is loaded.
                    if (fc.showOpenDialog(Menu.this) == JFileChooser.APPROVE_OPTION) {
                    	GuiController.loadProject(fc.getSelectedFile().getAbsolutePath());
                    }
                }
            });
    
            JMenuItem menuItemClose = new JMenuItem(Localization.getCaption("menu.file.close"));
            menuFile.add(menuItemClose);
            menuItemClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Closing goes to this menu's controller rather than to a static GuiController
                    // action.
                    controller.dispose();
                }
            });
    
            // Add registration
            JMenuItem menuItemRegistration = new JMenuItem(Localization.getCaption("menu.file.registration"));
            menuFile.add(menuItemRegistration);
            menuItemRegistration.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    GuiController.showRegistrationDialog();
                }
            });
            
            // Add about and exit only when not on Mac OS
            if (!GuiController.isMacOs()) {
                JMenuItem menuItemAbout = new JMenuItem(Localization.getCaption("menu.file.about"));
                menuFile.add(menuItemAbout);
                menuItemAbout.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        GuiController.showAbout();
                    }
                });
                
                JMenuItem menuItemExit = new JMenuItem(Localization.getCaption("menu.file.exit"));
                menuFile.add(menuItemExit);
                menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
                menuItemExit.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        GuiController.exit();
                    }
                });
            }

        // The menu is recorded before being added to the bar, so later enable and disable calls
        // reach it.
        this.menus.add(menuFile);
        this.add(menuFile);

        JMenu menuPrint = new JMenu(Localization.getCaption("menu.print"));

            JMenuItem menuItemPrint = new JMenuItem(Localization.getCaption("menu.print.pdf"));
            menuItemPrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            menuPrint.add(menuItemPrint);
            menuItemPrint.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The PDF print item acts on this window's controller, while the logo item
                    // below opens a static dialog.
                    controller.print();
                }
            });

            JMenuItem menuItemPrintLogo = new JMenuItem(Localization.getCaption("menu.print.pdfLogo"));
            menuPrint.add(menuItemPrintLogo);
            menuItemPrintLogo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    GuiController.showLogoDialog();
                }
            });

        this.menus.add(menuPrint);
        this.add(menuPrint);
    }
    
    /**
     * super.setEnabled is not called, so the bar's own enabled flag stays unchanged and only the
     * recorded menus switch state.
     */
    @Override
    public void setEnabled(boolean b) {
		for (JMenu menu: this.menus) {
			menu.setEnabled(b);
		}
    }
    
    /**
     * Returns true only when every recorded menu is enabled, and also when the list is empty. For
     * example, if the file menu is enabled and the print menu disabled, the loop returns false at
     * the print menu.
     */
    @Override
    public boolean isEnabled() {
		for (JMenu menu: this.menus) {
			if (menu.isEnabled()==false) {
				return false;
			}
		}
    	    	    	
    	return true;
    }
    
}
