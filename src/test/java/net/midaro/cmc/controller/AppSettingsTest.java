package net.midaro.cmc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingConstants;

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
	public void setValueIsReadBackFromTheSettingsFile() {
		AppSettings.set("recentFile0", "/projects/spot.cmcx");
		AppSettings.initialize();

		assertEquals("/projects/spot.cmcx", AppSettings.get("recentFile0"));
		assertNull(AppSettings.get("no.such.key"));
	}

	@Test
	public void wrongLicenseKeyIsRefusedAndDemoStays() {
		assertFalse(AppSettings.setLicense("not-a-license-key"));

		assertTrue(AppSettings.isDemoVersion());
		assertNull(AppSettings.getLicenseKey());
	}

	@Test
	public void scopeHeaderIsStoredAsThePdfReadsIt() {
		AppSettings.setScopeHeader(true, "/logos/header.png", SwingConstants.RIGHT);
		assertTrue(AppSettings.useCustomHeader());
		assertEquals("right", AppSettings.get("scopeHeader.alignment"));

		AppSettings.setScopeHeaderText("<b>Agency</b>");
		assertEquals("text", AppSettings.get("scopeHeader"));
		assertEquals("<b>Agency</b>", AppSettings.getHeaderText());
	}

	@Test
	public void windowOptionChangeIsReported() {
		List<Integer> changes = new ArrayList<Integer>();
		AppSettings.addWindowOptionListener((oldValue, newValue) -> changes.add(newValue));

		AppSettings.setWindowOption(AppSettings.WINDOW_OPTION_SEPARATE);

		assertEquals(AppSettings.WINDOW_OPTION_SEPARATE, AppSettings.getWindowOption());
		assertEquals(AppSettings.WINDOW_OPTION_SEPARATE, (int) changes.get(0));
	}
}
