package net.midaro.cmxviewer.dao;

import net.midaro.cmc.dao.CmcFileLockException;
import net.midaro.cmc.dao.XStreamIOController;
import net.midaro.cmc.domain.ProjectSummary;

/**
 * DAO for CMX-Viewer loading files as {@link ProjectSummary}, using
 * {@link XStreamIOController} functionalities.
 */
public class CmxDao {
	/**
	 * Uses a new XStreamIOController per call. CmcFileLockException passes to the caller.
	 */
	public ProjectSummary loadProject(String fileToOpen) 
		throws CmcFileLockException {
		XStreamIOController controller = new XStreamIOController();
		return controller.loadProjectSummary(fileToOpen);
	} 
}
