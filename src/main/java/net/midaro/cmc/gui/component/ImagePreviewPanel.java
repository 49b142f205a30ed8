/*
 * Shows a preview of the image file chosen in a JFileChooser, once the panel is added to the
 * chooser as a property change listener. On each selected-file change, propertyChange loads the
 * file, shrinks it to fit a 150-pixel square without enlarging it, and keeps the result in the
 * preview field. paintComponent reads that field and draws the icon centred.
 */
package net.midaro.cmc.gui.component;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * File chooser accessory that shows the selected image file, scaled down to fit.
 */
public class ImagePreviewPanel extends JPanel implements PropertyChangeListener {

	private static final long serialVersionUID = -5393512004406716457L;
	private static final int PREVIEW_SIZE = 150;

	private ImageIcon preview;

	public ImagePreviewPanel() {
		// Leaves a 5-pixel margin on each side of the 150-pixel preview area.
		setPreferredSize(new Dimension(PREVIEW_SIZE + 10, PREVIEW_SIZE + 10));
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
			return;

		// Cleared first, so a directory, a null selection or a non-image file removes the previous
		// preview.
		preview = null;
		File file = (File) e.getNewValue();
		if (file != null && file.isFile()) {
			ImageIcon icon = new ImageIcon(file.getPath());
			// Files that are no image have no size and show nothing.
			if (icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
				// Takes the smaller of the two fit ratios, capped at 1. A 600x300 image gives
				// min(0.25, 0.5) = 0.25 and becomes 150x75, while a 100x80 image keeps scale 1.
				double scale = Math.min(1d, Math.min((double) PREVIEW_SIZE / icon.getIconWidth(),
						(double) PREVIEW_SIZE / icon.getIconHeight()));
				// Each side is kept at least 1 pixel: a 3000x10 image scales by 0.05, so its
				// height of 0.5 becomes 1.
				preview = new ImageIcon(icon.getImage().getScaledInstance((int) Math.max(1, icon.getIconWidth() * scale),
						(int) Math.max(1, icon.getIconHeight() * scale), Image.SCALE_SMOOTH));
			}
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The icon is centred in the current panel size, so it stays centred when the chooser
		// resizes the accessory.
		if (preview != null)
			preview.paintIcon(this, g, (getWidth() - preview.getIconWidth()) / 2,
					(getHeight() - preview.getIconHeight()) / 2);
	}
}
