/*
 * Holds the settings of one calculation project: identifying texts, currencies, fee flags,
 * overtime defaults, per-language quote texts, format lists and the styling of totals. The
 * version, product, title, job and "ceDate" values are mirrored into a list of key/value
 * Description entries. Their getters prefer that list and, when an entry is missing, write the
 * plain field into it. Per-language texts live in maps keyed by the language of the project's
 * translator, falling back to "DE"; single-string fields are folded into those maps the first time
 * they are read. Overtime defaults sit in a percentage-keyed map that is created lazily, while
 * migrateOvertimeSettings and migrateManualTotals move values out of separate fields.
 * clone(boolean) builds a copy whose lists and maps are new containers.
 */
package net.midaro.cmc.domain.details;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.scope.AspectRatio;
import net.midaro.cmc.domain.details.scope.Meeting;
import net.midaro.cmc.domain.details.scope.ScreenResolution;
import net.midaro.cmc.domain.details.scope.ShootLocation;
import net.midaro.cmc.domain.details.scope.SpotLanguage;
import net.midaro.cmc.domain.details.scope.Title;

public class ProjectSettings implements Serializable
{
    /**
     * Fixed so that serialized settings keep loading through Java serialization after compatible
     * class changes; changing it makes previously stored instances unreadable.
     */
    private static final long serialVersionUID = 3958378269210442118L;
    
    /**
     * Serves only as the default for the "version" description, which getVersionNumber prefers.
     */
    private String versionNumber; // deprecated
    /**
     * Read only by convertVersionDate, which formats it into versionInfo while versionInfo is
     * still null.
     */
    private Date versionDate; // deprecated
    /**
     * Returned by getVersionInfo only when no usable "ceDate" description exists.
     */
    private String versionInfo;
    /**
     * Supplies the translator language used by the per-language maps; while it is null, or has no
     * translator, "DE" is used. clone does not set it on the copy.
     */
    private CalculationProject project;
    private String carbonFootprintInfo;

    private String companyName;
    /**
     * Default for the "product" description; getProjectName returns it only when the descriptions
     * lack a real "product" value.
     */
    private String projectName;
    /**
     * Default for the "title" description, used the same way by getProjectTitle.
     */
    private String projectTitle;
    /**
     * Default for the "job" description, used the same way by getJobNumber.
     */
    private String jobNumber;
    
    /**
     * Exposed as the internal currency through getInternalCurrency and setInternalCurrency.
     */
    private Currency defaultCurrency;
    private Currency defaultAbroadCurrency;
    private Date exchangeRateDate;
    private boolean includeFeesForInsurance;
    private boolean setActualsFromPlanned;

    
    // these were one string values in early versions. they are now stored as key-value mappings, where each value corresponds to a language abbrevation
    private String descriptionText; // deprecated
    /**
     * Each of these single strings is moved into its map by the matching getter on first read and
     * then set to null, so the move happens once.
     */
    private String formatSummary; // deprecated
    private String quoteIntro; // deprecated
    private String quoteOutro; // deprecated
    private String quoteInfo; // deprecated
    
    /**
     * Map from language code to text, written by setMapValue and read by getMapValue under the
     * translator's language; each map stays null until its setter runs.
     */
    private Map<String, String> descriptionTexts;
    private Map<String, String> formatSummaries;
    private Map<String, String> quoteIntros;
    private Map<String, String> quoteOutros;
    private Map<String, String> quoteInfos;


    private List<ScreenResolution> availableResolutions;
    private List<AspectRatio> availableRatios;
    private List<SpotLanguage> availableLanguages;
    /**
     * Copied by clone only when withValues is true.
     */
    private List<Title> titles;
    /**
     * The getter replaces null with an empty list, so callers of getShootLocations never see null.
     */
    private List<ShootLocation> shootLocations;
    private String resolutionLegend;
    /**
     * A plain stored value, separate from the translator language that selects entries in the
     * per-language maps.
     */
    private String language;
    private String internalMemo;
    
    /**
     * These four values are turned into AdditionalCosts entries by migrateManualTotals and then
     * cleared.
     */
    @Deprecated
    private BigDecimal manualTotal;
    @Deprecated
    private BigDecimal manualTotal2;
    @Deprecated
    private String manualTotalLabel1;
    @Deprecated
    private String manualTotalLabel2;

