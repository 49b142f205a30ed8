package net.midaro.cmc.controller.filter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts the image types that both the preview (ImageIcon) and the PDF (iText Image) can read.
 */
public final class CmcImageFileFilter extends FileFilter implements FilenameFilter {

	public boolean accept(File f) {

		// Directories pass, so the file chooser can still open them.
		return (f.isDirectory() || accept(f.getName()));
	}

	public boolean accept(String fileName) {
		// Lower-cased first, so "LOGO.PNG" matches too.
		String name = fileName.toLowerCase();

		return (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".jpeg"));
	}

	// The description of this filter
	public String getDescription() {

		return "Images (*.png, *.gif, *.jpg, *.jpeg)";
	}

	@Override
	public boolean accept(File dir, String name) {

		// Used by File.list, where a directory passes only if its name ends with one of the
		// extensions.
		return accept(name);
	}
}
