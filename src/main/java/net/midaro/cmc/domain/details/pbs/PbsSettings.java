/*
 * Collects the content options of a PBS document: description items, lists of check, day and
 * buyout entries, display switches, payment terms, memo, footer and signature. clone(boolean) is
 * the copy path: layout settings are always copied, while the memo depends on withValues and the
 * flag is passed to CloneTools for the check, day and buyout lists. The remaining accessors store
 * or return fields as given, and two lookups find list items by key.
 */
package net.midaro.cmc.domain.details.pbs;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import net.midaro.cmc.domain.details.CloneTools;
import net.midaro.cmc.domain.details.DescriptionItem;

public class PbsSettings implements Serializable {

	private static final long serialVersionUID = -8160929379880200702L;
	
	private List<DescriptionItem> descriptions;
	private List<PbsCheckEntry> pbsCheckEntries;
	private List<PbsDayEntry> pbsDayEntries;
	private List<BuyoutInfo> buyoutInfos;
	private boolean showBuyouts;
	private boolean showFees;
	private boolean showCastFees;
	private boolean showAbroadCurrency;
	private boolean showExternalTotal;
	private int paymentTermsOption;
	private String paymentTermsText;
	private String memo;
	private String footerText;
	private int footerOption;
	
	private boolean signature;
	
	/**
	 * Values for footerOption; zero, the value of an unset field, is FOOTER_DEFAULT, and the
	 * setter does not check the range.
	 */
	public static final int FOOTER_DEFAULT = 0;
	public static final int FOOTER_NONE = 1;
	public static final int FOOTER_CUSTOM = 2;
	
	public PbsSettings clone(boolean withValues) {
		PbsSettings result = new PbsSettings();
		result.showAbroadCurrency = this.showAbroadCurrency;
		result.showBuyouts = this.showBuyouts;
		result.showFees = this.showFees;
		result.showCastFees = this.showCastFees;
		result.showExternalTotal = this.showExternalTotal;
		result.paymentTermsOption = this.paymentTermsOption;
		result.paymentTermsText = this.paymentTermsText;
		// The memo counts as entered content and is copied only with values, while footer text and
		// payment terms text are always copied.
		if (withValues) {
			result.memo = this.memo;
		}
		result.footerText = this.footerText;
		result.footerOption = this.footerOption;
		// Descriptions are always cloned with true, whatever withValues says, unlike the three
		// entry lists below.
		result.descriptions = CloneTools.clone(descriptions, true);
		result.pbsCheckEntries = CloneTools.clone(pbsCheckEntries, withValues);
		result.pbsDayEntries = CloneTools.clone(pbsDayEntries, withValues);
		result.buyoutInfos = CloneTools.clone(buyoutInfos, withValues);
		result.signature = this.signature;
		return result;
	}

	/**
	 * Despite its name this only returns the signature flag and changes nothing.
	 */
	public boolean addSignature() {
		return signature;
	}

	public void setSignature(boolean value) {
		this.signature = value;
	}
	
	public List<PbsCheckEntry> getPbsCheckEntries() {
		return pbsCheckEntries;
	}
	public void setPbsCheckEntries(List<PbsCheckEntry> pbsCheckEntries) {
		this.pbsCheckEntries = pbsCheckEntries;
	}
	public List<PbsDayEntry> getPbsDayEntries() {
		return pbsDayEntries;
	}
	public void setPbsDayEntries(List<PbsDayEntry> pbsDayEntries) {
		this.pbsDayEntries = pbsDayEntries;
	}
	public List<BuyoutInfo> getBuyoutInfos() {
		return buyoutInfos;
	}
	public void setBuyoutInfos(List<BuyoutInfo> buyoutInfos) {
		this.buyoutInfos = buyoutInfos;
	}
	public boolean isShowBuyouts() {
		return showBuyouts;
	}
	public void setShowBuyouts(boolean showBuyouts) {
		this.showBuyouts = showBuyouts;
	}
	public boolean isShowFees() {
		return showFees;
	}
	public void setShowFees(boolean showFees) {
		this.showFees = showFees;
	}
	public int getPaymentTermsOption() {
		return paymentTermsOption;
	}
	public void setPaymentTermsOption(int paymentTermsOption) {
		this.paymentTermsOption = paymentTermsOption;
	}
	public String getPaymentTermsText() {
		return paymentTermsText;
	}
	public void setPaymentTermsText(String paymentTermsText) {
		this.paymentTermsText = paymentTermsText;
	}
	
	public void setDescriptionValues(Vector<String> values) {
		// Assigns values by position, the i-th value to the i-th description. The vector needs at
		// least as many elements as there are descriptions, or get throws
		// ArrayIndexOutOfBoundsException; extra values are ignored, and a null descriptions list
		// throws NullPointerException.
		int i = 0;
		for (DescriptionItem descriptionItem : this.descriptions) {
			descriptionItem.setValue(values.get(i));
			i++;
		}
	}

	public List<DescriptionItem> getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(List<DescriptionItem> descriptions) {
		this.descriptions = descriptions;
	}

	public void setShowCastFees(boolean showCastFees) {
		this.showCastFees = showCastFees;
	}

	public boolean isShowCastFees() {
		return showCastFees;
	}

	public void setShowAbroadCurrency(boolean showAbroadCurrency) {
		this.showAbroadCurrency = showAbroadCurrency;
	}

	public boolean isShowAbroadCurrency() {
		return showAbroadCurrency;
	}

	public void setShowExternalTotal(boolean showExternalTotal) {
		this.showExternalTotal = showExternalTotal;
	}

	public boolean isShowExternalTotal() {
		return showExternalTotal;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMemo() {
		return memo;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterOption(int footerOption) {
		this.footerOption = footerOption;
	}

	public int getFooterOption() {
		return footerOption;
	}

	public BuyoutInfo getBuyoutInfo(String key) {		
		// Linear search that returns the first entry whose key equals the given one; a null key, a
		// null list or no match gives null, and entries with a null key never match.
		if (key == null || this.buyoutInfos == null) 
			return null;
		for (BuyoutInfo buyoutInfo : this.buyoutInfos) {
			if (key.equals(buyoutInfo.getKey()))
				return buyoutInfo;
		}
		return null;		
	}
	public DescriptionItem getDescription(String key) {		
		// Same search as getBuyoutInfo, over the description items.
		if (this.descriptions == null || key == null) 
			return null;
		for (DescriptionItem descriptionItem : this.descriptions) {
			if (key.equals(descriptionItem.getKey()))
				return descriptionItem;
		}
		return null;		
	}
	
}
