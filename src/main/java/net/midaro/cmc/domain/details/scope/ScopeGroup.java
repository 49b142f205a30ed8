/*
 * A tree of groups, each with localized names, headers and footers, display and calculation flags,
 * text fragments and child groups in subGroups. Language codes are stored upper-cased.
 * clone(withValues) copies the whole tree recursively, and hasCalculableSubGroups walks it
 * depth-first.
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.midaro.cmc.domain.details.CmcCloneable;

public class ScopeGroup implements Serializable, CmcCloneable {

	private static final long serialVersionUID = 6377010306852921252L;
	
	public static final int DISPLAY_NO_ENTRIES_INFO = 0;
	public static final int DISPLAY_JUST_TEXT = 1;

	private int id;
	private Map<String, String> names = new HashMap<>();
	private List<ScopeGroup> subGroups;

	private Map<String, String> headers = new HashMap<>();
	private Map<String, String> footers = new HashMap<>();
	
	private boolean numbered;
	private boolean calculable;
	private boolean displayEntries;
	private boolean excludedCosts;
	private boolean locationSummary;
	private boolean titleEditable; 
	
	private List<TextFragment> textFragments = new ArrayList<>();

	private String buyoutKey;
	
	/**
	 * Only subGroups is set here; the other collections already start empty from their
	 * initializers.
	 */
	public ScopeGroup() {
		subGroups = new ArrayList<>();
	}

	public ScopeGroup(String name) {

		this();
		setName("DE", name);
	}
	
	public void setName(String language, String name) {
		
		// Keys are upper-cased, so "de" and "DE" write the same entry; a null language throws
		// NullPointerException.
		names.put(language.toUpperCase(), name);
	}
	
	/**
	 * Tries the upper-cased code, then "EN", and returns null if both are missing; a group built
	 * with the one-argument constructor has only a DE name, so getName("FR") returns null.
	 */
	public String getName(String language) {
		String result = names.get(language.toUpperCase());
		if(result == null) result = names.get("EN");
		return result;
	}

	public List<ScopeGroup> getSubGroups() {
		return subGroups;
	}

	public void setSubGroups(List<ScopeGroup> subGroups) {
		this.subGroups = subGroups;
	}
	
	/**
	 * The clone gets new collections at every level, each subgroup is cloned with the same
	 * withValues, and each fragment through TextFragment.clone. id and titleEditable are not
	 * copied, so the clone has 0 and false.
	 */
	public ScopeGroup clone(boolean withValues) {
		var clone = new ScopeGroup();
		clone.numbered = this.numbered;
		clone.calculable = this.calculable;
		clone.displayEntries = this.displayEntries;
		clone.excludedCosts = this.excludedCosts;
		clone.buyoutKey = this.buyoutKey;
		clone.locationSummary = this.locationSummary;
		
		// Keys in names are already upper-case, so getName(key) finds the exact entry and the EN
		// fallback does not apply here.
		for (var key : names.keySet()) clone.setName(key, this.getName(key));
		
		if(textFragments != null)
			for (TextFragment fragment : textFragments)
				clone.textFragments.add(fragment.clone());
		
		if(headers != null)
			for (var key : headers.keySet())
				clone.setHeader(key, this.getHeader(key));

		if(footers != null)
			for (var key : footers.keySet())
				clone.setFooter(key, this.getFooter(key));
		
		if(subGroups == null) return clone;
		
		for (var subgroup : subGroups)
			clone.subGroups.add(subgroup.clone(withValues));
		
		return clone;
	}
	
	public ScopeGroup clone() {return clone(true);}
	
	public String getHeader(String language) {
		
		// Looks up the code exactly as given while setHeader stores it upper-cased, so callers
		// must pass the upper-case code; a missing entry or null map gives null.
		if(headers == null || !headers.containsKey(language)) return null;
		return headers.get(language);
	}
	
	/**
	 * Creates the map on demand, so a null map does not block a write.
	 */
	public void setHeader(String language, String value) {
		
		if(headers == null) headers = new HashMap<>();
		headers.put(language.toUpperCase(), value);
	}

	public String getFooter(String language) {
		
		if(footers == null || !footers.containsKey(language)) return null;
		return footers.get(language);
	}
	
	public void setFooter(String language, String value) {
		
		if(footers == null) footers = new HashMap<>();
		footers.put(language.toUpperCase(), value);
	}
	
	/**
	 * Same on-demand creation as setHeader, since setSubGroups may have left the list null.
	 */
	public void addSubGroup(ScopeGroup group)
	{
		if(subGroups == null) subGroups = new ArrayList<>();
		subGroups.add(group);
	}
	
	public boolean hasTextFragments() {
		
		if(textFragments == null || textFragments.size() <= 0) return false;
		return true;
	}
	
	/**
	 * A fragment matches when its destination equals the argument or is BOTH, and TextFragment
	 * reports a null destination as HEADER. For fragments with header, both and footer, asking for
	 * "footer" matches the last two.
	 */
	public boolean hasTextFragments(String destination) {
		
		if(textFragments == null) return false;
		
		return textFragments.stream().anyMatch(x -> 
			x.getDestination() != null && 
			( x.getDestination().equals(destination) || x.getDestination().equals(TextFragment.BOTH) ));
	}
	
	/**
	 * Same match rule as hasTextFragments(String); the result is a new list, so adding to it does
	 * not change the group.
	 */
	public List<TextFragment> getTextFragments(String destination) {
		
		if(textFragments == null) return new ArrayList<>();

		return textFragments.stream().filter(x -> 
			x.getDestination() != null && 
			( x.getDestination().equals(destination) || x.getDestination().equals(TextFragment.BOTH) )).collect(Collectors.toList());	
	}

	public void setTextFragments(List<TextFragment> textFragments) {
		this.textFragments = textFragments;
	}

	public boolean isNumbered() {
		return numbered;
	}

	public void setNumbered(boolean numbered) {
		this.numbered = numbered;
	}

	public boolean isCalculable() {
		return calculable;
	}

	public void setCalculable(boolean calculable) {
		this.calculable = calculable;
	}

	public boolean isExcludedCosts() {
		return excludedCosts;
	}

	public void setExcludedCosts(boolean excludedCosts) {
		this.excludedCosts = excludedCosts;
	}

	public String getBuyoutKey() {
		return buyoutKey;
	}

	public void setBuyoutKey(String buyoutKey) {
		this.buyoutKey = buyoutKey;
	}

	/**
	 * Checks only descendants, not this group's own flag: a group whose grandchild is calculable
	 * returns true, while a calculable group with no children returns false.
	 */
	public boolean hasCalculableSubGroups() {
		if(subGroups == null || subGroups.size() == 0) return false;
		
		for (ScopeGroup subGroup : subGroups)
			if(subGroup.isCalculable() || subGroup.hasCalculableSubGroups())
				return true;
		
		return false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isLocationSummary() {
		return locationSummary;
	}

	public void setLocationSummary(boolean locationSummary) {
		this.locationSummary = locationSummary;
	}

	
	public void setDisplayEntries(boolean value) {
		this.displayEntries = value;
	}

	public boolean isDisplayEntries() {
		return this.displayEntries;
	}

	public boolean isTitleEditable() {
		return titleEditable;
	}

	public void setTitleEditable(boolean titleEditable) {
		this.titleEditable = titleEditable;
	}
}
