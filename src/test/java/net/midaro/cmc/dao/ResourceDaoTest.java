/*
 * Checks that ResourceDao writes a map of caption keys, each holding texts per language code, into
 * a file and reads an equal map back from that file. It also checks that saving into a directory
 * that does not exist returns false.
 */
package net.midaro.cmc.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceDaoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedCaptionsAreLoadedBack() throws Exception {
		Map<String, String> texts = new HashMap<String, String>();
		texts.put("EN", "New project %d");
		texts.put("DE", "Neues Projekt %d");
		Map<String, Map<String, String>> resources = new HashMap<String, Map<String, String>>();
		resources.put("newProject", texts);
		// The rule creates the file empty in a fresh folder, so what is loaded back can only come
		// from saveResources.
		File file = folder.newFile("localization.xml");

		ResourceDao dao = new ResourceDao();
		dao.saveResources(file.getPath(), resources);

		// saveResources takes a path string while loadResources takes a URL, so the same file is
		// passed in both forms.
		assertEquals(resources, dao.loadResources(file.toURI().toURL()));
		assertFalse(dao.saveResources(new File(folder.getRoot(), "missing/localization.xml").getPath(), resources));
	}
}
