/*
 * Lets the user maintain the shoot locations stored in the current project's settings through a
 * grid with add and delete buttons above it. Each change edits the settings list or its items
 * directly and then calls updateDataVector followed by fireTableDataChanged, so the model rebuilds
 * its rows and the grid redraws. Ctrl or Meta with C and V copy one row's values onto other
 * selected rows.
 */
package net.midaro.cmc.gui.tab.scope;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.scope.ShootLocation;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.ShootLocationsGridModel;

public class ShootLocationsPanel extends JPanel {

    private static final long serialVersionUID = 7039816958274851928L;
    private Grid grid;
    /**
     * Set by the copy shortcut and kept for the life of the panel, so one copied location can be
     * pasted repeatedly; null until something is copied.
     */
    private ShootLocation copiedLocation;

    public ShootLocationsPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        final ShootLocationsGridModel gridModel = new ShootLocationsGridModel();
        grid = new Grid(gridModel, gridModel.getTableColumnModel());

        grid.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Meta covers the command key on macOS; keys pressed without either modifier are
                // ignored.
                if (e.isControlDown() || e.isMetaDown()) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_C: {
                            int row = grid.getSelectedRow();
                            // With no row selected getSelectedRow gives -1 and the previous copy
                            // is kept.
                            if (row >= 0)
                                copiedLocation = gridModel.getItemAt(row);
                            // The key is consumed even when nothing was copied, so the grid's own
                            // key bindings for the shortcut do not also run.
                            e.consume();
                            break;
                        }
                        case KeyEvent.VK_V: {
                            int[] rows = grid.getSelectedRows();
                            if (copiedLocation != null && rows != null) {
                                for (int row : rows) {
                                    ShootLocation currentLocation = gridModel.getItemAt(row);
                                    // Each selected row is overwritten in place from the copied
                                    // location; selecting several rows pastes into all of them at
                                    // once.
                                    currentLocation.updateFrom(copiedLocation);
                                }
                                // The model is rebuilt and refreshed once after all rows are
                                // updated.
                                gridModel.updateDataVector();
                                gridModel.fireTableDataChanged();
                            }
                            e.consume();
                            break;
                        }
                    }
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.LINE_AXIS));
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton addLocationButton = new JButton(Localization.getCaption("command.addLocation"));
        toolbarPanel.add(addLocationButton);
        addLocationButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                CalculationProject project = GuiController.getProject();
                ShootLocation location = new ShootLocation();
                location.setName(Localization.getCaption("newLocation"));
                // The list can be null in settings that hold no locations yet, so it is created on
                // the first add.
                if (project.getProjectSettings().getShootLocations() == null)
                    project.getProjectSettings().setShootLocations(new ArrayList<ShootLocation>());
                // The new location, named with the newLocation caption, is appended at the end of
                // the settings list.
                project.getProjectSettings().getShootLocations().add(location);
                gridModel.updateDataVector();
                gridModel.fireTableDataChanged();
            }
        });

        JButton deleteButton = new JButton(Localization.getCaption("command.delete"));
        toolbarPanel.add(deleteButton);
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int row = grid.getSelectedRow();
                if (row >= 0) {
                    ShootLocation location = gridModel.getItemAt(row);
                    // Removes by object, not by index: the item for the selected row is looked up
                    // and the first equal element of the settings list is removed.
                    GuiController.getProject().getProjectSettings().getShootLocations().remove(location);
                    gridModel.updateDataVector();
                    gridModel.fireTableDataChanged();
                } else {
                    GuiController.alert("command.delete", "info.nothingSelected");
                }
            }
        });

        add(toolbarPanel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(grid);
        scrollPane.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(scrollPane, BorderLayout.CENTER);

        setPreferredSize(GuiController.getGuiSettings().getTabSize());
    }

    /**
     * Ends any cell edit in progress so its value reaches the model.
     */
    public void stopEditing() {
        if (grid != null)
            grid.stopEditing();
    }
}
