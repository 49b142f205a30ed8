/*
 * A piece of text per language that belongs to a scope group and is placed in its header, footer
 * or both. Language keys are upper-cased on write and read, and ScopeGroup selects fragments
 * through getDestination.
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TextFragment implements Serializable {

	private static final long serialVersionUID = 1969287503666615059L;

	public static final String HEADER = "header";
	public static final String FOOTER = "footer";
	public static final String BOTH = "both";
	
	private String destination;
	private int scopeGroupId;	
	private boolean customFragment;

	private Map<String, String> contents = new HashMap<>();

	

	/**
	 * Returns null for a null map or language. A language without an entry falls back to the "DE"
	 * entry, so with only DE text stored, getContent("en") returns that text.
	 */
	public String getContent(String lang) {
		
		if(contents == null || lang == null) return null;	
		String langKey =  lang.toUpperCase();
		if (!contents.containsKey(langKey)) return (langKey == "DE") ? null : getContent("DE");
		
		return contents.get(langKey);
		

	}

	/**
	 * A null destination reads as HEADER, so such fragments show up in header queries.
	 */
	public String getDestination() {
		if(destination == null) return HEADER;
		return destination;
	}


	public void setDestination(String destination) {
		this.destination = destination;
	}


	/**
	 * Only destination and contents are copied; scopeGroupId and customFragment keep their
	 * defaults of 0 and false.
	 */
	public TextFragment clone() {
		var clone = new TextFragment();
		
		clone.destination = this.destination;
		
		for (String key : contents.keySet())
			clone.contents.put(key, contents.get(key));
		
		return clone;
	}


	public int getScopeGroupId() {
		return scopeGroupId;
	}


	public void setScopeGroupId(int scopeGroupId) {
		this.scopeGroupId = scopeGroupId;
	}


	public boolean isCustomFragment() {
		return customFragment;
	}


	public void setCustomFragment(boolean customFragment) {
		this.customFragment = customFragment;
	}


	/**
	 * The key is stored upper-cased, matching the upper-cased lookup in getContent.
	 */
	public void setContent(String language, String text) {
			contents.put(language == null ? null : language.toUpperCase(), text);

	}
	
	
}
