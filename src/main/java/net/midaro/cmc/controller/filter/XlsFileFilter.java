/*
 * Filters for Excel files by a case-insensitive ".xls" suffix. Directories also pass in the
 * chooser variant so the user can navigate into them.
 */
package net.midaro.cmc.controller.filter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public final class XlsFileFilter extends FileFilter implements FilenameFilter {

	public boolean accept(File f) {

		return (f.isDirectory() || accept(f.getName()));
	}

	public boolean accept(String fileName) {

		return (fileName.toLowerCase().endsWith(".xls"));
	}

	// The description of this filter
	public String getDescription() {

		return "Excel files (*.xls)";
	}

	@Override
	public boolean accept(File dir, String name) {

		return accept(name);
	}
}
