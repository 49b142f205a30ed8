/*
 * Builds a tab for editing the project's format summary and its titles, with each title's formats
 * and the language and aspect-ratio columns of the titles grid. An HTML editor at the top writes
 * its text back to the project settings when it loses focus. A toolbar adds titles, adds a format
 * to the title that owns the selected row, and deletes the selected title or format.
 * Right-clicking a column header whose header object is an AspectRatio or SpotLanguage opens a
 * reused popup menu. The clicked header object is stored in selectedRatio or selectedLanguage just
 * before the menu shows, so the menu items and their dialogs act on it. Grid edits change the
 * project's settings lists first and then refresh the grid: row changes rebuild the current
 * model's data vector, and column changes install a fresh model and column model.
 */
package net.midaro.cmc.gui.tab.scope;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.scope.AspectRatio;
import net.midaro.cmc.domain.details.scope.FormatInfo;
import net.midaro.cmc.domain.details.scope.SpotLanguage;
import net.midaro.cmc.domain.details.scope.Title;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.dialog.InputDialog;
import net.midaro.cmc.gui.model.TitlesTableModel;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

public class TitlesTabPanel extends JPanel {

    private static final long serialVersionUID = 9178071423422695103L;

    /**
     * Table shared by the toolbar handlers and the header menus; its model is always cast to
     * TitlesTableModel, and refreshGrid swaps that model while the grid object stays the same.
     */
    private Grid grid;
    /**
     * Both popups are built on their first header trigger and reused; their items read the
     * selected* fields when they fire, so one menu serves whichever header opened it.
     */
    private JPopupMenu aspectRatioPopUp;
    private JPopupMenu spotLanguagePopUp;
    /**
     * Header objects the popup items and their dialogs act on, overwritten each time the matching
     * popup is shown.
     */
    private SpotLanguage selectedLanguage;
    private AspectRatio selectedRatio;

    public TitlesTabPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // Captured once here; the editor listener and the delete handler use this reference, while
        // the add-title handler and the popup code fetch GuiController.getProject() again at
        // action time.
        CalculationProject project = GuiController.getProject();

        HtmlEditor editor = new HtmlEditor();
        editor.setText(project.getProjectSettings().getFormatSummary());

