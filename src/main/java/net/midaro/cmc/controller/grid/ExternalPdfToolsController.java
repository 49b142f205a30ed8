/*
 * Presents the external entries of a calculation group as a seven-column grid of export settings
 * and writes edited cells back to the entries. The columns are name, explicit exclusion,
 * individual-description flag, export costs mode, calculation unit, description text and an editor
 * icon. getCalculationEntries builds the rows and stores the group in a field that the row-aware
 * isCellEditable reads later, so it has to run first. Row and entry indexes refer to the filtered
 * list from getEntries, which skips null and balance-exclusive entries. insertEntry and
 * deleteEntry translate such an index back into the group's full external list.
 */
package net.midaro.cmc.controller.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.details.ExportCostsMode;
import net.midaro.cmc.domain.details.scope.CalculationUnit;
import net.midaro.cmc.gui.dialog.EditDescriptionDialog;
import net.midaro.cmc.gui.model.IconCellModel;

/**
 * Grid controller showing the export settings of the external tools
 * used for a group.
 */
public class ExternalPdfToolsController extends BaseGridController implements GridController {
    /**
     * Group from the last getCalculationEntries call; it is null until then, and the row-aware
     * isCellEditable throws a NullPointerException if it runs earlier.
     */
    private CalculationGroup group;

    @Override
    public Vector<Vector> getCalculationEntries(final CalculationInterface item) {
        // Projects get an empty grid. Any other item is assumed to be a CalculationGroup, and the
        // cast below throws otherwise.
        if ("CalculationProject".equals(item.getType())) {
            return new Vector<>(0);
        }
        final Vector<Vector> rowData = new Vector<>();
        final String language = Localization.getLanguage();
        group = (CalculationGroup) item;
        int rowIndex = 0;
        for (final CalculationEntry entry : getEntries(item)) {
            final Vector<Object> row = new Vector<>();
            row.add(entry.getName(language));
            // The two flags and the costs mode go into the row as text, for example "true" or
            // "false".
            row.add(String.valueOf(entry.isExplicitlyExcluded()));
            row.add(String.valueOf(entry.useIndividualDescription()));
            row.add(String.valueOf(entry.getExportCostsMode()));
            row.add(entry.getCalculationUnit());
            row.add(entry.getExportDescription());
            // Only rows with an individual description get the edit icon in column 6; the other
            // rows hold null there.
            if (entry.useIndividualDescription()) {
                // A fixed copy of the loop index for the anonymous class, which cannot capture the
                // changing rowIndex; it equals the row's position in the filtered entry list.
                final int currentRow = rowIndex;
                final IconCellModel model = new IconCellModel() {
                        @Override
                        public void onIconClicked() {
                                final JDialog dialog = new EditDescriptionDialog(entry, currentRow);
                                dialog.setVisible(true);
                            }
                    };
                model.setIcon(new ImageIcon(Environment.getResourceUrl("edit.png")));
                model.setToolTip(Localization.getCaption("grid.showDescriptionEditor"));
                row.add(model);
            } else {
                row.add(null);
            }
            rowData.add(row);
            rowIndex++;
        }
        return rowData;
    }

    @Override
    public Class<?> getColumnClass(final int groupType, final int column) {
        switch (column) {
        // Column 0 (name) and column 5 (description text) fall through to the String default.
        case 1: case 2:
            return Boolean.class;
        case 3:
            return ExportCostsMode.class;
        case 4:
            return CalculationUnit.class;
        case 6:
            return IconCellModel.class;
        default:
            return String.class;
        }
    }

    @Override
    public Vector<String> getColumnNames(final CalculationInterface group) {
        final Vector<String> columnNames = new Vector<>();
        columnNames.add(Localization.getCaption("grid.name"));
        columnNames.add(Localization.getCaption("export.explicitlyExcluded"));
        columnNames.add(Localization.getCaption("bullet.individual"));
        columnNames.add(Localization.getCaption("export.costsMode"));
        columnNames.add(Localization.getCaption("export.calculationUnit"));
        columnNames.add(Localization.getCaption("bullet.text"));
        columnNames.add("");
        return columnNames;
    }

