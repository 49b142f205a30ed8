package net.midaro.cmc.gui.tab.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.CurrenciesGridModel;
import net.midaro.cmc.gui.model.CurrenciesModel;
import net.midaro.cmc.gui.renderer.NumberCellRenderer;
import net.midaro.cmc.gui.renderer.StringCellRenderer;

/**
 * @brief The tab panel to set the properties for the currencies.
 */
public class CurrenciesTabPanel extends JPanel implements TableModelListener {

	private static final long serialVersionUID = -2124427212752658286L;	  //!< See: Serializable interface.
	private static final Color dropDownColor = Color.white;				  //!< The color of the drop down controls.

	private static final int currencyColumnWidth = 70;					  //!< Currency column width in pixels.
	private static final int exchangeRateColumnWidth = 100;				  //!< Exchange rate column width in pixels.

	private JComboBox internalCurrencyComboBox;							  //!< The currency to use by default in the calculations.
	private JComboBox defaultCurrencyComboBox;							  //!< The abroad currency to be the default.

	private static final Insets contentInsets = new Insets(51, 4, 51, 4); //!< The Insets used inside the tab panel.
	private Grid grid;													  //!< The grid with the currencies and their exchange rate to the internal currency.
	private CurrenciesGridModel gridModel;						          //!< The model of the grid with the currencies and their exchange rate to the internal currency.

