package net.midaro.cmc.gui.model;

import javax.swing.ImageIcon;

/**
 * Content of an icon cell (column type 10): the icon the grid draws, its tool tip, and the job a
 * click on it starts. The grid controllers override onIconClicked.
 */
public class IconCellModel {

	private ImageIcon icon;
	private String toolTip;

	/**
	 * Does nothing here, so a click on an icon whose model is not overridden starts no job.
	 */
	public void onIconClicked() {
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
}
