/*
 * Describes one buyout item: a key, a name per language, and free-text values for period, media
 * and countries. clone(boolean) and updateFrom split these into structure (key and names) and
 * entered values, so a copy can keep the item while dropping the values or taking them over.
 */
package net.midaro.cmc.domain.details.pbs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.midaro.cmc.domain.details.CloneTools;
import net.midaro.cmc.domain.details.CmcCloneable;

public class BuyoutInfo implements Serializable, CmcCloneable {

	private static final long serialVersionUID = -2452459951773482744L;
	
	@Override
	public BuyoutInfo clone() {
		return clone(false);
	}

	@Override
	public BuyoutInfo clone(boolean withValues) {
		BuyoutInfo result = new BuyoutInfo();
		result.key = this.key;
		result.names = CloneTools.clone(this.names);
		// Without values the copy keeps only key and names, and the three buyout strings stay
		// null.
		if (withValues) {
			result.buyoutPeriod = this.buyoutPeriod;
			result.buyoutMedia = this.buyoutMedia;
			result.buyoutCountries = this.buyoutCountries;
		}
		return result;
	}

	private String key;
	private Map<String, String> names; // key = languageKey 
	
	
	private String buyoutPeriod;
	private String buyoutMedia;
	private String buyoutCountries;
	

	public Map<String, String> getNames() {
		return names;
	}

	public void setNames(Map<String, String> names) {
		this.names = names;
	}
	
	public void setName(String language, String name) {
		if (names == null)
			this.names = new HashMap<String, String>();
		// Language keys are stored upper-cased; a null language throws NullPointerException.
		this.names.put(language.toUpperCase(), name);
	}
	
	public String getName(String language) {
		if (names == null)
			return null;
		// Lookup is upper-cased too, so after setName("de", n), getName("fr") misses and falls
		// back to the "DE" entry, returning n. Keys in a map passed to setNames are not
		// normalised.
		String result = names.get(language.toUpperCase());
		if (result == null) {
			result = names.get("DE");
		}
		return result;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBuyoutPeriod() {
		return buyoutPeriod;
	}

	public void setBuyoutPeriod(String buyoutPeriod) {
		this.buyoutPeriod = buyoutPeriod;
	}
	
	public String getBuyoutCountries() {
		return buyoutCountries;
	}

	public void setBuyoutCountries(String buyoutCountries) {
		this.buyoutCountries = buyoutCountries;
	}

	public String getBuyoutMedia() {
		return buyoutMedia;
	}

	public void setBuyoutMedia(String buyoutMedia) {
		this.buyoutMedia = buyoutMedia;
	}

	/**
	 * Takes over only the three values and leaves key and names as they are, the counterpart of
	 * clone(false).
	 */
	public void updateFrom(BuyoutInfo source) {
		this.buyoutPeriod = source.buyoutPeriod;
		this.buyoutMedia = source.buyoutMedia;
		this.buyoutCountries = source.buyoutCountries;
	}
	
	

}
