package net.midaro.cmc.controller.pdf;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;

/**
 * Supplies display text for an entry or group total for one day field.
 */
public interface ValueProvider {

	public String getValue(CalculationEntry entry, int dayField);

	public String getTotal(CalculationGroup group, int dayField);

}
