/*
 * Resolves file locations and prepares the desktop. Per-user files live under a Library folder
 * named after the license flavour, application files under an optional home directory, and bundled
 * resources on the classpath. USER_HOME is computed once, when the class loads, from user.home and
 * the configuration held by AppSettings, so that configuration must be readable by then. Later
 * changes to it do not move the folder.
 */
package net.midaro.cmc.controller;

import java.io.File;
import java.net.URL;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.midaro.cmc.controller.osx.OSXAdapter;

import org.apache.log4j.Logger;

public class Environment {
	private static final String RESOURCE_BASE_NAME = "net.midaro.cmc.resources.gui";
	private static final String RESOURCE_BASE_URL = "/net/midaro/cmc/resources/";
	/**
	 * Example: with user.home /home/u and flavour CMC, this is /home/u/Library/CMC; the separator
	 * is always a forward slash.
	 */
	private static final String USER_HOME = String.format("%s/Library/%s", System.getProperty("user.home"), AppSettings.getConfiguration().getLicenseFlavour());

	private static final String FOOTER_FILE = "footer.html";
	private static final String HEADER_FILE = "header.html";
	
	private static String homeDirectory;
	private static Logger log = Logger.getLogger(Environment.class);

	public static void setHomeDirectory(String value) {
		homeDirectory = value;
	}
		
	public static String getUserFile(String filename) {
		File file = new File(USER_HOME);
		// Creates the folder on each call, so a caller can write to the returned path at once.
		file.mkdirs();
		
		return String.format("%s/%s", USER_HOME, filename);
	}
	
	public static String getAppFile(String filename) {
		// No separator is inserted, so a home directory must end with one. With none set, the bare
		// filename is returned and resolves against the working directory.
		return String.format("%s%s", homeDirectory != null ? homeDirectory : "", filename);
	}
	
	public static void initializeMacSettings() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			UnsupportedLookAndFeelException {
		// do some special settings if running in osx and register custom osx events
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", AppSettings.getConfiguration().getLicenseFlavour());			
				
		log.info("GuiController::main::System is: " + System.getProperty("os.name"));
		// The system properties above are set on every platform; only the handler registration is
		// limited to macOS, and the look and feel is installed everywhere.
		if (OSXAdapter.isMacOS()) {
			log.info("GuiContoller::main::registering OS X handlers");
			OSXAdapter.initHandlers();
		}
		
		log.info("setting LookAndFeel to " + UIManager.getSystemLookAndFeelClassName());
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());		
	}

	public static URL getResourceUrl(String resourceName) {
		return Environment.class.getResource(RESOURCE_BASE_URL + resourceName);
	}
	
	public static void logSystemInfo() {
		String systemInfo = "System information:" + "\n" +
				"OS: " + System.getProperty("os.name") + " (" + System.getProperty("os.version") + ") " + System.getProperty("os.arch") + "\n" +
				"Java: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version");
		log.info(systemInfo);
	}

	public static String getFooterFile() {
		return getUserFile(FOOTER_FILE);
	}

	public static String getResourceBase() {
		return RESOURCE_BASE_NAME;
	}

	public static String getHeaderFile() {
		return getUserFile(HEADER_FILE);
	}
}
