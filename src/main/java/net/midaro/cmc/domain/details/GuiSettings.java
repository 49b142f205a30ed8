/*
 * Keeps the look of the desktop UI in one place: colors, preferred sizes, insets and two
 * GridBagConstraints presets for data grids. The default colors come from SystemColor, so they
 * follow the platform's desktop color scheme. Getters hand out the stored objects themselves.
 * Dimension, Insets and GridBagConstraints are mutable, so changing a returned object in place
 * changes it for every later caller of this instance.
 */
package net.midaro.cmc.domain.details;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.SystemColor;

public class GuiSettings {
	private java.awt.Color tabbedPaneColor=SystemColor.controlLtHighlight;
	private java.awt.Color panelColor=SystemColor.window;
	private java.awt.Color tabColor=SystemColor.control;
	/**
	 * Edited and editable cells both start with the system text color, so they look alike until a
	 * setter changes one of them; non-editable cells use the text highlight color instead.
	 */
	private java.awt.Color editedCellColor=SystemColor.text;
	private java.awt.Color nonEditableCellColor=SystemColor.textHighlight; 
	private java.awt.Color editableCellColor=SystemColor.text;  
	/**
	 * The sizes nest: a tab is 5 pixels narrower and 20 shorter than the tabbed pane (775x530
	 * inside 780x550), and the scroll pane and data panel share 760x505.
	 */
	private java.awt.Dimension tabbedPaneSize=new java.awt.Dimension(780,550);
	private java.awt.Dimension tabSize=new java.awt.Dimension(775,530);
	private java.awt.Dimension scrollPaneSize=new java.awt.Dimension(760,505);
	/**
	 * The small and large scroll panes share the width 188 and differ only in height, 150 against
	 * 300. The large size has no setter, so it changes only through the returned Dimension.
	 */
	private java.awt.Dimension smallScrollPaneSize=new java.awt.Dimension(188,150);
	private java.awt.Dimension largeScrollPaneSize=new java.awt.Dimension(188,300);
	private java.awt.Dimension dataPanelSize=new java.awt.Dimension(760,505);
	/**
	 * Insets take top, left, bottom and right in that order. So the data insets leave no margin,
	 * and the settings insets leave 25 above and below and 10 at each side.
	 */
	private Insets dataInsets=new Insets(0,0,0,0);
	private GridBagConstraints dataGridContentConstraints;
	private GridBagConstraints dataGridScrollPaneConstraints;
	private Insets settingsInsets=new Insets(25,10,25,10);


	/**
	 * Both presets fill their cell in both directions and take weight 1 on each axis, so the grid
	 * or its scroll pane gets spare space when the container grows. Anchor NORTH matters only when
	 * the component is smaller than its cell. Only the scroll pane preset adds a margin: 10 at the
	 * top and sides and 8 at the bottom.
	 */
	public GuiSettings(){
		dataGridContentConstraints=new GridBagConstraints();
		dataGridContentConstraints.weightx=1d;
		dataGridContentConstraints.weighty=1d;
		dataGridContentConstraints.fill = GridBagConstraints.BOTH;
		dataGridContentConstraints.anchor=GridBagConstraints.NORTH;

		dataGridScrollPaneConstraints=new GridBagConstraints();
		dataGridScrollPaneConstraints.weightx=1d;
		dataGridScrollPaneConstraints.weighty=1d;
		dataGridScrollPaneConstraints.fill = GridBagConstraints.BOTH;
		dataGridScrollPaneConstraints.anchor=GridBagConstraints.NORTH;
		dataGridScrollPaneConstraints.insets=new Insets(10,10,8,10);
	}

