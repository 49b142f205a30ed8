/*
 * Keeps two HTML editors in step with the selection in a tree of scope group nodes. On each
 * selection change valueChanged first stores the editor texts for the node that was shown, then
 * loads the new node's texts and remembers them as loaded; storeTexts writes a text back only when
 * it differs from that loaded copy. The details node maps to the project's quote intro and outro,
 * and every other node to its group's header and footer in the current language. Focus loss in
 * either editor and stopEditing also store the texts.
 */
package net.midaro.cmc.gui.tab.scope;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.gui.component.ScopeGroupNode;
import net.midaro.cmc.gui.dialog.SelectFragmentsDialog;
import net.midaro.cmc.gui.model.ScopeContentTreeModel;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

/**
 * SCoPE content tab: the scope groups in a tree, and for the selected group the header and footer
 * texts that the scope details of the PDF print around it. For the details node the two editors
 * hold the quote intro and outro of the project.
 */
public class ContentTabPanel extends JPanel implements TreeSelectionListener {

    private static final long serialVersionUID = 2779129616931264170L;

    private JTree tree;
    private HtmlEditor headerEditor;
    private HtmlEditor footerEditor;
    /**
     * Node whose texts are in the editors; null before the first selection and after the selection
     * is cleared, and then storing and the fragments button do nothing.
     */
    private ScopeGroupNode currentNode;
    /**
     * The texts as loaded into the editors; a text is written back only when it differs, so
     * visiting a group does not give it an empty header or footer.
     */
    private String loadedHeader;
    private String loadedFooter;

    public ContentTabPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        tree = new JTree(new ScopeContentTreeModel());
        tree.setRootVisible(false);
        // Single selection means getLastSelectedPathComponent is the one node the editors show.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // getRowCount is read again on each pass and grows as rows open, so nodes revealed by an
        // expansion are expanded too and the whole tree ends up open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        tree.addTreeSelectionListener(this);

        JScrollPane treeScrollPane = new JScrollPane(tree);
        treeScrollPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        treeScrollPane.setPreferredSize(new Dimension(250, 400));
        add(treeScrollPane, BorderLayout.WEST);

        // The destination string is handed unchanged to SelectFragmentsDialog by the fragments
        // button of that editor.
        headerEditor = createEditor("header");
        footerEditor = createEditor("footer");

        JPanel editorsPanel = new JPanel(new GridLayout(2, 1));
        editorsPanel.setOpaque(false);
        editorsPanel.add(createEditorPanel("scope.header", headerEditor));
        editorsPanel.add(createEditorPanel("scope.footer", footerEditor));
        add(editorsPanel, BorderLayout.CENTER);

        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    private HtmlEditor createEditor(final String destination) {
        final HtmlEditor editor = new HtmlEditor();
        editor.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            // Storing on focus loss writes edits to the project without waiting for another tree
            // selection.
            public void focusLost(FocusEvent e) {
                storeTexts();
            }
        });

        // Fragments are kept per scope group and destination ("header" or "footer").
        JButton fragmentsButton = new JButton(Localization.getCaption("command.addFragments"));
        editor.addToolbarButton(fragmentsButton);
        fragmentsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no node selected there is no group to pick fragments for.
                if (currentNode == null)
                    return;
                SelectFragmentsDialog dialog = new SelectFragmentsDialog(editor, currentNode.getGroup(), destination);
                dialog.setVisible(true);
            }
        });
        return editor;
    }

    private JPanel createEditorPanel(String captionKey, HtmlEditor editor) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        panel.add(new JLabel(Localization.getCaption(captionKey)), BorderLayout.NORTH);
        panel.add(editor, BorderLayout.CENTER);
        return panel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        // Must run before currentNode is replaced, so pending edits go to the node that was shown
        // and not to the newly selected one.
        storeTexts();

        currentNode = (ScopeGroupNode) tree.getLastSelectedPathComponent();
        if (currentNode == null) {
            // A cleared selection empties both editors; storeTexts does nothing while currentNode
            // is null, so the emptied editors are never written anywhere.
            headerEditor.setText(null);
            footerEditor.setText(null);
            return;
        }

        // Group texts are read and written for the current language only.
        String language = Localization.getLanguage();
        if (currentNode.isDetails()) {
            ProjectSettings settings = GuiController.getProject().getProjectSettings();
            headerEditor.setText(settings.getQuoteIntro());
            footerEditor.setText(settings.getQuoteOutro());
        } else {
            ScopeGroup group = currentNode.getGroup();
            headerEditor.setText(group.getHeader(language));
            footerEditor.setText(group.getFooter(language));
        }
        // The loaded values are read back from the editors instead of taken from the getters, so
        // storeTexts compares against the editor's own form of the text and an untouched editor
        // matches it.
        loadedHeader = headerEditor.getText();
        loadedFooter = footerEditor.getText();
    }

    /**
     * Writes the editor texts that were changed to the group (or, for the details node, to the
     * quote intro and outro) shown in the editors.
     */
    private void storeTexts() {
        if (currentNode == null)
            return;

        String language = Localization.getLanguage();
        String header = headerEditor.getText();
        String footer = footerEditor.getText();

        // For example, if the loaded header is "<p>A</p>" and nothing was typed, nothing is
        // written; after an edit the text is written once and becomes the new loaded value, so a
        // second store without edits writes nothing.
        if (!header.equals(loadedHeader)) {
            if (currentNode.isDetails())
                GuiController.getProject().getProjectSettings().setQuoteIntro(header);
            else
                currentNode.getGroup().setHeader(language, header);
            loadedHeader = header;
        }
        if (!footer.equals(loadedFooter)) {
            if (currentNode.isDetails())
                GuiController.getProject().getProjectSettings().setQuoteOutro(footer);
            else
                currentNode.getGroup().setFooter(language, footer);
            loadedFooter = footer;
        }
    }

    /**
     * Public entry that writes pending editor changes to the project through storeTexts.
     */
    public void stopEditing() {
        storeTexts();
    }
}
