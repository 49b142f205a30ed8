/*
 * A keyed unit with singular and plural display names kept per language code; the string constants
 * are the predefined keys. Name lookups fall back to the "DE" entry and then to "?".
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.midaro.cmc.domain.details.CmcCloneable;

public class CalculationUnit implements CmcCloneable, Serializable {

	private static final long serialVersionUID = 5770189194269314532L;

	public static final String NONE = "none";
	public static final String DAY = "day";
	public static final String HOUR = "hour";
	public static final String TRIP = "trip";
	public static final String TRACK = "track";
	public static final String SPOT = "spot";
	public static final String FLIGHT = "flight";
	public static final String PIECE = "piece";
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	Map<String, String> pluralNames = new HashMap<>();
	Map<String, String> singularNames = new HashMap<>();
	
	String key;
	
	/**
	 * For key "none" only the singular name is returned; otherwise both are joined, so the names
	 * "day" and "days" give "day/days".
	 */
	public String getName(String language) {
		if(NONE.equals(key)) return getSingularName(language);
		return String.format("%s/%s", getSingularName(language), getPluralName(language));
	}

	
	/**
	 * Keys match case-sensitively. A missing language retries with "DE": with singular names
	 * {EN:"day"}, a call for "FR" tries "DE", finds nothing there either, and returns "?".
	 */
	public String getSingularName(String language) {
		if (singularNames == null) return "?";
		if (!singularNames.containsKey(language)) return (("DE".equals(language))) ? "?" : getSingularName("DE");
		return singularNames.get(language);
	}
	
	public String getPluralName(String language) {
		if (pluralNames == null) return "?";
		if (!pluralNames.containsKey(language)) return (("DE".equals(language))) ? "?" : getPluralName("DE");
		return pluralNames.get(language);
	}

	public Map<String, String> getPluralNames() {
		return pluralNames;
	}
	
	public void setPluralNames(Map<String, String> pluralNames) {
		this.pluralNames = pluralNames;
	}
	
	public Map<String, String> getSingularNames() {
		return singularNames;
	}
	
	public void setSingularNames(Map<String, String> singularNames) {
		this.singularNames = singularNames;
	}

	/**
	 * Writes into the current maps without a null check, and the two map setters can replace those
	 * maps with null.
	 */
	public void setNames(String language, String singularName, String pluralName) {
		singularNames.put(language, singularName);
		pluralNames.put(language, pluralName);
	}
	
	
	@Override
	public CalculationUnit clone(boolean withValues) {
		var result  = new CalculationUnit();
		result.key = this.key;
		// Fresh HashMaps, so a later setNames on the clone leaves this unit's maps unchanged; the
		// name strings themselves are shared.
		result.singularNames = new HashMap<>(singularNames);
		result.pluralNames = new HashMap<>(pluralNames);
		return result;
	}
	
	public CalculationUnit clone() {return clone(true);}
	
}
