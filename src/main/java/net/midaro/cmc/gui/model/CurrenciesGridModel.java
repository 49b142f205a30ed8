/*
 * Edits the project's currency list as a grid of currency code and exchange rate. Rows whose index
 * is below currencies.size() mirror list entries by position; any further rows are blank pending
 * rows added by insertRow, which become currencies once a code is typed in. A duplicate or invalid
 * code sets an error state that locks every cell except the faulty one until the code is accepted
 * or a row is deleted. Deleting a currency is refused for the internal and the default abroad
 * currency; otherwise calculation entries that used it are moved back to one of those two. Every
 * code change also refreshes the currency combo boxes on the settings tab.
 */
package net.midaro.cmc.gui.model;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.editor.NumberCellEditor;
import net.midaro.cmc.gui.editor.StringCellEditor;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

public class CurrenciesGridModel extends DefaultTableModel {

	private static final long serialVersionUID = 8302668479334334995L;

	private final int CURRENCY_COLUMN = 0;
	private final int EXCHANGE_RATE_COLUMN = 1;

	/**
	 * errorInGrid tells isCellEditable whether to lock the grid; errorRow and errorColumn give the
	 * one cell that stays editable, and -1 in both means there is no such cell.
	 */
	private boolean errorInGrid = false;
	/**
	 * Set when insertRow adds a blank row and cleared once a code is entered into a pending row.
	 */
	private boolean emptyRow = false;

	private int errorRow = -1;
	private int errorColumn = -1;

	/**
	 * Row r maps to currencies.get(r) only while r < currencies.size().
	 */
	List<Currency> currencies;

	public CurrenciesGridModel() {
		super();
		Vector<Vector> vector = new Vector<Vector>();
		currencies = GuiController.getProject().getGenericSettings().getCurrencies();

		for (Currency currency : currencies) {
			Vector<Object> currentRow = new Vector<Object>();
			
			currentRow.add(currency.getCurrencyCode());
			currentRow.add(Localization
					.formatExchangeRate(currency.getExchangeRate()));

			vector.add(currentRow);
		}

		this.dataVector = vector;

		columnIdentifiers = new Vector<Object>();
		columnIdentifiers.add(Localization.getCaption("currency"));
		columnIdentifiers.add(Localization.getCaption("exchangeRate"));
	}

	public Vector<Object> getColumnNames() {
		return columnIdentifiers;
	}

	public Vector<Vector> getRowData() {
		return this.dataVector;
	}

	/**
	 * Appends a blank pending row that has no Currency behind it yet; the index argument is
	 * ignored.
	 */
	public void insertRow(@SuppressWarnings("unused") int index) {
		Vector<Object> newRow = new Vector<Object>();
		newRow.add("");
		newRow.add("");
		this.dataVector.add(newRow);
		emptyRow = true;
		fireTableDataChanged();
	}

