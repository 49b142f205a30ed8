/*
 * Builds a settings tab with two editable tables of groups and percentages, one for domestic and
 * one for abroad, stacked vertically, each with New and Delete buttons to its right. The panel
 * listens to both table models. Any model change repaints both grids and then asks the project to
 * resolve its payroll categories, so edits take effect immediately. Each button first commits any
 * cell edit still open in either grid, then inserts or deletes relative to that grid's selected
 * row.
 */
package net.midaro.cmc.gui.tab.settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.model.LnkExternalGridModel;
import net.midaro.cmc.gui.model.LnkInternalGridModel;

/**
 * Панель с двумя таблицами групп и процентов: для внутренних и для зарубежных сотрудников.
 */
public class LnkTabPanel extends JPanel implements TableModelListener {

	private static final long serialVersionUID = -2114427212752658295L;
	
	/**
	 * Preferred widths in pixels for the group and percent columns; they hold only because
	 * auto-resize is switched off on both grids.
	 */
	private static final int groupColumnWidth = 70;
	private static final int lnkPercentColumnWidth = 100;
		
	/**
	 * Minimum size of the box that stacks both halves; each half gets contentSize as its own
	 * minimum.
	 */
	private static final Dimension mainContentSize = new Dimension(300, 390);
	private static final Dimension contentSize = new Dimension(150, 185);
	private static final Insets contentInsets = new Insets(0, 4, 0, 4);
	private static final Insets insets = new Insets(3, 3, 3, 3);
	/**
	 * Same as insets except a 10-pixel left inset, which indents the caption labels.
	 */
	private static final Insets captionInsets = new Insets(3, 10, 3, 3);

	/// Визуальный список элементов для таблицы
	private Grid gridInternal;

	/// Таблица для связи типов начислений с % ФОТ
	private LnkInternalGridModel gridModelInternal;

	/// Визуальный список для таблицы связи типов начислений с % ФОТ
	private Grid gridExternal;

	/// Таблица для связи зарубежных типов начислений с % ФОТ
	private LnkExternalGridModel gridModelExternal;

