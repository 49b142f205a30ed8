/*
 * Loads two button images through Environment's resource lookup and shows them as icons in a frame
 * laid out left to right. The only assertion compares constants, so the test passes whenever
 * finding, loading and showing the images throws nothing.
 */
package net.midaro.cmc.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

import junit.framework.Assert;
import junit.framework.TestCase;

import net.midaro.cmc.controller.Environment;

public class JToggleButtonTest  extends TestCase {
	public void testJToggleButtonWithImageResource(){
		try {
            // If the system look and feel cannot be set, the error is only printed and the test
            // goes on with the default.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		
		URL url1 = Environment.getResourceUrl("button-de.png");
		URL url2 = Environment.getResourceUrl("button-en.png");
		
		ImageIcon icon1 = new ImageIcon(url1);
		ImageIcon icon2 = new ImageIcon(url2);
		
		JFrame frame = new JFrame("TestTheButton");
		JLabel button1 = new JLabel();
		button1.setIcon(icon1);
		
		JLabel button2 = new JLabel();
		button2.setIcon(icon2);
		
		Container contentPane= frame.getContentPane();
		contentPane.setLayout(new FlowLayout());
		contentPane.add(button1);
		contentPane.add(button2);
		frame.pack();
		// The frame is shown and never disposed.
		frame.setVisible(true);
		
		Assert.assertEquals(true, true);
	}
}
