/*
 * Loads a project summary from the given path through CmxDao, keeps it with that path, and builds
 * a CmxWindow bound to this controller. print passes the loaded project to a PDF print controller,
 * and dispose closes the window.
 */
package net.midaro.cmxviewer.controller;

import net.midaro.cmc.controller.CmxPrintController;
import net.midaro.cmc.controller.pdf.CmxPdfController;
import net.midaro.cmc.dao.CmcFileLockException;
import net.midaro.cmc.domain.ProjectSummary;
import net.midaro.cmxviewer.dao.CmxDao;
import net.midaro.cmxviewer.gui.CmxWindow;

public class CmxController {
	
	private ProjectSummary project;
	private String filePath;
	private CmxWindow window;
	
	 public String getFilePath() {
			return filePath;
		}	

	
	public CmxController(String fileToOpen) throws CmcFileLockException {
		CmxDao dao = new CmxDao();
		// Loading runs before the window is built, so a CmcFileLockException stops construction
		// before any window exists.
		project = dao.loadProject(fileToOpen);
		filePath = fileToOpen;
		window = new CmxWindow(this);
	}
	

	public void print() {
		CmxPrintController pdf=new CmxPdfController();
		pdf.print(project);
	}

	

	public ProjectSummary getProject() {
		return project;
	}

	public CmxWindow getWindow() {
		return window;
	}

	public void dispose() {
		window.dispose();
	}
	
}
