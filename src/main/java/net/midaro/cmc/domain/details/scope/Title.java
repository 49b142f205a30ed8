/*
 * A named title with a list of FormatInfo entries; clone rebuilds each format for a destination
 * ProjectSettings through FormatInfo.clone.
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.domain.details.ProjectSettings;

public class Title implements Serializable {
	
	private static final long serialVersionUID = 8161388496750531911L;
	
	private String name;
	private List<FormatInfo> formats;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Creates the list on first access, so callers never get null and may add to the returned list
	 * directly.
	 */
	public List<FormatInfo> getFormats() {
		if(formats == null) formats = new ArrayList<>();
			return formats;
	}
	public void setFormats(List<FormatInfo> formats) {
		this.formats = formats;
	}
	
	public Title clone(ProjectSettings sourceSettings, ProjectSettings destinationSettings) {
		var clone = new Title();
		clone.name = this.name;
		clone.formats = new ArrayList<FormatInfo>();
		// The clone always gets a fresh list, which stays empty when this title has no formats.
		if(formats == null) return clone;
		for (FormatInfo info : formats)
			clone.formats.add(info.clone(sourceSettings, destinationSettings));
		return clone;
	}
}
