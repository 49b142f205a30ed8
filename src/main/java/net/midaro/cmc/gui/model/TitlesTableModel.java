/*
 * Lists each project title followed by its formats in one flat table. A Title gives a header row
 * that carries only its name, and each FormatInfo of that title gives a full row below it. Columns
 * come from an ordered list of FormatAdapter objects, and each adapter reads and writes one
 * FormatInfo field and supplies its renderer and editor. The fixed columns are duration,
 * resolution, frame rate, clean and adaptions, and between frame rate and clean there is one
 * boolean column for each available aspect ratio and each language. columnIdentifiers,
 * columnClasses, headerObjects and formatAdapters grow together, so index i in each describes
 * column i. rowItems pairs each row with its domain object, so setValueAt can route an edit to an
 * adapter and then rebuild all rows.
 */
package net.midaro.cmc.gui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.scope.AspectRatio;
import net.midaro.cmc.domain.details.scope.FormatInfo;
import net.midaro.cmc.domain.details.scope.ScreenResolution;
import net.midaro.cmc.domain.details.scope.SpotLanguage;
import net.midaro.cmc.domain.details.scope.Title;
import net.midaro.cmc.gui.editor.ScreenResolutionEditor;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.BooleanCellRenderer;
import net.midaro.cmc.gui.renderer.DurationCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;
import net.midaro.cmc.gui.renderer.TitlesTableCellRenderer;

public class TitlesTableModel extends GridModel {
	
	private static final long serialVersionUID = 4901611438906641095L;

	/**
	 * Column 0's adapter handles duration in format rows, while title rows use column 0 for the
	 * title name.
	 */
	private List<FormatAdapter> formatAdapters;
	/**
	 * Runs parallel to dataVector: entry i is the Title or FormatInfo shown in row i.
	 */
	private Vector<Object> rowItems;
	private Vector<Class<?>> columnClasses;
	/**
	 * Holds the AspectRatio or SpotLanguage behind a generated column, and null for the fixed
	 * columns.
	 */
	private Vector<Object> headerObjects;
	
	/**
	 * getValue turns a field into the cell value and setValue writes an edited cell back. A null
	 * editor leaves the column on the table's default editor for its class.
	 */
	private interface FormatAdapter {
		Object getValue(FormatInfo info);
		void setValue(FormatInfo info, Object value);
		TableCellRenderer getTableCellRenderer();
		TableCellEditor getTableCellEditor();
	};
	
