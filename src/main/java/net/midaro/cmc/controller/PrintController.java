/*
 * Declares printing of a whole CalculationProject with a PrintContext, and printing of its summary
 * alone.
 */
package net.midaro.cmc.controller;

import net.midaro.cmc.controller.pdf.PrintContext;
import net.midaro.cmc.domain.CalculationProject;

public interface PrintController {
	void print(CalculationProject project, PrintContext context);
	void printSummary(CalculationProject project);
}
