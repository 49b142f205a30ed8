/*
 * Declares the cost aspect and domesticity choices, and the two methods that derive views from
 * them.
 */
package net.midaro.cmc.domain.calculable;

public interface Viewable {
	
	public enum CostAspect{
		GRAND,BUYOUT,PREP,SHOOT,WRAP,TRAVEL
	}
	
	public enum Domesticity{
		INTERN,EXTERN,BOTH{
			@Override
			public boolean isContainedIn(Domesticity domesticity) {
				return true;
			}
		};
	
		/**
		 * Returns true if <strong>this</strong> view is "included" in the <em>domesticity</em> view
		 */
		public boolean isContainedIn(Domesticity domesticity){
			// Apart from BOTH, a constant is contained only in itself: INTERN.isContainedIn(BOTH)
			// is false, while BOTH.isContainedIn(INTERN) is true through its override.
			if(domesticity == this){
				return true;
			}
			return false;
		}
		
	}
	
	public Calculable getView(Domesticity view);
	
	public Calculable getView(Domesticity view, CostAspect costAspect);

}
