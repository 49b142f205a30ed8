package net.midaro.cmc.gui.tab.cmc;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.gui.tab.scope.ScopeServicesTabPanel;

/**
 * CMC tab showing the PBS check entries of the project in a grid with a service column and an
 * inclusive column, like the SCoPE services tab does for the scope settings.
 */
public class ServicesTabPanel extends ScopeServicesTabPanel {

    private static final long serialVersionUID = 3371585164128807212L;

    public ServicesTabPanel() {
        // Takes the PBS check entries of the project that is current when the tab is built; the
        // superclass builds the grid on them.
        super(GuiController.getProject().getPbsSettings().getPbsCheckEntries());
    }
}
