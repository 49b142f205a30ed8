package net.midaro.cmc.gui.texteditor;

import javax.swing.text.html.HTMLEditorKit;

/**
 * Editor kit of the HTML editors. It keeps the content type "text/html" and the HTMLDocument
 * that HtmlEditor and CmcTransferHandler cast to.
 */
public class CmcEditorKit extends HTMLEditorKit {

	/**
	 * Behaves exactly as HTMLEditorKit; only the type is its own.
	 */
	private static final long serialVersionUID = 5178349020633424731L;
}
