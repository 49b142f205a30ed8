/*
 * Derives, from a calculation group or project, which options an entry editor or table shows:
 * travel checkbox and fields, day presentation, agp, iwc, buyout, markup kind, overtime mode,
 * percentage mode, and the caption keys for days, rate and quantity. The group type selects a
 * preset in initGroupType, with overtime taken from the project's setting. The constructor then
 * drops travel options for groups without a travel target and applies the node's own caption keys.
 * Afterwards the instance is only read through its getters.
 */
package net.midaro.cmc.domain;

/**
 * Contains the control definition for editors/tables
 *
 */
public class GridDefinition {

    public static final int DAY_PRESENTATION_TYPE_NONE = 0;
    public static final int DAY_PRESENTATION_TYPE_STANDARD = 1;
    public static final int DAY_PRESENTATION_TYPE_PSW = 2;

    public static final int COLUMN_TYPE_STRING = 0;
    public static final int COLUMN_TYPE_NUMBER = 1;
    public static final int COLUMN_TYPE_PERCENTAGE = 2;
    public static final int COLUMN_TYPE_CURRENCY = 3;
    public static final int COLUMN_TYPE_AGP = 4;
    public static final int COLUMN_TYPE_IWC = 5;
    public static final int COLUMN_TYPE_BOOLEAN = 6;
    public static final int COLUMN_TYPE_EXPORT_GROUP = 7;
    public static final int COLUMN_TYPE_CARBON_FORMULA = 8;
    public static final int COLUMN_TYPE_URL = 9;
    public static final int COLUMN_TYPE_ICON = 10;
    public static final int COLUMN_TYPE_COSTTYPE = 11;
    public static final int COLUMN_TYPE_EXPORTCOSTSMODE = 12;
    public static final int COLUMN_TYPE_SCOPE_GROUP = 13;
    public static final int COLUMN_TYPE_CALCULATIONUNIT = 14;

    /**
     * NONE is 0, the int default, so a type whose preset never sets overtime gets no overtime
     * calculation.
     */
    public static final int OVERTIME_CALCULATION_TYPE_NONE = 0;
    public static final int OVERTIME_CALCULATION_TYPE_FORMULA = 1;
    public static final int OVERTIME_CALCULATION_TYPE_TOTAL = 2;

    private boolean travelCheckbox;
    private boolean travelFields;
    /**
     * These defaults hold for the no-argument constructor and for unknown group types: STANDARD
     * day presentation, every flag false, generic caption keys.
     */
    private int dayPresentationType = DAY_PRESENTATION_TYPE_STANDARD;
    private boolean agp;
    private boolean iwc;
    private boolean buyout;
    private boolean directorMarkup;
    private boolean ratesMarkup;
    private int overtimeCalculationType;
    private String daysFieldCaptionKey = "days";
    private String rateFieldCaptionKey = "rate";
    private boolean percentage;
    private String quantityFieldCaptionKey = "amount";

    public String getRateFieldCaptionKey() {
        return rateFieldCaptionKey;
    }

    public GridDefinition() {
    }

    /**
     * A null node keeps all defaults. A node that is neither a CalculationGroup nor a
     * CalculationProject skips the preset but still gets the caption overrides below.
     */
    public GridDefinition(CalculationInterface group) {
        this();
        if (group == null) {
            return;
        }
        if (group instanceof CalculationGroup) {
            // A group reads the overtime setting from its owning project; a project passes itself.
            initGroupType(group.getGroupType(), ((CalculationGroup) group).getProject());
        } else if (group instanceof CalculationProject) {
            initGroupType(group.getGroupType(), (CalculationProject) group);
        }

        // This must run after initGroupType, which may have switched travel options on. For
        // example, a cast group with no travel target keeps agp and iwc but shows neither travel
        // checkbox nor fields.
        if (group instanceof CalculationGroup) {

            CalculationGroup cg = ((CalculationGroup) group);
            if (cg.getTravelTargetGroup() == null) {
                travelFields = false;
                travelCheckbox = false;
            }
        }

        // Non-null caption keys from the node win over both the defaults and the preset; for
        // example, an insurance group returning its own rate caption key replaces "percentage".
        if (group.getDaysFieldCaptionKey() != null) {
            daysFieldCaptionKey = group.getDaysFieldCaptionKey();
        }
        if (group.getRateFieldCaptionKey() != null) {
            rateFieldCaptionKey = group.getRateFieldCaptionKey();
        }
    }

