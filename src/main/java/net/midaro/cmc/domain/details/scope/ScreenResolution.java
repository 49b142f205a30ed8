package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;

/**
 * A named output resolution for the spot formats, e.g. "1920x1080". Formats refer to the very
 * instance in the project settings.
 */
public class ScreenResolution implements Serializable {
	private static final long serialVersionUID = 4407319867532108215L;
	private String name;

	public String getName() {
		return name;
	}

	public ScreenResolution clone() {
		ScreenResolution clone = new ScreenResolution();
		// The copy is a new instance, so formats that refer to the original do not refer to it.
		clone.name = this.name;
		return clone;
	}
}
