/*
 * Stand-in for the install4j launcher API (com.install4j.api.launcher.StartupNotification), which no
 * registry here serves. It only keeps the listener that GuiController registers: there is no install4j
 * launcher in this build to hand it the files of a second start.
 */
package com.install4j.api.launcher;

public class StartupNotification {

	private static Listener listener;

	public static void registerStartupListener(Listener startupListener) {
		listener = startupListener;
	}

	public interface Listener {
		void startupPerformed(String parameters);
	}
}
