package net.midaro.cmc.gui.tab.cmc;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.DescriptionGridModel;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

/**
 * CMC project tab: the project descriptions marked for CMC output in a grid, and the memo that
 * the PBS part of the PDF prints below its summary.
 */
public class ProjectTabPanel extends JPanel implements TableModelListener {

    private static final long serialVersionUID = 6151329467329834906L;
    private HtmlEditor memoEditor;
    private Grid descriptionsGrid;

    public ProjectTabPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // Plain locals despite the constant-style names; they are used only here.
        int KEY_COLUMN_WIDTH = 150;
        int DESCRIPTION_COLUMN_WIDTH = 300;

        DescriptionGridModel gridModel = new DescriptionGridModel(DescriptionGridModel.CMC);
        gridModel.addTableModelListener(this);

        descriptionsGrid = new Grid(gridModel, gridModel.getTableColumnModel());
        descriptionsGrid.setColumnWidth(0, KEY_COLUMN_WIDTH);
        descriptionsGrid.setColumnWidth(1, DESCRIPTION_COLUMN_WIDTH);

        JScrollPane scrollPanel = new JScrollPane(descriptionsGrid);
        scrollPanel.setOpaque(false);
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(scrollPanel, BorderLayout.CENTER);

        JPanel memoPanel = new JPanel();
        memoPanel.setLayout(new BorderLayout());
        memoPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        memoPanel.add(new JLabel(Localization.getCaption("grid.memo")), BorderLayout.NORTH);

        // As in the other editor tabs, the text is written back when the editor loses focus.
        memoEditor = new HtmlEditor();
        // Read once, when the tab is built. Later changes to the stored memo are not shown until
        // the tab is built again.
        memoEditor.setText(GuiController.getProject().getPbsSettings().getMemo());
        memoEditor.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            // Writes the text on every focus loss, changed or not.
            public void focusLost(FocusEvent e) {
                GuiController.getProject().getPbsSettings().setMemo(memoEditor.getText());
            }
        });
        memoPanel.add(memoEditor, BorderLayout.CENTER);
        add(memoPanel, BorderLayout.SOUTH);

        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    /**
     * The descriptions hold client, project and title, so the tree root, the version line and the
     * parent category caption are refreshed after an edit.
     */
    public void tableChanged(TableModelEvent e) {
        // Needs the main window and its navigation tree to exist already. The root node shows the
        // project name.
        DefaultTreeModel model = (DefaultTreeModel) GuiController.getMainWindow().getBodyPanel().getNavigationPanel().getTreeNavigationPanel().getTree().getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        root.setUserObject(GuiController.getProject().getName());
        model.nodeChanged(root);

        GuiController.getMainWindow().getVersionPanel().updateLabels();

        // The parent category caption shows the project name, which a description edit can change.
        GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().updateLabel(GuiController.getProject().getProjectName());
    }

    /**
     * Commits the open cell edit and the memo text if the editor still has focus.
     */
    public void stopEditing() {
        // A real focus loss may come later, or never when the tab closes, so the listeners are
        // called directly. This happens only while the editor has focus, so the text is not
        // written twice.
        if (memoEditor.hasFocus()) {
            FocusEvent e = new FocusEvent(memoEditor, FocusEvent.FOCUS_LOST);
            // Calls every focus listener of the editor, not only the memo one.
            for (FocusListener listener : memoEditor.getFocusListeners()) {
                listener.focusLost(e);
            }
        }
        // Commits an open description cell as well.
        descriptionsGrid.stopEditing();
    }
}