	public TitlesTableModel() {
		// The ratio and language columns are fixed here from the project's settings;
		// updateDataVector later rebuilds rows only, never columns.
		CalculationProject project = GuiController.getProject();
		
		columnIdentifiers = new Vector<Object>();
		columnClasses = new Vector<Class<?>>();
		headerObjects = new Vector<Object>();
		formatAdapters = new ArrayList<FormatAdapter>();
		// Spalten: Titel/Dauer, resolution, framerate, ratios,
		//          languages, clean feed, adaptions
		columnIdentifiers.add(Localization.getCaption("grid.title"));
		// The column is declared String because it shows the title name in title rows and the
		// duration in format rows.
		columnClasses.add(String.class); // Dauer
		headerObjects.add(null);
		formatAdapters.add(new FormatAdapter() { 
			@Override public Object getValue(FormatInfo info) {
				return info.getDuration();
			}
			@Override public void setValue(FormatInfo info, Object value) {
				String stringValue = (String) value;
				info.setDuration(stringValue);
			}
			@Override public TableCellRenderer getTableCellRenderer() {
				return new DurationCellRenderer();
			}
			@Override public TableCellEditor getTableCellEditor() {
				return new StringCellEditor();
			}
		});
		
		columnIdentifiers.add(Localization.getCaption("grid.resolution"));
		columnClasses.add(ScreenResolution.class);
		headerObjects.add(null);
		formatAdapters.add(new FormatAdapter() { 
			@Override public Object getValue(FormatInfo info) {
				// The cell shows the resolution's name, while setValue casts the incoming value to
				// a ScreenResolution object.
				ScreenResolution resolution = info.getResolution(); 
				return resolution == null ? null : resolution.getName();
			}
			@Override public void setValue(FormatInfo info, Object value) {
				info.setResolution((ScreenResolution) value);
			}
			@Override public TableCellRenderer getTableCellRenderer() {
				return new StringCellRenderer();
			}
			@Override public TableCellEditor getTableCellEditor() {
				return new ScreenResolutionEditor();
			}
		});
		
		columnIdentifiers.add(Localization.getCaption("grid.framerate"));
		columnClasses.add(String.class);
		headerObjects.add(null);
		formatAdapters.add(new FormatAdapter() { 
			@Override public Object getValue(FormatInfo info) {
				// Formats the frame rate as text, so a rate of 25 shows as "25".
				return String.format("%s", info.getFps());
			}
			@Override public void setValue(FormatInfo info, Object value) {
				String stringValue = (String) value;
				try {
					// Text such as "25p" throws NumberFormatException, which is ignored, so the
					// frame rate stays unchanged.
					int intValue = Integer.parseInt(stringValue);
					info.setFps(intValue);
				} catch (Exception e) {
					// do nothing
				}
			}
			@Override public TableCellRenderer getTableCellRenderer() {
				return new StringCellRenderer();
			}
			@Override public TableCellEditor getTableCellEditor() {
				return new StringCellEditor();
			}
		});
		
		// Each ratio is captured as a final local, so every adapter in this loop tests and toggles
		// its own ratio.
		for (final AspectRatio ratio : project.getProjectSettings().getAvailableRatios()) {
			columnIdentifiers.add(ratio.getName());
			columnClasses.add(Boolean.class);
			headerObjects.add(ratio);
			formatAdapters.add(new FormatAdapter() { 
				@Override public Object getValue(FormatInfo info) {
					// A format with no ratio list shows every ratio column as unchecked.
					if (info.getRatios() == null) {
						return false;
					}
					return info.getRatios().contains(ratio);
				}
				@Override public void setValue(FormatInfo info, Object value) {
					try {
						// A null value fails on unboxing, and unchecking a format whose list is
						// null fails in remove; both exceptions are swallowed.
						boolean boolValue = (Boolean) value;
						if (boolValue) {
							if (info.getRatios() == null) {
								info.setRatios(new ArrayList<AspectRatio>());
							}
							// The ratio is appended without a contains check.
							info.getRatios().add(ratio);
						} else {
							info.getRatios().remove(ratio);
						}
					} catch (Exception e) {
						// do nothing
					}
				}
				@Override public TableCellRenderer getTableCellRenderer() {
					return new BooleanCellRenderer();
				}
				@Override public TableCellEditor getTableCellEditor() {
					return null;
				}
			});
		}
		
		for (final SpotLanguage language : project.getProjectSettings().getAvailableLanguages()) {
			columnIdentifiers.add(language.getCode());
			columnClasses.add(Boolean.class);
			headerObjects.add(language);
			formatAdapters.add(new FormatAdapter() { 
				@Override public Object getValue(FormatInfo info) {
					if (info.getLanguages() == null) {
						// Unlike the ratio columns, a missing language list gives null rather than
						// false to the renderer.
						return null;
					} else {
						return info.getLanguages().contains(language);
					}
				}
				@Override public void setValue(FormatInfo info, Object value) {
					try {
						boolean boolValue = (Boolean) value;
						if (boolValue) {
							if (info.getLanguages() == null) {
								info.setLanguages(new ArrayList<SpotLanguage>());
							}
							info.getLanguages().add(language);
						} else {
							info.getLanguages().remove(language);
						}
					} catch (Exception e) {
						// do nothing
					}
				}
				@Override public TableCellRenderer getTableCellRenderer() {
					return new BooleanCellRenderer();
				}
				@Override public TableCellEditor getTableCellEditor() {
					return null;
				}
			});
		}
		
	
		columnIdentifiers.add(Localization.getCaption("grid.clean"));
		columnClasses.add(Boolean.class);
		headerObjects.add(null);
		formatAdapters.add(new FormatAdapter() { 
			@Override public Object getValue(FormatInfo info) {
				return info.isClean();
			}
			@Override public void setValue(FormatInfo info, Object value) {
				try {
					boolean boolValue = (Boolean) value;
					info.setClean(boolValue);
				} catch (Exception e) {
					// do nothing
				}
			}
			@Override public TableCellRenderer getTableCellRenderer() {
				return new BooleanCellRenderer();
			}
			@Override public TableCellEditor getTableCellEditor() {
				return null;
			}
		});
		
		columnIdentifiers.add(Localization.getCaption("grid.adaptions"));
		columnClasses.add(String.class);
		headerObjects.add(null);
		formatAdapters.add(new FormatAdapter() { 
			@Override public Object getValue(FormatInfo info) {
				// The adaptions count is shown only as text; setValue ignores it, and
				// isCellEditable also excludes this last column.
				return String.format("%s", info.getAdaptions());
			}
			@Override public void setValue(FormatInfo info, Object value) {
				// read-only column
			}
			@Override public TableCellRenderer getTableCellRenderer() {
				return new StringCellRenderer();
			}
			@Override public TableCellEditor getTableCellEditor() {
				return null;
			}
		});
	
		
		// This must run after all adapters exist, because each row's width is taken from
		// formatAdapters.size().
		updateDataVector();
	}
	
