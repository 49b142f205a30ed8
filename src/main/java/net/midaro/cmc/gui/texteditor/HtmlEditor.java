/*
 * Provides a rich-text panel that edits HTML in a JTextPane, with a toolbar above it for undo,
 * redo, bold, italic, underline, three text colors and clipboard actions. The pane uses
 * CmcEditorKit with a Helvetica 12pt body rule, and CmcTransferHandler wraps its default transfer
 * handler, so pasting goes through that handler. Content comes out of getText wrapped in a
 * CDATA-like marker, which setText strips again. setText also gives the pane's document to the
 * UndoController, so undo records only edits made after the first setText call. Enter and Ctrl
 * shortcuts are handled in keyPressed.
 */
package net.midaro.cmc.gui.texteditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.Localization;

public class HtmlEditor extends JPanel implements KeyListener {

    private static final long serialVersionUID = -5685496444335992863L;

    HTMLEditorKit editorKit;
    JTextPane textPane;

    /**
     * Created in createToolbar but bound to a document only in setText; until then no edits are
     * recorded.
     */
    private UndoController undoController;
    private AbstractAction boldAction;
    private AbstractAction italicAction;
    private AbstractAction underlineAction;

    JPanel toolbarPanel;

    /**
     * Constructs an instance of this class.
     */
    public HtmlEditor() {

        setLayout(new BorderLayout());
        StyleSheet css = new StyleSheet();
        css.addRule("body { font-family: Helvetica; font-size: 12pt; }");

        editorKit = new CmcEditorKit();
        editorKit.setStyleSheet(css);

        // createToolbar also creates undoController, which setText needs later.
        createToolbar();

        textPane = new JTextPane();
        // The pane's own handler is kept and wrapped, so copy and drag export still use Swing's
        // default behaviour while pasting goes through CmcTransferHandler.
        TransferHandler handler = textPane.getTransferHandler();
        textPane.setTransferHandler(new CmcTransferHandler(handler));

        textPane.setEditorKit(editorKit);
        textPane.setContentType("text/html");
        textPane.addKeyListener(this);
        JScrollPane scrollPane = new JScrollPane(textPane);
        add(scrollPane, BorderLayout.CENTER);

        // me is the panel. Focus loss in the text pane is re-sent to the panel's own focus
        // listeners with the panel as source, so code listening on HtmlEditor learns when editing
        // ends; focus gain is not forwarded.
        final Component me = this;
        textPane.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {

            }

            @Override
            public void focusLost(FocusEvent e) {

                final FocusEvent myEvent = new FocusEvent(me, e.getID());
                for (FocusListener l : me.getFocusListeners()) {
                    l.focusLost(myEvent);
                }
            }
        });

        textPane.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {

            }

            @Override
            public void insertUpdate(final DocumentEvent e) {

                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            HTMLDocument doc = (HTMLDocument) e.getDocument();
                            @SuppressWarnings("unused")
                            String change = doc.getText(e.getOffset(), e.getLength());
                        } catch (Exception ex) {
                            System.out.println(ex.getStackTrace());
                        }
                    }
                });
            }

            @Override
            public void changedUpdate(DocumentEvent e) {

            }
        });
    }

    /**
     * Returns true if the text component has the focus
     */
    @Override
    public boolean hasFocus() {

        // The panel itself does not take focus; the text pane does.
        return textPane.hasFocus();
    }

    private void createToolbar() {

        // Builds the toolbar
        toolbarPanel = new JPanel();
        // The preferred height of 32 fits the 30-pixel buttons, and FlowLayout with zero gaps
        // packs them edge to edge.
        toolbarPanel.setPreferredSize(new Dimension(500, 32));
        toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(toolbarPanel, BorderLayout.PAGE_START);

        // Undo buttons
        JButton undoButton = createButton("undo");
        // These two buttons get no action; UndoController attaches their click listeners and
        // enables or disables them.
        toolbarPanel.add(undoButton);
        JButton redoButton = createButton("redo");
        toolbarPanel.add(redoButton);

        undoController = new UndoController(undoButton, redoButton);

        toolbarPanel.add(createButtonGap());

        // Attribute buttons
        boldAction = new StyledEditorKit.BoldAction();
        italicAction = new StyledEditorKit.ItalicAction();
        underlineAction = new StyledEditorKit.UnderlineAction();

        toolbarPanel.add(createButton("bold", boldAction));
        toolbarPanel.add(createButton("italic", italicAction));
        toolbarPanel.add(createButton("underlined", underlineAction));

        toolbarPanel.add(createButtonGap());

        // Color buttons
        toolbarPanel.add(createButton("black", new StyledEditorKit.ForegroundAction("Black", Color.black)));
        toolbarPanel.add(createButton("red", new StyledEditorKit.ForegroundAction("Red", new Color(200, 0, 0))));
        toolbarPanel.add(createButton("blue", new StyledEditorKit.ForegroundAction("Blue", new Color(0, 0, 200))));

        toolbarPanel.add(createButtonGap());

        // Clipboard buttons
        toolbarPanel.add(createButton("cut", new DefaultEditorKit.CutAction()));
        toolbarPanel.add(createButton("copy", new DefaultEditorKit.CopyAction()));
        toolbarPanel.add(createButton("paste", new DefaultEditorKit.PasteAction()));

        toolbarPanel.add(createButtonGap());
    }

    /**
     * Adds a button to the toolbar
     * 
     * @param button
     *            The button to add
     */
    public void addToolbarButton(JButton button) {

        // The height is forced to 30 to match the toolbar, 8 pixels are added to the button's own
        // preferred width, and the minimum size is set to the same value.
        Dimension size = button.getPreferredSize();
        size.height = 30;
        size.width += 8;
        button.setPreferredSize(size);
        button.setMinimumSize(size);
        toolbarPanel.add(button);
    }

    /**
     * Inserts text into the document at the current caret position
     * 
     * @param text
     *            The text to insert
     */
    public void insertText(String text) {

        try {
            text = processFormatting(text);
            // With BODY as parent tag and BR as added tag the HTML goes in at the caret inside the
            // body. The pane is the event source so the action edits this pane.
            AbstractAction action = new HTMLEditorKit.InsertHTMLTextAction("text", text, HTML.Tag.BODY, HTML.Tag.BR);
            action.actionPerformed(new ActionEvent(textPane, 0, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts [Text1]*Text2* [Text3] to [Text1] <b>Text2</b> [Text3]
     * 
     * @param text
     *            The text to process
     * @return The processed text
     */
    private String processFormatting(String text) {

        // Null is returned as it is.
        if (text == null) {
            return null;
        }

        // Line endings are first reduced to \n, so each ending (CRLF, CR or LF) yields exactly one
        // <br>.
        text = text.replace("\r\n", "\n");
        text = text.replace("\r", "\n");
        text = text.replace("\n", "<br>");

        // A star opens bold text only at the start of the text or after a space, a control
        // character or '>' (as after an inserted <br>); stars inside words are skipped.
        int iStart = text.indexOf("*"); // first start of a tag
        while (iStart > 0 && text.charAt(iStart - 1) > ' ' && text.charAt(iStart - 1) != '>') {
            iStart = text.indexOf("*", iStart + 1);
        }
        while (iStart >= 0) {
            // The closing mark is a star followed by a space, so a star at the very end of the
            // text never closes bold text.
            int iEnd = text.indexOf("* ", iStart + 1); // first end of a tag
            if (iEnd > 0) {
                // Trace for "a *b* c": iStart is 2 and iEnd is 4, and the text becomes "a
                // <b>b</b> c", with the star pair turned into spaces around the tag. Without a
                // closing mark the star stays and the search moves on.
                text = text.substring(0, iStart) + " <b>" + text.substring(iStart + 1, iEnd) + "</b> "
                    + text.substring(iEnd + 2);
            }

            // next start of a tag
            iStart = text.indexOf("*", iStart + 1);
            while (iStart > 0 && text.charAt(iStart - 1) > ' ' && text.charAt(iStart - 1) != '>') {
                iStart = text.indexOf("*", iStart + 1);
            }
        }

        return text;
    }

    private JPanel createButtonGap() {

        JPanel gapPanel = new JPanel();
        Dimension gapDimension = new Dimension(5, 30);
        gapPanel.setSize(gapDimension);
        gapPanel.setPreferredSize(gapDimension);
        gapPanel.setMaximumSize(gapDimension);
        return gapPanel;
    }

    private JButton createButton(String image, AbstractAction action) {

        JButton button = new JButton(action);
        // The action's name is cleared so only the icon shows; the tooltip comes from the
        // localized caption htmleditor.<image>.
        button.setText(null);
        button.setToolTipText(Localization.getCaption("htmleditor." + image));
        initializeButton(button, image);
        return button;
    }

    private JButton createButton(String image) {

        // Used for undo and redo, which get an icon but no tooltip.
        JButton button = new JButton();
        initializeButton(button, image);
        return button;
    }

    /**
     * 
     * Initialize button
     * 
     * @param button
     * @param image
     */
    private void initializeButton(AbstractButton button, String image) {

        // The name picks the icon resource, e.g. bold gives texteditor/bold.png.
        String imageName = String.format("texteditor/%s.png", image);
        ImageIcon buttonImage = new ImageIcon(Environment.getResourceUrl(imageName));
        button.setIcon(buttonImage);
        Dimension buttonDimension = new Dimension(30, 30);
        button.setSize(buttonDimension);
        button.setPreferredSize(buttonDimension);
        button.setMaximumSize(buttonDimension);
        // Non-focusable buttons leave focus in the text pane, and with it the selection the style
        // actions work on.
        button.setFocusable(false);
    }

    /**
     * 
     * Get text in html format
     * 
     * @return html as string
     */
    public String getText() {

        // The pane's full HTML is wrapped in ![CDATA[ and ]], the form setText recognises and
        // strips.
        return "![CDATA[" + textPane.getText() + "]]";
    }

    /**
     * 
     * Set text (html format). The text is parsed and shown in the editor; null is treated as empty text.
     * 
     * @param text
     */
    public void setText(String text) {

        if (text == null) {
            text = "";
        }

        if (text.startsWith("![CDATA[") && text.endsWith("]]")) {
            // 8 is the length of ![CDATA[ and 2 that of ]], so getText output comes back as the
            // bare HTML.
            text = text.substring(8, text.length() - 2);
        }

        // Anything not starting with <html> is treated as plain text or a fragment: line breaks
        // become <br> and it is placed in a body paragraph with no top margin.
        if (!text.startsWith("<html>")) {
            // Set initial text
            text = "<html>\r\n" + "<head>\r\n" + "</head>\r\n" + "<body>\r\n" + "<p style=\"margin-top: 0\">"
                + text.replaceAll("\r", "").replaceAll("\n", "<br>\r\n");
            // The paragraph is closed only if the last <p has no </p> after it. Plain "abc" has no
            // </p>, so -1 is less than the opening tag's index and </p> is appended.
            if (text.lastIndexOf("<p") > text.lastIndexOf("</p>")) {
                text += "</p>";
            }
            text += "\r\n" + "</body>\r\n" + "</html>";
        }

        textPane.setText(text);
        // Re-bound after every setText, which also clears the undo history.
        undoController.setDocument(textPane.getDocument());
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

        int keycode = e.getKeyCode();
        // Enter (key code 10) inserts <br> rather than starting a new paragraph, and consuming the
        // event stops the pane's default newline.
        if (keycode == '\n') {
            // Inside a P the break is added there; otherwise BODY with BR is used as the alternate
            // parent and added tag.
            AbstractAction action = new HTMLEditorKit.InsertHTMLTextAction("break", "<br>", HTML.Tag.P, HTML.Tag.BR,
                HTML.Tag.BODY, HTML.Tag.BR);
            action.actionPerformed(new ActionEvent(textPane, 0, ""));
            e.consume();
            return;
        }

        if (!e.isControlDown()) {
            return;
        }

        // Letter key codes equal their uppercase characters, so 'B' matches the B key whatever the
        // Shift state.
        switch (keycode) {
        case 'B':
            boldAction.actionPerformed(new ActionEvent(this, e.getID(), "bold"));
            e.consume();
            break;
        case 'I':
            italicAction.actionPerformed(new ActionEvent(this, e.getID(), "italic"));
            e.consume();
            break;
        case 'U':
            underlineAction.actionPerformed(new ActionEvent(this, e.getID(), "underline"));
            e.consume();
            break;
        // Undo and redo go through the controller's guarded methods, so nothing happens when there
        // is nothing to undo.
        case 'Z':
            undoController.undo();
            e.consume();
            break;
        case 'Y':
            undoController.redo();
            e.consume();
            break;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

    @Override
    public void requestFocus() {

        textPane.requestFocus();
    }
}
