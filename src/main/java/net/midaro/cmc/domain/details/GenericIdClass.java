package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Base class for settings items identified by a numeric id; XStream writes the id as an attribute.
 */
public class GenericIdClass implements Serializable {
	private static final long serialVersionUID = -2185073356294178712L;
	/**
	 * Null until setId is called. BigInteger does not limit ids to the long range.
	 */
	private BigInteger id;

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}
}
