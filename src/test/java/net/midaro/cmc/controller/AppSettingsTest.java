package net.midaro.cmc.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AppSettingsTest {
	private static Locale defaultLocale = Locale.getDefault();

	/**
	 * The settings go to a temporary user directory, not to the real ~/Library.
	 */
	@BeforeClass
	public static void initialize() throws IOException {
		// Must be set before initialize, so every setting read or written goes to the new
		// temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("cmc-home").toString());
		Localization.initalize();
		AppSettings.initialize();
	}

	/**
	 * initialize sets the default locale to the stored language.
	 */
	@AfterClass
	public static void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	@Test
	public void wrongLicenseKeyIsRefusedAndDemoStays() {
		// A refused key must leave both the demo state and the absence of a stored key as they
		// were.
		assertFalse(AppSettings.setLicense("not-a-license-key"));

		assertTrue(AppSettings.isDemoVersion());
		assertNull(AppSettings.getLicenseKey());
	}
}
