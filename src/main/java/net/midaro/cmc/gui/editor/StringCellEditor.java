package net.midaro.cmc.gui.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Text field editor; the edited value is handed back as a String.
 */
public class StringCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 6519838271870393641L;

	public StringCellEditor() {
		// The model gets the typed text as it is.
		super(new JTextField());
	}
}
