/*
 * Fills every setting of Configuration with the values for the movie-calculator build, all inside
 * the constructor. Because internationalVersion is true, Localization.initalize offers FR, ES and
 * PT on top of DE and EN. licenseFlavour names the per-user folder that Environment builds.
 */
package net.midaro.cmc.controller;

public class CmcScopeConfiguration extends Configuration {
	
	public CmcScopeConfiguration() {
		this.version = "Aquila Aedifix - SCoPE";
		this.buildNumber = "751-S";
		this.copyrightNote = "(C) 2008-2024 Sample Vendor";
		
		this.customFlavour = "Primus";
		this.fileExtension = ".cmcx";
		// This is an empty string rather than null, so getOldFileExtension returns it as is
		// instead of falling back to fileExtension.
		this.oldFileExtension = "";
		this.cmxExtension = ".cmcs";
		this.cmpExtension = ".cmpx";
		
		this.defaultPdfLogo = "logos/cmc.png";
		this.licenseFlavour = "CMC";
				
		this.pdfFlavour = "";
		
		defaultTemplate = "default-scope";
		
		applicationTitle = "Commercial Movie Calculator";
		applicationIcon = "cmc-icon.png";
		splashBackground = "aquila-aedifix.png";
		
		pdfFixedLogo = null;
		guiLogo = null;
		
		fixedPbsFooter = false;
		pbsFooterText = "GWA/VDW Standard 2021";
		
		feeLayout = 1;
		
		markupLayout = 0;
		
		includeFeesEnabled = true;
		
		/* Excel export components */
		exportActualsToExcel = true;
		exportInternalSummaryToExcel = false;
		exportClientSummaryToExcel = false;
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
