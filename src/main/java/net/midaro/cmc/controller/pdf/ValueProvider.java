package net.midaro.cmc.controller.pdf;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;

/**
 * Supplies display text for an entry or group total in one quantity set.
 */
public interface ValueProvider {

	public String getValue(CalculationEntry entry, int quantitySetNumber);

	public String getTotal(CalculationGroup group, int quantitySetNumber);

}
