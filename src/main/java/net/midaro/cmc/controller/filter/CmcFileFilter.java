/*
 * Decides which entries a Swing file chooser or a directory listing shows. In the chooser,
 * directories always pass so the user can navigate. Files pass when their lowercased name ends
 * with one of three extensions read from the current configuration.
 */
package net.midaro.cmc.controller.filter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import net.midaro.cmc.controller.AppSettings;

public final class CmcFileFilter extends FileFilter implements FilenameFilter
{
	public boolean accept(File f)
	{
		return (f.isDirectory() || accept(f.getName()));
	}

	public boolean accept(String fileName)
	{
		// Only the name is lowercased, so an extension configured with capitals would never match.
		// The extensions are read again on every call, so a configuration switch takes effect at
		// once.
		return ((fileName.toLowerCase().endsWith(AppSettings
				.getConfiguration().getFileExtension()))
				|| (fileName.toLowerCase().endsWith(AppSettings
						.getConfiguration().getCmxExtension())) || (fileName
				.toLowerCase().endsWith(AppSettings.getConfiguration()
						.getOldFileExtension())));
	}

	// The description of this filter
	public String getDescription()
	{
		return "Commercial movie files (" + AppSettings.getConfiguration().getFileExtension() + "/" + AppSettings.getConfiguration().getCmxExtension()
				+ ")";
	}

	public boolean accept(File dir, String name) {
		return accept(name);
	}
}
