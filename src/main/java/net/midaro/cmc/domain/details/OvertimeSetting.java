/*
 * Holds the default overtime hours for internal and external work; both are zero until set.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;

public class OvertimeSetting implements Serializable {
	private static final long serialVersionUID = -3139088175393002879L;
	
	BigDecimal internalDefault = BigDecimal.ZERO; //Default Mehrarbeitsstunden Intern
	BigDecimal externalDefault = BigDecimal.ZERO; //Default Mehrarbeitsstunden Extern
	
	public BigDecimal getInternalDefault() {
		return internalDefault;
	}
	public void setInternalDefault(BigDecimal internalDefault) {
		this.internalDefault = internalDefault;
	}
	public BigDecimal getExternalDefault() {
		return externalDefault;
	}
	public void setExternalDefault(BigDecimal externalDefault) {
		this.externalDefault = externalDefault;
	}

	/**
	 * The copy shares the BigDecimal values, which is enough because BigDecimal is immutable; a
	 * null set through a setter stays null in the copy.
	 */
	@Override
	public OvertimeSetting clone(){
		OvertimeSetting result=new OvertimeSetting();
		result.internalDefault=internalDefault;
		result.externalDefault=externalDefault;

		return result;
	}
}
