/*
 * Filters for summary export files in a chooser or a directory listing. A name passes when it ends
 * with the summary extension of either of two configuration kinds, whatever configuration is
 * currently active.
 */
package net.midaro.cmc.controller.filter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.CmcConfiguration;
import net.midaro.cmc.controller.Configuration;
import net.midaro.cmc.controller.CpcConfiguration;

public final class CmxFileFilter extends FileFilter implements FilenameFilter {

	public boolean accept(File f) {

		// Fresh configurations of both kinds are built on every call, so exports of either kind
		// are accepted. The description below shows only the active configuration's extension.
		Configuration cmcConfig = new CmcConfiguration();
		Configuration cpcConfig = new CpcConfiguration();

		return (f.isDirectory() || f.getName().toLowerCase().endsWith(cmcConfig.getCmxExtension())
				|| f.getName().toLowerCase().endsWith(cpcConfig.getCmxExtension()));
	}

	// The description of this filter
	public String getDescription() {

		return "Summary Export (" + AppSettings.getConfiguration().getCmxExtension() + ")";
	}

	@Override
	public boolean accept(File dir, String name) {

		Configuration cmcConfig = new CmcConfiguration();
		Configuration cpcConfig = new CpcConfiguration();

		// The name is lowercased before both checks, so the configured extensions must be
		// lowercase to match.
		return name.toLowerCase().endsWith(cmcConfig.getCmxExtension()) || name.toLowerCase().endsWith(cpcConfig.getCmxExtension());
	}
}