    @Override
    public int getColumnType(final int groupType, final int column) {
        switch (column) {
        case 1: case 2:
            return GridDefinition.COLUMN_TYPE_BOOLEAN;
        case 3:
            return GridDefinition.COLUMN_TYPE_EXPORTCOSTSMODE;
        case 4:
            return GridDefinition.COLUMN_TYPE_CALCULATIONUNIT;
        case 6:
            return GridDefinition.COLUMN_TYPE_ICON;
        default:
            return GridDefinition.COLUMN_TYPE_STRING;
        }
    }

    @Override
    public Vector<Integer> getColumnWidths(final int groupType) {
        final Vector<Integer> columnWidths = new Vector<>();
        columnWidths.add(Integer.valueOf(200));
        columnWidths.add(Integer.valueOf(90));
        columnWidths.add(Integer.valueOf(70));
        columnWidths.add(Integer.valueOf(90));
        columnWidths.add(Integer.valueOf(120));
        columnWidths.add(Integer.valueOf(500));
        columnWidths.add(Integer.valueOf(30));
        return columnWidths;
    }

    @Override
    public boolean isCellEditable(final int groupType, final int column) {
        // Column 0, the name, is never editable; every other column is.
        if (column > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCellEditable(final int groupType, final int column, final int row) {
        final CalculationEntry entry = getEntries(group).get(row);
        // && binds tighter than ||. Columns 1 to 4 are always editable, column 5 only when the
        // entry uses an individual description, and columns 0 and 6 never.
        if ((column > 0 && column < 5) || column == 5 && entry.useIndividualDescription()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setValue(final CalculationInterface group, final Object value, final int groupType, final int row, final int column) {
        try {
            final CalculationEntry entry = getEntries(group).get(row);
            final String stringValue = value != null ? value.toString() : null;
            // Column 1 is tested on its own. For column 1 none of the else-if branches below
            // match, so only one setter runs per call.
            if (column == 1) {
                // A null value clears the flag. Boolean.parseBoolean gives true only for "true" in
                // any letter case.
                final Boolean boolValue = value != null ? Boolean.parseBoolean(stringValue) : false;
                entry.setExplicitlyExcluded(boolValue);
            }
            if (column == 2) {
                final Boolean boolValue = value != null ? Boolean.parseBoolean(stringValue) : false;
                entry.setIndividualDescription(boolValue);
            } else if (column == 3) {
                // Column 3 must carry an Integer, and null maps to mode 0. Any other type throws a
                // ClassCastException, which is caught below and makes the method return false.
                final int intValue = value != null ? ((Integer) value).intValue() : 0;
                entry.setExportCostsMode(intValue);
            } else if (column == 4) {
                entry.setCalculationUnit((CalculationUnit) value);
            } else if (column == 5) {
                entry.setExportDescription(stringValue);
            }
            // Columns 0 and 6 change nothing but still report success.
            return true;
        } catch (final Exception e) {
        }
        return false;
    }

    @Override
    public void insertEntry(CalculationInterface group, final CalculationEntry entry, final int position) {
        // position indexes the filtered list. For example, external entries [A, B, C] with B
        // balance-exclusive give the filtered list [A, C]. Position 1 then picks C at full index
        // 2, so the new entry lands between B and C. A position past the filtered list makes get
        // throw IndexOutOfBoundsException.
        CalculationEntry currentEntry = getEntries(group).get(position);
        final int index = group.getExternalEntries().indexOf(currentEntry);
        group.getExternalEntries().add(index, entry);
    }

    @Override
    public void insertEntry(CalculationInterface group, final CalculationEntry entry) {
        group.getExternalEntries().add(entry);
    }

    @Override
    public void deleteEntry(CalculationInterface group, final int index) {
        CalculationEntry entry = getEntries(group).get(index);
        // Removes the first element equal to the looked-up entry from the full list.
        group.getExternalEntries().remove(entry);
    }

    @Override
    public List<CalculationEntry> getEntries(CalculationInterface group) {
        // A group without an external list yields an empty list. Both branches return a new list,
        // so changes to the result leave the group unchanged.
        if (group.getExternalEntries() == null) {
            return new ArrayList<>();
        }
        return group.getExternalEntries().stream().filter(x -> x != null && !x.isBalanceExclusive()).collect(Collectors.toList());
    }
}