	public void deleteRow(int index) {
		if (index != -1) {
			// Indexes at or beyond the list size are pending rows and are removed from the table
			// only.
			if (index < currencies.size()) {
				// display Two-Button-Dialog
				Object[] options = { Localization.getCaption("yes"),
						Localization.getCaption("no") };
				Grid grid = GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getSettingsCurrenciesTabPanel().getGrid();
				grid.getSelectionModel().addSelectionInterval(index, index);
				
				Currency c = currencies.get(index);
				
				// Protected currencies are matched by code against the project settings, not by
				// object identity.
				if(c.getCurrencyCode().equals(GuiController.getProject()
						.getProjectSettings().getInternalCurrency().getCurrencyCode()) ) {
					// can't delete internal currency
					JOptionPane.showMessageDialog(null,
							Localization.getCaption("grid.currencyCannotBeRemoved"),
							Localization.getCaption("menu.edit.deleteRow"),
							JOptionPane.INFORMATION_MESSAGE);
				} else if(c.getCurrencyCode().equals(GuiController.getProject()
						.getProjectSettings().getDefaultAbroadCurrency().getCurrencyCode())) {
					// can't delete default abroad currency
					JOptionPane.showMessageDialog(null,
							Localization.getCaption("grid.abroadCurrencyCannotBeRemoved"),
							Localization.getCaption("menu.edit.deleteRow"),
							JOptionPane.INFORMATION_MESSAGE);
				} else {
				
					int n = JOptionPane.showOptionDialog(null,
							Localization.getCaption("menu.edit.message.areYouSure"),
							Localization.getCaption("menu.edit.deleteRow"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
							null, options, options[1]);
	
					if (n == JOptionPane.YES_OPTION) {
						// delete main entry
						currencies.remove(currencies.get(index));
						dataVector.remove(index);
						updateComboBox();
						// After a deletion, entries using the deleted currency are reset to the
						// internal or default abroad currency by updateCurrencies.
						updateCurrencies();
					}
				}
			} else {
				// delete "pseudo" entry
				this.dataVector.remove(index);
			}
			// Clearing only the flag is enough to unlock the grid, because isCellEditable checks
			// the flag before the stored coordinates.
			if (errorInGrid) {
				errorInGrid = false;
			}


		} else {
			// display error because no row has been selected
			JOptionPane.showMessageDialog(null,
					Localization.getCaption("menu.edit.message.noRowSelected"),
					Localization.getCaption("menu.edit.deleteRow"),
					JOptionPane.INFORMATION_MESSAGE);
		}

		fireTableDataChanged();
		// The second event covers rows 0 to the current row count, in addition to the full
		// data-changed event.
		fireTableChanged(new TableModelEvent(this, 0, getRowCount()));

	}

	@Override
	public Class<?> getColumnClass(int column) {
		Class<?> dataType = super.getColumnClass(column);

		if (column == CURRENCY_COLUMN) {
			dataType = String.class;
		} else if (column == EXCHANGE_RATE_COLUMN) {
			dataType = BigDecimal.class;
		}

		return dataType;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Without an error every cell is editable.
		if (!errorInGrid) {
			return true;
		}
		
		// An error flag with no recorded cell locks nothing.
		if(errorRow == -1 && errorColumn == -1)
			return true;
		
		// no cell is editable, except the errorcell
		if (row == errorRow && errorColumn == column) {
			return true;
		} else {
			return false;
		}
	}

	public TableColumnModel getTableColumnModel() {
		TableColumnModel columns = new DefaultTableColumnModel();

		for (int i = 0; i < this.getColumnCount(); i++) {
			String columnName = this.getColumnName(i);

			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnName);

			// The column type is found by comparing the header text with the localized "currency"
			// caption; every other column is treated as numeric.
			if (columnName.equals(Localization
					.getCaption("currency"))) {
				column.setCellRenderer(new StringCellRenderer());
				column.setCellEditor(new StringCellEditor());
			} else {
				column.setCellRenderer(new NumberCellRenderer());
				column.setCellEditor(new NumberCellEditor());
			}

			columns.addColumn(column);
		}

		return columns;
	}

	/* set the value with the new value */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if(value.toString() != "") {

			if (column == CURRENCY_COLUMN) { // currency
				if (row < currencies.size()) {
					boolean contained = false;
					boolean rowModified = false;
					// The row's own index is skipped, so typing a row's existing code again is not
					// counted as a duplicate.
					for (int i = 0; i < currencies.size(); i ++) {
						Currency c = currencies.get(i);
						if (i != row) {
							if(value.toString().equals(c.getCurrencyCode())) {
								contained = true;
								break;
							}
						}
					}
					// Example: with currencies [EUR, USD], entering "EUR" in row 1 matches at i=0,
					// so errorRow becomes 1 and errorColumn 0, and only that cell stays editable.
					// The list is not changed.
					if(contained == true) {
						JOptionPane.showMessageDialog(null,
								Localization.getCaption("grid.currencyAlreadyInList"),
								Localization.getCaption("grid.inputError"),
								JOptionPane.INFORMATION_MESSAGE);
						
						errorInGrid = true;
						errorRow = row;
						errorColumn = column;
					} else {
						Currency c = currencies.get(row);
						// An unchanged code only clears the error state.
						if(!(value.toString().equals(c.getCurrencyCode()))) {
							rowModified = true;
						}
						if(rowModified==true){
							try {
								// The rate is parsed from the neighbouring cell's text, and a new
								// Currency replaces the old object at the same index. An
								// IllegalArgumentException from this block is reported as an
								// invalid currency, and a ParseException as an invalid number.
								BigDecimal exchangeRate = Localization.parseExchangeRate(getValueAt(row, EXCHANGE_RATE_COLUMN).toString());
								Currency currency = new Currency(value.toString(), exchangeRate);
								currencies.set(row, currency);
							
								errorInGrid = false;
								errorRow = -1;
								errorColumn = -1;
							} catch (IllegalArgumentException iae) {
								if(!value.toString().equals(""))
									JOptionPane.showMessageDialog(null,
											Localization.getCaption("grid.noValidCurrency"),
											Localization.getCaption("grid.inputError"),
											JOptionPane.INFORMATION_MESSAGE);
								
								errorInGrid = true;
								errorRow = row;
								errorColumn = column;
							} catch (ParseException e) {
								GuiController.alert("grid.inputError", "grid.noValidNumber");
								
								errorInGrid = true;
								errorRow = row;
								errorColumn = column;
							}
						} else {
							errorInGrid = false;
							errorRow = -1;
							errorColumn = -1;
						}
					}
				} else {
					// adding a new Currency
					emptyRow = false;
					
					// A pending row is not in the list yet, so all currencies are checked for a
					// duplicate without skipping any index.
					boolean contained = false;
					
					for (int i = 0; i < currencies.size(); i ++) {
						Currency c = currencies.get(i);
						if(value.toString().equals(c.getCurrencyCode())  ) {
							contained = true;
							break;
						}
					}
					if(contained == true){
						if(!value.toString().equals(""))
							JOptionPane.showMessageDialog(null,
									Localization.getCaption("grid.currencyAlreadyInList"),
									Localization.getCaption("grid.inputError"),
									JOptionPane.INFORMATION_MESSAGE);
						
						errorInGrid = true;
						errorRow = row;
						errorColumn = column;
						
					} else {
					
						try {
							// A currency added from a pending row starts with an exchange rate of
							// one and is appended to the end of the list.
							Currency currency = new Currency(value.toString(), BigDecimal.ONE);
							currencies.add(currency);
							updateComboBox();
							
							errorInGrid = false;
							errorRow = -1;
							errorColumn = -1;
						} catch (IllegalArgumentException iae) {
							if(!value.toString().equals(""))
								JOptionPane.showMessageDialog(null,
										Localization.getCaption("grid.noValidCurrency"),
										Localization.getCaption("grid.inputError"),
										JOptionPane.INFORMATION_MESSAGE);
							
							errorInGrid = true;
							errorRow = row;
							errorColumn = column;
						}
					}
				}
			} else {
				// exchange rate
				BigDecimal exchangeRate = GridModel
						.checkCurrencyExchangeRate(value);
				value = Localization.formatExchangeRate(exchangeRate);
	
				if (row < currencies.size()) {
					currencies.get(row).setExchangeRate(exchangeRate);
					
					GuiController.recalculate();
				}
			}
		}
			