    /**
     * Returns the day presentation type for a calculation group
     * 
     * @param groupType
     * @return one of {@link #DAY_PRESENTATION_TYPE_NONE} {@link #DAY_PRESENTATION_TYPE_STANDARD}
     *         or {@link #DAY_PRESENTATION_TYPE_PSW}
     */
    public static int getDayPresentationType(int groupType) {
        // Crew and transport use PSW and insurance shows no days; every other type, including
        // unknown codes, gets STANDARD.
        switch (groupType) {
        case CalculationGroup.GROUP_TYPE_CREW:
        case CalculationGroup.GROUP_TYPE_TRANSPORT:
            return DAY_PRESENTATION_TYPE_PSW;

        case CalculationGroup.GROUP_TYPE_INSURANCE:
            return DAY_PRESENTATION_TYPE_NONE;

        default:
            return DAY_PRESENTATION_TYPE_STANDARD;
        }
    }

    /**
     * Cases only switch flags on and never off, so the result relies on starting from a fresh
     * instance. Only the cast, crew, shoot crew, prep crew and studio location types copy the
     * project's overtime type; all others stay at NONE.
     */
    private void initGroupType(int groupType, CalculationProject project) {
        switch (groupType) {
        case CalculationGroup.GROUP_TYPE_CAST:
            travelCheckbox = true;
            travelFields = true;
            agp = true;
            iwc = true;
            buyout = true;
            ratesMarkup = true;
            overtimeCalculationType = project.getOvertimeCalculationType();
            break;
        case CalculationGroup.GROUP_TYPE_CREW:
            travelCheckbox = true;
            travelFields = true;
            iwc = true;
            directorMarkup = true;
            overtimeCalculationType = project.getOvertimeCalculationType();
            break;
        case CalculationGroup.GROUP_TYPE_INSURANCE:
            percentage = true;
            rateFieldCaptionKey = "percentage";
            quantityFieldCaptionKey = "value";
            break;
        case CalculationGroup.GROUP_TYPE_SHOOT_CREW:
            travelCheckbox = true;
            iwc = true;
            overtimeCalculationType = project.getOvertimeCalculationType();
            break;
        case CalculationGroup.GROUP_TYPE_DIRECTOR:
            travelCheckbox = true;
            iwc = true;
            directorMarkup = true;
            break;
        case CalculationGroup.GROUP_TYPE_SPEAKERS:
            travelCheckbox = true;
            agp = true;
            iwc = true;
            buyout = true;
            daysFieldCaptionKey = "spots";
            break;
        case CalculationGroup.GROUP_TYPE_CREW_BUYOUTS:
            iwc = true;
            break;
        case CalculationGroup.GROUP_TYPE_PREP_CREW:
            travelCheckbox = true;
            iwc = true;
            overtimeCalculationType = project.getOvertimeCalculationType();
            break;
        case CalculationGroup.GROUP_TYPE_STUDIO_LOCATON:
            overtimeCalculationType = project.getOvertimeCalculationType();
            break;
        default:
            break;
        }
        // Computed for every type, including those that have no case above.
        dayPresentationType = getDayPresentationType(groupType);
    }

    public boolean hasTravelCheckbox() {
        return travelCheckbox;
    }

    public boolean hasTravelFields() {
        return travelFields;
    }

    public int getDayPresentationType() {
        return dayPresentationType;
    }

    public boolean hasAgp() {
        return agp;
    }

    public boolean hasIwc() {
        return iwc;
    }

    public boolean hasBuyout() {
        return buyout;
    }

    public int getOvertimeCalculationType() {
        return overtimeCalculationType;
    }

    public boolean hasOvertimeCalculation() {
        if (overtimeCalculationType != OVERTIME_CALCULATION_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * True only when neither rates nor director markup applies. No preset sets both (cast sets
     * rates; crew and director set director), so exactly one of the three markup kinds holds.
     */
    public boolean hasGeneralMarkup() {
        if (hasRatesMarkup() || hasDirectorMarkup()) {
            return false;
        }

        return true;
    }

    public boolean hasDirectorMarkup() {
        return this.directorMarkup;
    }

    public boolean hasRatesMarkup() {
        return ratesMarkup;
    }

    public boolean hasPercentage() {
        return this.percentage;
    }

    public String getDayFieldCaptionKey() {
        return this.daysFieldCaptionKey;
    }

    public String getQuantityFieldCaptionKey() {
        return this.quantityFieldCaptionKey;
    }
}
