package net.midaro.cmc.gui.component;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Label whose text is shown in the bold variant of its font.
 */
public class JBoldLabel extends JLabel {

	private static final long serialVersionUID = -6431538020146327175L;

	public JBoldLabel(String text) {
		super(text);
		// Only the style changes; the family and size of the label's font stay.
		setFont(getFont().deriveFont(Font.BOLD));
	}
}
