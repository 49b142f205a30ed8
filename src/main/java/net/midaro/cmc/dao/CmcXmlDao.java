/*
 * Implements the DAO by passing each call to one XStreamIOController created in a static
 * initializer. Loading also logs the file name first.
 */
package net.midaro.cmc.dao;

import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.ProjectSummary;

import org.apache.log4j.Logger;

public class CmcXmlDao implements CmcDao{

    /**
     * Static, so every instance of this DAO shares one controller.
     */
    private static XStreamIOController controller;
    private static Logger log = Logger.getLogger(CmcXmlDao.class);

    static {
        controller = new XStreamIOController();
    }

    @Override
    public CalculationProject loadProject(String filename) throws CmcFileLockException {
        log.info(String.format("loading project: '%s'", filename));
        return controller.loadProject(filename);
    }

    @Override
    public boolean saveProject(CalculationProject project, String filename) {
        // Returns the controller's boolean result unchanged.
        if (controller.saveProject(project, filename)) {
        	return true;
        }
        return false;
    }

	@Override
	public boolean saveSummary(ProjectSummary summary, String filename) {
        return controller.saveSummary(summary, filename);
	}
    
    
}
