/*
 * Supplies a table model with the PDF export settings of a calculation group's internal entries:
 * one seven-cell row per visible entry, plus matching column names, widths, classes and types, and
 * write-back of edited cells into the entry. Visible entries come from getEntries, which drops
 * null and balance-exclusive entries, so every row index here refers to that filtered list.
 * insertEntry and deleteEntry translate a row index back to the group's internal list.
 * getCalculationEntries stores the group it renders, and the row-level isCellEditable reads that
 * stored group, so it must run first.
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

public class InternalPdfToolsController extends BaseGridController implements GridController {
	
	private CalculationGroup group;

	@Override
	public Vector<Vector> getCalculationEntries(CalculationInterface item) {
		// Projects show an empty grid, and the stored group is left unchanged.
		if ("CalculationProject".equals(item.getType())) {
			return new Vector<Vector>(0);
		}
		
		Vector<Vector> rows = new Vector<Vector>();
		String lang = Localization.getLanguage();
		group = (CalculationGroup)item;
		int row = 0;
		
		// Cell order must match getColumnNames and getColumnWidths: name, excluded, individual
		// description, costs mode, unit, text, icon; flags and mode are added in their string
		// form.
		for (CalculationEntry entry : getEntries(group)) {
			Vector<Object> r = new Vector<Object>();
			r.add(entry.getName(lang));
			r.add(String.valueOf(entry.isExplicitlyExcluded()));
			r.add(String.valueOf(entry.useIndividualDescription()));
			r.add(String.valueOf(entry.getExportCostsMode()));
			r.add(entry.getCalculationUnit());
			r.add(entry.getExportDescription());
			
			if (entry.useIndividualDescription()) {
				// A per-iteration copy of the counter lets the anonymous listener capture this
				// row's index, which is the position within the filtered list.
				int currentRow = row;
				IconCellModel icon = new IconCellModel() {
					@Override
					public void onIconClicked() {
						JDialog dlg = new EditDescriptionDialog(entry, currentRow);
						dlg.setVisible(true);
					}
				};
				icon.setIcon(new ImageIcon(Environment.getResourceUrl("edit.png")));
				icon.setToolTip(Localization.getCaption("grid.showDescriptionEditor"));
				r.add(icon);
			}
			else {
				// Entries without an individual description get an empty icon cell, keeping every
				// row seven cells wide.
				r.add(null);
			}
			
			rows.add(r);
			row++;
		}		
		
		return rows;
	}

	@Override
	public Class<?> getColumnClass(int groupType, int column) {
		switch(column) {
			case 1: // explicitlyExcluded
				return Boolean.class;
			case 2: // individualDescription
				return Boolean.class;
			case 3: // exportCostsMode
				return ExportCostsMode.class;
			case 4: // calculationUnit
				return CalculationUnit.class;
			case 6:
				return IconCellModel.class;
			default:
				return String.class;
		}
	}

	@Override
	public Vector<String> getColumnNames(CalculationInterface c) {
		Vector<String> names = new Vector<String>();

		names.add(Localization.getCaption("grid.name"));
		names.add(Localization.getCaption("export.explicitlyExcluded"));
		names.add(Localization.getCaption("bullet.individual"));
		names.add(Localization.getCaption("export.costsMode"));
		names.add(Localization.getCaption("export.calculationUnit"));
		names.add(Localization.getCaption("bullet.text"));
		names.add(""); // Editor icon
				
		return names;
	}

	@Override
	public int getColumnType(int groupType, int column) {
		switch(column) {
			case 1: // explicitlyExcluded
				return GridDefinition.COLUMN_TYPE_BOOLEAN;
			case 2: // individualDescription
				return GridDefinition.COLUMN_TYPE_BOOLEAN;
			case 3: // exportCostsMode
				return GridDefinition.COLUMN_TYPE_EXPORTCOSTSMODE;
			case 4: // calculationUnit
				return GridDefinition.COLUMN_TYPE_CALCULATIONUNIT;
			case 6:
				return GridDefinition.COLUMN_TYPE_ICON;
			default:
				return GridDefinition.COLUMN_TYPE_STRING;
		}
	}

	@Override
	public Vector<Integer> getColumnWidths(int groupType) {
		Vector<Integer> width = new Vector<Integer>();
		width.add(200);
		width.add(90);
		width.add(70);
		width.add(90);
		width.add(120);
		width.add(500);
		width.add(30);
		
		return width;
	}

	@Override
	public boolean isCellEditable(int groupType, int column) {
		// The name column is never editable; the row-specific overload below narrows the rest
		// further.
		if (column > 0) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isCellEditable(int groupType, int column, int row) {
		CalculationEntry entry = getEntries(group).get(row);
		// Flags, costs mode and unit (1–4) are always editable, and text (5) only with an
		// individual description; the name and icon columns never are.
		if ((column > 0 && column < 5) || 
				column == 5 && entry.useIndividualDescription()) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean setValue(CalculationInterface item, Object value,
			int groupType, int row, int column) {
		try {	
			CalculationEntry entry = getEntries(item).get(row);
			String strValue = value != null ? value.toString() : null;
			
			if (column == 1) { // explicitlyExcluded
				// A null value clears the flag, as does any string other than "true" ignoring
				// case.
				Boolean val = value != null ? Boolean.parseBoolean(strValue) : false;
				
				entry.setExplicitlyExcluded(val);
			}
			
			if (column == 2) { // individualDescription
				Boolean val = value != null ? Boolean.parseBoolean(strValue) : false;
				entry.setIndividualDescription(val);
			}
			else if (column == 3) { // exportCostsMode
				// The value must be an Integer; anything else throws ClassCastException, which is
				// caught below so the call returns false.
				int v = value != null ? ((Integer)value).intValue() : 0;
				entry.setExportCostsMode(v);
			}
			else if (column == 4) { // calculationUnit
				entry.setCalculationUnit((CalculationUnit)value);
			}
			else if (column == 5) { // exportDescription
				entry.setExportDescription(strValue);
			}
			
			// Columns 0 and 6 change nothing but still report success.
			return true;
		}
		catch(Exception ex) {}
		return false;	
	}

	@Override
	public void insertEntry(CalculationInterface item, CalculationEntry entry, int position) {
		// Position indexes the filtered list, and the new entry goes just before that entry's
		// internal index. Example: internal [A, B, C] with B balance-exclusive shows [A, C];
		// position 1 picks C at internal index 2, so the entry lands after B. Position must be
		// below the filtered size, or get throws.
		CalculationEntry entryAtPosition = getEntries(item).get(position);
		int internalPos = item.getInternalEntries().indexOf(entryAtPosition);
		item.getInternalEntries().add(internalPos, entry);		
	}
	
	@Override
	public void insertEntry(CalculationInterface item, CalculationEntry entry) {
		item.getInternalEntries().add(entry);		
	}

	@Override
	public void deleteEntry(CalculationInterface item, int position) {
		CalculationEntry entryAtPosition = getEntries(item).get(position);
		// Removes by object rather than index, because the filtered position differs from the
		// internal one once hidden entries precede it.
		item.getInternalEntries().remove(entryAtPosition);
	}

	@Override
	public List<CalculationEntry> getEntries(CalculationInterface item) {		
		if (item.getInternalEntries() == null) {
			return new ArrayList<CalculationEntry>();
		}
		
		// A new list is built each call, so changing it leaves the group untouched.
		return item.getInternalEntries().stream().filter(x -> x != null && !x.isBalanceExclusive()).collect(Collectors.toList());
	}
}
