/*
 * Single-method rule deciding whether a Calculable appears in printed output.
 */
package net.midaro.cmc.controller.pdf;

import net.midaro.cmc.domain.calculable.Calculable;

public interface InclusionStrategy {

	public boolean include(Calculable calculable);

}
