package net.midaro.cmc.controller;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

import net.midaro.cmc.domain.ClipboardEntry;

import org.apache.log4j.Logger;

/**
 * Holds copied calculation rows. EntrySelection is not serializable, so the entries can only be
 * pasted inside this program; a clipboard of its own keeps them apart from the system clipboard.
 */
public class ClipboardController {
	private static Logger log = Logger.getLogger(ClipboardController.class);
	
	/**
	 * A private instance, never the system clipboard, so copied rows and text copied in other
	 * programs do not replace each other.
	 */
	private static final Clipboard clipboard = new Clipboard("CMC Clipboard");

	public static void copyToClipboard(ClipboardEntry entry) {
		// No owner is passed, so nothing is told when the contents are replaced.
		clipboard.setContents(entry, null);
	}
	
	/**
	 * Returns null when the clipboard holds no calculation rows.
	 */
	public static ClipboardEntry.EntrySelection getClipboardContents() {
		Transferable contents = clipboard.getContents(null);
		if (contents == null || !contents.isDataFlavorSupported(ClipboardEntry.dataFlavor))
			return null;
		
		try {
			return (ClipboardEntry.EntrySelection) contents.getTransferData(ClipboardEntry.dataFlavor);
		} catch (Exception ex) {
			log.error("error reading clipboard", ex);
			return null;
		}
	}
}
