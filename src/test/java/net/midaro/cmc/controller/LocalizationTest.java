package net.midaro.cmc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocalizationTest {

	@BeforeClass
	public static void initialize() throws IOException {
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
}
