package net.midaro.cmc.controller.osx;

import java.awt.Desktop;
import java.io.File;
import java.util.List;

import net.midaro.cmc.controller.GuiController;

public class OSXAdapter {

    /**
     * Detects if the operating system is OS X.
     * @return true only if the operating system is OS X.
     */
    public static boolean isMacOS() {
        // The check is case-insensitive and matches any OS name containing "mac".
        return System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0;
    }

    /**
     * Initializes handlers for OS X events.
     */
    public static void initHandlers() {
        Desktop desktop = Desktop.getDesktop();

        desktop.setQuitHandler((e, r) -> {
            // The quit goes ahead only if the controller agrees, and otherwise it is cancelled.
            if (GuiController.tryExit())
                r.performQuit();
            else
                r.cancelQuit();
        });

        desktop.setOpenFileHandler((e) -> {
            List<File> files = e.getFiles();
            // Only the first file is opened when several are dropped or opened at once.
            if (!files.isEmpty())
                GuiController.loadProject(files.get(0).getAbsolutePath());
        });

        desktop.setAboutHandler((e) -> GuiController.showAbout());
    }
}
