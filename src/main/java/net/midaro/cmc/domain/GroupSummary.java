package net.midaro.cmc.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row of a ProjectSummary: the id, names and grand total of a calculation group, with the rows
 * of its subgroups.
 */
public class GroupSummary implements Serializable {

    private static final long serialVersionUID = -3174502667910843157L;

    private long id;
    private Map<String, String> names;
    private BigDecimal grandTotal;
    /**
     * Subgroup rows in the same shape. The list is never null after construction.
     */
    private List<GroupSummary> groups;

    public GroupSummary() {
        super();
        groups = new ArrayList<GroupSummary>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    /**
     * Falls back to the German name, as CalculationGroup.getName does.
     */
    public String getName(String language) {
        // The language is upper-cased, so "de" finds "DE". Gives null when neither that language
        // nor "DE" is present. setNames must have been called first.
        String result = names.get(language.toUpperCase());
        if (result == null)
            result = names.get("DE");
        return result;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * Returns the list itself, so adding to it changes this summary.
     */
    public List<GroupSummary> getGroups() {
        return groups;
    }
}
