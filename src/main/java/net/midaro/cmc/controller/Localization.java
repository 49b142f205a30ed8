/*
 * Keeps the process-wide language state: the list of supported languages, caption texts loaded
 * from localization.xml, and number formats for currency, decimals, exchange rates, days, hours
 * and quantities. initalize must run first to fill the language list and captions. changeLocale
 * must run before any format or parse method, since it creates the formats for the chosen locale.
 * Captions follow the project's language when a project is active, and otherwise the saved
 * application setting.
 */
package net.midaro.cmc.controller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;

import net.midaro.cmc.dao.ResourceDao;
import net.midaro.cmc.domain.Language;
import net.midaro.cmc.domain.details.Currency;

public class Localization {
	private static NumberFormat exchangeRateFormat;
	private static NumberFormat decimalFormat;
	private static NumberFormat currencyFormat;
	private static NumberFormat carbonFormat;
	private static NumberFormat dayFormat;
	private static NumberFormat hourFormat;
	private static NumberFormat quantityFormat;
	
	private static List<String> supportedLanguages;
	
	/**
	 * Keyed first by caption key, then by language code; getCaption walks these two levels.
	 */
	private static Map<String, Map<String, String>> resources;
	
	public static boolean supportsLanguage(String languageKey) {
		return supportedLanguages.contains(languageKey);
	}
	
	public static String getLanguage() {
		String language = null;
		if (GuiController.isProjectActive()) {
			language = GuiController.getProject().getProjectSettings().getLanguage();
		}
		if (language != null && !language.equals("")) {
			return language;
		}
		return AppSettings.get("language");
	}
	
	public static Language getLanguageDV() {
		return Language.getLanguage(getLanguage());
	}
	
	public static void changeLocale(String language) {
		String sLanguage = language;
		// A null or unsupported language falls back to the first entry, DE, and that choice is
		// saved into the settings; for example, FR on a build without the international languages
		// becomes DE.
		if (sLanguage == null || !supportedLanguages.contains(sLanguage)) {
			sLanguage = supportedLanguages.get(0);
			AppSettings.set("language", sLanguage);
		}
		
		Locale currentLocale = new Locale(sLanguage);

		// The JVM-wide and Swing default locales are set as well, so components created later use
		// the same locale.
		Locale.setDefault(currentLocale);
		JComponent.setDefaultLocale(currentLocale);
		
		// set currencyformat defaults for the current locale
		currencyFormat = NumberFormat.getInstance(currentLocale);
		currencyFormat.setGroupingUsed(true);
		currencyFormat.setMinimumFractionDigits(0);
		currencyFormat.setMaximumFractionDigits(0);
		
		decimalFormat = NumberFormat.getInstance(currentLocale);
		decimalFormat.setGroupingUsed(true);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);
		
		carbonFormat = NumberFormat.getInstance(currentLocale);
		carbonFormat.setGroupingUsed(true);
		carbonFormat.setMinimumFractionDigits(0);
		carbonFormat.setMaximumFractionDigits(0);
		
		exchangeRateFormat = NumberFormat.getInstance(currentLocale);
		exchangeRateFormat.setGroupingUsed(true);
		exchangeRateFormat.setMinimumFractionDigits(4);
		exchangeRateFormat.setMaximumFractionDigits(4);

		dayFormat = NumberFormat.getInstance(currentLocale);
		// Only the minimum is set, so the NumberFormat default maximum of three fraction digits
		// stays: in German, 2 shows as 2,0 and 2.25 as 2,25.
		dayFormat.setMinimumFractionDigits(1);

		hourFormat = NumberFormat.getInstance(currentLocale);
		hourFormat.setMinimumFractionDigits(1);
		
