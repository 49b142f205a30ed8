/*
 * Print options: whether markups print, and the inclusion rules for summary and detail sections.
 */
package net.midaro.cmc.controller.pdf;

public interface PrintContext {

	boolean includeMarkups();

	InclusionStrategy getSummaryStrategy();

	InclusionStrategy getDetailStrategy();

}
