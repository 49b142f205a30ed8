/*
 * Supported languages, each tied to a Locale, with German as the fallback and lookup by language
 * code.
 */
package net.midaro.cmc.domain;

import java.util.Locale;

public enum Language {

	DE(Locale.GERMAN), EN(Locale.ENGLISH), FR(Locale.FRENCH), PT(new Locale("PT")), ES(new Locale(
			"ES"));

	public static Language getDefaultLanguage() {
		return DE;
	}

	private final Locale locale;

	public static Language getLanguage(final String localeLanguage) {
		for (final Language language : values()) {
			// Locale stores its language code in lower case, so "PT", "pt" and "Pt" all match PT;
			// an unmatched code throws IllegalArgumentException.
			if (language.getLocale().getLanguage().equalsIgnoreCase(localeLanguage)) {
				return language;
			}
		}
		throw new IllegalArgumentException("Language key '" + localeLanguage + "' not known");
	}

	private Language(final Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return this.locale;
	}

}
