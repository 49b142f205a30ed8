/*
 * Serializable snapshot of one calculation project: identity, version data, descriptions, fee
 * totals, weather-day total, and a tree of GroupSummary nodes holding each group's grand total.
 * The project constructor copies these values once from a CalculationProject and its
 * ProjectSettings. addGroups then walks the group tree recursively, splitting buyouts into their
 * own node where the grid has buyouts and the group asks for a split.
 */
package net.midaro.cmc.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.domain.details.ProjectSettings;

public class ProjectSummary implements Serializable {

    private static final long serialVersionUID = 2732315769104194646L;

    private String companyName;
    private String projectName;
    private String projectTitle;
    private String versionNumber;
    private String projectCurrency;
    private String versionInfo;
    private boolean combineMarkups;

    /**
     * Left null when the settings include fees, since the constructor fills these two only
     * otherwise.
     */
    private BigDecimal handlingFeeTotal;
    private BigDecimal agencyProvisionTotal;

    private boolean includeFees;

    private BigDecimal weatherdayTotal;
    
    @Deprecated
    private BigDecimal manualTotal;
    @Deprecated
    private String manualTotalLabel1;
    @Deprecated
    private String manualTotalLabel2;
    @Deprecated
    private BigDecimal manualTotal1;
    @Deprecated
    private BigDecimal manualTotal2;

    /**
     * Holds top-level summaries only; nested ones live in each GroupSummary's own list.
     */
    private List<GroupSummary> groups;
    
    private List<Description> descriptions;

    public ProjectSummary() {
        super();
        groups = new ArrayList<GroupSummary>();
    }

    public ProjectSummary(CalculationProject source, String companyName) {
        this();
        final ProjectSettings settings = source.getProjectSettings();
        setProjectCurrency(source.getDefaultCurrency());
        setProjectName(source.getProjectName());
        setProjectTitle(source.getProjectTitle());
        setCompanyName(companyName);
        setVersionNumber(settings.getVersionNumber());
        setVersionInfo(settings.getVersionInfo());
        setIncludeFees(settings.isIncludeFees());
        // Indoor productions get null instead of the project's weather-day total, so readers must
        // treat null as "not applicable".
        setWeatherdayTotal(settings.isIndoorProduction() ? null : source.getWeatherdayTotal());
        
        if(settings.getDescriptions() != null) {
            for(Description d : settings.getDescriptions()) {
                final String value;
                // The "ceDate" description takes the settings' project date instead of its stored
                // value. All others are copied as they are, through setDescription, so a repeated
                // key keeps its last value.
                if("ceDate".equals(d.getKey())) {
                    value = settings.getProjectDate();
                } else {
                    value = d.getValue();
                }
                setDescription(d.getKey(), value);
            }
        }

        // When fees are included, both fee totals stay null rather than zero.
        if (!settings.isIncludeFees()) {
            setAgencyProvisionTotal(source.getProductionFeeTotal());
            setHandlingFeeTotal(source.getHandlingFeeTotal());
        }

        // Relies on this(), which creates the list filled here.
        addGroups(getGroups(), source.getCalculationGroups());
    }

    private void addGroups(List<GroupSummary> summaryGroups, List<CalculationGroup> calculationGroups) {
        for (final CalculationGroup cg : calculationGroups) {
            final GridDefinition gridDefinition = new GridDefinition(cg);
            // A split needs both a grid with buyout columns (only the cast and speakers presets
            // have them) and the group's own split flag.
            final boolean splitBuyout = gridDefinition.hasBuyout() && cg.doSplitBuyouts();
            if (splitBuyout) {
                GroupSummary sg = new GroupSummary();
                final BigDecimal buyoutTotal = cg.getBuyoutTotal();
                sg.setId(cg.getId());
                sg.setNames(cg.getNames());
                // For example, a grand total of 1500 with 400 in buyouts gives 1100 here and 400
                // in the second node, so the pair still sums to 1500.
                sg.setGrandTotal(cg.getGrandTotal().subtract(buyoutTotal));
                summaryGroups.add(sg);

                sg = new GroupSummary();
                // The buyout node's ID is the group ID plus 10000, for example 41 becomes 10041,
                // keeping it apart from the group's own node in getGroupById.
                sg.setId(cg.getId() + 10000);
                final Map<String, String> buyoutNames = new HashMap<String, String>();
                for (final String language : cg.getNames().keySet()) {
                    // Every language key gets the same English suffix appended to that language's
                    // name.
                    buyoutNames.put(language, cg.getName(language) + " buyouts");

                }
                sg.setNames(buyoutNames);
                sg.setGrandTotal(buyoutTotal);
                summaryGroups.add(sg);
            } else {
                final GroupSummary sg = new GroupSummary();
                sg.setId(cg.getId());
                sg.setNames(cg.getNames());
                sg.setGrandTotal(cg.getGrandTotal());

                // Only this branch descends into subgroups; a split group's two nodes have no
                // children.
                addGroups(sg.getGroups(), cg.getSubGroups());

                summaryGroups.add(sg);
            }
        }
    }

