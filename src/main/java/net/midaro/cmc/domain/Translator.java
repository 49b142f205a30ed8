/*
 * Looks up captions by key, in the current language or a given one, and lists the supported
 * languages.
 */
package net.midaro.cmc.domain;

import java.util.List;

public interface Translator {
	
	public String getLanguage();

	public String getCaption(String key);
	
	public List<String> getSupportedLanguages();
	
	public String getCaption(String key, String language);

}
