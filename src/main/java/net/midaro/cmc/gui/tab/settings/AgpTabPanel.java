/*
 * Shows two editable tables of AGP percentages per group, one captioned domestic and one abroad,
 * each with buttons to insert or delete a row. Both table models report their changes to this
 * panel. The panel then repaints both grids and asks the current project to resolve its agency
 * commissions again, so an edit in either table reaches the project at once. Before a row is
 * inserted or deleted, any cell editor still open in either grid is stopped, so the pending edit
 * is committed first. The two sections are stacked vertically, each with its caption above the
 * grid and its buttons to the right.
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
import net.midaro.cmc.gui.model.AgpExternalGridModel;
import net.midaro.cmc.gui.model.AgpInternalGridModel;

public class AgpTabPanel extends JPanel implements TableModelListener {

	private static final long serialVersionUID = -2154427212752658286L;

	/**
	 * Preferred pixel widths of the group and AGP percent columns. Auto resize is turned off, so
	 * these widths hold instead of being stretched to the viewport.
	 */
	private static final int groupColumnWidth = 70;
	private static final int agpPercentColumnWidth = 100;

	/**
	 * Minimum sizes for the stacked content as a whole and for each of the two sections.
	 */
	private static final Dimension mainContentSize = new Dimension(300, 390);
	private static final Dimension contentSize = new Dimension(150, 185);
	private static final Insets contentInsets = new Insets(0, 4, 0, 4);
	private static final Insets insets = new Insets(3, 3, 3, 3);
	/**
	 * The caption insets indent each section title 10 pixels from the left, against 3 for the grid
	 * and buttons.
	 */
	private static final Insets captionInsets = new Insets(3, 10, 3, 3);

	/**
	 * Kept as fields because tableChanged, stopCellEditing and stopEditing act on both grids.
	 */
	private Grid gridInternal;
	private AgpInternalGridModel gridModelInternal;
	private Grid gridExternal;
	private AgpExternalGridModel gridModelExternal;

	public AgpTabPanel() {

		JPanel content = new JPanel();
		JPanel contentInternal = new JPanel();
		JPanel contentExternal = new JPanel();

		this.setBackground(GuiController.getGuiSettings().getPanelColor());
		this.setPreferredSize(GuiController.getGuiSettings().getTabSize());

		content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
		content.setBackground(GuiController.getGuiSettings().getPanelColor());
		content.setOpaque(true);
		content.setMinimumSize(mainContentSize);

		contentInternal.setMinimumSize(contentSize);
		contentExternal.setMinimumSize(contentSize);
		contentInternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		contentExternal.setBackground(GuiController.getGuiSettings().getPanelColor());

		JLabel captionLabelInternal = new JLabel(Localization.getCaption("domestic"));
		JPanel gridPanelInternal = new JPanel();
		JPanel buttonsPanelInternal = new JPanel();
		gridPanelInternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		buttonsPanelInternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		buttonsPanelInternal.setLayout(new GridBagLayout());

		gridModelInternal = new AgpInternalGridModel();
		// The panel listens to each model. tableChanged touches both grid fields, so it expects
		// both to be set by the time a model fires.
		gridModelInternal.addTableModelListener(this);
		TableColumnModel columnsInternal = gridModelInternal.getTableColumnModel();
		gridInternal = new Grid(gridModelInternal, columnsInternal);
		gridInternal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// JTable.getColumn looks a column up by identifier and throws IllegalArgumentException if
		// none matches, so the model's column identifiers must equal these localized captions.
		gridInternal.getColumn(Localization.getCaption("group")).setPreferredWidth(groupColumnWidth);
		gridInternal.getColumn(Localization.getCaption("agpPercent")).setPreferredWidth(agpPercentColumnWidth);
		JScrollPane scrollPaneInternal = new JScrollPane(gridInternal);
		scrollPaneInternal.setPreferredSize(GuiController.getGuiSettings().getSmallScrollPaneSize());
		gridPanelInternal.add(scrollPaneInternal);

		JButton newButtonInternal = new JButton(Localization.getCaption("new"));
		newButtonInternal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
				// getSelectedRow returns -1 when no row is selected; how insertRow and deleteRow
				// treat that is left to the model.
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

		// Each GridBagConstraints is created fresh, so no setting carries over from the previous
		// component. Here New sits above Delete in one column, both filled to the column width.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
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
		// The caption spans both columns, so it sits above the grid and the button column.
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

		// The abroad section repeats the domestic one step for step, bound to the external model
		// and grid.
		JLabel captionLabelExternal = new JLabel(Localization.getCaption("abroad"));
		JPanel gridPanelExternal = new JPanel();
		JPanel buttonsPanelExternal = new JPanel();
		gridPanelExternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		buttonsPanelExternal.setBackground(GuiController.getGuiSettings().getPanelColor());
		buttonsPanelExternal.setLayout(new GridBagLayout());

		gridModelExternal = new AgpExternalGridModel();
		gridModelExternal.addTableModelListener(this);
		TableColumnModel columnsExternal = gridModelExternal.getTableColumnModel();
		gridExternal = new Grid(gridModelExternal, columnsExternal);
		gridExternal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		gridExternal.getColumn(Localization.getCaption("group")).setPreferredWidth(groupColumnWidth);
		gridExternal.getColumn(Localization.getCaption("agpPercent")).setPreferredWidth(agpPercentColumnWidth);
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

		content.add(contentInternal);
		content.add(contentExternal);

		// The single outer cell takes all spare space through weights of 1 and anchors content at
		// the top left, so the sections stay in that corner when the tab is larger.
		this.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = contentInsets;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(content, c);

		// Turning opacity off last overrides the earlier setOpaque(true), so the parent's
		// background shows through both this panel and content.
		content.setOpaque(false);
		this.setOpaque(false);
	}

	/**
	 * Runs for every change in either model. It repaints both grids whichever model fired, then
	 * asks the project held by GuiController to resolve its agency commissions again.
	 */
	public void tableChanged(TableModelEvent e) {
		gridInternal.repaint();
		gridExternal.repaint();
		GuiController.getProject().resolveAgencyCommissions();
	}

	public Grid getGridInternal() {
		return gridInternal;
	}

	/**
	 * Replacing a grid changes only the reference used by tableChanged, stopCellEditing and
	 * stopEditing; the table already placed in the layout stays.
	 */
	public void setGridInternal(Grid gridInternal) {
		this.gridInternal = gridInternal;
	}

	public Grid getGridExternal() {
		return gridExternal;
	}

	public void setGridExternal(Grid gridExternal) {
		this.gridExternal = gridExternal;
	}

	/**
	 * Commits an open cell edit in either grid. A selected column of -1 means no cell is selected,
	 * and getCellEditor returns null when nothing is being edited; in both cases that grid is left
	 * alone.
	 */
	private void stopCellEditing() {
		if (gridInternal.getSelectedColumn() != -1) {
			CellEditor cellEditor = gridInternal.getCellEditor();
			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}
		if (gridExternal.getSelectedColumn() != -1) {
			CellEditor cellEditor = gridExternal.getCellEditor();
			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}
	}

	/**
	 * Entry point for callers outside the panel, delegating to each Grid's own stopEditing,
	 * external grid first.
	 */
	public void stopEditing() {
		this.gridExternal.stopEditing();
		this.gridInternal.stopEditing();
	}

}