	public java.awt.Color getTabbedPaneColor() {
		return tabbedPaneColor;
	}
	public void setTabbedPaneColor(java.awt.Color tabbedPaneColor) {
		this.tabbedPaneColor = tabbedPaneColor;
	}
	public java.awt.Color getPanelColor() {
		return panelColor;
	}
	public void setPanelColor(java.awt.Color panelColor) {
		this.panelColor = panelColor;
	}
	public java.awt.Color getTabColor() {
		return tabColor;
	}
	public void setTabColor(java.awt.Color tabColor) {
		this.tabColor = tabColor;
	}
	public java.awt.Dimension getTabbedPaneSize() {
		return tabbedPaneSize;
	}
	public void setTabbedPaneSize(java.awt.Dimension tabbedPaneSize) {
		this.tabbedPaneSize = tabbedPaneSize;
	}
	public java.awt.Dimension getTabSize() {
		return tabSize;
	}
	public void setTabSize(java.awt.Dimension tabSize) {
		this.tabSize = tabSize;
	}
	public java.awt.Dimension getDataPanelSize() {
		return dataPanelSize;
	}
	public void setDataPanelSize(java.awt.Dimension dataPanelSize) {
		this.dataPanelSize = dataPanelSize;
	}
	public Insets getDataInsets() {
		return dataInsets;
	}
	public void setDataInsets(Insets dataInsets) {
		this.dataInsets = dataInsets;
	}
	public java.awt.Dimension getScrollPaneSize() {
		return scrollPaneSize;
	}
	public void setScrollPaneSize(java.awt.Dimension scrollPaneSize) {
		this.scrollPaneSize = scrollPaneSize;
	}
	/**
	 * Gibt den Wert von smallScrollPaneSize zurück.
	 * @return Wert von smallScrollPaneSize.
	 */
	public java.awt.Dimension getSmallScrollPaneSize() {
		return smallScrollPaneSize;
	}
	/**
	 * Setzt den Wert von smallScrollPaneSize.
	 * @param aSmallScrollPaneSize Wert für smallScrollPaneSize.
	 */
	public void setSmallScrollPaneSize(java.awt.Dimension aSmallScrollPaneSize) {
		smallScrollPaneSize = aSmallScrollPaneSize;
	}
	/**
	 * Gibt den Wert von dataGridScrollPaneConstraints zurück.
	 * @return Wert von dataGridScrollPaneConstraints.
	 */
	public GridBagConstraints getDataGridScrollPaneConstraints() {
		return dataGridScrollPaneConstraints;
	}
	/**
	 * Setzt den Wert von dataGridScrollPaneConstraints.
	 * @param aDataGridScrollPaneConstraints Wert für dataGridScrollPaneConstraints.
	 */
	public void setDataGridScrollPaneConstraints(GridBagConstraints aDataGridScrollPaneConstraints) {
		dataGridScrollPaneConstraints = aDataGridScrollPaneConstraints;
	}
	/**
	 * Gibt den Wert von dataGridContentConstraints zurück.
	 * @return Wert von dataGridContentConstraints.
	 */
	public GridBagConstraints getDataGridContentConstraints() {
		return dataGridContentConstraints;
	}
	/**
	 * Setzt den Wert von dataGridContentConstraints.
	 * @param aDataGridContentConstraints Wert für dataGridContentConstraints.
	 */
	public void setDataGridContentConstraints(GridBagConstraints aDataGridContentConstraints) {
		dataGridContentConstraints = aDataGridContentConstraints;
	}
	/**
	 * Gibt den Wert von settingsInsets zurück.
	 * @return Wert von settingsInsets.
	 */
	public Insets getSettingsInsets() {
		return settingsInsets;
	}
	/**
	 * Setzt den Wert von settingsInsets.
	 * @param aSettingsInsets Wert für settingsInsets.
	 */
	public void setSettingsInsets(Insets aSettingsInsets) {
		settingsInsets = aSettingsInsets;
	}
	
	public java.awt.Color getEditedCellColor() {
		return editedCellColor;
	}
	
	public void setEditedCellColor(java.awt.Color value){
		editedCellColor=value;
	}

	public Dimension getLargeScrollPaneSize() {
		return largeScrollPaneSize;
	}

	public java.awt.Color getNonEditableCellColor() {
		return nonEditableCellColor;
	}

	public void setNonEditableCellColor(java.awt.Color nonEditableCellColor) {
		this.nonEditableCellColor = nonEditableCellColor;
	}

	public java.awt.Color getEditableCellColor() {
		return editableCellColor;
	}

	public void setEditableCellColor(java.awt.Color editableCellColor) {
		this.editableCellColor = editableCellColor;
	}
}
