package net.midaro.cmc.controller;

/**
 * Settings for the movie product with its full feature set: the switches of the SCoPE product, the
 * template "default" and every Excel export.
 */
public class CmcConfiguration extends CmcScopeConfiguration {
	
	public CmcConfiguration() {
		this.version = "3.0";
		this.buildNumber = "751";
		
		this.customFlavour = null;
		
		defaultTemplate = "default";
		
		splashBackground = "cmc-splash.png";
		
		/* Excel export components */
		exportInternalSummaryToExcel = true;
		// Both summary exports are switched on, on top of whatever CmcScopeConfiguration sets.
		exportClientSummaryToExcel = true;
	}
}
