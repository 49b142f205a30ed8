package net.midaro.cmc.domain.details;

import java.awt.Color;
import java.io.Serializable;

/**
 * Colour and memo of one field (grid cell) of a calculation entry. The field name is the key under
 * which the entry keeps this info.
 */
public class FieldInfo implements Serializable {
	private static final long serialVersionUID = 7730871462453094512L;
	private String fieldName;
	private Color color;
	private String memo;

	public FieldInfo(String fieldName) {
		// There is no setter, so the name stays equal to the key the entry keeps this info under.
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Color getColor() {
		// Null when no colour was set.
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