    /**
     * Keys are overtime percentages; initOvertimeSettings fills it with one empty OvertimeSetting
     * per entry of overtimePercentages.
     */
    private Map<Integer, OvertimeSetting> overtimeSettings;

    
    /**
     * Zero after construction; getInternalOvertimeDayBase replaces any value outside 1 to 24 with
     * 10.
     */
    private int internalOvertimeDayBase;
    private BigDecimal internalOvertimeDaysDefault = BigDecimal.ZERO;
    private BigDecimal internalOvertimeQuantityDefault = BigDecimal.ZERO;
    /**
     * These start at zero, not null, so on a freshly built object migrateOvertimeSettings copies
     * zero into the map. Objects read back by Java serialization hold the stored value instead, or
     * null when the stream lacks the field, because field initializers do not run then.
     */
    @Deprecated
    private BigDecimal internalOvertimeRate100Default = BigDecimal.ZERO;
    @Deprecated
    private BigDecimal internalOvertimeRate125Default = BigDecimal.ZERO;
    @Deprecated
    private BigDecimal internalOvertimeRate150Default = BigDecimal.ZERO;
    @Deprecated
    private BigDecimal internalOvertimeRate200Default = BigDecimal.ZERO;
    
    /**
     * Same range rule as the internal base: getExternalOvertimeDayBase turns values outside 1 to
     * 24 into 10.
     */
    private int externalOvertimeDayBase;
    private BigDecimal externalOvertimeDaysDefault = BigDecimal.ZERO;
    private BigDecimal externalOvertimeQuantityDefault = BigDecimal.ZERO;
    @Deprecated
    private BigDecimal externalOvertimeRate100Default = BigDecimal.ZERO;
    @Deprecated
    private BigDecimal externalOvertimeRate125Default = BigDecimal.ZERO;
    @Deprecated
    private BigDecimal externalOvertimeRate150Default = BigDecimal.ZERO;
    @Deprecated
    private BigDecimal externalOvertimeRate200Default = BigDecimal.ZERO;

    
    /**
     * Six percentages; the separate rate fields cover only 100, 125, 150 and 200, so 250 and 300
     * exist only as map entries.
     */
    static final int[] overtimePercentages = new int[] { 100, 125, 150, 200, 250, 300 };
    
    private BigDecimal markupFlatrate;
    private BigDecimal markupFlatrateActuals;
    
    private Boolean indoorProduction;
    private boolean prepEnabled;

    private boolean includeFees; // needed for compatibility with older versions of the program
    /**
     * Null means unset; getIncludeHandling then fills it from includeFees and stores the result.
     */
    private Boolean includeHandling;
    private Boolean includeProvision;

    /**
     * Key/value entries for version, product, title, job and ceDate. Null means the project has no
     * descriptions at all, which the one-argument getDescriptionValue reports as null rather than
     * as a placeholder.
     */
    private List<Description> descriptions;
    private List<Meeting> meetings;
    private boolean splitActuals;

    /**
     * A null value here is read as bold by isSubTotalsFontBold; a null colour is read as black.
     */
    private Boolean subTotalsFontBold;
    private Color subTotalsFontColor;

    /**
     * Starts as true; a null value, such as one read from a stream without this field, is also
     * reported as bold.
     */
    private Boolean totalsFontBold = true;
    private Color totalsFontColor;

    
    public ProjectSettings()
    {
    }
    

