package net.midaro.cmc.controller;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.midaro.cmc.controller.event.UpdateListener;
import net.midaro.cmc.util.LicenseChecker;
import net.midaro.cmc.util.SystemId;

import org.apache.log4j.Logger;

/**
 * Static application settings: the product configuration, the user's settings file, the licence
 * and the PDF logo, footer and header choices.
 * <p>
 * The configuration exists from class loading on, because Environment reads it in its own static
 * initialiser. Everything that needs the user directory is only read in initialize(), since
 * Environment is not usable while it is still initialising.
 */
public class AppSettings {
	public static final int WINDOW_OPTION_TABS = 0;
	public static final int WINDOW_OPTION_SEPARATE = 1;

	private static final String SETTINGS_FILE = "settings.properties";
	private static final String DEMO_COMPANY = "Demo version";
	private static final String DEMO_LIMIT = "-";

	private static Logger log = Logger.getLogger(AppSettings.class);

	/**
	 * Created during class loading, before initialize() runs, so getConfiguration() already works
	 * while Environment is still in its static initialiser.
	 */
	private static final Configuration configuration = new CmcConfiguration();
	private static Properties settings = new Properties();
	private static List<UpdateListener<Integer>> windowOptionListeners = new ArrayList<UpdateListener<Integer>>();

	private static String licenseVersion;
	private static String companyName = DEMO_COMPANY;
	private static String licenseLimit = DEMO_LIMIT;

