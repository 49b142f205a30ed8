package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;

/**
 * A language version of the spots, identified by a short user-editable code, e.g. "DE" or "IT".
 * Formats refer to the very instance in the project settings.
 */
public class SpotLanguage implements Serializable {
	private static final long serialVersionUID = -5278410933672104858L;
	private String code;

	public SpotLanguage() {
	}

	public SpotLanguage(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		// Every format that refers to this instance shows the new code.
		this.code = code;
	}

	public SpotLanguage clone() {
		// A new instance that formats do not refer to until they are pointed at it.
		return new SpotLanguage(code);
	}
}
