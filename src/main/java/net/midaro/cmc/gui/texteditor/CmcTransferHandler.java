/*
 * Handles clipboard and drag data for an HTML text pane: source actions and clipboard export go to
 * the wrapped default handler, while pasting is done here. A paste first deletes any selection. It
 * then takes the HTML flavor if one is offered, and the plain text flavor otherwise. The chosen
 * content is inserted into the HTMLDocument before the character run that begins at the caret.
 */
package net.midaro.cmc.gui.texteditor;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

import net.midaro.cmc.controller.pdf.HtmlHelper;

public class CmcTransferHandler extends TransferHandler {

    private static final long serialVersionUID = -3667333328614369002L;


    /**
     * The handler the text pane had before this one was installed; source actions and clipboard
     * export are passed to it unchanged.
     */
    private TransferHandler defaultHandler;

    public CmcTransferHandler(TransferHandler defaultHandler) {

        this.defaultHandler = defaultHandler;
    }

    @Override
    public int getSourceActions(JComponent c) {

        return defaultHandler.getSourceActions(c);
    }

    @Override
    public void exportToClipboard(JComponent c, Clipboard clip, int action) {

        defaultHandler.exportToClipboard(c, clip, action);
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int action) {

        // Only a move takes text out of the document, and what it removes is the current
        // selection; the component and document are cast to JTextPane and HTMLDocument, so any
        // other component fails here.
        if (action == MOVE) {
            JTextPane textPane = (JTextPane) c;
            HTMLDocument doc = (HTMLDocument) textPane.getDocument();
            try {
                doc.remove(textPane.getSelectionStart(), textPane.getSelectionEnd() - textPane.getSelectionStart());
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean importData(TransferSupport support) {

        try {
            JTextPane textPane = (JTextPane) support.getComponent();
            // Pasting over a selection replaces it: the selection is deleted first, so the insert
            // lands where it began.
            if (textPane.getSelectedText() != null) {
                textPane.getDocument().remove(textPane.getSelectionStart(),
                    textPane.getSelectionEnd() - textPane.getSelectionStart());
            }

            Transferable transferable = support.getTransferable();

            String html = null;
            String text = null;
            // Only String representations count, and the null checks keep the first matching
            // flavor of each kind.
            for (DataFlavor flav : transferable.getTransferDataFlavors()) {
                if (html == null && flav.isMimeTypeEqual(DataFlavor.allHtmlFlavor)
                    && flav.getRepresentationClass() == String.class) {
                    html = (String) transferable.getTransferData(flav);
                }
                if (text == null && flav.isMimeTypeEqual(DataFlavor.stringFlavor)
                    && flav.getRepresentationClass() == String.class) {
                    text = (String) transferable.getTransferData(flav);
                }
            }

            // HTML wins whenever both kinds are present.
            if (html != null) {
                importHTML(textPane, html);
                return true;
            } else if (text != null) {
                importText(textPane, text);
            } else {
                System.out.println("No supported format found on clipboard!");
            }

            // Also reached when nothing was inserted, so true does not mean content was added;
            // only an exception gives false.
            return true;
        } catch (Exception e) {
            System.out.println("Data import failed");
            e.printStackTrace();
            return false;
        }
    }

    private void importText(JTextPane textPane, String text) throws BadLocationException, IOException {

        HTMLDocument doc = (HTMLDocument) textPane.getDocument();
        // The ampersand is escaped first so the entities made for < and > are not escaped again;
        // for example a<b&c becomes a&lt;b&amp;c.
        text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // Every line ending becomes a break, e.g. "x\r\ny" turns into "x<br/>\r\ny".
        text = text.replaceAll("\r", "").replaceAll("\n", "<br/>\r\n");
        Element el = doc.getCharacterElement(textPane.getCaretPosition());
        // The run under the caret is split at the caret, so the text goes in as HTML before its
        // second part, at the caret.
        doc.setCharacterAttributes(textPane.getCaretPosition(), el.getEndOffset() - textPane.getCaretPosition(), el.getAttributes(), false);
        // The element is looked up again so insertBeforeStart uses the run that now begins at the
        // caret.
        el = doc.getCharacterElement(textPane.getCaretPosition());
        doc.insertBeforeStart(el, text);
    }

    private void importHTML(JTextPane textPane, String html) throws BadLocationException, IOException {

        HTMLDocument doc = (HTMLDocument) textPane.getDocument();
        // Paragraph ends become line breaks so the pasted block joins the surrounding paragraph,
        // and the result goes through HtmlHelper.cleanHtml before insertion.
        html = html.replaceAll("</p>", "<br />");
        html = HtmlHelper.cleanHtml(html);
        Element el = doc.getCharacterElement(textPane.getCaretPosition());
        doc.setCharacterAttributes(textPane.getCaretPosition(), el.getEndOffset() - textPane.getCaretPosition(), el.getAttributes(), false);
        el = doc.getCharacterElement(textPane.getCaretPosition());
        doc.insertBeforeStart(el, html);
    }

}
