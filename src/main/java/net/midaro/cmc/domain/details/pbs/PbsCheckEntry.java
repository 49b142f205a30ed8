/*
 * Models one checkbox line of a PBS list: a number, a name per language, sub-entry, scope and cmc
 * flags, and an inclusive state kept both as a boolean and as checkInfo text. setInclusive writes
 * both forms, isInclusive accepts either, and clone(boolean) separates the entry's layout from the
 * checkInfo entered for it.
 */
package net.midaro.cmc.domain.details.pbs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.midaro.cmc.domain.details.CloneTools;
import net.midaro.cmc.domain.details.CmcCloneable;

public class PbsCheckEntry implements Serializable, CmcCloneable {	

	private static final long serialVersionUID = 1832427510430184914L;
	
	private int number;
	private Map<String, String> names; // key: languageKey
	private boolean inclusive;
	private String checkInfo;
	private boolean subEntry;
	private boolean scope;
	private boolean cmc;
	
	public PbsCheckEntry(int number, Map<String, String> names, boolean inclusive, boolean subEntry) {
		super();
		this.number = number;
		this.names = names;
		this.inclusive = inclusive;
		this.subEntry = subEntry;
	}
	
	@Override
	public PbsCheckEntry clone() {
		return clone(false);
	}

	@Override
	public PbsCheckEntry clone(boolean withValues) {
		Map<String, String> names = CloneTools.clone(this.names);
		PbsCheckEntry result = new PbsCheckEntry(this.number, names, this.inclusive, 
				this.subEntry);
		if (withValues) {
			result.checkInfo = this.checkInfo;
		}
		return result;
	}

	public Map<String, String> getNames() {
		return names;
	}

	public void setNames(Map<String, String> names) {
		this.names = names;
	}
	public void addName(String language, String name) {
		if (this.names == null)
			this.names = new HashMap<String, String>();
		names.put(language.toUpperCase(), name);
	}
	public String getName(String language) {
		// Unlike addName this does not create the map, so a null names map throws
		// NullPointerException; a missing language falls back to the "DE" entry.
		String result = names.get(language.toUpperCase());
		if (result == null) {
			result = names.get("DE");
		}
		return result;
	}
	public boolean isInclusive() {
		// Either form counts: an entry whose flag is false but whose checkInfo is "X" reads as
		// inclusive, and clone(false) of such an entry, which drops checkInfo, reads as not
		// inclusive.
		return inclusive || "X".equals(this.checkInfo);
	}
	public void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
		// Overwrites any other checkInfo text: true stores "X", false clears it to null.
		this.checkInfo = inclusive ? "X" : null;
	}
	public boolean isSubEntry() {
		return subEntry;
	}
	public void setSubEntry(boolean subEntry) {
		this.subEntry = subEntry;
	}	
	public void setCheckInfo(String checkInfo) {
		this.checkInfo = checkInfo;
	}
	
	public String getCheckInfo() {
		return checkInfo;
	}
	public boolean isScope() {
		return scope;
	}
	public void setScope(boolean scope) {
		this.scope = scope;
	}
	public boolean isCmc() {
		return cmc;
	}
	public void setCmc(boolean cmc) {
		this.cmc = cmc;
	}

	
}
