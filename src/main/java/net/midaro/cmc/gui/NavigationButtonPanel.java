/*
 * Builds the column of buttons that switch the data panel between the settings, CMC, SCoPE and
 * summary panes. Each button sets the parent category label to the project name and the category
 * label to its own caption, then asks the tab panel for its pane. The handlers reach the panels
 * through GuiController.getMainWindow() at click time rather than holding references.
 */
package net.midaro.cmc.gui;

import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;

public class NavigationButtonPanel extends JPanel {
	private static final long serialVersionUID = 2428154360738783095L;
	private JButton summaryButton;
	private JButton cmcButton;
	private JButton scopeButton;
	private JButton settingsButton;
	
	public NavigationButtonPanel() {
		setBackground(SystemColor.window);
		// The grid rows match the button count: four with the SCoPE button, three without. The
		// scope flag is read once, here.
		if (GuiController.getProject().isScopeCalculation()) {
			setLayout(new GridLayout(4, 1));
		}
		else {
			setLayout(new GridLayout(3, 1));
		}
		
		// Settings
		settingsButton = new JButton(Localization.getCaption("settings"));
		settingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().updateLabel(GuiController.getProject().getProjectName());
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().updateLabel(Localization.getCaption("settings"));
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().showSettingsPane();
			}
		});
		add(settingsButton);

		// CMC
		cmcButton = new JButton("CMC");
		cmcButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().updateLabel(GuiController.getProject().getProjectName());
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().updateLabel("CMC");
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().showCmcPane();
			}
		});
		add(cmcButton);

		// SCoPE, only with scope calculation
		if (GuiController.getProject().isScopeCalculation()) {
			// Created only for scope calculation; otherwise scopeButton stays null, and callers of
			// getScopeButton must check for that.
			scopeButton = new JButton("SCoPE");
			scopeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().updateLabel(GuiController.getProject().getProjectName());
					GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().updateLabel("SCoPE");
					GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().showScopePane();
				}
			});
			add(scopeButton);
		}
		
		// Summary
		final String summaryKey = AppSettings.getConfiguration().isMultiProjectEnabled() ? "projectManagement" : "summary";
		
		summaryButton = new JButton(Localization.getCaption(summaryKey));
		summaryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getParentCategoryPanel().updateLabel(GuiController.getProject().getProjectName());
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getCategoryPanel().updateLabel(Localization.getCaption(summaryKey));
				GuiController.getMainWindow().getBodyPanel().getDataPanel().getTabPanel().showManagementPane();
			}
		});
		add(summaryButton);
	}
	
	/**
	 * Only the settings and summary captions are localized; the CMC and SCoPE labels are fixed
	 * text. The summary key is read again here from the configuration, independent of the key the
	 * click handler captured.
	 */
	public void updateButtonLabels() {
		settingsButton.setText(Localization.getCaption("settings"));
		
		final String summaryKey = AppSettings.getConfiguration().isMultiProjectEnabled() ? "projectManagement" : "summary";
		
		summaryButton.setText(Localization.getCaption(summaryKey));
	}

	public JButton getSummaryButton() {
		return summaryButton;
	}

	public JButton getCmcButton() {
		return cmcButton;
	}

	public JButton getScopeButton() {
		return scopeButton;
	}

	public JButton getSettingsButton() {
		return settingsButton;
	}
}
