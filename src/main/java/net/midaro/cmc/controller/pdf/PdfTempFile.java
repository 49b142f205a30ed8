/*
 * Returns a File in the user directory named by GuiController's PDF export filename and marks it
 * for deletion when the JVM exits. Nothing is written to the file here.
 */
package net.midaro.cmc.controller.pdf;

import java.io.File;

import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.GuiController;

import org.apache.log4j.Logger;

public class PdfTempFile {

	protected static transient Logger log = Logger.getLogger(PdfTempFile.class);

	public static File create() {
		String filename = GuiController.getExportFilename("pdf", true);
		String filePath = Environment.getUserFile(filename);
		log.debug(String.format("PDF filename: %s", filePath));
		File file = new File(filePath);
		file.deleteOnExit();
		return file;
	}

}
