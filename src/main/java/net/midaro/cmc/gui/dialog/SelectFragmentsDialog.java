/*
 * Modal dialog, owned by the main window, that lists the text fragments for one scope group and
 * destination in a grid, and inserts the fragments the model reports as selected into the given
 * editor when OK is pressed. Add, Edit and Delete change custom fragments through UserResources,
 * then refresh the model so the grid shows the change. The selectedFragment field is written by
 * the row-selection listener and read by the Edit and Delete handlers. Those buttons are enabled
 * only while it holds a custom fragment, so neither handler runs without one.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.UserResources;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.domain.details.scope.TextFragment;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.FragmentSelectionGridModel;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

/**
 * Dialog for selecting a text fragment
 *
 */
public class SelectFragmentsDialog extends JDialog {
    /** serialVersionUID */
    private static final long serialVersionUID = -8146963297534810201L;

    /** The title caption key. */
    private final String titleKey = "dialog.selectFragments";

    /** The currently selected fragment from the list */
    TextFragment selectedFragment;

    /**
     * Constructor.
     * 
     * @param editor the target editor.
     * @param scopeGroup the current scope group
     * @param destination the destination to select fragments for
     */
    public SelectFragmentsDialog(final HtmlEditor editor, final ScopeGroup scopeGroup, final String destination) {
        // Passing an empty title here is fine because the localized caption replaces it once the
        // listener is attached.
        super(GuiController.getMainWindow(), "", true);

        this.addWindowListener(new WindowListener() {

            @Override
            public void windowIconified(WindowEvent arg0) {
            }

            @Override
            public void windowDeiconified(WindowEvent arg0) {
            }

            // Runs whenever this dialog stops being the active window, which includes being hidden
            // by OK or Cancel. It brings the main window back to the front and returns keyboard
            // focus to the editor.
            @Override
            public void windowDeactivated(WindowEvent arg0) {
                GuiController.getMainWindow().toFront();
                GuiController.getMainWindow().requestFocus();
                editor.requestFocus();
            }

            @Override
            public void windowClosing(WindowEvent arg0) {
            }

            @Override
            public void windowClosed(WindowEvent arg0) {
            }

            @Override
            public void windowActivated(WindowEvent arg0) {
            }

            @Override
            public void windowOpened(WindowEvent arg0) {
            }
        });

        setTitle(Localization.getCaption(titleKey));

        setLayout(new BorderLayout());

        final FragmentSelectionGridModel model = new FragmentSelectionGridModel(scopeGroup, destination);
        // The grid takes its columns from the model's own column model, so the column layout is
        // defined in FragmentSelectionGridModel.
        final Grid grid = new Grid(model, model.getTableColumnModel());
        JScrollPane scrollPane = new JScrollPane(grid);
        this.add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        JButton okButton = new JButton(Localization.getCaption("dialog.button.ok"));
        JButton cancelButton = new JButton(Localization.getCaption("dialog.button.cancel"));
        JButton selectAllButton = new JButton(Localization.getCaption("dialog.button.selectAll"));
        JButton addButton = new JButton(Localization.getCaption("dialog.button.add"));
        JButton editButton = new JButton(Localization.getCaption("dialog.button.edit"));
        JButton deleteButton = new JButton(Localization.getCaption("dialog.button.delete"));

        // Both start disabled and are switched only by the row-selection listener below.
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);

        selectAllButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                model.selectAllFragments();

            }
        });

        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Cancel only hides the dialog. Nothing is inserted, and the dialog is not
                // disposed.
                SelectFragmentsDialog.this.setVisible(false);
            }
        });

        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Each fragment is inserted in list order, using its content in the current
                // language wrapped in line breaks. For example, fragments "A" and "B" produce
                // "<br>A<br>" followed by "<br>B<br>". An empty list inserts nothing but still
                // closes the dialog.
                List<TextFragment> fragments = model.getSelectedFragments();
                for(TextFragment fr : fragments) {
                    editor.insertText("<br>" + fr.getContent(Localization.getLanguage()) + "<br>");
                }
                SelectFragmentsDialog.this.setVisible(false);
            }
        });

        ListSelectionModel listSelection = grid.getSelectionModel();
        listSelection.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Runs on every row-selection change. The null checks keep Edit and Delete
                // disabled when the model returns no fragment for the row.
                selectedFragment = model.getFragmentAt(grid.getSelectedRow());
                // Only fragments flagged as custom may be edited or deleted. All others leave both
                // buttons disabled.
                editButton.setEnabled(selectedFragment == null ? false : selectedFragment.isCustomFragment());
                deleteButton.setEnabled(selectedFragment == null ? false : selectedFragment.isCustomFragment());
            }
        });

        addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // A null initial text opens the editor for a new fragment. The fragment is built
                // only when the edit dialog fires its action.
                final EditFragmentDialog dialog = new EditFragmentDialog(null);
                dialog.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // The new fragment is bound to this dialog's scope group id and
                        // destination. It is marked custom so it can later be edited or deleted
                        // here, and its content is stored only under the current language.
                        TextFragment fragment = new TextFragment();
                        fragment.setScopeGroupId(scopeGroup.getId());
                        fragment.setCustomFragment(true);
                        fragment.setDestination(destination);
                        fragment.setContent(Localization.getLanguage(), dialog.getText());
                        UserResources.saveTextFragment(fragment);
                        model.refresh();
                    }
                });

                dialog.setVisible(true);
            }
        });

        editButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Starts from the selected fragment's text in the current language. The save below
                // overwrites only that language's content on the same fragment object.
                final EditFragmentDialog dialog = new EditFragmentDialog(selectedFragment.getContent(Localization
                                .getLanguage()));
                dialog.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // selectedFragment is read when the edit dialog fires, not when Edit was
                        // pressed.
                        selectedFragment.setContent(Localization.getLanguage(), dialog.getText());
                        UserResources.saveTextFragment(selectedFragment);
                        model.refresh();
                    }
                });

                dialog.setVisible(true);
            }
        });

        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Declining the confirmation returns before anything is deleted or refreshed.
                if(!GuiController.confirm("message.confirmDeleteFragment", "dialog.deleteFragment")) {
                    return;
                }

                UserResources.deleteTextFragment(selectedFragment);
                model.refresh();
            }
        });

        buttonPanel.add(addButton);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createHorizontalStrut(4));
        buttonPanel.add(selectAllButton);
        buttonPanel.add(Box.createHorizontalStrut(4));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        this.add(buttonPanel, BorderLayout.SOUTH);

        // Pressing Enter triggers OK, which inserts the selected fragments.
        this.rootPane.setDefaultButton(okButton);
        this.setResizable(false);
        // pack() lays out the components, then setBounds overrides the size with a fixed 800 by
        // 600.
        this.pack();

        int width = 800;
        int height = 600;

        // Centers the dialog over the main window. For example, a main window at x=100 that is
        // 1200 wide gives 100 + (1200 - 800) / 2 = 300. A main window narrower than 800 gives a
        // negative offset, so the dialog extends to its left.
        int x = GuiController.getMainWindow().getX() + (GuiController.getMainWindow().getWidth() - width) / 2;
        int y = GuiController.getMainWindow().getY() + (GuiController.getMainWindow().getHeight() - height) / 2;

        this.setBounds(x, y, width, height);
        // Focuses the grid so the keyboard can move the row selection straight away.
        grid.requestFocus();
    }
}
