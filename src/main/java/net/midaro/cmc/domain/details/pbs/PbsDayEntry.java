/*
 * Models one PBS line that carries a quantity in days and hours, with a number, a name per
 * language, and sub-entry and inclusive flags. clone(boolean) keeps the number, names and
 * sub-entry flag, and either carries the quantities over or zeroes them, so a copied list can
 * start from empty amounts.
 */
package net.midaro.cmc.domain.details.pbs;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.midaro.cmc.domain.details.CloneTools;
import net.midaro.cmc.domain.details.CmcCloneable;

public class PbsDayEntry implements Serializable, CmcCloneable {

	private static final long serialVersionUID = -837005213150307522L;
	private int number;
	private Map<String, String> names; // key: languageKey
	private BigDecimal days;
	private BigDecimal hours;
	private boolean inclusive;
	private boolean subEntry;

	public PbsDayEntry(int number, Map<String, String> names, BigDecimal days, BigDecimal hours, boolean subEntry) {
		super();
		this.number = number;
		this.names = names;
		this.days = days;
		this.hours = hours;
		this.subEntry = subEntry;
	}

	public PbsDayEntry clone() {
		return clone(false);
	}

	public PbsDayEntry clone(boolean withValues) {
		Map<String, String> names = CloneTools.clone(this.names);
		// BigDecimal is immutable, so original and copy can share the same instances; without
		// values both amounts become ZERO rather than null.
		BigDecimal days = withValues ? this.days : BigDecimal.ZERO;
		BigDecimal hours = withValues ? this.hours : BigDecimal.ZERO;
		// The constructor takes no inclusive argument, so every copy starts with inclusive false.
		return new PbsDayEntry(this.number, names, days, hours, this.subEntry);
	}

	public BigDecimal getHours() {
		return hours;
	}

	public void setHours(BigDecimal hours) {
		this.hours = hours;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public Map<String, String> getNames() {
		return names;
	}

	public void setNames(Map<String, String> names) {
		this.names = names;
	}
	public void addName(String language, String name) {
		if (names == null)
			this.names = new HashMap<String, String>();
		this.names.put(language.toUpperCase(), name);
	}
	public String getName(String language) {
		// Throws NullPointerException when no names map has been set; the lookup is upper-cased
		// and falls back to "DE".
		String result = names.get(language.toUpperCase());
		if (result == null) {
			result = names.get("DE");
		}
		return result;
	}

	public BigDecimal getDays() {
		return days;
	}

	public void setDays(BigDecimal days) {
		this.days = days;
	}

	public boolean isSubEntry() {
		return subEntry;
	}

	public void setSubEntry(boolean subEntry) {
		this.subEntry = subEntry;
	}

	public boolean isInclusive() {
		return inclusive;
	}

	public void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
	}
}