	/// Главная и единственный конструктор.
	public LnkTabPanel() {
		JPanel content = new JPanel();
		JPanel contentInternal = new JPanel();
		JPanel contentExternal = new JPanel();

		setBackground(GuiController.getGuiSettings().getPanelColor());
		setPreferredSize(GuiController.getGuiSettings().getTabSize());

		content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
		content.setBackground(GuiController.getGuiSettings().getPanelColor());
		content.setOpaque(true);
		content.setMinimumSize(mainContentSize);
		contentInternal.setMinimumSize(contentSize);
		contentExternal.setMinimumSize(contentSize);
		contentInternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		contentExternal.setBackground(GuiController.getGuiSettings().getPanelColor());

		//-------------------------------Local-------------------------------
		JLabel captionLabelInternal = new JLabel(Localization.getCaption("domestic"));

		JPanel gridPanelInternal = new JPanel();
		JPanel buttonsPanelInternal = new JPanel();

		gridPanelInternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		buttonsPanelInternal.setBackground(GuiController.getGuiSettings().getPanelColor());

		buttonsPanelInternal.setLayout(new GridBagLayout());

		// The panel registers as a listener on the model, so every row insert, delete or cell
		// commit in this table reaches tableChanged.
		gridModelInternal = new LnkInternalGridModel();
		gridModelInternal.addTableModelListener(this);
		TableColumnModel columnsInternal = gridModelInternal.getTableColumnModel();
		gridInternal = new Grid(gridModelInternal, columnsInternal);
		gridInternal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Columns are looked up by their localized header captions, so the model's column
		// identifiers must match the "group" and "lnkPercent" captions exactly or the lookup
		// fails.
		gridInternal.getColumn(Localization.getCaption("group")).setPreferredWidth(groupColumnWidth);
		gridInternal.getColumn(Localization.getCaption("lnkPercent")).setPreferredWidth(lnkPercentColumnWidth);

		JScrollPane scrollPaneInternal = new JScrollPane(gridInternal);
		scrollPaneInternal.setPreferredSize(GuiController.getGuiSettings().getSmallScrollPaneSize());
		gridPanelInternal.add(scrollPaneInternal);

		JButton newButtonInternal = new JButton(Localization.getCaption("new"));
		newButtonInternal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits any open edit before the row set changes, so the typed value is stored
				// in the row it was typed into rather than lost or applied after rows shift.
				stopCellEditing();

				// getSelectedRow yields -1 when no row is selected, and that value is passed to
				// the model unchanged; the model decides what an insert at that position means.
				gridModelInternal.insertRow(gridInternal.getSelectedRow());
			}
		});

		JButton deleteButtonInternal = new JButton(Localization.getCaption("delete"));
		deleteButtonInternal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();

				gridModelInternal.deleteRow(gridInternal.getSelectedRow());
			}
		});

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The buttons stack in one column, New at row 0 and Delete at row 1; horizontal fill gives
		// them a common width.
		buttonsPanelInternal.add(newButtonInternal, c);

		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.5;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		buttonsPanelInternal.add(deleteButtonInternal, c);


		contentInternal.setLayout(new GridBagLayout());

		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		// The caption spans both grid columns, so it sits above the table and the buttons alike,
		// anchored top-left.
		c.gridwidth = 2;
		c.weightx = 1;
		c.insets = captionInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		contentInternal.add(captionLabelInternal, c);

		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.5;
		c.insets = insets;
		contentInternal.add(gridPanelInternal, c);

		c = new GridBagConstraints();

		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0.5;
		c.insets = insets;
		contentInternal.add(buttonsPanelInternal, c);


		//-------------------------------External-------------------------------
		JLabel captionLabelExternal = new JLabel(Localization.getCaption("abroad"));

		JPanel gridPanelExternal = new JPanel();
		JPanel buttonsPanelExternal = new JPanel();

		gridPanelExternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		buttonsPanelExternal.setBackground(GuiController.getGuiSettings().getPanelColor());

		buttonsPanelExternal.setLayout(new GridBagLayout());

		gridModelExternal = new LnkExternalGridModel();
		gridModelExternal.addTableModelListener(this);
		TableColumnModel columnsExternal = gridModelExternal.getTableColumnModel();
		gridExternal = new Grid(gridModelExternal, columnsExternal);
		gridExternal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		gridExternal.getColumn(Localization.getCaption("group")).setPreferredWidth(groupColumnWidth);
		gridExternal.getColumn(Localization.getCaption("lnkPercent")).setPreferredWidth(lnkPercentColumnWidth);

		JScrollPane scrollPaneExternal = new JScrollPane(gridExternal);
		scrollPaneExternal.setPreferredSize(GuiController.getGuiSettings().getSmallScrollPaneSize());
		gridPanelExternal.add(scrollPaneExternal);

		JButton newButtonExternal = new JButton(Localization.getCaption("new"));
		newButtonExternal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();

				gridModelExternal.insertRow(gridExternal.getSelectedRow());
			}
		});

		JButton deleteButtonExternal = new JButton(Localization.getCaption("delete"));
		deleteButtonExternal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();

				gridModelExternal.deleteRow(gridExternal.getSelectedRow());
			}
		});

		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		buttonsPanelExternal.add(newButtonExternal, c);

		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.5;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		buttonsPanelExternal.add(deleteButtonExternal, c);


		contentExternal.setLayout(new GridBagLayout());

		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.weightx = 1;
		c.insets = captionInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		contentExternal.add(captionLabelExternal, c);

		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.5;
		c.insets = insets;
		contentExternal.add(gridPanelExternal, c);

		c = new GridBagConstraints();

		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0.5;
		c.insets = insets;
		contentExternal.add(buttonsPanelExternal, c);


		// BoxLayout along the page axis places the domestic half above the abroad half in the
		// order they are added.
		content.add(contentInternal);
		content.add(contentExternal);

		setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = contentInsets;
		c.anchor = GridBagConstraints.NORTHWEST;
		// NORTHWEST anchoring with weights of 1 keeps the content pinned to the top-left while the
		// tab's extra space stays empty.
		add(content, c);

		// These calls override the earlier setOpaque(true), so neither the content box nor this
		// panel fills its own background.
		content.setOpaque(false);
		setOpaque(false);
	}

	/**
	 * Called for changes in either model, so both grids are repainted each time, even if only one
	 * table changed.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		gridInternal.repaint();
		gridExternal.repaint();

		// Recomputes payroll categories after every change to either table, including each
		// committed cell edit.
		GuiController.getProject().resolvePayrollCategories();
	}

	/// Геттер таблицы для внутренних типов начислений
	public Grid getGridInternal() {
		return gridInternal;
	}

	/// Сеттер таблицы для внутренних типов начислений
	public void setGridInternal(Grid gridInternal) {
		// Replacing the grid changes only what tableChanged and the editing helpers act on; the
		// table shown in the scroll pane is still the one built in the constructor.
		this.gridInternal = gridInternal;
	}

	/// Геттер таблицы для зарубежных типов начислений
	public Grid getGridExternal() {
		return gridExternal;
	}

	/// Сеттер таблицы для зарубежных типов начислений
	public void setGridExternal(Grid gridExternal) {
		this.gridExternal = gridExternal;
	}

	/* $if COMMENTS $ @cond ENG */
	/// Safe call cell editor's stopCellEditing method.
	/* $else $ @cond RUS */
	/// Безопасный вызов редактора ячеек методом stopCellEditing
	/* $end $ */
	private void stopCellEditing() {
		// A selected column of -1 means no cell is selected in this grid, so the editor lookup is
		// skipped. Otherwise a non-null editor is told to stop, which commits its value to the
		// model and so fires tableChanged.
		if (gridInternal.getSelectedColumn() != -1) {
			CellEditor cellEditor = gridInternal.getCellEditor();

			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}

		// Both grids are checked on every button press, so an edit left open in the other table is
		// committed as well.
		if (gridExternal.getSelectedColumn() != -1) {
			CellEditor cellEditor = gridExternal.getCellEditor();

			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}
	}

	/* $if COMMENTS $ @cond ENG */
	/// Forced to stop editing if any
	/* $else $ @cond RUS */
	/// Принудительно прекращает редактирование в случае, если оно идет
	/* $end*/
	public void stopEditing() {
		// Delegates to each grid's own stopEditing, abroad grid first and then domestic; callers
		// outside the panel use this to end editing.
		gridExternal.stopEditing();
		gridInternal.stopEditing();
	}
}
