/*
 * Filters for comma separated text files by a case-insensitive ".csv" suffix. Directories also
 * pass in the chooser variant so the user can navigate into them.
 */
package net.midaro.cmc.controller.filter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public final class CsvFileFilter extends FileFilter implements FilenameFilter {

	public boolean accept(File f) {

		return (f.isDirectory() || accept(f.getName()));
	}

	public boolean accept(String fileName) {

		return (fileName.toLowerCase().endsWith(".csv"));
	}

	// The description of this filter
	public String getDescription() {

		return "Comma separated textfiles (*.csv)";
	}

	@Override
	public boolean accept(File dir, String name) {

		return accept(name);
	}
}
