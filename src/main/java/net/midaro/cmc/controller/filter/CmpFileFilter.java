/*
 * Filters for comparison project files. The chooser variant also shows directories. The
 * FilenameFilter variant tests only the lowercased name against the configured comparison
 * extension.
 */
package net.midaro.cmc.controller.filter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import net.midaro.cmc.controller.AppSettings;

public final class CmpFileFilter extends FileFilter implements FilenameFilter {

	public boolean accept(File f) {

		return (f.isDirectory() || f.getName().toLowerCase().endsWith(AppSettings.getConfiguration().getCmpExtension()));
	}

	// The description of this filter
	public String getDescription() {

		return "Comparison Project (" + AppSettings.getConfiguration().getCmpExtension() + ")";
	}

	@Override
	public boolean accept(File dir, String name) {

		// No directory check here, so a directory is listed only if its own name carries the
		// extension.
		return name.toLowerCase().endsWith(AppSettings.getConfiguration().getCmpExtension());

	}
}
