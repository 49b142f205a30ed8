/*
 * Holds three lists of check entries, day entries and buyout infos. getBuyoutInfo looks up one
 * buyout info by key, and clone builds a new settings object from list copies made by CloneTools.
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;
import java.util.List;

import net.midaro.cmc.domain.details.CloneTools;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.domain.details.pbs.PbsCheckEntry;
import net.midaro.cmc.domain.details.pbs.PbsDayEntry;

public class ScopeSettings implements Serializable {

	private static final long serialVersionUID = -4157783479900579266L;
	
	private List<PbsCheckEntry> pbsCheckEntries;
	private List<PbsDayEntry> pbsDayEntries;
	private List<BuyoutInfo> buyoutInfos;
	
	
	public List<PbsCheckEntry> getPbsCheckEntries() {
		return pbsCheckEntries;
	}
	public void setPbsCheckEntries(List<PbsCheckEntry> pbsCheckEntries) {
		this.pbsCheckEntries = pbsCheckEntries;
	}
	public List<PbsDayEntry> getPbsDayEntries() {
		return pbsDayEntries;
	}
	public void setPbsDayEntries(List<PbsDayEntry> pbsDayEntries) {
		this.pbsDayEntries = pbsDayEntries;
	}
	public List<BuyoutInfo> getBuyoutInfos() {
		return buyoutInfos;
	}
	public void setBuyoutInfos(List<BuyoutInfo> buyoutInfos) {
		this.buyoutInfos = buyoutInfos;
	}
	/**
	 * Linear scan returning the first entry whose key equals the argument; a null key, a null list
	 * or no match gives null. Entries with a null key never match, because equals is called on the
	 * argument.
	 */
	public BuyoutInfo getBuyoutInfo(String key) {
		if(key == null || buyoutInfos == null) return null;
		for (BuyoutInfo info : buyoutInfos) { if(key.equals(info.getKey())) return info; }
		return null;
	}
	
	public ScopeSettings clone(boolean withValues) {
		var result = new ScopeSettings();
		
		// withValues is passed through unchanged for each list, so how entries are copied is
		// decided by CloneTools.
		result.pbsCheckEntries = CloneTools.clone(this.pbsCheckEntries, withValues);
		result.pbsDayEntries = CloneTools.clone(this.pbsDayEntries, withValues);
		result.buyoutInfos = CloneTools.clone(this.buyoutInfos, withValues);
		
		return result;
	}
	
}
