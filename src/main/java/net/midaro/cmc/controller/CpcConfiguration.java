/*
 * Fills the settings for the photography-calculator build in the constructor. Unlike the movie
 * variant, it turns international languages off, so Localization offers only DE and EN. It also
 * disables fee inclusion, euro support and multiple projects.
 */
package net.midaro.cmc.controller;

public class CpcConfiguration extends Configuration {
	
	public CpcConfiguration() {
		this.version = "3.0";
		this.buildNumber = "751";
		this.copyrightNote = "(C) 2008-2024 Sample Vendor";
		
		this.customFlavour = "";
		this.fileExtension = ".cpcx";
		// This is an empty string rather than null, so getOldFileExtension returns it instead of
		// fileExtension.
		this.oldFileExtension = "";
		this.cmxExtension = ".cpcs";
		this.cmpExtension = ".cmpx";
		
		this.defaultPdfLogo = "logos/cpc.png";
		
		this.licenseFlavour = "CPC";
		
		this.pdfFlavour = "";
		
		defaultTemplate = "default";
		
		applicationTitle = "Commercial Photography Calculator";
		applicationIcon = "cpc-icon.png";
		splashBackground = "bgr-cpc-210.png";
		
		pdfFixedLogo = null;
		guiLogo = null;
		
		fixedPbsFooter = true;
		pbsFooterText = "";
		
		feeLayout = -1;
		
		markupLayout = -1;
		
		includeFeesEnabled = false;
		
		// exportActualsToExcel is not assigned here, so it keeps the field default of false.
		exportInternalSummaryToExcel = false;
		exportClientSummaryToExcel = false;
		exportCmxSummaryToExcel = true;
		exportDetailsToExcel = false;
		
		printActuals = true;
		
		flatrateMarkup = false;
		
		euroEnabled = false;
		internationalVersion = false;
		
		compressedProjectFile = true;
		
		prepCostHandling = false;
		overtimeCalculationType = 2;
		
		editDescriptionKeys = true;		//$ omschrijving sleutels zijn editbaar
		
		multiProjectEnabled = false;
		printVerticalColumns = true;
		
		hideEmptyDescriptions = true;
	}
}
