/*
 * Presents a calculation project as a Calculable whose total is one cost aspect of the project,
 * limited to internal, external or all costs. getGrandTotal maps each domesticity and cost aspect
 * pair onto the matching project getter, and the view methods ask the project for new views.
 * getCalculationRoot returns this view, so a root lookup stops here, and printOnlyPreProduction is
 * answered by the project directly instead of climbing further.
 */
package net.midaro.cmc.domain.calculable;

import java.math.BigDecimal;

import net.midaro.cmc.domain.CalculationProject;

public class CalculationProjectView implements Calculable{
	
	private final CalculationProject calculationProject;
	private final Domesticity domesticity;
	private final CostAspect costAspect;
	
	public CalculationProjectView(CalculationProject calculationProject, Domesticity domesticity,CostAspect costAspect){
		this.domesticity = domesticity;
		this.calculationProject = calculationProject;
		this.costAspect = costAspect;
	}

	@Override
	public BigDecimal getGrandTotal(boolean isPreProductionReducedEnabled) {
		// Two-level dispatch: the outer switch picks the Internal, External or unprefixed getters
		// and the inner one picks the cost aspect; for example EXTERN with TRAVEL calls
		// getExternalTravelTotal. Every branch returns or throws, so no case falls through.
		switch(domesticity){
			case INTERN:{
				switch(costAspect){
					case GRAND:{
						// Only GRAND, BUYOUT and PREP forward the pre-production flag.
						return calculationProject.getInternalGrandTotal(isPreProductionReducedEnabled);
					}
					case BUYOUT:{
						return calculationProject.getInternalBuyoutTotal(isPreProductionReducedEnabled);
					}
					case PREP:{
						return calculationProject.getInternalPrepTotal(isPreProductionReducedEnabled);
					}
					case SHOOT:{
						return calculationProject.getInternalShootTotal();
					}
					case WRAP:{
						return calculationProject.getInternalWrapTotal();
					}
					case TRAVEL:{
						return calculationProject.getInternalTravelTotal();
					}
					default:{
						throw new IllegalStateException("Unknown costAspect "+ costAspect);
					}
				}
			}
			case EXTERN:{
				switch(costAspect){
					case GRAND:{
						return calculationProject.getExternalGrandTotal(isPreProductionReducedEnabled);
					}
					case BUYOUT:{
						return calculationProject.getExternalBuyoutTotal(isPreProductionReducedEnabled);
					}
					case PREP:{
						return calculationProject.getExternalPrepTotal(isPreProductionReducedEnabled);
					}
					case SHOOT:{
						return calculationProject.getExternalShootTotal();
					}
					case WRAP:{
						return calculationProject.getExternalWrapTotal();
					}
					case TRAVEL:{
						return calculationProject.getExternalTravelTotal();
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
						return calculationProject.getGrandTotal(isPreProductionReducedEnabled);
					}
					case BUYOUT:{
						return calculationProject.getBuyoutTotal(isPreProductionReducedEnabled);
					}
					case PREP:{
						return calculationProject.getPrepTotal(isPreProductionReducedEnabled);
					}
					case SHOOT:{
						return calculationProject.getShootTotal();
					}
					case WRAP:{
						return calculationProject.getWrapTotal();
					}
					case TRAVEL:{
						return calculationProject.getTravelTotal();
					}
					default:{
						throw new IllegalStateException("Unknown costAspect "+ costAspect);
					}
				}
			}
			default:{
				// Reached only if a constant is added to Domesticity; a null domesticity throws
				// NullPointerException at the switch instead.
				throw new IllegalStateException("Unknown domesticity "+ domesticity);
			}
		}
	}

	@Override
	public Calculable getCalculationRoot() {
		// Returns this view itself, with its own domesticity and cost aspect, whereas entry and
		// group views ask their root for a new view.
		return this;
	}

	@Override
	public Calculable getView(Domesticity view) {
		// The single-argument form resets the cost aspect to GRAND.
		return calculationProject.getView(view, CostAspect.GRAND);
	}

	@Override
	public boolean printOnlyPreProduction() {
		return calculationProject.printOnlyPreProduction();
	}

	@Override
	public Calculable getView(Domesticity domesticity,
			CostAspect costAspect) {
		return calculationProject.getView( domesticity, costAspect);
	}

	@Override
	public Domesticity getDomesticity() {
		return this.domesticity;
	}
}
