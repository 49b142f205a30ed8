/*
 * Describes one column of a PDF table of calculation entries: its width, header text and header
 * layout, font-size flags, alignment, right border and a ValueProvider. Cell values and group
 * totals are passed on to that provider. Without a provider, both getValue and getTotal return
 * null.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.Element;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;

public class ColumnDefinition {

	private float width;
	private String header;
	private boolean extraRowHeader;
	/**
	 * Defaults to 2 when the setter is never called.
	 */
	private int extraRowHeaderSpan = 2;
	private boolean smallHeaderFont;
	private boolean smallFont;
	private boolean smallDecimals;
	/**
	 * Optional. When it is null, the column yields null for both entries and totals.
	 */
	private ValueProvider valueProvider;
	/**
	 * Values are right-aligned unless the setter changes this.
	 */
	private int alignment = Element.ALIGN_RIGHT;
	private boolean hideRightBorder;

	
	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean isExtraRowHeader() {
		return extraRowHeader;
	}

	public void setExtraRowHeader(boolean value) {
		this.extraRowHeader = value;
	}

	public boolean useSmallFont() {
		return smallFont;
	}

	public void setSmallFont(boolean smallFont) {
		this.smallFont = smallFont;
	}

	public boolean useSmallHeaderFont() {
		return smallHeaderFont;
	}

	public void setSmallHeaderFont(boolean smallHeaderFont) {
		this.smallHeaderFont = smallHeaderFont;
	}

	public ValueProvider getValueProvider() {
		return valueProvider;
	}

	public void setValueProvider(ValueProvider valueProvider) {
		this.valueProvider = valueProvider;
	}

	
	/**
	 * Delegates to the provider with the entry and dayField unchanged. Callers must handle a null
	 * result when no provider is set.
	 */
	public String getValue(CalculationEntry entry, int dayField) {
		
		if (valueProvider == null)
			return null;

		return valueProvider.getValue(entry, dayField);
	}

	
	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	
	/**
	 * Same null rule as getValue, but asks the provider for the total of a whole group.
	 */
	public String getTotal(CalculationGroup group, int dayField) {
		
		if (valueProvider == null)
			return null;
		
		return valueProvider.getTotal(group, dayField);
	}

	
	public boolean useSmallDecimals() {
		return smallDecimals;
	}

	public void setSmallDecimals(boolean smallDecimals) {
		this.smallDecimals = smallDecimals;
	}

	public int getExtraRowHeaderSpan() {
		return extraRowHeaderSpan;
	}

	public void setExtraRowHeaderSpan(int extraRowHeaderSpan) {
		this.extraRowHeaderSpan = extraRowHeaderSpan;
	}

	public boolean isHideRightBorder() {
		return hideRightBorder;
	}

	public void setHideRightBorder(boolean hideRightBorder) {
		this.hideRightBorder = hideRightBorder;
	}
}
