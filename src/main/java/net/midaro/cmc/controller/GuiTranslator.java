/*
 * Adapts the static Localization methods to the Translator interface, so domain code can ask for
 * captions and languages through an object. It keeps no fields, so a deserialized instance answers
 * from whatever Localization holds at that time.
 */
package net.midaro.cmc.controller;

import java.io.Serializable;
import java.util.List;

import net.midaro.cmc.domain.Translator;

public class GuiTranslator implements Translator, Serializable {
	private static final long serialVersionUID = 5026877555212599738L;

	@Override
	public String getLanguage() {
		return Localization.getLanguage();
	}
	
	@Override
	public String getCaption(String token) {
		return Localization.getCaption(token);
	}
	
	@Override
	public String getCaption(String token, String language) {
		return Localization.getCaption(token, language);
	}

	@Override
	public List<String> getSupportedLanguages() {
		return Localization.getSupportedLanguages();
	}
}
