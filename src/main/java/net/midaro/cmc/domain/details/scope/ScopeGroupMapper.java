/*
 * Pairs a display name with a ScopeGroup; toString returns the display name, so anything that
 * renders the mapper as text shows that name.
 */
package net.midaro.cmc.domain.details.scope;

public class ScopeGroupMapper {

	private String displayName;
	private ScopeGroup scopeGroup;
	
	public ScopeGroupMapper(String name, ScopeGroup group) {
		this.displayName = name;
		this.scopeGroup = group;
	}
	public void setDisplayName(String value) {
		this.displayName = value;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setScopeGroup(ScopeGroup group) {
		this.scopeGroup = group;
	}
	
	public ScopeGroup getScopeGroup() {
		return this.scopeGroup;
	}

	@Override
	public String toString() {
		
		return this.getDisplayName();
	}
	
}
