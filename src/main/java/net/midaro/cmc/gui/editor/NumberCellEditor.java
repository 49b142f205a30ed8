package net.midaro.cmc.gui.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor for number cells. The cells hold formatted numbers and the models parse what is typed,
 * so the value is handed back as a String.
 */
public class NumberCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -4580906440931359245L;

	public NumberCellEditor() {
		// Numbers are right-aligned. The text is not checked here, so input that does not parse
		// reaches the model as typed.
		super(new JTextField());
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}
}
