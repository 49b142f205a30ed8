/*
 * Describes a format held by a Title: duration, resolution, frame rate, aspect ratios, languages
 * and a clean flag. getAdaptions multiplies the language count, plus one when clean, by the ratio
 * count. clone(source, destination) rebuilds the format for another ProjectSettings by swapping
 * each referenced option for the entry at the same position in the destination's lists.
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.midaro.cmc.domain.details.ProjectSettings;

public class FormatInfo implements Serializable {

	private static final long serialVersionUID = -2125899944715109626L;
	
	private String duration;
	private ScreenResolution resolution;
	private int fps;
	private List<AspectRatio> ratios;
	private List<SpotLanguage> languages;
	private boolean clean;
	
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public ScreenResolution getResolution() {
		return resolution;
	}
	public void setResolution(ScreenResolution resolution) {
		this.resolution = resolution;
	}
	public int getFps() {
		return fps;
	}
	public void setFps(int fps) {
		this.fps = fps;
	}
	public List<AspectRatio> getRatios() {
		return ratios;
	}
	public void setRatios(List<AspectRatio> ratios) {
		this.ratios = ratios;
	}
	public List<SpotLanguage> getLanguages() {
		return languages;
	}
	public void setLanguages(List<SpotLanguage> languages) {
		this.languages = languages;
	}
	public boolean isClean() {
		return clean;
	}
	public void setClean(boolean clean) {
		this.clean = clean;
	}
	
	/**
	 * Example: two languages, clean set and three ratios give (2 + 1) * 3 = 9; with no ratios the
	 * result is 0 whatever the languages.
	 */
	public int getAdaptions() {
		int languageCount = (languages == null) ? 0 : languages.size();
		languageCount += clean ? 1 : 0;
		int ratioCount = (ratios == null) ? 0 : ratios.size();
		return languageCount * ratioCount;
	}

	/**
	 * Assumes both settings list their available resolutions, ratios and languages in the same
	 * order. An option missing from the source list gives index -1, and get then throws
	 * IndexOutOfBoundsException. AspectRatio does not override equals, so ratios are found by
	 * identity.
	 */
	public FormatInfo clone(ProjectSettings sourceSettings, ProjectSettings destinationSettings) {
		var clone = new FormatInfo();
		clone.duration = duration;
		clone.fps = fps;
		clone.clean = clean;
		
		//Screenresolution
		if (resolution != null) {
			var index = sourceSettings.getAvailableResolutions().indexOf(resolution);
			clone.resolution = destinationSettings.getAvailableResolutions().get(index);
		}
		
		//Seitenformate
		clone.ratios = new ArrayList<>();
		if(ratios != null) {
			for (AspectRatio ratio : ratios) {
				var index = sourceSettings.getAvailableRatios().indexOf(ratio);
				clone.ratios.add(destinationSettings.getAvailableRatios().get(index));
			}	
		}
		//Sprachen
		clone.languages = new ArrayList<>();
		if(languages != null) {
			for (SpotLanguage spotLang : languages) {
				var index = sourceSettings.getAvailableLanguages().indexOf(spotLang);
				clone.languages.add(destinationSettings.getAvailableLanguages().get(index));
			}			
		}
		
		return clone;
	}
}
