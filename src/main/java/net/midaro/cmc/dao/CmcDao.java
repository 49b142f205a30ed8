/*
 * Loads and saves calculation projects, and saves project summaries, by file name; loading can
 * throw a lock exception.
 */
package net.midaro.cmc.dao;

import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.ProjectSummary;

public interface CmcDao {
	public boolean saveProject(CalculationProject project, String filename);

	public CalculationProject loadProject(String filename) throws CmcFileLockException;
	
	public boolean saveSummary(ProjectSummary summary, String filename);
}