    /**
     * withValues affects only titles and shootLocations: when it is false both come back as empty
     * lists. Descriptions, meetings, resolutions, ratios and languages are copied element by
     * element through their own clone methods, and a null source list becomes an empty list.
     * Strings, BigDecimal, Date, Currency and Color values are shared by reference.
     */
    public ProjectSettings clone(boolean withValues)
    {
        ProjectSettings result = new ProjectSettings();

        result.versionNumber = versionNumber;
        result.versionDate = versionDate;
        result.versionInfo = versionInfo;
        result.internalMemo = internalMemo;
        result.carbonFootprintInfo = carbonFootprintInfo;
        result.companyName = companyName;
        result.projectName = projectName;
        result.projectTitle = projectTitle;
        result.jobNumber = jobNumber;
        result.descriptionText = descriptionText;
        result.quoteInfo = quoteInfo; 
        result.quoteIntro = quoteIntro;
        result.quoteOutro = quoteOutro;
        result.formatSummary = formatSummary;
        result.defaultCurrency = defaultCurrency;
        result.defaultAbroadCurrency = defaultAbroadCurrency;
        result.exchangeRateDate = exchangeRateDate;
        result.includeFeesForInsurance = includeFeesForInsurance;
        // New HashMaps, so editing a text in the copy leaves the source map unchanged; maps that
        // are null in the source stay null in the copy.
        if( descriptionTexts != null )  result.descriptionTexts = new HashMap<>( descriptionTexts );
        if( formatSummaries != null )   result.formatSummaries = new HashMap<>( formatSummaries );
        if( quoteIntros != null )       result.quoteIntros = new HashMap<>( quoteIntros );
        if( quoteOutros != null )       result.quoteOutros = new HashMap<>( quoteOutros );
        if( quoteInfos != null )        result.quoteInfos = new HashMap<>( quoteInfos );
        result.language = language;
        result.internalOvertimeDayBase = internalOvertimeDayBase;
        result.internalOvertimeDaysDefault = internalOvertimeDaysDefault;
        result.internalOvertimeRate100Default = internalOvertimeRate100Default;
        result.internalOvertimeRate125Default = internalOvertimeRate125Default;
        result.internalOvertimeRate150Default = internalOvertimeRate150Default;
        result.internalOvertimeRate200Default = internalOvertimeRate200Default;
        result.internalOvertimeQuantityDefault = internalOvertimeQuantityDefault;
        result.externalOvertimeDayBase = externalOvertimeDayBase;
        result.externalOvertimeDaysDefault = externalOvertimeDaysDefault;
        result.externalOvertimeRate100Default = externalOvertimeRate100Default;
        result.externalOvertimeRate125Default = externalOvertimeRate125Default;
        result.externalOvertimeRate150Default = externalOvertimeRate150Default;
        result.externalOvertimeRate200Default = externalOvertimeRate200Default;
        result.externalOvertimeQuantityDefault = externalOvertimeQuantityDefault;
        result.markupFlatrate = markupFlatrate;
        result.markupFlatrateActuals = markupFlatrateActuals;
        result.indoorProduction = indoorProduction;
        result.prepEnabled = prepEnabled;
        result.includeFees = includeFees;
        result.includeHandling = includeHandling;
        result.includeProvision = includeProvision;
        
        // Even a null source list yields an empty list here, so the copy's descriptions are never
        // null and its lookups return "#key#" placeholders instead of null.
        result.descriptions = new ArrayList<>();
        if( descriptions != null )
        {
            for( Description d : descriptions )
                result.descriptions.add( d.clone(true) );
        }
        
        result.meetings = new ArrayList<>();
        if( meetings != null )
        {
            for( Meeting m : meetings )
                result.meetings.add( m.clone(true) );
        }

        result.availableResolutions = new ArrayList<>();
        if( availableResolutions != null )
        {
            for( ScreenResolution resolution : availableResolutions )
                result.availableResolutions.add( resolution.clone() );
        }

        result.availableRatios = new ArrayList<>();
        if( availableRatios != null )
        {
            for( AspectRatio ratio : availableRatios )
                result.availableRatios.add( ratio.clone() );
        }
        
        result.availableLanguages = new ArrayList<>();
        if( availableLanguages != null )
        {
            for( SpotLanguage language : availableLanguages )
                result.availableLanguages.add( language.clone() );
        }
        
        result.titles = new ArrayList<>();
        // Title.clone receives both the source and the new settings; at this point the copy's
        // descriptions, meetings, resolutions, ratios and languages are already filled.
        if( withValues && titles != null )
        {
            for( Title title : titles )
                result.titles.add( title.clone( this, result ) );
        }
        
        result.shootLocations = new ArrayList<>();
        if( withValues && shootLocations != null )
        {
            for( ShootLocation location : shootLocations )    
                result.shootLocations.add( location.clone() );    
        }
            
        result.resolutionLegend = resolutionLegend;
        result.manualTotalLabel1 = manualTotalLabel1;
        result.manualTotalLabel2 = manualTotalLabel2;
        result.manualTotal = manualTotal;
        result.manualTotal2 = manualTotal2;
        result.splitActuals = splitActuals;
        result.setActualsFromPlanned = setActualsFromPlanned;
        result.totalsFontBold = totalsFontBold;
        result.totalsFontColor = totalsFontColor;
        
        // The map stays null in the copy when the source has none, so the copy initializes it
        // lazily on first access; each value is cloned, so a key mapped to null would throw
        // NullPointerException here.
        if( overtimeSettings != null )
        {
            result.overtimeSettings = new HashMap<>();
            for( Integer key : overtimeSettings.keySet() )
                result.overtimeSettings.put( key, overtimeSettings.get(key).clone() );
        }

        return result;
    }