	public void updateDataVector() {
		rowItems = new Vector<Object>();
		dataVector = new Vector<Vector>();
		CalculationProject project = GuiController.getProject();
		// Example: title A with two formats fills rows 0 (A), 1 and 2, and the next title starts
		// at row 3.
		for (Title title : project.getProjectSettings().getTitles()) {
			rowItems.add(title);
			Vector<Object> titleRow = new Vector<Object>();
			titleRow.add(title.getName());
			// Title rows are padded with nulls up to the full column count so all rows have the
			// same width.
			for (int i = 1; i < formatAdapters.size(); i++) {
				titleRow.add(null);
			}
			dataVector.add(titleRow);
			// A title whose format list is null gets only its header row.
			if (title.getFormats() != null) {
				for (FormatInfo format : title.getFormats()) {
					rowItems.add(format);
					Vector<Object> formatRow = new Vector<Object>();
					for (FormatAdapter adapter : formatAdapters) {
						formatRow.add(adapter.getValue(format));
					}
					dataVector.add(formatRow);
				}
			}
		}
	}
	
	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}

	public Vector<Vector> getRowData() {
		return dataVector;
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses.get(column);
	}

	@Override
	public boolean isCellEditable(int row, int columns) {
		// Column 0 is always editable: the title name in title rows and the duration in format
		// rows.
		if (columns == 0) {
			return true;
		}
		Object dataItem = rowItems.get(row);
		if (dataItem == null) {
			return false;
		}
		// With two ratios and one language there are 3+2+1+2 = 8 adapters, so columns 0–6 of
		// format rows are editable and column 7 is not. The class check is exact, so a subclass of
		// FormatInfo would not match.
		if (dataItem.getClass() == FormatInfo.class && columns < formatAdapters.size() - 1) {
			return true;
		}
		return false;
	}

	public TableColumnModel getTableColumnModel() {
		TableColumnModel columns = new DefaultTableColumnModel();
		for (int i=0; i<getColumnCount(); i++) {
			String columnName = getColumnName(i);
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnName);
			
			if (i == 0) {
				column.setCellEditor(new StringCellEditor());
			}
			
			// This branch is taken only if the table has more columns than adapters.
			if (i >= formatAdapters.size()) {
				column.setCellRenderer(new TitlesTableCellRenderer(new BooleanCellRenderer()));
				column.setCellEditor(new StringCellEditor());
			} else {
				// Every column's own renderer is wrapped in TitlesTableCellRenderer, and each call
				// creates fresh renderer instances.
				column.setCellRenderer(new TitlesTableCellRenderer(formatAdapters.get(i)
				                                                  .getTableCellRenderer()));
				if (formatAdapters.get(i)
                                  .getTableCellEditor() != null) {
					column.setCellEditor(formatAdapters.get(i)
						    			 	   .getTableCellEditor());
				}
			}
			
			columns.addColumn(column);
		}
		return columns;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Im Domain-Projekt entsprechende Title oder FormatInfo aktualisieren
		Object dataItem = rowItems.get(row);
		if (dataItem == null) { 
			return;
		}

		// Title rows accept only column 0. An edit in any other column still causes the rebuild
		// below.
		if (dataItem.getClass() == Title.class && column == 0) {
			Title title = (Title) dataItem;
			title.setName((String) value);
		}
		
		if (dataItem.getClass() == FormatInfo.class) {
			FormatInfo info = (FormatInfo) dataItem;
			// The column index picks the adapter, so an edit in column 0 of a format row sets the
			// duration.
			FormatAdapter adapter = formatAdapters.get(column);
			adapter.setValue(info, value);
		}
		
		// Tabellendaten komplett neu aus dem Projekt aufbauen
		updateDataVector();
		
		// The rebuild replaces all rows, but only the edited row is announced as changed.
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Returns either a Title or a FormatInfo, so callers must check the type.
	 */
	public Object getItemAt(int row) {
		return rowItems.get(row);
	}
	
	public Object getHeaderObjectAt(int column) {
		// A column beyond the recorded header objects gives null instead of throwing.
		if (headerObjects.size() <= column) {
			return null;
		}
		return headerObjects.get(column);
	}
	
}
