package net.midaro.cmc.domain.details;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A free line printed below the project total, with its own description, amount and format. A new
 * entry has no value, and entries without a value are not printed.
 */
public class AdditionalCosts implements Serializable {
	private static final long serialVersionUID = -6704617319262135907L;
	private String description;
	private BigDecimal value;
	private boolean bold;
	private Color color;

	/**
	 * Description and value stay null, and bold is false.
	 */
	public AdditionalCosts() {
	}

	public AdditionalCosts(String description, BigDecimal value) {
		this.description = description;
		this.value = value;
	}

	@Override
	public AdditionalCosts clone() {
		// value and color are shared with the original. BigDecimal and Color are immutable, so
		// edits to one object never show in the other.
		AdditionalCosts result = new AdditionalCosts(description, value);
		result.bold = bold;
		result.color = color;
		return result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/**
	 * May be null, meaning the default text colour.
	 */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
