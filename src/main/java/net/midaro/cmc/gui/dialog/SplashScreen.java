package net.midaro.cmc.gui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.action.GenericAction;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Provides the applications splash screen, which also serves as the about
 * dialog.
 * 
 */
public class SplashScreen extends JFrame implements WindowListener {

    /** serialVersionUID */
    private static final long serialVersionUID = 4787212903329270672L;

    /** The date when the screen was first displayed. */
    private Date startDate;

    /** The version label. */
    private JLabel version;

    /** The copyright note. */
    private JLabel copy;

    /** The company. */
    private JLabel company;

    /** The licensed to (customer). */
    private JLabel licensedTo;

    /** The close button. Displayed when shown as about dialog. */
    private JButton closeButton;
    /** The Logger Object. */
    private Logger log = LogManager.getLogger(SplashScreen.class);

    /** The default height. */
    final int defaultHeight = 200;

    /** The default width. */
    final int defaultWidth = 600;

    /**
     * Displays the splash screen.
     */
    public void display() {
        // Kept on top so the splash stays visible while the main window is being built. startDate
        // is the reference point for the minimum display time in close.
        this.setAlwaysOnTop(true);
        this.startDate = new Date();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        // Centred on the screen. For example, a 1920x1080 screen gives (660, 440) for the 600x200
        // window.
        int xPos = (screenSize.width - this.defaultWidth) / 2;
        int yPos = (screenSize.height - this.defaultHeight) / 2;

        this.setBounds(xPos, yPos, this.defaultWidth, this.defaultHeight);
        // A null layout means every child is placed by the absolute bounds set below.
        this.setLayout(null);

        // The text column starts at x=200, presumably clear of artwork on the left of the
        // background image.
        final int templeft = 200;

        Color fontColor = Color.darkGray;

        JLabel title = new JLabel(GuiController.getApplicationTitle());
        Font font = title.getFont().deriveFont(Font.BOLD, 20f);
        title.setFont(font);
        title.setForeground(fontColor);
        title.setBounds(templeft, 43, 600, 24);
        this.add(title);

        this.version = new JLabel();
        font = this.version.getFont().deriveFont(Font.PLAIN, 14f);
        this.version.setFont(font);
        this.version.setForeground(fontColor);
        this.version.setBounds(templeft, 65, 300, 20);
        this.add(this.version);

        this.copy = new JLabel();
        font = this.copy.getFont().deriveFont(Font.PLAIN, 14f);
        this.copy.setFont(font);
        this.copy.setForeground(fontColor);
        this.copy.setBounds(templeft, 85, 300, 20);
        this.add(this.copy);

        this.licensedTo = new JLabel();
        font = this.licensedTo.getFont().deriveFont(Font.PLAIN, 14f);
        this.licensedTo.setFont(font);
        this.licensedTo.setForeground(fontColor);
        this.licensedTo.setBounds(templeft, 115, 300, 20);
        this.add(this.licensedTo);

        this.company = new JLabel();
        font = this.company.getFont().deriveFont(Font.PLAIN, 14f);
        this.company.setFont(font);
        this.company.setForeground(fontColor);
        this.company.setBounds(templeft, 135, 300, 20);
        this.add(this.company);

        // The close button is hidden on the splash and shown only by showAbout, so the same frame
        // can serve as the about dialog.
        this.closeButton = new JButton("OK");
        this.closeButton.setBounds(500, 135, 80, 24);
        this.closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        this.closeButton.setVisible(false);
        this.closeButton.setOpaque(false);
        this.add(this.closeButton);

        URL appUrl = Environment.getResourceUrl(AppSettings.getConfiguration().getApplicationIcon());
        ImageIcon appIcon = new ImageIcon(appUrl);
        this.setIconImage(appIcon.getImage());

        URL bgUrl = Environment.getResourceUrl(AppSettings.getConfiguration().getSplashBackground());
        this.log.debug(String.format("loading splash background from: %s", bgUrl));
        ImageIcon bgIcon = new ImageIcon(bgUrl);

        // The background label is added last. With a null layout, later-added components paint
        // underneath, so the labels and button stay visible above the image.
        JLabel back = new JLabel();
        back.setIcon(bgIcon);
        back.setBounds(0, 0, this.defaultWidth, this.defaultHeight);

        this.add(back);

        // Must be called before setVisible; undecorated cannot be changed once the frame is
        // displayable.
        this.setUndecorated(true);
        this.setVisible(true);     
    }

    /**
     * Removes the application splash screen.
     * 
     * @param action
     *            the action that should be performed after removing the
     *            splashscreen
     */
    public void close(final GenericAction action) {
        // The splash stays up for at least 5000 ms from display. For example, closing after 1800
        // ms waits another 3200 ms. display must have run first, or startDate is null.
        long showRemainder = 5000 - (new Date().getTime() - this.startDate.getTime());

        if (showRemainder > 0) {
            // The delayed path hides the window and runs the action on a java.util.Timer thread,
            // not the Swing event thread. The immediate path runs them on the caller's thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    SplashScreen.this.setVisible(false);
                    action.execute();
                }
            }, showRemainder);
        } else {
            this.setVisible(false);
            action.execute();
        }
    }

    /**
     * Shows the about dialog.
     */
    public void showAbout() {
        // Reuses the splash frame; the close button is made visible so the user can dismiss it.
        this.closeButton.setVisible(true);
        this.setVisible(true);
    }

    /**
     * Window listener Event.
     * 
     * @param e
     *            the window event
     */
    public void windowActivated(WindowEvent e) {
    }

    /**
     * Window listener Event.
     * 
     * @param e
     *            the window event
     */
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Window listener Event.
     * 
     * @param e
     *            the window event
     */
    public void windowClosing(WindowEvent e) {
    }

    /**
     * Window listener Event.
     * 
     * @param e
     *            the window event
     */
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Window listener Event.
     * 
     * @param e
     *            the window event
     */
    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * Window listener Event.
     * 
     * @param e
     *            the window event
     */
    public void windowIconified(WindowEvent e) {
    }

    /**
     * Window listener Event.
     * 
     * @param e
     *            the window event
     */
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Callback method is called when the settings files have been loaded. At
     * this point the application can access the current settings.
     */
    public void settingsLoaded() {
        // Labels start empty in display and are filled here once the settings exist. For example,
        // version 2.1 with build 57 shows as "2.1 (Build 57)". display must have run first, or the
        // labels are null.
        String versionInfo = AppSettings.getConfiguration().getVersion() + " (Build " 
                                + AppSettings.getConfiguration().getBuildNumber() + ")"; 
        this.version.setText(versionInfo);
        this.copy.setText(AppSettings.getConfiguration().getCopyrightNote());
        this.licensedTo.setText(Localization.getCaption("licensedTo"));
        this.company.setText(AppSettings.getCompanyName());
        
        // Repaint is needed because the labels changed after the frame was already visible.
        this.repaint();
    }
}
