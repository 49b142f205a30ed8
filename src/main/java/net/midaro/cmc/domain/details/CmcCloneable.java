package net.midaro.cmc.domain.details;

public interface CmcCloneable{

	/**
	 * Implementations choose whether the no-argument form keeps values.
	 */
	public abstract CmcCloneable clone();

	/** Creates a copy of this object.
	 * @param withValues whether the values are copied as well
	 */
	public abstract CmcCloneable clone(boolean withValues);

}
