/*
 * Caches the user's own text fragments, read from customFragments.xml in the per-user folder, and
 * offers lookups and edits on that one shared list. getTextFragments loads the file on first use,
 * and every other method goes through it. Saving or deleting changes the cached list and then
 * rewrites the whole file.
 */
package net.midaro.cmc.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.midaro.cmc.dao.TextFragmentDao;
import net.midaro.cmc.domain.details.scope.TextFragment;

public class UserResources {
	static final String filename = "customFragments.xml";

	static List<TextFragment> textFragments;
	
	public static List<TextFragment> getTextFragments() {
		if (textFragments == null) {
			TextFragmentDao dao = new TextFragmentDao();
			String path = Environment.getUserFile(filename);
			textFragments = dao.loadTextFragments(path);
		}
		
		// If the loader yields null, an empty list is cached instead, so the returned list is
		// never null.
		if (textFragments == null)
			textFragments = new ArrayList<TextFragment>();
		
		// Runs on every call, so fragments added through setTextFragments or saveTextFragment are
		// also marked as custom the next time the list is read.
		for (TextFragment fragment : textFragments) {
			fragment.setCustomFragment(true);
		}

		return textFragments;
	}
	
	public static List<TextFragment> getTextFragments(int scopeGroupId, String destination) {
		List<TextFragment> fragments = getTextFragments();
		String language = Localization.getLanguage();
		
		return fragments.stream()
				.filter(x -> x.getScopeGroupId() == scopeGroupId && 
							x.getDestination().equals(destination) &&
							x.getContent(language) != null && 
							!x.getContent(language).isEmpty())
				.collect(Collectors.toList());
	}

	public static boolean hasTextFragments(int scopeGroupId, String destination) {
		List<TextFragment> fragments = getTextFragments();
		String language = Localization.getLanguage();		

		return fragments.stream()
				.anyMatch(x -> x.getScopeGroupId() == scopeGroupId &&
							x.getDestination().equals(destination) &&
							x.getContent(language) != null && 
							!x.getContent(language).isEmpty());
	}
	
	public static void saveTextFragment(TextFragment textFragment) {
		List<TextFragment> fragments = getTextFragments();
		// A fragment already in the list, by equals, is not added twice, but the file is still
		// rewritten.
		if (!fragments.contains(textFragment))
			fragments.add(textFragment);
		
		saveTextFragments();
	}

	public static void setTextFragments(List<TextFragment> textFragments) {
		UserResources.textFragments = textFragments;
	}
	
	public static void deleteTextFragment(TextFragment fragment) {
		List<TextFragment> fragments = getTextFragments();
		fragments.remove(fragment);
		saveTextFragments();
	}

	//------------------------------------------------------------------
	// Private methods
	//------------------------------------------------------------------
	
	private static void saveTextFragments() {
		TextFragmentDao dao = new TextFragmentDao();
		String path = Environment.getUserFile(filename);
		dao.saveTextFragments(path, textFragments);
	}
}