    public BigDecimal getMarkupFlatrate()
    {
        return markupFlatrate;
    }

    public void setMarkupFlatrate(BigDecimal markupFlatrate)
    {
        this.markupFlatrate = markupFlatrate;
    }

    public BigDecimal getMarkupFlatrateActuals()
    {
        return markupFlatrateActuals;
    }

    public void setMarkupFlatrateActuals(BigDecimal markupFlatrateActuals)
    {
        this.markupFlatrateActuals = markupFlatrateActuals;
    }

    public String getVersionNumber()
    {
        // Reads the "version" description. If that entry is missing, null or still the "#version#"
        // placeholder, versionNumber is written into the descriptions (creating the list when
        // needed) and returned, so this getter can change state.
        return getDescriptionValue( "version", versionNumber );
    }

    public void setVersionNumber(String versionNumber)
    {
        // The description is updated only when the list exists; otherwise only the field changes,
        // and it becomes the value the next getter call seeds into the list.
        if( descriptions != null ) setDescription( "version", versionNumber );
        this.versionNumber = versionNumber;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public String getProjectName()
    {
        // Same lookup-and-seed path as getVersionNumber, under the "product" key.
        return getDescriptionValue( "product", projectName );
    }

    public void setProjectName(String projectName)
    {
        if( descriptions != null ) setDescription( "product", projectName );
        this.projectName = projectName;
    }

    /**
     * The single string is first moved into descriptionTexts under the current language and then
     * cleared. For example, "Spot" with translator language "EN" becomes {EN=Spot} and "Spot" is
     * returned. With no single string and no map, the result is null.
     */
    public String getDescriptionText()
    {
        if( descriptionText != null )
        {
            setDescriptionText( descriptionText );
            descriptionText = null;
        }
        
        return getMapValue( descriptionTexts );
    }

    public void setDescriptionText(String descriptionText)
    {
        // The map is created on the first write, so getMapValue can return null for a project that
        // never set a text.
        if( descriptionTexts == null ) descriptionTexts = new HashMap<>();
        setMapValue( descriptionTexts, descriptionText );
    }

    public Currency getInternalCurrency()
    {
        return defaultCurrency;
    }

    public void setInternalCurrency(Currency defaultCurrency)
    {
        this.defaultCurrency = defaultCurrency;
    }

    public Currency getDefaultAbroadCurrency()
    {
        return defaultAbroadCurrency;
    }

    public void setDefaultAbroadCurrency(Currency defaultAbroadCurrency)
    {
        this.defaultAbroadCurrency = defaultAbroadCurrency;
    }

    public Boolean isIndoorProduction()
    {
        return false;
    }

    public void setIndoorProduction(Boolean indoorProduction)
    {
        this.indoorProduction = indoorProduction;
    }

    public boolean isPrepEnabled()
    {
        return true;
    }

    public void setPrepEnabled(boolean prepEnabled)
    {
        this.prepEnabled = prepEnabled;
    }

    public void setIncludeFees(boolean includeFees)
    {
        this.includeFees = includeFees;
    }

    public boolean isIncludeFees()
    {
        return includeFees;
    }

    public String getProjectTitle()
    {
        // Same lookup-and-seed path under the "title" key.
        return getDescriptionValue( "title", projectTitle );
    }

    public void setProjectTitle(String projectTitle)
    {
        if( descriptions != null ) setDescription( "title", projectTitle );
        this.projectTitle = projectTitle;
    }

    public boolean doIncludeFeesForInsurance()
    {
        return includeFeesForInsurance;
    }

    public void setIncludeFeesForInsurance(boolean includeFeesForInsurance)
    {
        this.includeFeesForInsurance = includeFeesForInsurance;
    }

    public Date getExchangeRateDate()
    {
        return exchangeRateDate;
    }

    public void setExchangeRateDate(Date exchangeRateDate)
    {
        this.exchangeRateDate = exchangeRateDate;
    }

    public void setVersionInfo(String versionInfo)
    {
        // Stores the value under "ceDate", the key getVersionInfo and getProjectDate read.
        if( descriptions != null ) setDescription( "ceDate", versionInfo );
        this.versionInfo = versionInfo;
    }
    
    /**
     * Prefers the "ceDate" description; the stored versionInfo is used when the project has no
     * descriptions list or no "ceDate" description.
     */
    public String getVersionInfo()
    {
        // Uses the one-argument lookup, so unlike the other description getters it never creates a
        // "ceDate" entry.
        String value = getProjectDate();
        return value == null || value.equals( "#ceDate#" ) ? versionInfo : value;
    }

    public String getProjectDate()
    {
        return getDescriptionValue( "ceDate" );
    }
    
    /**
     * Runs only while versionInfo is null, so existing text is never overwritten and a second call
     * does nothing; the date becomes two-digit day, two-digit month and four-digit year separated
     * by dots, in the default time zone.
     */
    public void convertVersionDate()
    {
        if( versionDate != null && versionInfo == null )
        {
            DateFormat format = new SimpleDateFormat( "dd.MM.yyyy" );
            versionInfo = format.format( versionDate );
        }
    }
    
    /**
     * Goes through setVersionInfo, so the current date in the same pattern also lands in the
     * "ceDate" description when the list exists.
     */
    public void initVersionInfo()
    {
        DateFormat format = new SimpleDateFormat( "dd.MM.yyyy" );
        setVersionInfo( format.format(new Date()) );
    }

    public void setIncludeHandling(Boolean includeHandling)
    {
        this.includeHandling = includeHandling;
    }

    public Boolean getIncludeHandling()
    {
        // The fallback is stored, so once read the flag no longer follows later changes to
        // includeFees.
        if( includeHandling == null )
            includeHandling = includeFees; // for compatibility with old versions of the program where only this one value was stored as a single flag

        return includeHandling;
    }

    public void setIncludeProvision(Boolean includeProvision)
    {
        this.includeProvision = includeProvision;
    }

    public Boolean getIncludeProvision()
    {
        // Same stored fallback as getIncludeHandling: the first read fixes the value.
        if( includeProvision == null )
            includeProvision = includeFees; // for compatibility with old versions of the program where only this one value was stored as a single flag

        return includeProvision;
    }

    public void setJobNumber(String jobNumber)
    {
        if( descriptions != null ) setDescription( "job", jobNumber );
        this.jobNumber = jobNumber;
    }

    public String getJobNumber()
    {
        // Same lookup-and-seed path under the "job" key.
        return getDescriptionValue( "job", jobNumber );
    }

    public List<Description> getDescriptions()
    {
        return descriptions;
    }

    public void setDescriptions(List<Description> descriptions)
    {
        this.descriptions = descriptions;
    }
    
    public void setDescription(String key, String value)
    {
        // Creates the list on first use, which also makes later description-aware setters write
        // into it.
        if( descriptions == null ) descriptions = new ArrayList<>();
        
        // Linear search: the first entry with a matching key is updated; if no key matches, a new
        // entry is appended, so an existing key never gains a second entry through this method.
        for( Description d : descriptions )
        {
            if( d.getKey().equals(key) )
            {
                d.setValue( value );
                return;
            }
        }
        
        descriptions.add( new Description( key, value ) );
    }
    
    /**
     * Example: with no "job" entry and jobNumber "J-12", the lookup yields "#job#", which matches
     * the placeholder, so ("job", "J-12") is appended and "J-12" is returned. An entry whose value
     * is null or literally "#job#" is overwritten the same way, and a null list is created.
     */
    public String getDescriptionValue( String key, String defaultValue )
    {
        String value = getDescriptionValue( key );
        if( value == null || value.equals("#"+key+"#") )
        {
            // description does not exist yet --> create new one
            setDescription( key, defaultValue );
            value = defaultValue;
        }
        

        return value;
    }

    
    /**
     * returns the value of the description with the specified key, "#key#" if no such description exists in this project yet,
     * or null if this project has no descriptions at all.
     * @param key the description key
     * @return the description value, the "#key#" placeholder or null
     */
    public String getDescriptionValue( String key )
    {
        // A null list returns null, while a missing key returns "#key#"; callers rely on this to
        // tell "no descriptions" apart from "no such entry".
        if( descriptions == null ) return null;
        
        for( Description d : descriptions )
        {
            if( d.getKey().equals(key) )
                return d.getValue();
        }
        
        return "#"+key+"#";
    }
    
    /**
     * Returns the stored entry itself, so changes to it show up in this settings object. Null
     * stands both for a missing list and for a missing key.
     */
    public Description getDescription( String key )
    {
        if( descriptions == null ) return null;

        for( Description d : descriptions )
        {
            if( d.getKey().equals(key) )
                return d;
        }
        return null;
    }


    public void setCarbonFootprintInfo(String carbonFootprintInfo)
    {
        this.carbonFootprintInfo = carbonFootprintInfo;
    }


    public String getCarbonFootprintInfo()
    {
        return carbonFootprintInfo;
    }


    public String getLanguage()
    {
        return language;
    }


    public void setLanguage(String language)
    {
        this.language = language;
    }

    
    public BigDecimal getInternalOvertimeDaysDefault()
    {
        return internalOvertimeDaysDefault;
    }
    
    public void setInternalOvertimeDaysDefault( BigDecimal overtimeDaysDefault )
    {
        this.internalOvertimeDaysDefault = overtimeDaysDefault;
    }

    public BigDecimal getExternalOvertimeDaysDefault()
    {
        return externalOvertimeDaysDefault;
    }
    
    public void setExternalOvertimeDaysDefault(BigDecimal externalOvertimeDaysDefault)
    {
        this.externalOvertimeDaysDefault = externalOvertimeDaysDefault;
    }
    
    public boolean doSplitActuals()
    {
        return splitActuals;
    }
    
    public void setSplitActuals( boolean splitActuals )
    {
        this.splitActuals = splitActuals;
    }
    

    public int getInternalOvertimeDayBase()
    {
        // The replacement is stored as well as returned. For example, 0 after construction becomes
        // 10, 25 becomes 10 and 24 is kept; the setter accepts any int, so the range is enforced
        // only here.
        if( internalOvertimeDayBase <= 0 || internalOvertimeDayBase > 24 )
            internalOvertimeDayBase = 10;
        
        return internalOvertimeDayBase;
    }

    public void setInternalOvertimeDayBase(int internalOvertimeDayBase)
    {
        this.internalOvertimeDayBase = internalOvertimeDayBase;
    }

    public int getExternalOvertimeDayBase()
    {
        if( externalOvertimeDayBase <= 0 || externalOvertimeDayBase > 24 )
            externalOvertimeDayBase = 10;
        
        return externalOvertimeDayBase;
    }

    public void setExternalOvertimeDayBase(int externalOvertimeDayBase)
    {
        this.externalOvertimeDayBase = externalOvertimeDayBase;
    }

    /**
     * Builds at most two AdditionalCosts; a slot is included when either its label or its amount
     * is non-null. All four fields are then cleared, so a second call returns an empty list and
     * the caller must keep the first result.
     */
    public List<AdditionalCosts> migrateManualTotals()
    {
        List<AdditionalCosts> result = new ArrayList<>();

        if( manualTotalLabel1 != null || manualTotal != null )
        {
            AdditionalCosts total = new AdditionalCosts( manualTotalLabel1, manualTotal );
            result.add( total );
        }
        
        if( manualTotalLabel2 != null || manualTotal2 != null )
        {
            AdditionalCosts total = new AdditionalCosts( manualTotalLabel2, manualTotal2 );
            result.add( total );
        }
            
        
        manualTotal = null;
        manualTotal2 = null;
        manualTotalLabel1 = null;
        manualTotalLabel2 = null;

        return result;
    }
    
    
    /**
     * Does nothing when the map already exists, so entries are never reset. A new map gets all six
     * percentage keys with empty OvertimeSetting values.
     */
    private void initOvertimeSettings()
    {
        if( overtimeSettings == null )
        {
            overtimeSettings = new HashMap<>();
            
            for( int percentage : ProjectSettings.overtimePercentages )
                overtimeSettings.put( percentage, new OvertimeSetting() );
        }
    }

    
    /**
     * A percentage outside the map's keys makes get return null and the call throw
     * NullPointerException; the same holds for the other three accessors below.
     */
    public BigDecimal getInternalOvertimeDefault( int percentage )
    {
        if( overtimeSettings == null )
            initOvertimeSettings();

        return overtimeSettings.get( percentage ).getInternalDefault();
    }

    
    public void setInternalOvertimeDefault( int percentage, BigDecimal value )
    {
        if( overtimeSettings == null )
            initOvertimeSettings();

        overtimeSettings.get( percentage ).setInternalDefault( value );
    }

    
    public BigDecimal getExternalOvertimeDefault( int percentage )
    {
        if( overtimeSettings == null )
            initOvertimeSettings();

        return overtimeSettings.get( percentage ).getExternalDefault();
    }

    
    public void setExternalOvertimeDefault( int percentage, BigDecimal value )
    {
        if( overtimeSettings == null )
            initOvertimeSettings();

        overtimeSettings.get( percentage ).setExternalDefault( value );
    }


    public int[] getOvertimePercentages() 
    {
        return ProjectSettings.overtimePercentages;
    }


    /**
     * The map is created first, so it exists even when there is nothing to move. Each of the eight
     * rate fields that is non-null is copied into its percentage entry and then nulled, so a
     * repeat run never overwrites values edited since.
     */
    public void migrateOvertimeSettings()
    {
        initOvertimeSettings();
        
        if( internalOvertimeRate100Default != null )
        {
            setInternalOvertimeDefault( 100, internalOvertimeRate100Default );
            internalOvertimeRate100Default = null;
        }

        if( internalOvertimeRate125Default != null )
        {
            setInternalOvertimeDefault( 125, internalOvertimeRate125Default );
            internalOvertimeRate125Default = null;
        }

        if( internalOvertimeRate150Default != null )
        {
            setInternalOvertimeDefault( 150, internalOvertimeRate150Default );
            internalOvertimeRate150Default = null;
        }
        
        if( internalOvertimeRate200Default != null )
        {
            setInternalOvertimeDefault( 200, internalOvertimeRate200Default );
            internalOvertimeRate200Default = null;
        }

        
        if( externalOvertimeRate100Default != null )
        {
            setExternalOvertimeDefault( 100, externalOvertimeRate100Default );
            externalOvertimeRate100Default = null;
        }

        if( externalOvertimeRate125Default != null )
        {
            setExternalOvertimeDefault( 125, externalOvertimeRate125Default );
            externalOvertimeRate125Default = null;
        }

        if( externalOvertimeRate150Default != null )
        {
            setExternalOvertimeDefault( 150, externalOvertimeRate150Default );
            externalOvertimeRate150Default = null;
        }
        
        if( externalOvertimeRate200Default != null )
        {
            setExternalOvertimeDefault( 200, externalOvertimeRate200Default );
            externalOvertimeRate200Default = null;
        }
    }


    /**
     * The setter takes a primitive boolean, so once set the value cannot go back to null.
     */
    public boolean isTotalsFontBold()
    {
        if( totalsFontBold == null ) return true;
        
        return totalsFontBold;
    }


    public void setTotalsFontBold(boolean value)
    {
        this.totalsFontBold = value;
    }


    public Color getTotalsFontColor()
    {
        // Null falls back to black without storing it, so the field stays null.
        if( totalsFontColor == null ) return Color.BLACK;
        
        return totalsFontColor;
    }


    public void setTotalsFontColor(Color color)
    {
        this.totalsFontColor = color;
    }
    

    public boolean isSubTotalsFontBold()
    {
        if( subTotalsFontBold == null ) return true;
        
        return subTotalsFontBold;
    }


    public void setSubTotalsFontBold(boolean value)
    {
        this.subTotalsFontBold = value;
    }


    public Color getSubTotalsFontColor()
    {
        // Same black fallback as the totals colour, also not stored.
        if( subTotalsFontColor == null ) return Color.BLACK;
        
        return subTotalsFontColor;
    }


    public void setSubTotalsFontColor(Color color)
    {
        this.subTotalsFontColor = color;
    }


    public boolean doSetActualsFromPlanned()
    {
        return setActualsFromPlanned;
    }


    public void setSetActualsFromPlanned( boolean value )
    {
        this.setActualsFromPlanned = value;
    }
    
    public String getFormatSummary()
    {
        if( formatSummary != null )
        {
            // converts the old single value into a map entry for the current language, using the setter
            setFormatSummary( formatSummary );
            formatSummary = null;
        }        
            
        return getMapValue( formatSummaries );
    }
    
    public void setFormatSummary( String text )
    {
        if( formatSummaries == null ) formatSummaries = new HashMap<>();
        setMapValue( formatSummaries, text );
    }
    
    /**
     * Same fold-then-read path as getDescriptionText, for the quote intro.
     */
    public String getQuoteIntro()
    {
        if( quoteIntro != null )
        {
            setQuoteIntro( quoteIntro );
            quoteIntro = null;
        }        
            
        return getMapValue( quoteIntros );
    }
    
    public void setQuoteIntro( String text )
    {
        if( quoteIntros == null ) quoteIntros = new HashMap<>();
        setMapValue( quoteIntros, text );
    }
    

    public List<Meeting> getMeetings()
    {
        return meetings;
    }
    

    public void setMeetings(List<Meeting> meetings)
    {
        this.meetings = meetings;
    }
    
    /**
     * Same fold-then-read path, for the quote info text.
     */
    public String getQuoteInfo()
    {
        if( quoteInfo != null )
        {
            setQuoteInfo( quoteInfo );
            quoteInfo = null;
        }        
            
        return getMapValue( quoteInfos );
    }
    
    public void setQuoteInfo( String text )
    {
        if( quoteInfos == null ) quoteInfos = new HashMap<>();
        setMapValue( quoteInfos, text );
    }

    
    public List<ScreenResolution> getAvailableResolutions()
    {
        return availableResolutions;
    }
    

    public void setAvailableResolutions(List<ScreenResolution> availableResolutions)
    {
        this.availableResolutions = availableResolutions;
    }

    public List<Title> getTitles()
    {
        return titles;
    }    
    
    public void setTitles( List<Title> titles )
    {
        this.titles = titles;
    }


    public String getResolutionLegend()
    {
        return resolutionLegend;
    }


    public void setResolutionLegend(String resolutionLegend)
    {
        this.resolutionLegend = resolutionLegend;
    }


    public List<SpotLanguage> getAvailableLanguages()
    {
        return availableLanguages;
    }

    
    public void setAvailableLanguages( List<SpotLanguage> availableLanguages )
    {
        this.availableLanguages = availableLanguages;
    }


    public List<AspectRatio> getAvailableRatios()
    {
        return availableRatios;
    }


    public void setAvailableRatios( List<AspectRatio> availableRatios )
    {
        this.availableRatios = availableRatios;
    }


    public List<ShootLocation> getShootLocations()
    {
        if( shootLocations == null )
            shootLocations = new ArrayList<>();

        return shootLocations;
    }


    public void setShootLocations( List<ShootLocation> locations )
    {
        this.shootLocations = locations;
    }

    
    /**
     * Same fold-then-read path, for the quote outro.
     */
    public String getQuoteOutro()
    {
        if( quoteOutro != null )
        {
            setQuoteOutro( quoteOutro );
            quoteOutro = null;
        }        
            
        return getMapValue( quoteOutros );
    }
    
    public void setQuoteOutro( String text )
    {
        if( quoteOutros == null ) quoteOutros = new HashMap<>();
        setMapValue( quoteOutros, text );
    }


    /**
     * The key is the translator's language, or "DE" when there is no project or translator. For
     * example, a translator set to "EN" stores the text under "EN" and leaves other languages'
     * entries unchanged.
     */
    private void setMapValue( Map<String, String> map, String text )
    {
        String language = project != null && project.getTranslator() != null ? project.getTranslator().getLanguage() : "DE";
        map.put( language, text );
    }
    
    
    /**
     * A null map returns null, not the "?" default, because the three-argument lookup is never
     * reached.
     */
    private String getMapValue( Map<String, String> map )
    {
        if( map == null ) return null;
        
        String language = project != null && project.getTranslator() != null ? project.getTranslator().getLanguage() : "DE";
        return getMapValue( map, language );
    }


    /**
     * Tries the requested language, then "DE", then gives "?"; the recursion goes at most two
     * levels deep. For example, {DE=Hallo} asked for "EN" gives "Hallo", and {EN=Hi} asked for
     * "FR" gives "?".
     */
    private String getMapValue( Map<String, String> map, String language )
    {
        if( map.containsKey(language) )
            return map.get( language );
        
        // "?" = default value
        return "DE".equals(language) ?
            "?" : // no more tries left --> return default value
            getMapValue( map, "DE" );
    }


    public CalculationProject getProject()
    {
        return project;
    }


    /**
     * Changing the project changes which language key every later per-language read and write
     * uses.
     */
    public void setProject(CalculationProject project)
    {
        this.project = project;
    }


    public String getInternalMemo()
    {
        return internalMemo;
    }


    public void setInternalMemo(String internalMemo)
    {
        this.internalMemo = internalMemo;
    }
}
