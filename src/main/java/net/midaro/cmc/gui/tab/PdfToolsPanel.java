package net.midaro.cmc.gui.tab;

import net.midaro.cmc.domain.ClipboardEntry;

/**
 * The export tab of a scope calculation (data tab 4 domestic, 5 abroad): for each entry whether
 * and how it goes into the export, its description, costs mode and calculation unit. The rows are
 * the entries of the cost grids, so they are not copied or pasted here.
 */
public class PdfToolsPanel extends TabContentPanel {

	private static final long serialVersionUID = 1906451364302545232L;

	public PdfToolsPanel(int dataTab) {
		super(dataTab);
	}

	@Override
	public ClipboardEntry copy() {
		return null;
	}

	@Override
	public void paste(ClipboardEntry.EntrySelection clip) {
	}

	@Override
	public void fullPaste(ClipboardEntry.EntrySelection clip) {
	}
}
