package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a Carbon Formula for the calculation of CO2 Emissions.
 */

public class CarbonFormula implements Serializable {
	
	
	private static final long serialVersionUID = -638839997501157056L;

	public static final int CALCULATION_TYPE_FIXED = 0;

	public static final int CALCULATION_TYPE_CUSTOM = 1;
	
	/**
	 * Value is the divisor applied in getTotal, so a grams-based default emission divided by 1000
	 * gives kilograms, e.g. 250 g × 4 units / 1000 = 1 kg.
	 */
	public static final int EMISSION_UNIT_GRAMS = 1000;

	/**
	 * Divisor of 1 leaves the product unchanged in getTotal.
	 */
	public static final int EMISSION_UNIT_KILOGRAMS = 1;
	
	public static final int FORMULA_GROUP_NONE = 0;

	public static final int FORMULA_GROUP_FUEL = 1;

	public static final int FORMULA_GROUP_HELICOPTER = 2;

	public static final int FORMULA_GROUP_ELECTRICITY = 3;
	
	public static final int FORMULA_GROUP_HEATING = 4;
	
	public static final int FORMULA_GROUP_TAXI = 5;
	
	public static final int FORMULA_GROUP_HOTEL = 6;
	
	public static final int FORMULA_GROUP_CUSTOM = 7;
	
	
	
	private String key;
	
	
	private Map<String, String> names;
	
	/**
	 * The calculation type (fixed or custom)
	 */
	private int calculationType;
	
	/**
	 * The emission unit (g or kg)
	 */
	private int emissionUnit;
	
	/**
	 *	The carbon formula group
	 */
	
	private int carbonFormulaGroup;
	
	
	/**
	 * The unit for calculation
	 */
	private String unit;
	
	/**
	 * The default emission for the fixed calculation type
	 */
	private BigDecimal defaultEmission;
	

	/**
	 * Names are copied into a new map, so editing the clone's names leaves this formula untouched;
	 * a null map becomes an empty one.
	 */
	public CarbonFormula clone()
	{
		CarbonFormula result = new CarbonFormula();
		result.key = key;
		result.names = new HashMap<String, String>();
		if (names != null)
		{
			for (String key : names.keySet())
			{
				result.names.put(key, names.get(key));
			}
		}
		result.unit = unit;
		result.calculationType = calculationType;
		result.defaultEmission = defaultEmission;
		result.emissionUnit = emissionUnit;
		result.carbonFormulaGroup = carbonFormulaGroup;
		return result;
	}


	/**
	 * @return the calculationType
	 */
	public int getCalculationType() {
		return calculationType;
	}


	/**
	 * @param calculationType the calculationType to set
	 */
	public void setCalculationType(int calculationType) {
		this.calculationType = calculationType;
	}


	/**
	 * @return the defaultEmission
	 */
	public BigDecimal getDefaultEmission() {
		return defaultEmission;
	}


	/**
	 * @param defaultEmission the defaultEmission to set
	 */
	public void setDefaultEmission(BigDecimal defaultEmission) {
		this.defaultEmission = defaultEmission;
	}


	/**
	 * @return the emissionUnit
	 */
	public int getEmissionUnit() {
		return emissionUnit;
	}


	/**
	 * @param emissionUnit the emissionUnit to set
	 */
	public void setEmissionUnit(int emissionUnit) {
		this.emissionUnit = emissionUnit;
	}


	/**
	 * @return the names
	 */
	public Map<String, String> getNames() {
		return names;
	}


	/**
	 * @param names the names to set
	 */
	public void setNames(Map<String, String> names) {
		this.names = names;
	}

	/**
	 * Throws if names was never set, since this setter does not create the map.
	 */
	public void setName(String language, String name)
	{
		names.put(language.toUpperCase(), name);
	}
	
	/**
	 * Lookup is by upper-cased language; a missing language falls back to the "DE" entry, and null
	 * is returned if that is missing too.
	 */
	public String getName(String language)
	{
		if (names == null)
			return "";
		
		String result = names.get(language.toUpperCase());
		if (result == null)
			result = names.get("DE");
		return result;
	}


	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}


	/**
	 * @param unit the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}


	/**
	 * Returns null for custom formulas; for fixed ones it builds text like "250g/km", formatting
	 * the number with the grouping rules of the given language.
	 */
	public String getFormulaText(String language) {
		
		if (calculationType == CALCULATION_TYPE_CUSTOM)
			return null;
		
		NumberFormat format = NumberFormat.getInstance(new Locale(language));
        format.setGroupingUsed(true);
        
        String unitSymbol = emissionUnit == EMISSION_UNIT_KILOGRAMS ? "kg" : "g";
        
		
        // Throws if defaultEmission is null.
        return String.format("%s%s/%s", format.format(defaultEmission.doubleValue()), unitSymbol, unit);
	}


	/**
	 * For custom formulas the rate is already the total; for fixed ones it is rate × default
	 * emission / emissionUnit, or null if either operand is null.
	 */
	public BigDecimal getTotal(BigDecimal emissionRate) {
		
		if (calculationType == CALCULATION_TYPE_CUSTOM)
			return emissionRate;
		else
		{
			if (emissionRate == null || defaultEmission == null)
				return null;
			else
				return emissionRate.multiply(defaultEmission).divide(BigDecimal.valueOf(emissionUnit));
		}
	}


	public void setKey(String key) {
		this.key = key;
		
	}


	public String getKey() {
		return key;
	}


	public void setCarbonFormulaGroup(int carbonFormulaGroup) {
		this.carbonFormulaGroup = carbonFormulaGroup;		
	}
	
	public int getCarbonFormulaGroup() {
		return carbonFormulaGroup;
	}

}
