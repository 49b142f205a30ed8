package net.midaro.cmxviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import net.midaro.cmxviewer.controller.CmxController;
import net.midaro.cmxviewer.gui.menu.Menu;

/**
 * Frame of the cmx file viewer: menu, header (toolbar and project info) on top, summary body
 * below. Closing it disposes only this window; the main windows stay open.
 */
public class CmxWindow extends JFrame {

	private static final long serialVersionUID = 2964870337612085716L;

	public CmxWindow(CmxController controller) {
		setTitle(controller.getFilePath());
		setJMenuBar(new Menu(controller));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new HeaderPanel(controller), BorderLayout.NORTH);
		getContentPane().add(new BodyPanel(controller), BorderLayout.CENTER);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(640, 480));
		// pack runs after all parts are added so the size fits them, and before centring, which
		// needs the final size.
		pack();
		// With null the window is centred on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}

}
