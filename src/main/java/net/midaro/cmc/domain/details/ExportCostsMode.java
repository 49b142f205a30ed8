package net.midaro.cmc.domain.details;

/**
 * Modes for the export of cost elements.
 */
public class ExportCostsMode
{
	/**
	 * Default mode.
	 */
	public static final int DEFAULT = 0;
	
	/**
	 * Export cost always.
	 */
	public static final int ALWAYS = 1;
	
	/**
	 * Don't export cost.
	 */
	public static final int NEVER = 2;
}
