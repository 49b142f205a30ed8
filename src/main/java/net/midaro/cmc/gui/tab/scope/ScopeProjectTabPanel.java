/*
 * Builds the scope tab for the current project: two HTML editors stacked on the left for the quote
 * description and the quote info, and on the east side a descriptions grid above a meetings grid.
 * Each editor is filled once from the project settings when the panel is built and writes its text
 * back when it loses focus; stopEditing forces that write-back and ends grid edits. Any change in
 * either grid model calls tableChanged, which refreshes the navigation tree root, the version
 * panel and the parent category label in the main window.
 */
package net.midaro.cmc.gui.tab.scope;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.UserResources;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.domain.details.scope.TextFragment;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.dialog.SelectFragmentsDialog;
import net.midaro.cmc.gui.model.DescriptionGridModel;
import net.midaro.cmc.gui.model.MeetingsGridModel;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

public class ScopeProjectTabPanel extends JPanel implements TableModelListener {

    private static final long serialVersionUID = -6603214545397523895L;
    /**
     * Kept as fields so stopEditing can flush the editors and end grid edits after the constructor
     * returns.
     */
    private HtmlEditor descriptionEditor;
    private HtmlEditor quoteInfoEditor;
    private Grid descriptionsGrid;
    private Grid meetingsGrid;

