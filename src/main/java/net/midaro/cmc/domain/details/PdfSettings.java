/*
 * Holds the switches that decide which sections a generated PDF includes and how its details,
 * outline and PBS parts are laid out, with the int constants serving as mode codes. Most accessors
 * read or write one field, but printDetails and detailsMode are coupled: setDetailsMode also sets
 * the flag, and getDetailsMode and doPrintDetails derive their answers from both. Two getters
 * supply defaults for unset values, printMarkups when null and scopeDetailsMode when zero. clone
 * copies field by field, so a new field has to be added there as well.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;

public class PdfSettings implements Serializable {
	
	private static final long serialVersionUID = -4491447943593648664L;
	
	public static final int OUTLINE_MODE_CMC = 0;
	public static final int OUTLINE_MODE_SCOPE = 1;
	
	public static final int PBS_MODE_NONE = 0;
	public static final int PBS_MODE_CMC = 1;
	public static final int PBS_MODE_SCOPE = 2;	
	
	public static final int DETAILS_MODE_NONE = 0;
	public static final int DETAILS_MODE_TABULAR = 1;	
	public static final int DETAILS_MODE_TEXT = 2;
	public static final int DETAILS_MODE_TEXTANDCOSTS = 3;
	
    /**
     * Copies every field.
     */
    public PdfSettings clone() {
    	PdfSettings result = new PdfSettings();
    	result.printMarkups = this.printMarkups;
		result.printSummary = this.printSummary;
		result.pbsMode = this.pbsMode;
		result.printDetails = this.printDetails;
		result.printWeatherday = this.printWeatherday;
		result.printCarbonEmission = this.printCarbonEmission;
		result.preProduction = this.preProduction;
		result.displayPercentages = this.displayPercentages;
		result.printEmissionFacts = this.printEmissionFacts;
		result.descriptionsFirst = this.descriptionsFirst;
		result.outlineMode = this.outlineMode;
		result.detailsMode = this.detailsMode;
		// Copies the stored value, so a zero scopeDetailsMode stays zero in the copy until
		// getScopeDetailsMode is called on it.
		result.scopeDetailsMode = this.scopeDetailsMode;
		result.printPbs = this.printPbs;
		result.printCellColors = this.printCellColors;
		result.hideIwc = this.hideIwc;
    	return result;
    }
	
	/**
	 * Boxed so that never having been set (null) can be told apart from false; doPrintMarkups
	 * reads null as true.
	 */
	private Boolean printMarkups;
	private boolean printSummary;
	private boolean printPbs;
	private int pbsMode;
	private boolean printDetails;
	private int detailsMode;
	private int scopeDetailsMode;
	private int outlineMode;
	
	private boolean printCellColors;
	private boolean printWeatherday;
	private boolean printCarbonEmission;
	private boolean hideIwc;
	private boolean preProduction;
	private boolean displayPercentages;
	private boolean printEmissionFacts;
	
	private boolean descriptionsFirst;

	public boolean doPrintMarkups() {
		return this.printMarkups == null ? true : printMarkups.booleanValue();
	}
	public void setPrintMarkups(boolean printMarkups) {
		this.printMarkups = printMarkups;
	}
	public boolean doPrintSummary() {
		return printSummary;
	}
	public void setPrintSummary(boolean printSummary) {
		this.printSummary = printSummary;
	}
	public boolean doPrintDetails() {
		// True when either the flag is set or a non-NONE mode is stored; after setDetailsMode(2)
		// then setPrintDetails(false) this still gives true, while getDetailsMode returns NONE.
		return printDetails || this.detailsMode != DETAILS_MODE_NONE;
	}
	public void setPrintDetails(boolean printDetails) {
		this.printDetails = printDetails;
	}
	public boolean isPreProduction() {
		return preProduction;
	}
	public void setPreProduction(boolean preProduction) {
		this.preProduction = preProduction;
	}
	public boolean isDisplayPercentages() {
		return this.displayPercentages;
	}
	public void setDisplayPercentages(boolean displayPercentages) {
		this.displayPercentages = displayPercentages;
	}
	public void setPrintWeatherday(boolean printWeatherday) {
		this.printWeatherday = printWeatherday;
	}
	public boolean doPrintWeatherday() {
		return printWeatherday;
	}
	public void setPrintCarbonEmission(boolean printCarbonEmission) {
		this.printCarbonEmission = printCarbonEmission;
	}
	public boolean doPrintCarbonEmission() {
		return printCarbonEmission;
	}
	public void setPrintEmissionFacts(boolean printEmissionFacts) {
		this.printEmissionFacts = printEmissionFacts;
	}
	public boolean doPrintEmissionFacts() {
		return printEmissionFacts;
	}
	public boolean putDescriptionsFirst() {
		return descriptionsFirst;
	}
	public void setDescriptionsFirst(boolean descriptionsFirst) {
		this.descriptionsFirst = descriptionsFirst;
	}
	
	public void setPrintCellColors(boolean value) {
		this.printCellColors = value;
	}
	
	public boolean doPrintCellColors() {
		return printCellColors;
	}
	
	public boolean doHideIwc() {
		return this.hideIwc;
	}
	
	public void setHideIwc(boolean value) {
		this.hideIwc = value;
	}
	
	public boolean doPrintIwc() {
		return !this.hideIwc;
	}
	
	public int getDetailsMode() {	
		// The flag decides first: when it is off, the stored mode is ignored. When it is on but no
		// mode was stored, TABULAR is used, so setPrintDetails(true) alone yields mode 1.
		if (!this.printDetails)
			return DETAILS_MODE_NONE;
		return this.detailsMode == DETAILS_MODE_NONE ? DETAILS_MODE_TABULAR : this.detailsMode;   	
	}
	
	public void setDetailsMode(int detailsMode) {
		this.detailsMode = detailsMode;
		// Keeps the flag in step with the mode: 0 or any negative value turns details off, and
		// setDetailsMode(3) turns them on. A later setPrintDetails call can still change the flag
		// without touching the mode.
		this.printDetails = this.detailsMode > 0;
	}
	public int getOutlineMode() {
		return outlineMode;
	}
	public void setOutlineMode(int outlineMode) {
		this.outlineMode = outlineMode;
	}
	public int getScopeDetailsMode() {
		// Replaces an unset value with TEXT and writes it back to the field, so this getter
		// changes state; an explicit setScopeDetailsMode(0) also becomes 2 on the next read.
		if (this.scopeDetailsMode == 0)
			this.scopeDetailsMode = DETAILS_MODE_TEXT;
		return scopeDetailsMode;
	}
	public void setScopeDetailsMode(int scopeDetailsMode) {
		this.scopeDetailsMode = scopeDetailsMode;
	}
	public boolean isPrintPbs() {
		return printPbs;
	}
	public void setPrintPbs(boolean printPbs) {
		this.printPbs = printPbs;
	}
	
	
}
