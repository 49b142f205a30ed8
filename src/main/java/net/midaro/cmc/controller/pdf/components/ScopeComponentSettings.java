/*
 * Holds font names and font sizes in points as public static fields, which any code can read or
 * reassign at run time.
 */
package net.midaro.cmc.controller.pdf.components;

public class ScopeComponentSettings {

	public static String REGULAR_FONT = "Helvetica";
	public static String BOLD_FONT = "Helvetica";
	public static String ITALIC_FONT = "Helvetica";

	public static float SMALL_SIZE = 7.5f;
	public static float DEFAULT_SIZE = 9f;
	public static float HEADER_SIZE = 12f;
	public static float SUB_HEADER_SIZE = 10.5f;
}
