/*
 * Places an AgpTabPanel and an LnkTabPanel side by side in two equal columns. stopEditing is
 * forwarded to both, so a caller can end pending edits on the whole commissions tab with one call.
 */
package net.midaro.cmc.gui.tab.settings;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class CommissionsTabPanel extends JPanel{

	private static final long serialVersionUID = 5053007299346484397L;

	private AgpTabPanel agpPanel;
	private LnkTabPanel lnkPanel;

	public CommissionsTabPanel(){

		this.setLayout(new GridLayout(1, 2));

		agpPanel = new AgpTabPanel();
		this.add(agpPanel);

		lnkPanel = new LnkTabPanel();
		this.add(lnkPanel);

		setOpaque(false);

	}

	/**
	 * @return the agpPanel
	 */
	public AgpTabPanel getAgpPanel(){

		return agpPanel;
	}

	/**
	 * @return the lnkPanel
	 */
	public LnkTabPanel getLnkPanel(){

		return lnkPanel;
	}

	public void stopEditing(){

		this.agpPanel.stopEditing();
		this.lnkPanel.stopEditing();
	}
}
