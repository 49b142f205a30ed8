/*
 * Wraps one calculation entry as a Calculable whose total is one cost aspect of that entry,
 * filtered by whether the entry is domestic. getGrandTotal checks domesticity first, then picks
 * the entry's getter for the fixed cost aspect. The view methods ask the entry for new views, and
 * root lookups go through the entry's calculation root.
 */
package net.midaro.cmc.domain.calculable;

import java.math.BigDecimal;

import net.midaro.cmc.domain.CalculationEntry;

public class CalculationEntryView implements Calculable {
	
	private final CalculationEntry calculationEntry;
	private final Domesticity domesticity;
	private final CostAspect costAspect;

	public CalculationEntryView(CalculationEntry calculationEntry,Domesticity domesticity,CostAspect costAspect) {
		this.calculationEntry = calculationEntry;
		this.domesticity = domesticity;
		this.costAspect = costAspect;
	}

	@Override
	public BigDecimal getGrandTotal(boolean isPreProductionReducedEnabled) {
		// An entry counts in full or not at all: INTERN hides non-domestic entries and EXTERN
		// hides domestic ones, so an EXTERN view of a domestic entry totals zero for every aspect;
		// BOTH always passes this check.
		if(((domesticity == Domesticity.INTERN) && !calculationEntry.isDomestic()) 
				|| ((domesticity == Domesticity.EXTERN) && calculationEntry.isDomestic())){
			return BigDecimal.ZERO;
		}
		
		// Only GRAND and PREP pass the pre-production flag on. A null costAspect makes this switch
		// throw NullPointerException before default is reached.
		switch(costAspect){
			case GRAND:{
				return calculationEntry.getGrandTotal(isPreProductionReducedEnabled);
			}
			case BUYOUT:{
				return calculationEntry.getBuyoutTotal();
			}
			case PREP:{
				return calculationEntry.getPrepTotal(isPreProductionReducedEnabled);
			}
			case SHOOT:{
				return calculationEntry.getShootTotal();
			}
			case WRAP:{
				return calculationEntry.getWrapTotal();
			}
			case TRAVEL:{
				return calculationEntry.getTravelTotal();
			}
			default:{
				throw new IllegalStateException("Unknown costAspect "+ costAspect);
			}
		}
		
	}

	@Override
	public Calculable getCalculationRoot() {
		// The root is asked for a view with this domesticity only; this view's cost aspect is not
		// carried over.
		return calculationEntry.getCalculationRoot().getView(domesticity);
	}

	@Override
	public Calculable getView(Domesticity view) {
		return calculationEntry.getView(view, CostAspect.GRAND);
	}

	@Override
	public boolean printOnlyPreProduction() {
		return this.getCalculationRoot().printOnlyPreProduction();
	}

	@Override
	public Calculable getView(Domesticity domesticity,
			CostAspect costAspect) {
		return calculationEntry.getView(domesticity, costAspect);
	}

	@Override
	public Domesticity getDomesticity() {
		return this.domesticity;
	}
	
}
