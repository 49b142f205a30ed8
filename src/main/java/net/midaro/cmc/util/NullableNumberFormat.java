/*
 * Wraps a locale NumberFormat that prints whole numbers without fraction digits and returns an
 * empty string for null, and optionally for zero, instead of formatting it.
 */
package net.midaro.cmc.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class NullableNumberFormat {
	private NumberFormat format;
	private boolean suppressZeros;
	
	/**
	 * Grouping is on and zeros are shown.
	 */
	public NullableNumberFormat(String language) {
		format = NumberFormat.getInstance(new Locale(language));
		format.setMaximumFractionDigits(0);
		format.setMinimumFractionDigits(0);
		format.setGroupingUsed(true);
	}

	public NullableNumberFormat(String language, boolean suppressZeros) {
		format = NumberFormat.getInstance(new Locale(language));
		format.setMaximumFractionDigits(0);
		format.setMinimumFractionDigits(0);
		format.setGroupingUsed(true);
		
		this.suppressZeros = suppressZeros;
	}
	
	public NullableNumberFormat(String language, boolean suppressZeros, boolean useGrouping) {
		format = NumberFormat.getInstance(new Locale(language));
		format.setMaximumFractionDigits(0);
		format.setMinimumFractionDigits(0);
		format.setGroupingUsed(useGrouping);
		
		this.suppressZeros = suppressZeros;
	}
	
	/**
	 * compareTo treats 0.00 as zero. A value such as 0.4 is not zero, so even with suppressZeros
	 * it is rounded by NumberFormat and printed as "0".
	 */
	public String format(BigDecimal number) {
		if(number==null) {
			return "";
		}
		
		if(suppressZeros && number.compareTo(BigDecimal.ZERO) == 0) {
			return "";
		}
		
		return format.format(number);
	}
	
	/**
	 * suppressZeros is not applied here; overloads are chosen at compile time, so a BigDecimal
	 * held in an Object variable ends up here.
	 */
	public String format(Object number) {
		if(number==null) {
			return "";
		}
		
		return format.format(number);
	}
}
