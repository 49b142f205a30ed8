/*
 * Shows the project's descriptions as a grid of key and text, filtered to those used for the CMC
 * output or the scope output. itemsSource holds the Description behind each shown row, in the same
 * order as dataVector, so every row-based call can reach its item by index. Edits are written
 * straight to those Description objects. The text of the "production" entry is read-only, and the
 * key column can be edited only when the application configuration allows editing description
 * keys.
 */
package net.midaro.cmc.gui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.DescriptionHeaderCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

public class DescriptionGridModel extends GridModel {

	private static final long serialVersionUID = -5267763044781445611L;

	/**
	 * Output types passed to the constructor; any other value shows every description.
	 */
	public static final int CMC = 1;
	public static final int SCOPE = 2;
	
	private final int KEY_COLUMN = 0;
	private final int TEXT_COLUMN = 1;

	/**
	 * Descriptions in row order; it holds only the items that passed the output-type filter.
	 */
	List<Description> itemsSource;
	
	public DescriptionGridModel(int outputType) {
		super();
		dataVector = new Vector<Vector>();

		List<Description> descriptions = GuiController.getProject().getProjectSettings().getDescriptions();
		itemsSource = new ArrayList<Description>();
		
		for (Description item : descriptions) {
			// A description flagged for neither output is marked as CMC, which changes the
			// project's item and makes it appear in the CMC view.
			if (!item.isCmc() && !item.isScope())
				item.setCmc(true);
			// && binds tighter than ||, so an item is skipped when the CMC view is requested and
			// it is not CMC, or the scope view is requested and it is not scope.
			if(outputType == CMC && !item.isCmc() || outputType == SCOPE && !item.isScope())
				continue;
			itemsSource.add(item);
			
			Vector<String> currentRow = new Vector<String>();
			
			// When keys are editable the column shows the item's name in the current language;
			// otherwise it shows the localized caption for "descriptions." plus the key.
			if(AppSettings.getConfiguration().isEditDescriptionKeys())
				currentRow.add(item.getName(Localization.getLanguage()));
			else
				currentRow.add(Localization.getCaption("descriptions." + item.getKey()));
			
			currentRow.add(item.getValue());
								
			dataVector.add(currentRow);
		}

		columnIdentifiers = new Vector<Object>();
		columnIdentifiers.add(Localization.getCaption("key"));
		columnIdentifiers.add(Localization.getCaption("text"));
	}
	
	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}

	public Vector<Vector> getRowData() {
		return dataVector;
	}

	@Override
	public Class<?> getColumnClass(@SuppressWarnings("unused") int column) {
		return String.class;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		// The "production" text is locked regardless of configuration, while the key column
		// depends on the configuration flag.
		Description item = itemsSource.get(row);
		if (column == TEXT_COLUMN && item.getKey().equals("production"))
			return false;
		if (column == KEY_COLUMN && !AppSettings.getConfiguration().isEditDescriptionKeys()) {
			return false;
		}
		return true;
	}

	public TableColumnModel getTableColumnModel() {
		 TableColumnModel columns = new DefaultTableColumnModel();

		 for (int i = 0; i < this.getColumnCount(); i++)
		 {
			 String columnName = this.getColumnName(i);

			 TableColumn column = new TableColumn(i);
			 column.setHeaderValue(columnName);

			 // The key column uses DescriptionHeaderCellRenderer and the text column a plain
			 // string renderer; both columns use the string editor.
			 column.setCellRenderer((i == KEY_COLUMN) ? new DescriptionHeaderCellRenderer() : new StringCellRenderer());
			 
			 column.setCellEditor(new StringCellEditor());

			 columns.addColumn(column);
		 }

		 return columns;
	}

	/* set the value with the new value */
	@Override
	public void setValueAt(Object value, int row, int column) {
		Description item = itemsSource.get(row);

		switch(column) {
		case KEY_COLUMN:
			// Without the configuration flag the key edit is not stored on the item, though the
			// cell below still receives the value.
			if(AppSettings.getConfiguration().isEditDescriptionKeys())
				item.setName(Localization.getLanguage(), (String)value);
			break;
		case TEXT_COLUMN:
			// The production text is never written to the item, even if the grid calls this method
			// for it.
			if (!(item.getKey().equals("production"))) { // the production text is not editable
				item.setValue((String) value);
			}
			break;
		}
		super.setValueAt(value, row, column);
	}

	/**
	 * Row indexes refer to the filtered list, not to the project's full description list.
	 */
	public Description getItem(int row) {
		return itemsSource.get(row);
	}

}
