package net.midaro.cmc.controller;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.midaro.cmc.domain.details.scope.TextFragment;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving a text fragment and loading it again from the file.
 */
public class UserResourcesTest {

	/**
	 * The fragments go to a temporary user directory, not to the real ~/Library.
	 */
	@BeforeClass
	public static void useTemporaryUserHome() throws IOException {
		// Set before any UserResources call, so the paths it derives from user.home lie in the
		// fresh folder.
		System.setProperty("user.home", Files.createTempDirectory("cmc-home").toString());
	}

	@Test
	public void savedFragmentIsFoundAfterRestart() {
		// Scope group, destination and English content are the three fields matched after the
		// reload.
		TextFragment fragment = new TextFragment();
		fragment.setScopeGroupId(4);
		fragment.setDestination(TextFragment.FOOTER);
		fragment.setContent("EN", "Travel days are charged at half rate.");
		UserResources.saveTextFragment(fragment);

		// drop the cache, so the next call loads the file again
		UserResources.setTextFragments(null);

		// Matched by content and not by list size, since the list may hold other fragments too.
		assertTrue(UserResources.getTextFragments().stream()
				.anyMatch(x -> x.getScopeGroupId() == 4 &&
						TextFragment.FOOTER.equals(x.getDestination()) &&
						"Travel days are charged at half rate.".equals(x.getContent("EN"))));
	}
}
