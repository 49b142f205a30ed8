/*
 * Holds a calculation project's general settings: currencies, local and abroad collections, fee
 * groups, carbon formulas, a markup layout bit set, and per-language names for the markup,
 * handling fee and production fee. The fee setters find a FeeGroup by id through getFeeGroupById
 * and change it in place. The name accessors key their maps by the language of the parent
 * project's translator, so setParent must be called before any of them. When no name is stored,
 * the name getters store a translated caption. clone copies lists element by element and maps
 * entry by entry.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midaro.cmc.domain.CalculationProject;

public class GenericSettings implements Serializable {
	private static final long serialVersionUID = 4307242101955970606L;
	/**
	 * Layouts are bit flags: the value 1 marks the combined layout and the value 2 marks the use
	 * of actual values. So COMBINED_WITH_ACTUALS is 1 | 2 = 3, and SPLIT, which is 0, has neither
	 * bit set.
	 */
	public final static int MARKUP_LAYOUT_SPLIT=0;
	public final static int MARKUP_LAYOUT_COMBINED=1;
	public final static int MARKUP_LAYOUT_WITH_ACTUALS=2; //Flag to choose between actual and/or quote Values
	public final static int MARKUP_LAYOUT_COMBINED_WITH_ACTUALS=MARKUP_LAYOUT_COMBINED | MARKUP_LAYOUT_WITH_ACTUALS;
	public final static int MARKUP_LAYOUT_NONE=-1;

	private List<Currency> currencies;
	private GenericSettingsCollections localCollections;
	private GenericSettingsCollections abroadCollections;
	private int feeLayout;
	private List<FeeGroup> feeGroups;
	private List<CarbonFormula> carbonFormulas;

	private int markupLayout;
	//String-Maps: Bezeichnungen je Sprache

	private Map<String,String> markupName;
	private Map<String,String> handlingFeeName=new HashMap<String,String>();
	private Map<String,String> productionFeeName=new HashMap<String,String>();
	private ResourceRegistry resourceRegistry;
	/**
	 * Nullable; getSplitMarkups reads null as false.
	 */
	private Boolean splitMarkups;
	
	private boolean useCustomCurrencyMemo;
	private String currencyMemo;

	private CalculationProject parent;

	public GenericSettings(){
		this.setResourceRegistry(new ResourceRegistry());
	}

	public CalculationProject getParent(){
		return parent;
	}
	public void setParent(CalculationProject p){
		parent=p;
	}

	public boolean isUseCustomCurrencyMemo() {
		return useCustomCurrencyMemo;
	}
	public void setUseCustomCurrencyMemo(boolean useCustomCurrencyMemo) {
		this.useCustomCurrencyMemo = useCustomCurrencyMemo;
	}
	public String getCurrencyMemo() {
		return currencyMemo;
	}
	public void setCurrencyMemo(String currencyMemo) {
		this.currencyMemo = currencyMemo;
	}
	//the parent project is not copied
	@Override
	public GenericSettings clone(){
		GenericSettings result=new GenericSettings();

		// A null list in the source becomes an empty list in the copy, not null; the same holds
		// for fee groups and carbon formulas below.
		result.currencies=new ArrayList<Currency>();
		if(currencies!=null){
			for(Currency c:currencies){
				result.currencies.add(c.clone());
			}
		}
		// clone is called on both collection objects directly, so both must be set before this
		// instance is cloned.
		result.localCollections=localCollections.clone();
		result.abroadCollections=abroadCollections.clone();

		result.feeLayout=feeLayout;

		result.feeGroups=new ArrayList<FeeGroup>();
		if(feeGroups!=null){
			for(FeeGroup g:feeGroups){
				result.feeGroups.add(g.clone());
			}
		}

		result.carbonFormulas=new ArrayList<CarbonFormula>();
		if(carbonFormulas!=null){
			for(CarbonFormula f:carbonFormulas){
				result.carbonFormulas.add(f.clone());
			}
		}

		result.markupLayout=markupLayout;
		// A new instance already holds empty handling and production fee maps, so a null source
		// map leaves an empty map in the copy, whereas a null markupName stays null.
		if(handlingFeeName!=null){
			result.handlingFeeName=new HashMap<String,String>();
			for(String key:handlingFeeName.keySet()){
				result.handlingFeeName.put(key,handlingFeeName.get(key));
			}
		}
		if(productionFeeName!=null){
			result.productionFeeName=new HashMap<String,String>();
			for(String key:productionFeeName.keySet()){
				result.productionFeeName.put(key,productionFeeName.get(key));
			}
		}
		if(markupName!=null){
			result.markupName=new HashMap<String,String>();
			for(String key:markupName.keySet()){
				result.markupName.put(key,markupName.get(key));
			}
		}

		// Replaces the registry that the constructor created with a copy of this instance's
		// registry.
		result.resourceRegistry=resourceRegistry.clone();

		result.useCustomCurrencyMemo=useCustomCurrencyMemo;
		result.currencyMemo=currencyMemo;
		
		result.splitMarkups=splitMarkups;

		return result;
	}

	/**
	 * Returns the first group with the given id. An unknown id raises IllegalArgumentException, so
	 * each fee setter below fails the same way instead of doing nothing.
	 */
	public FeeGroup getFeeGroupById(int feeGroupId) {
		for (FeeGroup feeGroup : feeGroups) {
			if (feeGroup.getId() == feeGroupId) {
				return feeGroup;
			}
		}

		throw new IllegalArgumentException("unkown FeeGroup ID " + feeGroupId);
	}

	/**
	 * The value is written into the FeeGroup object held in feeGroups, so every holder of that
	 * group sees the change.
	 */
	public void setProductionFee(int feeGroupId, BigDecimal agencyProvision) {
		FeeGroup feeGroup = getFeeGroupById(feeGroupId);
		feeGroup.setProductionFee(agencyProvision);
	}

	public void setHandlingFee(int feeGroupId, BigDecimal handlingFee) {
		FeeGroup feeGroup = getFeeGroupById(feeGroupId);
		feeGroup.setHandlingFee(handlingFee);
	}

	public void setExternalProductionFee(int feeGroupId, BigDecimal agencyProvision) {
		FeeGroup feeGroup = getFeeGroupById(feeGroupId);
		feeGroup.setExternalAgencyProvision(agencyProvision);
	}

	public void setExternalHandlingFee(int feeGroupId, BigDecimal handlingFee) {
		FeeGroup feeGroup = getFeeGroupById(feeGroupId);
		feeGroup.setExternalHandlingFee(handlingFee);
	}

	public List<Currency> getCurrencies() {
		return currencies;
	}

	public void setCurrencies(List<Currency> currencies) {
		this.currencies = currencies;
	}

	public GenericSettingsCollections getLocalCollections() {
		return localCollections;
	}

	public void setLocalCollections(GenericSettingsCollections localCollections) {
		this.localCollections = localCollections;
	}

	public GenericSettingsCollections getAbroadCollections() {
		return abroadCollections;
	}

	public void setAbroadCollections(GenericSettingsCollections abroadCollections) {
		this.abroadCollections = abroadCollections;
	}

	public List<FeeGroup> getFeeGroups() {
		return feeGroups;
	}

	public void setFeeGroups(List<FeeGroup> feeGroups) {
		this.feeGroups = feeGroups;
	}

	public void setFeeLayout(int feeLayout) {
		this.feeLayout = feeLayout;
	}

	public int getFeeLayout() {
		return feeLayout;
	}
	
	public void setMarkupLayout(int markupLayout) {
		this.markupLayout = markupLayout;
	}

	public int getMarkupLayout() {
		return markupLayout;
	}
	/**
	 * True when the value-1 bit is set, for example for layouts 1 and 3, and false for 0 and 2;
	 * isActualMarkupLayout tests the value-2 bit the same way.
	 */
	public boolean isCombinedMarkupLayout() {
	        if((markupLayout & MARKUP_LAYOUT_COMBINED)!= 0)
		    return true;
		else
		    return false;
	}

        public boolean isActualMarkupLayout() {
            if((markupLayout & MARKUP_LAYOUT_WITH_ACTUALS)!= 0)
                return true;
            else
                return false;
        }

	/**
	 * The name is cleared before the bit flips, so the null goes into the old layout's map under
	 * the current language, and the next read of that map falls back to a caption. Only the
	 * combined bit changes: layout 2 with true becomes 3, and 3 with false becomes 2.
	 */
	public void setCombinedMarkupLayout(boolean combinedMarkupLayout) {
		this.setHandlingFeeName(null);
		if (combinedMarkupLayout)
			markupLayout |= MARKUP_LAYOUT_COMBINED;
		else
			markupLayout &= ~MARKUP_LAYOUT_COMBINED;
	}

	public void setCarbonFormulas(List<CarbonFormula> carbonFormulas) {
		this.carbonFormulas = carbonFormulas;
	}

	public List<CarbonFormula> getCarbonFormulas() {
		return carbonFormulas;
	}

	/**
	 * The combined layout reads markupName with the caption "markup" as fallback; otherwise
	 * handlingFeeName is read with "handlingFee". A missing or empty entry is replaced by that
	 * caption and stored under the current language, so this getter writes to the map and later
	 * reads return the stored caption.
	 */
	public String getHandlingFeeName() {
	    String name;
	    if (isCombinedMarkupLayout()) {
                if (markupName==null) {markupName = new HashMap<String,String>();}
                name=markupName.get(this.getParent().getTranslator().getLanguage());
                if (name==null || name.equals("")){
                    name = this.getParent().getTranslator().getCaption("markup");
                    markupName.put(this.getParent().getTranslator().getLanguage(), name);
                }
                return name;
            } 
            if (handlingFeeName==null) {handlingFeeName = new HashMap<String,String>();}
            name=handlingFeeName.get(this.getParent().getTranslator().getLanguage());

            if (name==null || name.equals("")){
                name = this.getParent().getTranslator().getCaption("handlingFee");
                handlingFeeName.put(this.getParent().getTranslator().getLanguage(), name);
            }
            return name;
                
	}
	/**
	 * Writes to the same map the getter reads for the current layout; a null makes the next read
	 * fall back to the caption.
	 */
	public void setHandlingFeeName(String handlingFeeName) {
            if (isCombinedMarkupLayout()) {
                if (markupName==null) {markupName = new HashMap<String,String>();}
                markupName.put(this.getParent().getTranslator().getLanguage(), handlingFeeName);
            } else {
	            if (this.handlingFeeName==null) {this.handlingFeeName = new HashMap<String,String>();}
	            this.handlingFeeName.put(this.getParent().getTranslator().getLanguage(), handlingFeeName);
            }
	}
	/**
	 * Same lookup and caching as the handling fee name, but with a single map and the caption
	 * "agencyProvision", whatever the markup layout.
	 */
	public String getProductionFeeName() {
		String name;
		if (productionFeeName==null) {productionFeeName = new HashMap<String,String>();}
		name=productionFeeName.get(this.getParent().getTranslator().getLanguage());

		if (name==null || name.equals("")){
			name = this.getParent().getTranslator().getCaption("agencyProvision");
			productionFeeName.put(this.getParent().getTranslator().getLanguage(), name);
		}
		return name;
	}
	public void setProductionFeeName(String productionFeeName) {
		if (this.productionFeeName==null) {this.productionFeeName = new HashMap<String,String>();}
		this.productionFeeName.put(this.getParent().getTranslator().getLanguage(), productionFeeName);
	}
	public ResourceRegistry getResourceRegistry() {
		return resourceRegistry;
	}
	public void setResourceRegistry(ResourceRegistry resourceRegistry) {
		this.resourceRegistry = resourceRegistry;
	}
	public boolean getSplitMarkups() {
		if(splitMarkups==null)
			return false;
		return splitMarkups.booleanValue();
	}
	public void setSplitMarkups(Boolean splitMarkups) {
		this.splitMarkups = splitMarkups;
	}
	
}
