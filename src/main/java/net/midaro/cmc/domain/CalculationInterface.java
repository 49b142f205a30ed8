/*
 * Read-only contract for a node of the calculation tree, group or project. It exposes the node's
 * totals, parent, children, internal and external entries, per-language name, and the group type
 * and caption keys that GridDefinition reads to configure editors.
 */
package net.midaro.cmc.domain;

import java.math.BigDecimal;
import java.util.List;

import net.midaro.cmc.domain.calculable.Calculable;

public interface CalculationInterface extends Calculable {

    /**
     * Interface fields are implicitly public static final, so this is one shared constant and not
     * per-instance state.
     */
    long PROJECT_ID = 0;

    long getId();

    static final String TYPE_GROUP = "CalculationGroup";

    static final String TYPE_PROJECT = "CalculationProject";

    String getType();

    BigDecimal getDomesticTotal();

    BigDecimal getAbroadTotal();

    BigDecimal getDomesticGrandTotal();

    BigDecimal getAbroadGrandTotal();

    BigDecimal getHandlingFeeTotal();

    BigDecimal getProductionFeeTotal();

    BigDecimal getGrandTotal();

    boolean isRootGroup();

    CalculationInterface getParent();

    List<CalculationGroup> getChildren();

    List<CalculationEntry> getInternalEntries();

    List<CalculationEntry> getExternalEntries();

    String getName(String languageKey);

    int getGroupType();

    String getDaysFieldCaptionKey();

    String getRateFieldCaptionKey();

    Boolean isBadWeatherRelevant();
}
