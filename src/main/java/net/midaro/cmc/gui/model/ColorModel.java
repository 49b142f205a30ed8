package net.midaro.cmc.gui.model;

import java.awt.Color;

/**
 * Item of a colour combo box: a colour and its caption. The caption is what the list shows.
 */
public class ColorModel {

	private Color color;
	private String caption;

	public ColorModel(Color color, String caption) {
		this.color = color;
		this.caption = caption;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public String toString() {
		// A combo box without its own renderer shows toString, so this is the text the user sees.
		return caption;
	}
}
