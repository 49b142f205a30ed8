package net.midaro.cmc.gui.renderer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.Test;

/**
 * The check box columns hold Boolean values, the text "true"/"false" (OverviewGridModel, the
 * calculation grids) or null (TitlesTableModel).
 */
public class BooleanCellRendererTest {

	private boolean checked(Object value) {
		return ((JCheckBox) new BooleanCellRenderer().getTableCellRendererComponent(new JTable(), value, false,
				false, 0, 0)).isSelected();
	}

	@Test
	public void showsBooleanTextAndNull() {
		assertTrue(checked(Boolean.TRUE));
		assertFalse(checked(Boolean.FALSE));
		assertTrue(checked("true"));
		assertFalse(checked("false"));
		assertFalse(checked(null));
	}
}