        editor.setPreferredSize(new Dimension(500, 200));
        editor.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));
        // The summary is written back only on focusLost, so typed text reaches the project
        // settings once focus leaves the editor; focusGained does nothing.
        editor.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent fe)
            {
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                // The event source is this editor, so its current text is what gets stored.
                HtmlEditor source = (HtmlEditor) e.getSource();
                String text = source.getText();
                project.getProjectSettings().setFormatSummary(text);
            }
        });

        add(editor, BorderLayout.NORTH);

        TitlesTableModel gridModel = new TitlesTableModel();
        // The grid takes both the model and the column model that model builds, so the columns
        // follow the model's header objects.
        grid = new Grid(gridModel, gridModel.getTableColumnModel());

        // Must run after the grid exists, since the listener is attached to grid.getTableHeader().
        configureHeaderMenu();

        JPanel gridPanel = new JPanel();
        gridPanel.setLayout(new BorderLayout());

        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.LINE_AXIS));
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton addTitleButton = new JButton(Localization.getCaption("command.addTitle"));
        toolbarPanel.add(addTitleButton);
        addTitleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                CalculationProject project = GuiController.getProject();

                // The model is read from the grid at click time rather than the local one above,
                // because refreshGrid may have installed a newer model.
                TitlesTableModel gridModel = TitlesTableModel.class.cast(grid.getModel());
                Title newTitle = new Title();
                newTitle.setName(Localization.getCaption("newTitle"));

                // The title goes into the settings list, not into the model, so the model's data
                // vector is updated afterwards and a data change is fired so the table redraws.
                project.getProjectSettings().getTitles().add(newTitle);
                gridModel.updateDataVector();
                gridModel.fireTableDataChanged();
            }
        });

        JButton addFormatButton = new JButton(Localization.getCaption("command.addFormat"));
        toolbarPanel.add(addFormatButton);
        addFormatButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // getSelectedRow returns -1 with no selection; the user gets an info alert and
                // nothing is added.
                int row = grid.getSelectedRow();
                if (row < 0)
                {
                    GuiController.alert("command.addFormat", "info.addFormat");
                    return;
                }

                // Walk up from the selected row to the owning title.
                TitlesTableModel gridModel = TitlesTableModel.class.cast(grid.getModel());
                // Rows are a flat list in which each FormatInfo row sits below its title, so
                // stepping upward past format rows lands on the owner. Example: rows [Title A,
                // Format a1, Format a2, Title B] with row 2 selected step to 1, then 0, and find
                // Title A; a selected title row is used as is.
                Object item = gridModel.getItemAt(row);
                while (row >= 0 && item.getClass() == FormatInfo.class)
                {
                    row--;
                    item = gridModel.getItemAt(row);
                }
                Title title = (Title) item;
                // A title that never had formats may hold a null list, so one is created before
                // the first add.
                if (title.getFormats() == null)
                {
                    title.setFormats(new ArrayList<>());
                }
                // The new format is appended after the title's existing formats.
                FormatInfo format = new FormatInfo();
                title.getFormats().add(format);
                gridModel.updateDataVector();
                gridModel.fireTableDataChanged();
            }
        });

        JButton deleteButton = new JButton(Localization.getCaption("command.delete"));
        toolbarPanel.add(deleteButton);
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                int row = grid.getSelectedRow();
                if (row < 0)
                {
                    GuiController.alert("command.delete", "info.nothingSelected");
                    return;
                }

                TitlesTableModel gridModel = TitlesTableModel.class.cast(grid.getModel());
                Object item = gridModel.getItemAt(row);
                // Dispatch uses the exact runtime class rather than instanceof; an item of neither
                // class removes nothing, but the grid is still refreshed below.
                if (item.getClass() == Title.class)
                {
                    Title title = (Title) item;
                    project.getProjectSettings().getTitles().remove(title);
                }
                else if (item.getClass() == FormatInfo.class)
                {
                    // The format is kept before the walk-up because item is overwritten while
                    // searching for the owning title.
                    FormatInfo format = (FormatInfo) item;
                    // Same upward walk as in the add-format handler, finding the title whose
                    // formats list holds this row.
                    while (row >= 0 && item.getClass() == FormatInfo.class)
                    {
                        row--;
                        item = gridModel.getItemAt(row);
                    }
                    Title title = (Title) item;
                    title.getFormats().remove(format);
                }

                gridModel.updateDataVector();
                gridModel.fireTableDataChanged();
            }
        });

        gridPanel.add(toolbarPanel, BorderLayout.NORTH);

        // Putting the grid inside a JScrollPane is what makes Swing show its table header, which
        // the header popups depend on.
        JScrollPane titlesScrollPane = new JScrollPane(grid);
        titlesScrollPane.setOpaque(false);
        titlesScrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        gridPanel.add(titlesScrollPane, BorderLayout.CENTER);

        add(gridPanel, BorderLayout.CENTER);

        // Preferred size comes from the shared GUI settings so all tabs size alike.
        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    /**
     * Listens on both press and release because isPopupTrigger is true on press on some platforms
     * and on release on others; checking both opens the menu on any of them.
     */
    private void configureHeaderMenu()
    {
        JTableHeader header = grid.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showPopup(e);
            }

            private void showPopup(MouseEvent e)
            {
                if (!e.isPopupTrigger())
                {
                    return;
                }

                TitlesTableModel model = TitlesTableModel.class.cast(grid.getModel());
                // The column is resolved from the click point, and the model maps that column
                // index to its header object; headers that are neither AspectRatio nor
                // SpotLanguage open no menu.
                int columnIndex = grid.columnAtPoint(e.getPoint());
                Object headerObject = model.getHeaderObjectAt(columnIndex);

                if (headerObject instanceof AspectRatio)
                {
                    showAspectRatioPopup(AspectRatio.class.cast(headerObject), e);
                }
                else if (headerObject instanceof SpotLanguage)
                {
                    showSpotLanguagePopup(SpotLanguage.class.cast(headerObject), e);
                }
            }
        });
    }

    /**
     * The menu is built once; selectedLanguage is then set on every call, before show, so each
     * item works on the header clicked last.
     */
    private void showSpotLanguagePopup(SpotLanguage language, MouseEvent e)
    {
        if (spotLanguagePopUp == null)
        {
            spotLanguagePopUp = new JPopupMenu("SpotLanguage");

            JMenuItem renameItem = new JMenuItem(Localization.getCaption("titlesTable.renameLanguage"));
            renameItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The dialog opens prefilled with the current code, and the callback runs when
                    // the user confirms.
                    InputDialog dialog = new InputDialog(Localization.getCaption("titlesTable.renameLanguage"), Localization.getCaption("language"), selectedLanguage.getCode());
                    dialog.setCallback(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            String name = dialog.getText();
                            // An unchanged code closes the dialog without validation, because the
                            // uniqueness check would otherwise reject the language's own code.
                            if (selectedLanguage.getCode().equals(name))
                            {
                                dialog.setVisible(false);
                                dialog.dispose();
                                return;
                            }

                            // On invalid input the dialog stays open; validateLanguageName has
                            // already shown the matching alert.
                            if (!validateLanguageName(name))
                            {
                                return;
                            }

                            selectedLanguage.setCode(name);
                            // A fresh model is needed so the column header shows the new code.
                            refreshGrid();
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    });
                    dialog.setVisible(true);
                }
            });
            spotLanguagePopUp.add(renameItem);

            JMenuItem insertBeforeItem = new JMenuItem(Localization.getCaption("titlesTable.addLanguageBefore"));
            insertBeforeItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Offset 0 inserts at the selected language's own index, placing the new one
                    // before it; offset 1 places it after.
                    addLanguage(0);
                }
            });
            spotLanguagePopUp.add(insertBeforeItem);

            JMenuItem insertAfterItem = new JMenuItem(Localization.getCaption("titlesTable.addLanguageAfter"));
            insertAfterItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    addLanguage(1);
                }
            });
            spotLanguagePopUp.add(insertAfterItem);

            JMenuItem deleteItem = new JMenuItem(Localization.getCaption("titlesTable.deleteLanguage"));
            deleteItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // This is the project's live list, so removing from it changes the project
                    // directly.
                    List<SpotLanguage> languages = GuiController.getProject().getProjectSettings().getAvailableLanguages();
                    // At least one language is always kept; deleting the last one is refused with
                    // an alert.
                    if (languages.size() == 1)
                    {
                        GuiController.alert("titlesTable.deleteLanguage", "error.lastLanguage");
                        return;
                    }

                    // The localized template's {code} placeholder is replaced with the code being
                    // deleted before asking for confirmation.
                    String message = Localization.getCaption("message.deleteLanguage").replace("{code}", selectedLanguage.getCode());
                    if (GuiController.confirm(message, "titlesTable.deleteLanguage"))
                    {
                        languages.remove(selectedLanguage);
                        refreshGrid();
                    }
                }
            });

            spotLanguagePopUp.add(deleteItem);
        }

        selectedLanguage = language;
        spotLanguagePopUp.show(grid, e.getX(), e.getY());
    }

    /**
     * Refuses when the list already holds 10 languages. Otherwise it opens a dialog prefilled with
     * the selected code, and submitting that unchanged fails the uniqueness check.
     */
    private void addLanguage(int offset)
    {
        List<SpotLanguage> languages = GuiController.getProject().getProjectSettings().getAvailableLanguages();
        if (languages.size() == 10)
        {
            GuiController.alert("titlesTable.addLanguage", "error.maxNumberOfLanguages");
            return;
        }

        InputDialog dialog = new InputDialog(Localization.getCaption("titlesTable.addLanguage"), Localization.getCaption("language"), selectedLanguage.getCode());
        dialog.setCallback(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String name = dialog.getText();
                if (!validateLanguageName(name))
                {
                    return;
                }

                // The index is computed at confirm time from selectedLanguage's position. Example:
                // with [EN, DE] and DE selected (index 1), offset 0 gives index 1 and puts the new
                // code before DE, while offset 1 gives index 2 and appends it.
                int index = languages.indexOf(selectedLanguage) + offset;
                SpotLanguage newLanguage = new SpotLanguage();
                newLanguage.setCode(name);
                languages.add(index, newLanguage);
                refreshGrid();
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        dialog.setVisible(true);
    }

    /**
     * Language and ratio changes alter the set of columns, so a new model is created rather than
     * updating rows, and its column model replaces the old one so the header matches.
     */
    private void refreshGrid()
    {
        TitlesTableModel model = new TitlesTableModel();
        grid.setModel(model);
        grid.setColumnModel(model.getTableColumnModel());
    }

    /**
     * Alerts and returns false for null, for codes longer than 5 characters, and for a code
     * already used. Example: "en-GB" (5 characters) passes the length check, "en-GBX" (6) fails
     * it.
     */
    private boolean validateLanguageName(String name)
    {
        if (name == null)
        {
            GuiController.alert("titlesTable.renameLanguage", "error.languageCodeRequired");
            return false;
        }

        if (name.length() > 5)
        {
            GuiController.alert("titlesTable.renameLanguage", "error.languageCodeTooLong");
            return false;
        }

        // Validate uniqueness.
        List<SpotLanguage> languages = GuiController.getProject().getProjectSettings().getAvailableLanguages();
        // Duplicates are found with String.equals, so the comparison is case-sensitive; the stream
        // stops at the first match.
        Optional<SpotLanguage> namedLanguage = languages.stream().filter(x -> x.getCode().equals(name)).findFirst();
        if (namedLanguage.isPresent())
        {
            GuiController.alert("titlesTable.renameLanguage", "error.languageCodeAlreadyExists");
            return false;
        }

        return true;
    }

    /**
     * Mirrors the language popup: built once, then selectedRatio is set on every call before
     * showing so the items act on the clicked header.
     */
    private void showAspectRatioPopup(AspectRatio ratio, MouseEvent e)
    {
        if (aspectRatioPopUp == null)
        {
            aspectRatioPopUp = new JPopupMenu("SpotAspectRatio");

            JMenuItem renameItem = new JMenuItem(Localization.getCaption("titlesTable.renameAspectRatio"));
            renameItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    InputDialog dialog = new InputDialog(Localization.getCaption("titlesTable.renameAspectRatio"), Localization.getCaption("aspectRatio"), selectedRatio.getName());
                    dialog.setCallback(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            String name = dialog.getText();
                            // An unchanged name closes at once for the same reason as with
                            // languages: the uniqueness check would otherwise reject the ratio's
                            // own name.
                            if (selectedRatio.getName().equals(name))
                            {
                                dialog.setVisible(false);
                                dialog.dispose();
                                return;
                            }

                            // Two gates: validateAspectRatio checks for null and duplicates, then
                            // setName returns false for text it does not accept as a ratio; in
                            // either case the dialog stays open for correction.
                            if (!validateAspectRatio(name))
                            {
                                return;
                            }

                            if (!selectedRatio.setName(name))
                            {
                                GuiController.alert("aspectRatio", "error.invalidRatioText");
                                return;
                            }

                            refreshGrid();
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    });
                    dialog.setVisible(true);
                }
            });
            aspectRatioPopUp.add(renameItem);

            JMenuItem insertBeforeItem = new JMenuItem(Localization.getCaption("titlesTable.addAspectRatioBefore"));
            insertBeforeItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    addAspectRatio(0);
                }
            });
            aspectRatioPopUp.add(insertBeforeItem);

            JMenuItem insertAfterItem = new JMenuItem(Localization.getCaption("titlesTable.addAspectRatioAfter"));
            insertAfterItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    addAspectRatio(1);
                }
            });
            aspectRatioPopUp.add(insertAfterItem);

            JMenuItem deleteItem = new JMenuItem(Localization.getCaption("titlesTable.deleteAspectRatio"));
            deleteItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Live list from the project settings; at least one ratio is always kept.
                    List<AspectRatio> ratios = GuiController.getProject().getProjectSettings().getAvailableRatios();
                    if (ratios.size() == 1)
                    {
                        GuiController.alert("titlesTable.deleteAspectRatio", "error.lastAspectRatio");
                        return;
                    }

                    // The ratio's name fills the {code} placeholder of the localized confirmation
                    // text.
                    String message = Localization.getCaption("message.deleteAspectRatio").replace("{code}", selectedRatio.getName());
                    if (GuiController.confirm(message, "titlesTable.deleteAspectRatio"))
                    {
                        ratios.remove(selectedRatio);
                        refreshGrid();
                    }
                }
            });

            aspectRatioPopUp.add(deleteItem);
        }

        selectedRatio = ratio;
        aspectRatioPopUp.show(grid, e.getX(), e.getY());
    }

    /**
     * Caps the list at 10 ratios. On confirm it validates, computes the insert position from
     * selectedRatio plus the offset, and inserts only after setName accepts the text, so rejected
     * input leaves the list unchanged.
     */
    private void addAspectRatio(int offset)
    {
        List<AspectRatio> ratios = GuiController.getProject().getProjectSettings().getAvailableRatios();
        if (ratios.size() == 10)
        {
            GuiController.alert("titlesTable.addAspectRatio", "error.maxNumberOfAspectRatios");
            return;
        }

        InputDialog dialog = new InputDialog(Localization.getCaption("titlesTable.addAspectRatio"), Localization.getCaption("aspectRatio"), selectedRatio.getName());
        dialog.setCallback(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String name = dialog.getText();
                if (!validateAspectRatio(name))
                {
                    return;
                }

                int index = ratios.indexOf(selectedRatio) + offset;
                AspectRatio newRatio = new AspectRatio();
                if (!newRatio.setName(name))
                {
                    GuiController.alert("aspectRatio", "error.invalidRatioText");
                    return;
                }

                // Insertion at index shifts later ratios right; offset 1 on the last ratio gives
                // index == size, which appends.
                ratios.add(index, newRatio);
                refreshGrid();
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        dialog.setVisible(true);
    }

    /**
     * Unlike language codes there is no length limit here; checking the ratio's format is left to
     * AspectRatio.setName, so this only rejects null and exact duplicate names.
     */
    private boolean validateAspectRatio(String name)
    {
        if (name == null)
        {
            GuiController.alert("titlesTable.renameAspectRatio", "error.aspectRatioRequired");
            return false;
        }

        // Validate uniqueness.
        List<AspectRatio> ratios = GuiController.getProject().getProjectSettings().getAvailableRatios();
        Optional<AspectRatio> existingRatio = ratios.stream().filter(x -> x.getName().equals(name)).findFirst();
        if (existingRatio.isPresent())
        {
            GuiController.alert("titlesTable.renameAspectRatio", "error.aspectRatioAlreadyExists");
            return false;
        }

        return true;
    }

    /**
     * Ends any cell edit in progress on the grid through Grid.stopEditing; it does nothing when
     * grid is null.
     */
    public void stopEditing()
    {
        if (grid != null)
        {
            grid.stopEditing();
        }
    }
}
