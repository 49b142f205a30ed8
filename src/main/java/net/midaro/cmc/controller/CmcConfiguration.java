package net.midaro.cmc.controller;

/**
 * Settings for the movie product with its full feature set: the template "default", every Excel
 * export, multi projects and the international languages.
 */
public class CmcConfiguration extends Configuration {
	
	public CmcConfiguration() {
		this.version = "3.0";
		this.buildNumber = "751";
		this.copyrightNote = "(C) 2008-2024 Sample Vendor";
		
		this.customFlavour = null;
		this.fileExtension = ".cmcx";
		this.oldFileExtension = "";
		this.cmxExtension = ".cmcs";
		this.cmpExtension = ".cmpx";
		
		this.defaultPdfLogo = "logos/cmc.png";
		this.licenseFlavour = "CMC";
		
		this.pdfFlavour = "";
		
		defaultTemplate = "default";
		
		applicationTitle = "Commercial Movie Calculator";
		applicationIcon = "cmc-icon.png";
		splashBackground = "cmc-splash.png";
		
		pdfFixedLogo = null;
		guiLogo = null;
		
		fixedPbsFooter = false;
		pbsFooterText = "GWA/VDW Standard 2021";
		
		feeLayout = 1;
		
		markupLayout = 0;
		
		includeFeesEnabled = true;
		
		/* Excel export components */
		exportActualsToExcel = true;
		exportInternalSummaryToExcel = true;
		exportClientSummaryToExcel = true;
		exportCmxSummaryToExcel = true;
		exportDetailsToExcel = true;
		
		printActuals = true;
		
		flatrateMarkup = false;
		
		euroEnabled = true;
		internationalVersion = true;
		
		compressedProjectFile = true;
		
		prepCostHandling = true;
		overtimeCalculationType = 1;
		
		editDescriptionKeys = true;		//$ omschrijving sleutels zijn editbaar
		
		multiProjectEnabled = true;
		printVerticalColumns = true;
		
		hideEmptyDescriptions = false;
	}
}