		// The combo boxes are refreshed after every edit in the currency column, whether or not
		// the code was accepted.
		if(column == CURRENCY_COLUMN) {
			updateComboBox();
		}
			
		// The cell always receives the value, so a rejected code stays visible in the locked error
		// cell and can be corrected there.
		super.setValueAt(value, row, column);
		
	}
	
	/**
	 * Lets the caller know whether the grid is currently locked by an invalid or duplicate code.
	 */
	public boolean isErrorInGrid() {
		return errorInGrid;
	}
	
	/**
	 * True while a blank row added by insertRow has had no code entered into a pending row.
	 */
	public boolean isEmptyRow() {
		return emptyRow;
	}

	/**
	 * Row of the cell that stays editable during an error, or -1 if there is none.
	 */
	public int getErrorRow() {
		return errorRow;
	}
	
	/**
	 * Top-level interfaces with children have each child treated as a CalculationGroup; a
	 * childless one is handled only when it is itself a group. Internal entries whose currency is
	 * no longer listed get the internal currency, such external entries the default abroad one.
	 */
	private void updateCurrencies() {
		for(int i = 0; i < GuiController.getProject().getCalculationGroups().size(); i ++) {
			CalculationInterface calculationInterface = GuiController.getProject().getCalculationGroups().get(i);
			
			
			if(calculationInterface.getChildren().size() != 0) {
				for(int j = 0; j < calculationInterface.getChildren().size(); j++) {
					CalculationGroup childGroup = calculationInterface.getChildren().get(j);
					
					for(CalculationEntry currentEntry : childGroup.getInternalEntries()) {
						if(!isListed(currentEntry.getCurrency()))
							currentEntry.setCurrency(GuiController.getProject().getProjectSettings().getInternalCurrency());
					}
					for(CalculationEntry currentEntry : childGroup.getExternalEntries()) {
						if(!isListed(currentEntry.getCurrency()))
							currentEntry.setCurrency(GuiController.getProject().getProjectSettings().getDefaultAbroadCurrency());
					}
				}
			} else {
				if(calculationInterface instanceof CalculationGroup) {
					CalculationGroup currentGroup = (CalculationGroup) calculationInterface;
					
					for(CalculationEntry currentEntry : currentGroup.getInternalEntries()) {
						if(!isListed(currentEntry.getCurrency()))
							currentEntry.setCurrency(GuiController.getProject().getProjectSettings().getInternalCurrency());
					}
					for(CalculationEntry currentEntry : currentGroup.getExternalEntries()) {
						if(!isListed(currentEntry.getCurrency()))
							currentEntry.setCurrency(GuiController.getProject().getProjectSettings().getDefaultAbroadCurrency());
					}
				}
			}
			
			
		}
	}
	
	/**
	 * Matches by currency code, so a Currency object replaced by setValueAt still counts as listed
	 * if it has the same code.
	 */
	private boolean isListed(Currency currency) {
		for (Currency c : currencies) {
			if (c.getCurrencyCode().equals(currency.getCurrencyCode()))
				return true;
		}
		return false;
	}
	
	/**
	 * Pushes the current currency list into the combo boxes on the currencies settings tab.
	 */
	private void updateComboBox() {
		GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().getSettingsCurrenciesTabPanel().updateCurrencyCombos();
	}
	
}