    public ScopeProjectTabPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(mainPanel, BorderLayout.CENTER);

        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new BorderLayout());
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        mainPanel.add(descriptionPanel);

        JLabel descriptionLabel = new JLabel(Localization.getCaption("quoteDescription"));
        descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);

        // The text is read once here; within this panel only the pull button below puts new text
        // into the editor after construction.
        String descriptionText = GuiController.getProject().getProjectSettings().getDescriptionText();
        descriptionEditor = new HtmlEditor();
        descriptionEditor.setText(descriptionText);
        descriptionEditor.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            // Stores the editor's text into whichever project GuiController returns at the moment
            // focus is lost, so edits are saved without a separate save action; stopEditing calls
            // this handler too.
            public void focusLost(FocusEvent e) {
                HtmlEditor editor = (HtmlEditor) e.getSource();
                String text = editor.getText();
                GuiController.getProject().getProjectSettings().setDescriptionText(text);
            }
        });
        JButton addFragmentsToDescriptionButton = new JButton(Localization.getCaption("command.addFragments"));
        // The button is bold only when stored fragments exist for group id -500 and destination
        // header, the same pair the dialog below is opened with.
        if (UserResources.hasTextFragments(-500, "header"))
            addFragmentsToDescriptionButton.setFont(addFragmentsToDescriptionButton.getFont().deriveFont(Font.BOLD));
        descriptionEditor.addToolbarButton(addFragmentsToDescriptionButton);
        addFragmentsToDescriptionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog receives the editor itself and a new group whose id is set to -500,
                // matching the id checked for the bold font above.
                ScopeGroup group = new ScopeGroup();
                group.setId(-500);
                SelectFragmentsDialog dialog = new SelectFragmentsDialog(descriptionEditor, group, "header");
                dialog.setVisible(true);
            }
        });
        descriptionPanel.add(descriptionEditor, BorderLayout.CENTER);

        // buttons
        CalculationProject master = GuiController.getMasterProject();
        final CalculationProject project = GuiController.getProject();

        // Reference comparison: the pull button appears only when the open project is a different
        // object from the master project.
        if (project == master) {
            // no buttons
        } else {
            // a pull-button can be used
            JButton pullFromMasterButton = new JButton(Localization.getCaption("pullDescription"));
            pullFromMasterButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Copies the master's description into both the project settings and the
                    // editor, so the two agree without waiting for a focus change; this writes to
                    // the project captured at construction.
                    String masterDescription = master.getProjectSettings().getDescriptionText();
                    project.getProjectSettings().setDescriptionText(masterDescription);
                    descriptionEditor.setText(masterDescription);
                }
            });

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
            buttonPanel.add(pullFromMasterButton);

            descriptionPanel.add(buttonPanel, BorderLayout.SOUTH);
        }


        JPanel quoteInfoPanel = new JPanel();
        quoteInfoPanel.setLayout(new BorderLayout());
        quoteInfoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        mainPanel.add(quoteInfoPanel);

        JLabel quoteInfoLabel = new JLabel(Localization.getCaption("quoteInfo"));
        quoteInfoPanel.add(quoteInfoLabel, BorderLayout.NORTH);

        String quoteInfoText = GuiController.getProject().getProjectSettings().getQuoteInfo();
        quoteInfoEditor = new HtmlEditor();
        quoteInfoEditor.setText(quoteInfoText);
        quoteInfoEditor.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                HtmlEditor editor = (HtmlEditor) e.getSource();
                String text = editor.getText();
                GuiController.getProject().getProjectSettings().setQuoteInfo(text);
            }
        });

        JButton addFragmentsToQuoteInfoButton = new JButton(Localization.getCaption("command.addFragments"));
        // Always bold, unlike the description button; its dialog always receives one built-in
        // fragment.
        addFragmentsToQuoteInfoButton.setFont(addFragmentsToQuoteInfoButton.getFont().deriveFont(Font.BOLD));
        quoteInfoEditor.addToolbarButton(addFragmentsToQuoteInfoButton);
        addFragmentsToQuoteInfoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ScopeGroup group = new ScopeGroup();
                group.setId(-500);
                ArrayList<TextFragment> fragments = new ArrayList<TextFragment>();

                // The only fragment offered is built here rather than loaded: destination footer,
                // content the localized covidCosts caption stored under the current language.
                TextFragment covidFragment = new TextFragment();
                covidFragment.setDestination("footer");
                covidFragment.setContent(Localization.getLanguage(), Localization.getCaption("fragment.covidCosts"));
                fragments.add(covidFragment);

                group.setTextFragments(fragments);
                SelectFragmentsDialog dialog = new SelectFragmentsDialog(quoteInfoEditor, group, "footer");
                dialog.setVisible(true);

            }
        });

        quoteInfoPanel.add(quoteInfoEditor, BorderLayout.CENTER);


        JPanel sidePanel = new JPanel();
        sidePanel.setLayout(new BorderLayout());
        sidePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(sidePanel, BorderLayout.EAST);

        // Shared by both grids: column 0 gets 150 pixels and column 1 gets 200.
        int KEY_COLUMN_WIDTH = 150;
        int DESCRIPTION_COLUMN_WIDTH = 200;

        DescriptionGridModel gridModel = new DescriptionGridModel(DescriptionGridModel.SCOPE);
        // Listening on both grid models routes every grid edit through tableChanged and so
        // refreshGui.
        gridModel.addTableModelListener(this);

        descriptionsGrid = new Grid(gridModel, gridModel.getTableColumnModel());
        descriptionsGrid.setColumnWidth(0, KEY_COLUMN_WIDTH);
        descriptionsGrid.setColumnWidth(1, DESCRIPTION_COLUMN_WIDTH);

        JScrollPane scrollPanel = new JScrollPane(descriptionsGrid);
        scrollPanel.setOpaque(false);
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        sidePanel.add(scrollPanel, BorderLayout.CENTER);

        MeetingsGridModel meetingsModel = new MeetingsGridModel();
        meetingsModel.addTableModelListener(this);

        meetingsGrid = new Grid(meetingsModel, meetingsModel.getTableColumnModel());
        meetingsGrid.setColumnWidth(0, KEY_COLUMN_WIDTH);
        meetingsGrid.setColumnWidth(1, DESCRIPTION_COLUMN_WIDTH);

        JScrollPane meetingsPanel = new JScrollPane(meetingsGrid);
        meetingsPanel.setOpaque(false);
        meetingsPanel.setBorder(BorderFactory.createEmptyBorder(12, 4, 4, 4));
        // The fixed preferred size keeps the meetings grid at 350 by 150 in the south slot,
        // leaving the center of the side panel to the descriptions grid.
        meetingsPanel.setPreferredSize(new Dimension(350, 150));

        sidePanel.add(meetingsPanel, BorderLayout.SOUTH);


        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    private void refreshGui() {
        // Walks from the main window down to the navigation tree; the root node shows the project
        // name, so its user object is replaced and nodeChanged makes the tree redraw that node.
        DefaultTreeModel model = (DefaultTreeModel) GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree().getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        root.setUserObject(GuiController.getProject().getProjectSettings().getProjectName());
        model.nodeChanged(root);

        GuiController.getMainWindow().getVersionPanel().updateLabels();

        // The parent category label gets getName of the project, not the project-settings name
        // used for the tree root.
        GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().updateLabel(GuiController.getProject().getName());

    }

    /**
     * Stores the version info and refreshes the version panel; any exception from either step is
     * caught and dropped, so callers get no sign of failure.
     */
    public void updateProjectVersionInfo(String projectVersionInfo) {
        try {
            GuiController.getProject().getProjectSettings().setVersionInfo(projectVersionInfo);
            GuiController.getMainWindow().getVersionPanel().updateInfo();
        } catch (Exception ex) {
            // DO NOTHING
        }

    }

    /**
     * Same steps as updateProjectVersionInfo but for the version number, and exceptions here reach
     * the caller.
     */
    public void updateProjectVersionNumber(String projectVersionNumber) {
        GuiController.getProject().getProjectSettings().setVersionNumber(projectVersionNumber);
        GuiController.getMainWindow().getVersionPanel().updateInfo();
    }

    /**
     * Called for any change event from either grid model; the event itself is not inspected.
     */
    public void tableChanged(TableModelEvent e) {

        refreshGui();
    }

    /**
     * Flushes pending edits: a focused editor has not written its text back yet, so its focus
     * listeners are called directly with a synthetic FOCUS_LOST event whose source is that editor,
     * which the handler's cast relies on.
     */
    public void stopEditing() {
        if (descriptionEditor.hasFocus()) {
            FocusEvent e = new FocusEvent(descriptionEditor, FocusEvent.FOCUS_LOST);
            // Every focus listener registered on the editor receives the event, not only the one
            // added in the constructor.
            for (FocusListener listener : descriptionEditor.getFocusListeners()) {
                listener.focusLost(e);
            }
        }
        if (quoteInfoEditor.hasFocus()) {
            FocusEvent e = new FocusEvent(quoteInfoEditor, FocusEvent.FOCUS_LOST);
            for (FocusListener listener : quoteInfoEditor.getFocusListeners()) {
                listener.focusLost(e);
            }
        }
        if (descriptionsGrid != null)
            descriptionsGrid.stopEditing();

        if (meetingsGrid != null)
            meetingsGrid.stopEditing();

    }

}