		quantityFormat = NumberFormat.getInstance(currentLocale);
		quantityFormat.setMinimumFractionDigits(0);
	}
	
	public static void initalize() {		
		supportedLanguages = new ArrayList<>();
		supportedLanguages.add("DE");
		supportedLanguages.add("EN");
		
		if (AppSettings.getConfiguration().isInternationalVersion()) {
			supportedLanguages.add("FR");
			supportedLanguages.add("ES");
			supportedLanguages.add("PT");
		}
		
		ResourceDao dao = new ResourceDao();
		URL localizationUrl = net.midaro.cmc.controller.Environment.getResourceUrl("localization.xml");
		resources = dao.loadResources(localizationUrl);
	}

	public static String getCaption(String key) {
		return getCaption(key, getLanguage());
	}

	/**
	 * Falls back from the requested language to EN and then to the key itself; for example, a key
	 * with only DE and EN texts asked for in FR yields the EN text. Any exception, such as
	 * resources being unset before initalize, also yields the key.
	 */
	public static String getCaption(String key, String language) {
		try {
			Map<String, String> resource = resources.get(key);
			if (resource == null) 	return key;
			
			String result = resource.get(language);
			if (result == null) {
				result = resource.get("EN");
			}
			if (result == null) {
				result = key;
			}
			
			return result;
		} catch (Exception ex) {
			return key;
		}
	}

	public static List<String> getSupportedLanguages() {
		return supportedLanguages;
	}
	
	public static String formatCurrencyWithSymbol(BigDecimal currencyValue) {
		if (currencyValue == null) return null;
		
		String currencySymbol = GuiController.getProject().getDefaultCurrency();
		
		// currencyFormat rounds to whole units; in a German locale 1234.56 becomes 1.235, followed
		// by the project's default currency.
		return String.format("%1s %2s", currencyFormat.format(currencyValue.doubleValue()), currencySymbol);
	}
	
	public static String formatDecimal(BigDecimal decimalValue) {
		// Null gives an empty string here, while the currency-with-symbol variants give null.
		if (decimalValue == null) return "";
		
		return decimalFormat.format(decimalValue.doubleValue());
	}
	
	public static String formatAbroadCurrency(BigDecimal currencyValue) {
		if (currencyValue == null) return null;
		
		Currency currency = GuiController.getProject().getProjectSettings().getDefaultAbroadCurrency();
		if (currency == null) return "Foreign currency undefined!";
		
		String currencySymbol = currency.getCurrencyCode();
		// The value is converted into the foreign currency before formatting, so both the amount
		// and the code shown belong to the abroad currency.
		currencyValue = currency.getForeignValue(currencyValue);
		
		return String.format("%1s %2s", currencyFormat.format(currencyValue.doubleValue()), currencySymbol);
	}
	
	public static String formatCurrency(Object currencyValue) {
		if (currencyValue == null) return "";

		return currencyFormat.format(currencyValue);
	}
	
	public static String formatCarbonValue(Object currencyValue) {
		if (currencyValue == null) return "";

		return carbonFormat.format(currencyValue);
	}
	
	public static String formatExchangeRate(Object rateValue) {
		if (rateValue == null) return "";

		return exchangeRateFormat.format(rateValue);
	}
	
	public static BigDecimal parseCurrency(String currencyText) throws ParseException {
		if (currencyText.equals("")) return null;
		
		// Parses through a double and fixes the scale at six places; in a German locale "1.234,5"
		// gives 1234.500000. NumberFormat.parse stops at the first character it cannot use, so
		// trailing text is ignored.
		return BigDecimal.valueOf(currencyFormat.parse(currencyText).doubleValue()).setScale(6, RoundingMode.HALF_UP);
	}
	
	public static BigDecimal parseExchangeRate(String rateText) throws ParseException {
		// Empty text counts as a zero rate, unlike parseCurrency, which returns null.
		if (rateText.equals("")) return BigDecimal.ZERO;
		
		// Rounds half up to four places: "1,23456" in a German locale gives 1.2346.
		return BigDecimal.valueOf(exchangeRateFormat.parse(rateText).doubleValue()).setScale(4, RoundingMode.HALF_UP);
	}
	
	public static String formatDays(Object dayValue) {
		if (dayValue == null) return "";
		
		return dayFormat.format(dayValue);
	}

	public static String formatHours(Object hourValue) {
		if (hourValue == null) return "";
				
		return hourFormat.format(hourValue);
	}
	
	public static BigDecimal parseDays(String dayText) throws ParseException {
		if (dayText == null || dayText.equals("")) return null;
		
		return BigDecimal.valueOf(dayFormat.parse(dayText).doubleValue());
	}

	public static BigDecimal parseHours(String hourText) throws ParseException {
		if (hourText == null || hourText.equals("")) return null;
		
		return BigDecimal.valueOf(hourFormat.parse(hourText).doubleValue());
	}
	
	public static String formatQuantity(Object quantityValue) {
		if (quantityValue == null) return "";
				
		return quantityFormat.format(quantityValue);
	}

	public static BigDecimal parseQuantity(String quantityText) throws ParseException {
		if (quantityText == null || quantityText.equals("")) return null;
				
		return BigDecimal.valueOf(quantityFormat.parse(quantityText).doubleValue());
	}
	
	public static BigDecimal parseDecimal(String text) throws ParseException {
		// Only this parser trims before the empty check, so whitespace-only text gives null
		// instead of a ParseException.
		if (text == null || text.trim().equals("")) return null;
		
		return BigDecimal.valueOf(decimalFormat.parse(text).doubleValue());
	}
}
