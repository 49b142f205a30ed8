/*
 * Holds the product-specific settings that the rest of the program reads through getters: version
 * and title text, file extensions, logos, layout choices, and the switches for Excel export,
 * printing, currency and language features. The class is abstract and assigns nothing itself; each
 * subclass sets the protected fields in its constructor. Any field a subclass skips keeps the Java
 * default of null, false or 0. Every getter returns its field unchanged, except
 * getOldFileExtension, which derives a value.
 */
package net.midaro.cmc.controller;

public abstract class Configuration {
	protected String version;
	protected String buildNumber;
	protected String copyrightNote;

	protected String customFlavour;

	protected String fileExtension;
	protected String oldFileExtension;
	protected String cmxExtension;
	protected String cmpExtension;

	/**
	 * Environment uses this as the name of the per-user folder under Library and as the macOS
	 * application menu name.
	 */
	protected String licenseFlavour;
	protected String pdfFlavour;
	
	protected String defaultTemplate;
	
	protected String applicationTitle;
	protected String applicationIcon;
	
	protected String pdfFixedLogo;
	protected String guiLogo;
	
	protected String splashBackground;

	protected boolean fixedPbsFooter;
	protected String pbsFooterText;

	protected int feeLayout;
	
	protected int markupLayout;
	
	protected boolean includeFeesEnabled;
	
	/* Excel export components */
	protected boolean exportActualsToExcel;
	protected boolean exportInternalSummaryToExcel;
	protected boolean exportClientSummaryToExcel;
	protected boolean exportCmxSummaryToExcel;
	protected boolean exportDetailsToExcel;
	
	protected boolean printActuals;
	
	protected boolean flatrateMarkup;
	
	protected boolean euroEnabled;
	/**
	 * When true, Localization.initalize adds FR, ES and PT to the supported languages; otherwise
	 * it offers only DE and EN.
	 */
	protected boolean internationalVersion;
	
	protected boolean compressedProjectFile;
	
	protected String defaultPdfLogo;
	
	protected boolean editDescriptionKeys;		//$ omschrijving sleutels zijn editbaar
	
	protected boolean multiProjectEnabled;
	protected boolean printVerticalColumns;
	
	protected boolean hideEmptyDescriptions;
	
	protected boolean prepCostHandling;
	protected int overtimeCalculationType;
	
	public boolean doHideEmptyDescriptions() {
		return hideEmptyDescriptions;
	}
	
	public boolean isPrintVerticalColumns() {
		return printVerticalColumns;
	}
	
	public boolean isMultiProjectEnabled() {
		return multiProjectEnabled;
	}
	
	public boolean isEditDescriptionKeys() {
		return editDescriptionKeys;
	}
	
	public boolean hasPrepCostHandling() {
		return prepCostHandling;
	}
	
	public String getVersion() {
		return version;
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public String getCopyrightNote() {
		return copyrightNote;
	}

	public boolean isCompressedProjectFile() {
		return compressedProjectFile;
	}

	public String getPdfFlavour() {
		return pdfFlavour;
	}

	public String getCustomFlavour() {
		return customFlavour;
	}

	public String getLicenseFlavour() {
		return licenseFlavour;
	}

	public String getFileExtension() {
		return fileExtension;
	}
	
	public String getCmxExtension() {
		return cmxExtension;
	}
	
	public String getCmpExtension() {
		return cmpExtension;
	}
	
	public boolean isFixedPbsFooter() {
		return fixedPbsFooter;
	}

	public String getGuiLogo() {
		return guiLogo;
	}

	public String getApplicationTitle() {
		return applicationTitle;
	}
	
	public String getApplicationIcon() {
		return applicationIcon;
	}
	
	/**
	 * Can return null, since both configurations shown set no fixed logo, so callers should expect
	 * null here and from getGuiLogo.
	 */
	public String getPdfFixedLogo() {
		return pdfFixedLogo;
	}

	public String getPbsFooterText() {
		return pbsFooterText;
	}

	public int getFeeLayout() {
		return feeLayout;
	}

	public String getDefaultTemplate() {
		return defaultTemplate;
	}

	public int getMarkupLayout() {
		return markupLayout;
	}

	public boolean isIncludeFeesEnabled() {
		return includeFeesEnabled;
	}

	public boolean isExportInternalSummaryToExcel() {
		return exportInternalSummaryToExcel;
	}

	public boolean isExportClientSummaryToExcel() {
		return exportClientSummaryToExcel;
	}
	
	public boolean isExportCmxSummaryToExcel() {
		return exportCmxSummaryToExcel;
	}
	
	public boolean isExportDetailsToExcel() {
		return exportDetailsToExcel;
	}
	
	public boolean isPrintActuals() {
		return printActuals;
	}

	public boolean isFlatrateMarkup() {
		return flatrateMarkup;
	}

	public boolean isEuroEnabled() {
		return euroEnabled;
	}

	public boolean isInternationalVersion() {
		return internationalVersion;
	}

	/**
	 * Only a null oldFileExtension falls back to the current extension; any other value, an empty
	 * string included, is returned unchanged.
	 */
	public String getOldFileExtension() {
		return oldFileExtension == null ? fileExtension : oldFileExtension;
	}
	
	public int getOvertimeCalculationType() {
		return overtimeCalculationType;
	}
	
	public String getDefaultPdfLogo() {
		return defaultPdfLogo;
	}
	
	public boolean isExportActualsToExcel() {
		return exportActualsToExcel;
	}

	public String getSplashBackground() {
		return splashBackground;
	}
}
