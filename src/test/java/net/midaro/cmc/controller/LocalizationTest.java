package net.midaro.cmc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.ParseException;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocalizationTest {

	@BeforeClass
	public static void initialize() throws IOException {
		// Set before initalize, so anything derived from user.home points into a fresh temporary
		// folder.
		System.setProperty("user.home", Files.createTempDirectory("cmc-home").toString());
		Localization.initalize();
	}

	/**
	 * The shipped captions are English; other languages fall back to them, unknown keys to the key.
	 */
	@Test
	public void captionFallsBackToEnglish() {
		String english = Localization.getCaption("newProject", "EN");

		assertNotEquals("newProject", english);
		assertEquals(english, Localization.getCaption("newProject", "FR"));
		assertEquals("no.such.caption", Localization.getCaption("no.such.caption", "DE"));
	}

	/** Numbers typed in German format arrive exact, at the scale each parse sets. */
	@Test
	public void parsedNumbersKeepTheTypedDecimals() throws ParseException {
		// German format: the dot groups thousands and the comma marks decimals. The locale must
		// change before the parses.
		Localization.changeLocale("DE");

		// BigDecimal.equals also compares scale. The currency parse gives 6 places, so 1000000.10
		// would not match.
		assertEquals(new BigDecimal("1000000.100000"), Localization.parseCurrency("1.000.000,10"));
		// The other parses keep their own scales: 4 places for the rate, 2 for days and 1 for
		// hours and quantity.
		assertEquals(new BigDecimal("1234.5678"), Localization.parseExchangeRate("1.234,5678"));
		assertEquals(new BigDecimal("33.33"), Localization.parseDays("33,33"));
		assertEquals(new BigDecimal("2.7"), Localization.parseHours("2,7"));
		assertEquals(new BigDecimal("0.1"), Localization.parseQuantity("0,1"));
	}
}
