package net.midaro.cmc.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Flow layout whose preferred and minimum sizes are those of the wrapped rows: the components are
 * laid out in as many lines as the container's width needs, and the height covers all of them.
 */
public class WrapLayout extends FlowLayout {

	private static final long serialVersionUID = -7436125611962536427L;

	public WrapLayout(int align) {
		super(align);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		// Held under the tree lock, as AWT requires while components are read for layout.
		synchronized (target.getTreeLock()) {
			// Before the container has a width, everything counts as one line.
			int targetWidth = target.getWidth() > 0 ? target.getWidth() : Integer.MAX_VALUE;
			Insets insets = target.getInsets();
			// hgap is kept at both edges as FlowLayout does; width 300, insets 5 and 5, hgap 5
			// leave 300 - 10 - 10 = 280 per line.
			int maxWidth = targetWidth - insets.left - insets.right - getHgap() * 2;

			Dimension size = new Dimension(0, 0);
			int lineWidth = 0;
			int lineHeight = 0;
			for (Component component : target.getComponents()) {
				if (!component.isVisible())
					continue;
				Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
				// A component wider than maxWidth still gets a line of its own, since lineWidth is
				// 0 when it starts one.
				if (lineWidth > 0 && lineWidth + getHgap() + d.width > maxWidth) {
					addLine(size, lineWidth, lineHeight);
					lineWidth = 0;
					lineHeight = 0;
				}
				if (lineWidth > 0)
					lineWidth += getHgap();
				lineWidth += d.width;
				lineHeight = Math.max(lineHeight, d.height);
			}
			// Adds the last line, which the loop never closes; with no visible component this adds
			// an empty line of height 0.
			addLine(size, lineWidth, lineHeight);

			size.width += insets.left + insets.right + getHgap() * 2;
			size.height += insets.top + insets.bottom + getVgap() * 2;
			return size;
		}
	}

	private void addLine(Dimension size, int lineWidth, int lineHeight) {
		size.width = Math.max(size.width, lineWidth);
		// vgap goes only between lines; the outer gaps are added once at the end.
		if (size.height > 0)
			size.height += getVgap();
		size.height += lineHeight;
	}
}