	/*! \fn CurrenciesTabPanel
	 *  \brief Builds the currencies tab where you can set the exchange rates.
	 */
	public CurrenciesTabPanel() {

		JPanel content = new JPanel();
		
		// Give a background to the panel color.
		content.setBackground(GuiController.getGuiSettings().getPanelColor());
		this.setBackground(GuiController.getGuiSettings().getPanelColor());
		this.setPreferredSize(GuiController.getGuiSettings().getTabSize());
		
		Insets i = new Insets(3, 3, 3, 3);

		JPanel gridPanel = new JPanel();				   // The panel where is the grid.
		Dimension gridSize = new Dimension(190, 200);	   // The size of the grid.
		gridPanel.setPreferredSize(gridSize);			   // Set the size of the grid.
		gridPanel.setMinimumSize(gridSize);				   // Also set the minimum size for the grid.
		JPanel buttonsPanel = new JPanel();				   // The panel for the buttons.

		// Settings for the grid panel.
		gridPanel.setBackground(GuiController.getGuiSettings().getPanelColor());
		gridPanel.setOpaque(true);
		buttonsPanel.setBackground(GuiController.getGuiSettings().getPanelColor());
		buttonsPanel.setLayout(new GridBagLayout());
		buttonsPanel.setOpaque(true);

		/*
		 * Add the grid to the panel.
		 */

		// The model of the grid.
		gridModel = new CurrenciesGridModel();
		// Registering before the grid exists means every model change re-colours the cells through
		// tableChanged.
		gridModel.addTableModelListener(this);
		
		// The column model of the grid.
		TableColumnModel columns = gridModel.getTableColumnModel();

		// Add the grid with its model and columns.
		grid = new Grid(gridModel, columns);
		// Auto-resize is turned off so the fixed column widths below stay in effect, and the
		// scroll pane scrolls horizontally when they overflow.
		this.grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Adjust the width of the columns.
		grid.getColumn(Localization.getCaption("currency")).setPreferredWidth(currencyColumnWidth);
		grid.getColumn(Localization.getCaption("exchangeRate")).setPreferredWidth(exchangeRateColumnWidth);	

		// Add scroll pane to the grid.
		JScrollPane scrollPane = new JScrollPane(this.grid);
		scrollPane.setPreferredSize(GuiController.getGuiSettings().getLargeScrollPaneSize());
		gridPanel.add(scrollPane);
		
		JButton newButton = new JButton(Localization.getCaption("new"));
		newButton.addActionListener(new ActionListener() {
				
			@Override
			public void actionPerformed(ActionEvent e) {

				// Check if no input error exists in the grid.
				if( !gridModel.isErrorInGrid() && !gridModel.isEmptyRow() )
				{
					// Committing the open editor first lets its value be validated before a new
					// row shifts the indices.
					stopCellEditing();
					
					// Clear selection from the grid.
					grid.clearSelection();
					
					// Add a new row after the selected row and select the row we've added.
					gridModel.insertRow(grid.getSelectedRow());
					// insertRow is given the index after clearSelection, so the selected row here
					// is normally -1 and the new row is placed according to insertRow's handling
					// of -1.
					if( grid.getSelectedRow() != -1 )
					{
						CurrenciesTabPanel.this.grid.getSelectionModel().setSelectionInterval(CurrenciesTabPanel.this.grid.getSelectedRow(), 
								   CurrenciesTabPanel.this.grid.getSelectedRow());
					}
					else
					{
						// With nothing selected, the last row is selected, on the assumption that
						// insertRow appended there.
						CurrenciesTabPanel.this.grid.getSelectionModel().setSelectionInterval(CurrenciesTabPanel.this.gridModel.getRowCount()-1, 
																							  CurrenciesTabPanel.this.gridModel.getRowCount()-1);
					}
				}

				// Check if there are no rows in the grid, add one.
				if(gridModel.getDataVector().size() == 0)
				{
					gridModel.insertRow(0);					
				}
			}
		});

		JButton deleteButton = new JButton(Localization.getCaption("delete"));
		deleteButton.addActionListener(new ActionListener() {
				
			@Override
			public void actionPerformed(ActionEvent e) {
				// Committing the editor first keeps a half-typed value from being written into a
				// row after the delete shifts the rows.
				stopCellEditing();
				gridModel.deleteRow(grid.getSelectedRow());
			}
		});

		// Place the buttons on the panel.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.insets = i;
		c.anchor = GridBagConstraints.NORTHWEST;
		buttonsPanel.add(newButton, c);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.5;
		c.insets = i;
		c.anchor = GridBagConstraints.NORTHWEST;
		buttonsPanel.add(deleteButton, c);
		
		/*
		 * The drop down menus.
		 */

		// The drop down menu for the currency and the exchange rate.
		internalCurrencyComboBox = new JComboBox();
		internalCurrencyComboBox.setBackground(dropDownColor);		

		// Make the drop down value plain.
		internalCurrencyComboBox.setFont(new Font(internalCurrencyComboBox.getFont().getFamily(), Font.PLAIN, internalCurrencyComboBox.getFont().getSize()));
		
		// The model of the combo box.
		CurrenciesModel cm = new CurrenciesModel();

		internalCurrencyComboBox.setModel(cm);

		// Update the combo box with the internalCurrency.
		internalCurrencyComboBox.setSelectedItem(GuiController.getProject().getProjectSettings().getInternalCurrency().getCurrencyCode());

		// Add an action listener to the internalCurrencyComboBox.
		internalCurrencyComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Get the selected item.
				JComboBox cb = (JComboBox) e.getSource();
				// getSelectedItem is dereferenced directly, so this assumes the model always has a
				// selection when it fires.
				String selectedCurrencyCode = cb.getSelectedItem().toString();
				
				// Update the new internal currency under controller.
				// Iterate through the available currencies to find the new currency.
				List<Currency> currencies = GuiController.getProject().getGenericSettings().getCurrencies();
				// If no currency code matches the selection, the current internal currency is kept
				// and set again.
				Currency selectedCurrency = GuiController.getProject().getProjectSettings().getInternalCurrency();

				// Find the newly selected currency.
				for(Currency currency : currencies)
				{					
					// If the currency code matches set the internal currency under controller.
					if( currency.getCurrencyCode().equalsIgnoreCase(selectedCurrencyCode) )
					{
						selectedCurrency = currency;
						break;
					}
				}

				GuiController.getProject().setInternalCurrency(selectedCurrency);
				
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().showSettingsPane();

				// Create a new gridModel from scratch for the new internal currency.
				CurrenciesTabPanel.this.gridModel = new CurrenciesGridModel();
				// The internal currency combo swaps in a new model that this panel is not
				// registered on, so later changes to that model do not reach tableChanged.
				CurrenciesTabPanel.this.grid.setModel(CurrenciesTabPanel.this.gridModel);
				
				GuiController.recalculate();
			}					

		});

		// The label for the drop down menu.
		JLabel internalCurrencyLabel = new JLabel(Localization.getCaption("internalCurrency"));
		internalCurrencyLabel.setFont(new Font(internalCurrencyLabel.getFont().getFamily(), Font.PLAIN, internalCurrencyLabel.getFont().getSize()));

		// Create the panel with the grid inside.
		content.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;		
		c.gridwidth = 2;
		c.insets = i;

		// Add a label above.
		JLabel messageLabel = new JLabel(Localization.getCaption("message.setCurrencyFirst"));
		messageLabel.setPreferredSize(new Dimension(400,50));
		messageLabel.setMinimumSize(new Dimension(400,50));
		content.add(messageLabel, c);
		
		c.anchor = GridBagConstraints.LINE_START;
		c.gridwidth = 1;
		c.gridy++;
		c.weightx = 0.5;		
		content.add(internalCurrencyLabel, c);
		c.gridx = 1;		
		content.add(internalCurrencyComboBox, c);
		
		// The drop down menu for the abroad currency to be the default.
		defaultCurrencyComboBox = new JComboBox();
		defaultCurrencyComboBox.setBackground(dropDownColor);

		// Make the drop down value plain.
		defaultCurrencyComboBox.setFont(new Font(defaultCurrencyComboBox.getFont().getFamily(), Font.PLAIN, defaultCurrencyComboBox.getFont().getSize()));				
		defaultCurrencyComboBox.setModel(new CurrenciesModel());					
		
		Currency defaultAbroadCurrency = GuiController.getProject().getProjectSettings().getDefaultAbroadCurrency();	
		
		// With no default abroad currency set, the combo is given "???" as its selection instead
		// of a currency code.
		defaultCurrencyComboBox.setSelectedItem(defaultAbroadCurrency == null ? "???" : defaultAbroadCurrency.getCurrencyCode());

		// Add an action listener to defaultAbroadCurrencyComboBox.		
		defaultCurrencyComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Get the selected item.
				JComboBox cb = (JComboBox) e.getSource();
				String selectedCurrencyCode = cb.getSelectedItem().toString();
				
				// Update the new default abroad currency under controller.
				// Iterate through the available currencies to find the new currency.
				List<Currency> currencies = GuiController.getProject().getGenericSettings().getCurrencies();
				// If no currency code matches the selection, the current default abroad currency
				// is kept and set again.
				Currency selectedCurrency = GuiController.getProject().getProjectSettings().getDefaultAbroadCurrency();
				
				// Find the newly selected currency.
				for(Currency currency : currencies)
				{					
					// If the currency code matches set the default abroad currency under controller.
					if( currency.getCurrencyCode().equalsIgnoreCase(selectedCurrencyCode) )
					{
						selectedCurrency = currency;
						break;
					}
				}

				GuiController.getProject().setDefaultAbroadCurrency(selectedCurrency);	
				
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().showSettingsPane();
				
			}					

		});

		// The label for the drop down menu.
		JLabel defaultCurrencyLabel = new JLabel(Localization.getCaption("defaultCurrency"));
		defaultCurrencyLabel.setFont(new Font(defaultCurrencyLabel.getFont().getFamily(), Font.PLAIN, defaultCurrencyLabel.getFont().getSize()));

		c.gridx = 0;
		c.gridy++;		
		c.weightx = 0.5;
		c.insets = i;
		content.add(defaultCurrencyLabel, c);
		c.gridx = 1;
		content.add(defaultCurrencyComboBox, c);

		// Field to set the date for the exchange rates.
		JLabel exchangeRateDateLabel = new JLabel(Localization.getCaption("exchangeRateDate"));
		exchangeRateDateLabel.setFont(new Font(exchangeRateDateLabel.getFont().getFamily(), Font.PLAIN, exchangeRateDateLabel.getFont().getSize()));		

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");  

		Date date = GuiController.getProject().getProjectSettings().getExchangeRateDate();	
		String dateText = date == null ? "" : simpleDateFormat.format(date);

		// Create a text field and update the feature whenever the focus is lost.
		JTextField exchangeRateDate = new JTextField(dateText);
		exchangeRateDate.setColumns(12);
		exchangeRateDate.setMinimumSize(new Dimension(120,20));
		exchangeRateDate.setPreferredSize(new Dimension(120,20));
		
		exchangeRateDate.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent event) { }

			@Override
			public void focusLost(FocusEvent event) {

				JTextField cb = (JTextField) event.getSource();
				
				// An empty field clears the exchange-rate date instead of being treated as a parse
				// error.
				if("".equals(cb.getText()))
				{
	  				GuiController.getProject().getProjectSettings().setExchangeRateDate(null);   
				}
				else
				{
					// A new formatter is made on each call, matching the "dd.MM.yyyy" format used
					// to display the date.
					SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd.MM.yyyy");  
	  				
	  				try {
	  					// SimpleDateFormat is lenient by default, so a value such as 32.01.2020
	  					// rolls over to a valid date instead of failing.
	  					Date d = simpleDateFormat2.parse(cb.getText());
	  					GuiController.getProject().getProjectSettings().setExchangeRateDate(d);   
	  				}
	  				catch(Exception e) {
	  					GuiController.alert("grid.inputError", "grid.dateNotCorrect");
	  				}
				}
			}
		});			
		
		exchangeRateDate.setOpaque(false);
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.5;
		c.insets = i;
		content.add(exchangeRateDateLabel, c);
		c.gridx = 1;
		content.add(exchangeRateDate, c);

		c.gridx = 0;
		c.gridy++;
		content.add(gridPanel, c);
		c.gridx = 1;
		content.add(buttonsPanel, c);
		
		// The currency memo label for the costing.
		JLabel currencyMemoLabel = new JLabel(Localization.getCaption("currencyMemoLabel"));
		currencyMemoLabel.setFont(new Font(currencyMemoLabel.getFont().getFamily(), Font.BOLD, currencyMemoLabel.getFont().getSize()));

		// Place the currency memo label.
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		// From this row on, the layout uses different insets for the memo rows.
		c.insets = new Insets(5,0,5,5);
		content.add(currencyMemoLabel, c);

		// Define the radio buttons.
		ButtonGroup currencyMemoOptions = new ButtonGroup();

		JRadioButton currencyMemoOption0 = new JRadioButton(Localization.getCaption("currencyMemoLabelDefault"));
		JRadioButton currencyMemoOption1 = new JRadioButton(Localization.getCaption("currencyMemoLabelCustom"));
		
		currencyMemoOption0.setOpaque(false);
		currencyMemoOption1.setOpaque(false);

		// Group the radio buttons.
		currencyMemoOptions.add(currencyMemoOption0);
		currencyMemoOptions.add(currencyMemoOption1);	

		// Define the custom text field.
		final JTextField currencyMemoText = new JTextField();
		currencyMemoText.setColumns(60);
		currencyMemoText.setMinimumSize( new Dimension(450, 20) );
		currencyMemoText.setSize( new Dimension(450, 20) );
		currencyMemoText.setEnabled(GuiController.getProject().getGenericSettings().isUseCustomCurrencyMemo());

		currencyMemoText.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {

				JTextField tf = (JTextField) e.getSource();
				// The memo is saved on every focus loss, even while the default option has the
				// field disabled.
				GuiController.getProject().getGenericSettings().setCurrencyMemo(tf.getText());
			}

			@Override
			public void focusGained(FocusEvent e) {
			}

		});

		// Select the option and the text from the settings.
		if( GuiController.getProject().getGenericSettings().isUseCustomCurrencyMemo() )
		{
			currencyMemoOption1.setSelected(true);
			currencyMemoText.setText(GuiController.getProject().getGenericSettings().getCurrencyMemo());
		}
		else
		{
			currencyMemoOption0.setSelected(true);

			// Set the text of the first option.
			currencyMemoText.setText(Localization.getCaption("exchangeRateInfo"));			
		}

		currencyMemoOption0.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent actionEvent) {

				// Get the button that was clicked on.
				JRadioButton btn = (JRadioButton) actionEvent.getSource();

				// If it's selected, switch to the default memo.
				if( btn.isSelected() ) 
				{
					GuiController.getProject().getGenericSettings().setUseCustomCurrencyMemo(false);
				}

				// Set the text.
				currencyMemoText.setText(Localization.getCaption("exchangeRateInfo"));
				
				currencyMemoText.setEnabled(false);
			}
		});		
		
		currencyMemoOption1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent actionEvent) {

				// Get the button that was clicked on.
				JRadioButton btn = (JRadioButton) actionEvent.getSource();

				// If it's selected, switch to the custom memo.
				if( btn.isSelected() ) 
				{
					GuiController.getProject().getGenericSettings().setUseCustomCurrencyMemo(true);
				}

				// Set the text.
				String text = GuiController.getProject().getGenericSettings().getCurrencyMemo();

				// When no custom memo has been stored yet, the field starts from the default
				// caption.
				if(text == null)
				{
					text = Localization.getCaption("exchangeRateInfo");
				}

				currencyMemoText.setText(text);
				
				currencyMemoText.setEnabled(true);
			}
		});
		
		// Place the options and the custom text box on the panel.
		JPanel currencyMemoPanel = new JPanel();
		currencyMemoPanel.add(currencyMemoOption0);
		currencyMemoPanel.add(currencyMemoOption1);
		currencyMemoPanel.setOpaque(false);
		
		c.gridx = 1;
		// The grid width of 3 is set on purpose, because the memo panel and the text field span
		// past the two-column layout used above.
		c.gridwidth = 3;
		c.insets = new Insets(0,0,0,0);
		content.add(currencyMemoPanel, c);
		c.gridy++;
		c.gridwidth = 3;
		content.add(currencyMemoText, c);

		// Add the content to the panel.
		setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = contentInsets;
		// Send content to the top left.
		c.anchor = GridBagConstraints.NORTHWEST;

		add(content, c);
		
		content.setOpaque(false);
		setOpaque(false);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.TableModelListener
	 */
	@Override
	public void tableChanged(TableModelEvent e) {

		// Color the grid.
		colorGrid();
		this.grid.repaint();
	}	

	/*! \fn stopCellEditing
	 *  \brief Stops the editing of a cell.
	 */
	private void stopCellEditing() {		

		// If the cell is being edited call it's stopCellEditing function.
		if(grid.getSelectedColumn() != -1) {

			CellEditor cellEditor = grid.getCellEditor();
			if(cellEditor != null)
			{
				cellEditor.stopCellEditing();
			}	
		}
	}	

	/*! \fn getGrid
	 *  \brief Returns a reference to the grid.
	 *  \return A reference to grid.
	 */
	public Grid getGrid() {
		return grid;
	}

	/*! \fn colorGrid
	 *  \brief Colors the grid after the occurrence of an input error or after table update.
	 */
	private void colorGrid() {

		for (int row = 0; row < grid.getRowCount(); row++)
		{
			for (int column = 0; column < grid.getColumnCount(); column++)
			{
				// If there is an error in the grid.
				if( gridModel.isErrorInGrid() ) 
				{

					// If the row is different from the row that caused the error and the selected row.
					if( row != gridModel.getErrorRow() && row != grid.getSelectedRow() ) 
					{
						// Select the correct color for the cell.
						TableCellRenderer renderer = grid.getCellRenderer(row, column);
						if( renderer instanceof StringCellRenderer )
						{
							if( grid.isCellEditable(row, column) )
							{
								((StringCellRenderer)renderer).colorRenderer(GuiController.getGuiSettings().getEditableCellColor());
							}								
							else
							{
								((StringCellRenderer)renderer).colorRenderer(GuiController.getGuiSettings().getNonEditableCellColor());
							}
						}
						else if( renderer instanceof NumberCellRenderer )
						{
							if( grid.isCellEditable(row, column) )
							{
								((NumberCellRenderer)renderer).colorRenderer(GuiController.getGuiSettings().getEditableCellColor());
							}
							else
							{
								((NumberCellRenderer)renderer).colorRenderer(GuiController.getGuiSettings().getNonEditableCellColor());
							}
						}
					}
				}
				else
				{							
					// Select the correct color for the cell.
					TableCellRenderer renderer = grid.getCellRenderer(row, column);
					if( renderer instanceof StringCellRenderer )
					{								
						((StringCellRenderer)renderer).colorRenderer(GuiController.getGuiSettings().getEditableCellColor());
					}
					else if( renderer instanceof NumberCellRenderer )
					{								
						((NumberCellRenderer)renderer).colorRenderer(GuiController.getGuiSettings().getEditableCellColor());					
					}
				}
			}
		}

		// The error row is reselected after colouring, so the marked error stays visible and in
		// focus.
		if( gridModel.isErrorInGrid() )
		{
			this.grid.getSelectionModel().setSelectionInterval(gridModel.getErrorRow(), gridModel.getErrorRow());			
		}
	}

	/*! \fn updateCurrencyCombos
	 *  \brief Updates the combo boxes in the settings tabs.
	 */
	public void updateCurrencyCombos() {
				
        // New models are built so the combos pick up the current currency list, and each selection
        // is restored only when that setting is not null.
        this.internalCurrencyComboBox.setModel(new CurrenciesModel());
        if (GuiController.getProject().getProjectSettings().getInternalCurrency() != null) {
        	internalCurrencyComboBox.setSelectedItem(GuiController.getProject().getProjectSettings().getInternalCurrency().getCurrencyCode());
        }
        
        this.defaultCurrencyComboBox.setModel(new CurrenciesModel());
        if (GuiController.getProject().getProjectSettings().getDefaultAbroadCurrency() != null) {
            this.defaultCurrencyComboBox.setSelectedItem(GuiController.getProject().getProjectSettings().getDefaultAbroadCurrency().getCurrencyCode());
        }
	}
	
	/*! \fn stopEditing
	 *  \brief Stops editing of fields on the tab.
	 */
	public void stopEditing() {		
		// Stop editing of the grid, so the data is fully set.
		grid.stopEditing();	
	}
	
}