	public static Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Loads the settings file and the stored licence and sets the locale of the stored language.
	 * Localization.initalize must have run before.
	 */
	public static void initialize() {
		// Each call starts from an empty Properties, so values held from an earlier call are
		// dropped rather than merged.
		settings = new Properties();
		File file = new File(Environment.getUserFile(SETTINGS_FILE));
		// Without a settings file every get() returns null, and the defaults apply: tabs, no
		// licence, demo texts.
		if (file.exists()) {
			try (InputStream is = new FileInputStream(file)) {
				// A failed load is only logged. The program then goes on with whatever was read.
				settings.load(is);
			} catch (IOException ex) {
				log.error("error loading settings", ex);
			}
		}

		// A stored key is checked again on every start. A key whose limit has passed since it was
		// stored leaves the demo values in place.
		String key = getLicenseKey();
		if (key != null) {
			checkLicense(key);
		}

		// Runs after the settings are loaded so the stored language is used. get() gives null when
		// no language was ever stored.
		Localization.changeLocale(get("language"));
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public static String get(String key) {
		return settings.getProperty(key);
	}

	/**
	 * The settings file is written at once, so nothing needs to be saved on exit.
	 */
	public static void set(String key, String value) {
		settings.setProperty(key, value);
		// Rewrites the whole file on every call. A failed write is only logged, and the value
		// stays in memory for this session.
		try (OutputStream os = new FileOutputStream(Environment.getUserFile(SETTINGS_FILE))) {
			settings.store(os, null);
		} catch (IOException ex) {
			log.error("error saving settings", ex);
		}
	}

	//------------------------------------------------------------------
	// Window option
	//------------------------------------------------------------------

	/**
	 * Tabs unless separate windows were chosen.
	 */
	public static int getWindowOption() {
		String option = get("windowOption");
		// A stored value that is not a number makes parseInt throw a NumberFormatException.
		return option != null ? Integer.parseInt(option) : WINDOW_OPTION_TABS;
	}

	public static void setWindowOption(int option) {
		// Read before the new value is stored, so listeners get the previous option. They are
		// called even when the value did not change.
		int oldOption = getWindowOption();
		set("windowOption", String.valueOf(option));
		// Iterates over a copy, so a listener may add or remove listeners while being notified.
		for (UpdateListener<Integer> listener : new ArrayList<UpdateListener<Integer>>(windowOptionListeners)) {
			listener.valueChanged(oldOption, option);
		}
	}

	public static void addWindowOptionListener(UpdateListener<Integer> listener) {
		windowOptionListeners.add(listener);
	}

	public static void removeWindowOptionListener(UpdateListener<Integer> listener) {
		windowOptionListeners.remove(listener);
	}

	//------------------------------------------------------------------
	// Licence
	//------------------------------------------------------------------

	public static String getLicenseKey() {
		return get("licenseKey");
	}

	/**
	 * A refused key returns false and changes nothing; an accepted key is stored and takes effect
	 * at once.
	 */
	public static boolean setLicense(String key) {
		// A refused key leaves the licence that was in effect before.
		if (!checkLicense(key)) {
			return false;
		}
		set("licenseKey", key);
		return true;
	}

	public static boolean isFullVersion() {
		// licenseVersion stays null until a key is accepted, so both version checks are false and
		// the program is the demo.
		return SystemId.VERSION_CODE_FULL.equals(licenseVersion);
	}

	public static boolean isLiteVersion() {
		return SystemId.VERSION_CODE_LITE.equals(licenseVersion);
	}

	/**
	 * Without a valid full or lite licence the program is the demo version.
	 */
	public static boolean isDemoVersion() {
		return !isFullVersion() && !isLiteVersion();
	}

	/**
	 * The licensed company, or a demo text.
	 */
	public static String getCompanyName() {
		return companyName;
	}

	public static String getLicenseLimit() {
		return licenseLimit;
	}

	private static boolean checkLicense(String key) {
		LicenseChecker checker = new LicenseChecker();
		// Refused when the key is invalid or its limit day is before today in the system time
		// zone. A key whose limit day is today is still accepted.
		if (!checker.CheckLicenseKey(key)
				|| LocalDate.ofInstant(checker.getLicenseLimit().toInstant(), ZoneId.systemDefault()).isBefore(LocalDate.now())) {
			log.warn("license key refused");
			return false;
		}
		// The fields are set only after both checks pass, so a refused key never overwrites them.
		licenseVersion = checker.getLicenseVersion();
		companyName = checker.getLicenseCompany();
		// Dot-separated, with a two-digit day and month and a four-digit year.
		licenseLimit = new SimpleDateFormat("dd.MM.yyyy").format(checker.getLicenseLimit());
		return true;
	}

	//------------------------------------------------------------------
	// Logos, footer and header
	//------------------------------------------------------------------

	public static String getGuiLogo() {
		return configuration.getGuiLogo();
	}

	public static String getPdfFixedLogo() {
		return configuration.getPdfFixedLogo();
	}

	public static ImageIcon getDefaultPdfLogo() {
		return new ImageIcon(Environment.getAppFile(configuration.getDefaultPdfLogo()));
	}

	public static boolean useCustomLogo() {
		return "custom".equals(get("pdfLogo"));
	}

	public static void setCustomLogo(String file) {
		set("pdfLogo", "custom");
		set("pdfLogoFile", file);
	}

	/**
	 * The logo of the PDF (custom or default) as PNG bytes, for the Excel exports.
	 */
	public static byte[] getLogoImage() throws IOException {
		// The custom path is used as stored; the default logo is looked up in the application
		// directory.
		String file = useCustomLogo() ? get("pdfLogoFile") : Environment.getAppFile(configuration.getDefaultPdfLogo());
		BufferedImage image = ImageIO.read(new File(file));
		// ImageIO.read gives null when no reader knows the file's format. Turning that into an
		// IOException leaves callers one error path.
		if (image == null) {
			throw new IOException("not an image: " + file);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Re-encoded as PNG whatever the source format, e.g. a JPEG or GIF logo.
		ImageIO.write(image, "png", os);
		return os.toByteArray();
	}

	public static boolean useCustomFooter() {
		return "custom".equals(get("pdfFooter"));
	}

	/**
	 * The file is kept as it was when the default footer is chosen (file null).
	 */
	public static void setFooter(boolean custom, String file) {
		set("pdfFooter", custom ? "custom" : "default");
		// A null file keeps the footer file stored earlier, so switching back to custom finds it
		// again.
		if (file != null) {
			set("pdfFooterFile", file);
		}
	}

	public static String getFooterText() {
		return readText(Environment.getFooterFile());
	}

	/**
	 * Also makes the text the footer that the PDF prints.
	 */
	public static void setFooterText(String text) {
		// "text" is a third value beside "custom" and "default", so useCustomFooter() then returns
		// false.
		writeText(Environment.getFooterFile(), text);
		set("pdfFooter", "text");
	}

	public static boolean useCustomHeader() {
		return "custom".equals(get("scopeHeader"));
	}

	/**
	 * The alignment is a SwingConstants value and is stored as "left", "center" or "right".
	 */
	public static void setScopeHeader(boolean custom, String file, int alignment) {
		set("scopeHeader", custom ? "custom" : "default");
		if (file != null) {
			set("scopeHeaderFile", file);
		}
		set("scopeHeader.alignment", alignment == SwingConstants.CENTER ? "center" : (alignment == SwingConstants.RIGHT ? "right" : "left"));
	}

	public static String getHeaderText() {
		return readText(Environment.getHeaderFile());
	}

	/**
	 * Also makes the text the scope header that the PDF prints.
	 */
	public static void setScopeHeaderText(String text) {
		writeText(Environment.getHeaderFile(), text);
		set("scopeHeader", "text");
	}

	//------------------------------------------------------------------
	// Private methods
	//------------------------------------------------------------------

	/**
	 * Returns null when the file does not exist.
	 */
	private static String readText(String filename) {
		try {
			// Gives null rather than an empty text when the file is missing. A read error also
			// gives null, after logging.
			if (!new File(filename).exists()) return null;
			return new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			log.error("error reading " + filename, ex);
			return null;
		}
	}

	private static void writeText(String filename, String text) {
		try {
			// Replaces any earlier content and creates the file when it is missing.
			Files.write(Paths.get(filename), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			log.error("error writing " + filename, ex);
		}
	}
}