    public List<Description> getDescriptions() {
        return descriptions;
    }
    
    public void setDescriptions(List<Description> descriptions) {
        this.descriptions = descriptions;
    }
    
    /**
     * Keeps keys unique: an existing key's value is replaced in place, otherwise a new Description
     * is appended, and the list is created on first use.
     */
    public void setDescription(String key, String value) {
        if(this.descriptions == null) {
            this.descriptions = new ArrayList<Description>();
        }
        for(Description d : this.descriptions) {
            if(d.getKey().equals(key)) {
                d.setValue(value);
                return;
            }
        }
        this.descriptions.add(new Description(key, value));
    }
    
    /**
     * returns the value of the Description with the matching key in descriptions. NULL if no match.
     */
    public String getDescription(String key) {
        // key must be non-null, since equals is called on it.
        if(this.descriptions == null) {
            return null;
        }
        for(Description d : this.descriptions) {
            if(key.equals(d.getKey())) {
                return d.getValue();
            }
        }
        return null;
    }

    public String getProjectCurrency() {
        return projectCurrency;
    }

    public void setProjectCurrency(String projectCurrency) {
        this.projectCurrency = projectCurrency;
    }

    public String getProjectTitle() {
        return projectTitle;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public BigDecimal getHandlingFeeTotal() {
        return handlingFeeTotal;
    }

    public void setHandlingFeeTotal(BigDecimal handlingFeeTotal) {
        this.handlingFeeTotal = handlingFeeTotal;
    }

    public BigDecimal getProductionFeeTotal() {
        return agencyProvisionTotal;
    }

    public void setAgencyProvisionTotal(BigDecimal agencyProvisionTotal) {
        this.agencyProvisionTotal = agencyProvisionTotal;
    }

    public List<GroupSummary> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupSummary> groups) {
        this.groups = groups;
    }

    public void addGroup(GroupSummary group) {
        groups.add(group);
    }

    /**
     * Sums only top-level summaries, so nested ones are not added a second time. An empty list
     * gives zero, and a null group total throws NullPointerException.
     */
    public BigDecimal getGrandTotal() {
        BigDecimal result = BigDecimal.ZERO;
        for (GroupSummary group : groups) {
            result = result.add(group.getGrandTotal());
        }
        return result;
    }

    public GroupSummary getGroupById(long groupId) {
        return getGroupById(groups, groupId);
    }

    /**
     * Depth-first, pre-order search returning the first match; null when no node has the ID.
     */
    private GroupSummary getGroupById(List<GroupSummary> groups, long groupId) {
        GroupSummary result = null;
        for (GroupSummary group : groups) {
            if (group.getId() == groupId) {
                return group;
            }
            result = getGroupById(group.getGroups(), groupId);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    public void setIncludeFees(boolean includeFees) {
        this.includeFees = includeFees;
    }

    public boolean isIncludeFees() {
        return includeFees;
    }

    public void setWeatherdayTotal(BigDecimal weatherdayTotal) {
        this.weatherdayTotal = weatherdayTotal;
    }

    public BigDecimal getWeatherdayTotal() {
        return weatherdayTotal;
    }

    /**
     * For example "A: B / C, 2 / D"; String.format prints any null field as "null".
     */
    public String getDescription() {
        return String.format("%s: %s / %s, %s / %s",
                getCompanyName(),
                getProjectName(),
                getProjectTitle(),
                getVersionNumber(),
                getVersionInfo());
    }

    public void setCombineMarkups(boolean combineMarkups) {
        this.combineMarkups = combineMarkups;
    }

    public boolean isCombineMarkups() {
        return combineMarkups;
    }

    private String filePath = null;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

}
