package net.midaro.cmc.domain.calculable;

import java.math.BigDecimal;

/**
 * A total-bearing view onto a calculation node, filtered by domesticity and cost aspect.
 */
public interface Calculable extends Viewable {
	/**
	 * Returns a total of this calculation object.
	 * @param isPreProductionReducedEnabled whether the pre production variant of the total is requested
	 */
	public BigDecimal getGrandTotal(boolean isPreProductionReducedEnabled);

	/**
	 * Returns this views' calculationRoot
	 */
	public Calculable getCalculationRoot();
	
	/**
	 * Views below the project delegate this to their calculation root.
	 */
	public boolean printOnlyPreProduction();
	
	public Domesticity getDomesticity();

}
