package net.midaro.cmc.gui.tab.scope;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.gui.tab.cmc.BuyoutsTabPanel;

/**
 * SCoPE tab with the buyouts of the scope settings; the same grid and buttons as the CMC buyouts
 * tab.
 */
public class ScopeBuyoutsTabPanel extends BuyoutsTabPanel {

    private static final long serialVersionUID = -8512446011683264370L;

    public ScopeBuyoutsTabPanel() {
        // Reads the buyouts of the scope settings from the project current when the tab is built.
        super(GuiController.getProject().getScopeSettings().getBuyoutInfos());
    }
}
