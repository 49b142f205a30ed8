/*
 * Declares the single operation that prints a ProjectSummary; each implementation decides the
 * output.
 */
package net.midaro.cmc.controller;

import net.midaro.cmc.domain.ProjectSummary;

public interface CmxPrintController {
	void print(ProjectSummary summary);
}
