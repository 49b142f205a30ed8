package net.midaro.cmc.gui.tab;

/**
 * The export tab of a scope calculation (data tab 4 domestic, 5 abroad): for each entry whether
 * and how it goes into the export, its description, costs mode and calculation unit. The rows are
 * the entries of the cost grids.
 */
public class PdfToolsPanel extends TabContentPanel {

	private static final long serialVersionUID = 1906451364302545232L;

	/**
	 * All behaviour comes from TabContentPanel. The data tab chooses the grid controller.
	 */
	public PdfToolsPanel(int dataTab) {
		super(dataTab);
	}
}
