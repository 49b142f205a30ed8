/*
 * Presents a calculation group as a Calculable whose total is one cost aspect of the group,
 * limited to internal, external or all costs. getGrandTotal maps each domesticity and cost aspect
 * pair onto the matching group getter. Unlike the entry view, the group filters by domesticity
 * itself through its Internal and External getters. The view methods ask the group for new views,
 * and printOnlyPreProduction is answered by the calculation root.
 */
package net.midaro.cmc.domain.calculable;

import java.math.BigDecimal;

import net.midaro.cmc.domain.CalculationGroup;

public class CalculationGroupView implements Calculable {

	private final Domesticity domesticity;
	private final CalculationGroup calculationGroup;
	private final CostAspect costAspect;
	
	public CalculationGroupView(CalculationGroup calculationGroup,Domesticity domesticity,CostAspect costAspect) {
		this.calculationGroup = calculationGroup;
		this.domesticity = domesticity;
		this.costAspect = costAspect;
	}
	
	@Override
	public BigDecimal getGrandTotal(boolean isPreProductionReducedEnabled) {
		// Each inner switch returns or throws in every branch, so no case falls through into the
		// next domesticity. A null domesticity makes this switch throw NullPointerException.
		switch(domesticity){
			case INTERN:{
				switch(costAspect){
					case GRAND:{
						// GRAND, BUYOUT and PREP take the pre-production flag; SHOOT, WRAP and
						// TRAVEL ignore it.
						return calculationGroup.getInternalGrandTotal(isPreProductionReducedEnabled);
					}
					case BUYOUT:{
						return calculationGroup.getInternalBuyoutTotal(isPreProductionReducedEnabled);
					}
					case PREP:{
						return calculationGroup.getInternalPrepTotal(isPreProductionReducedEnabled);
					}
					case SHOOT:{
						return calculationGroup.getInternalShootTotal();
					}
					case WRAP:{
						return calculationGroup.getInternalWrapTotal();
					}
					case TRAVEL:{
						return calculationGroup.getInternalTravelTotal();
					}
					default:{
						throw new IllegalStateException("Unknown costAspect "+ costAspect);
					}
				}
			}
			case EXTERN:{
				switch(costAspect){
					case GRAND:{
						return calculationGroup.getExternalGrandTotal(isPreProductionReducedEnabled);
					}
					case BUYOUT:{
						return calculationGroup.getExternalBuyoutTotal(isPreProductionReducedEnabled);
					}
					case PREP:{
						return calculationGroup.getExternalPrepTotal(isPreProductionReducedEnabled);
					}
					case SHOOT:{
						return calculationGroup.getExternalShootTotal();
					}
					case WRAP:{
						return calculationGroup.getExternalWrapTotal();
					}
					case TRAVEL:{
						return calculationGroup.getExternalTravelTotal();
					}
					default:{
						throw new IllegalStateException("Unknown costAspect "+ costAspect);
					}
				}
			}
			// BOTH uses the unprefixed getters, which cover internal and external costs together.
			case BOTH:{
				switch(costAspect){
					case GRAND:{
						return calculationGroup.getGrandTotal(isPreProductionReducedEnabled);
					}
					case BUYOUT:{
						return calculationGroup.getBuyoutTotal(isPreProductionReducedEnabled);
					}
					case PREP:{
						return calculationGroup.getPrepTotal(isPreProductionReducedEnabled);
					}
					case SHOOT:{
						return calculationGroup.getShootTotal();
					}
					case WRAP:{
						return calculationGroup.getWrapTotal();
					}
					case TRAVEL:{
						return calculationGroup.getTravelTotal();
					}
					default:{
						throw new IllegalStateException("Unknown costAspect "+ costAspect);
					}
				}
			}
			default:{
				throw new IllegalStateException("Unknown domesticity "+ domesticity);
			}
		}
	}

	@Override
	public Calculable getCalculationRoot() {
		// The root is asked for a view with this domesticity only; this view's cost aspect is not
		// carried over.
		return calculationGroup.getCalculationRoot().getView(domesticity);
	}

	@Override
	public Calculable getView(Domesticity view) {
		// The single-argument form resets the cost aspect to GRAND.
		return calculationGroup.getView(view,CostAspect.GRAND);
	}

	@Override
	public boolean printOnlyPreProduction() {
		// Delegates to the root view, so the group itself never decides this.
		return this.getCalculationRoot().printOnlyPreProduction();
	}

	@Override
	public Calculable getView(Domesticity domesticity,
			CostAspect costAspect) {
		return calculationGroup.getView( domesticity, costAspect);
	}

	@Override
	public Domesticity getDomesticity() {
		return this.domesticity;
	}
	
}
