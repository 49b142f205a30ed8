package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A Fee Group holds the fees of one specific fee category.
 */

public class FeeGroup implements Serializable {

	/**
	 * Common fees.
	 */
	public static final int FEE_GROUP_GENERAL = 0;
	
	/**
	 * Fees for travel.
	 */
	public static final int FEE_GROUP_TRAVEL = 1;
	
	/**
	 * Fees for the director.
	 */
	public static final int FEE_GROUP_DIRECTOR = 2;

	/**
	 * Fees for services.
	 */
	public static final int FEE_GROUP_SERVICE = 3;

	/**
	 * Fees for cast rates.
	 */
	public static final int FEE_GROUP_CAST_RATES = 4;

	/**
	 * Fees for cast buyouts.
	 */
	public static final int FEE_GROUP_CAST_BUYOUTS = 5;

	/**
	 * Fees for post production.
	 */
	public static final int FEE_GROUP_POST_PRODUCTION = 6;

	/**
	 * Fees for payroll costs.
	 */

	public static final int FEE_GROUP_PAYROLL_COSTS = 7;

	/**
	 * Fees for the crew.
	 */
	public static final int FEE_GROUP_CREW = 8;
	
	/**
	 * Fees for miscellaneous costs.
	 */
	public static final int FEE_GROUP_MISCELLANEOUS = 9;
	
	/**
	 * Fees for equipment.
	 */
	public static final int FEE_GROUP_EQUIPMENT = 10;

	/**
	 * Fees for the art department.
	 */
	public static final int FEE_GROUP_ART_DEPARTMENT = 11;
	
	/**
	 * Fees for studio and location.
	 */
	public static final int FEE_GROUP_STUDIO_LOCATION = 12;
	
	/**
	 * Fees for transportation.
	 */	
	public static final int FEE_GROUP_TRANSPORTATION = 13;
	
	/**
	 * Fees for film.
	 */	
	public static final int FEE_GROUP_FILM = 14;
	
	/**
	 * Fees for animation.
	 */	
	public static final int FEE_GROUP_ANIMATION = 15;
	
	/**
	* Fees for voice artists.
	 */	
	public static final int FEE_GROUP_VOICE_ARTISTS = 16;
	
	/**
	* Fees for music.
	 */	
	public static final int FEE_GROUP_MUSIC = 17;
	
	/**
	 * Fees for insurance.
	 */
	public static final int FEE_GROUP_INSURANCE = 18;
	
	/**
	 * Pre-production fee.
	 */
	public static final int FEE_GROUP_PRE_PRODUCTION = 0;
	
	/**
	 * Fee for weather days
	 */
	public static final int FEE_GROUP_WEATHERDAY = 20;
	
	
	/**
	 * FEE_GROUP_PRE_PRODUCTION shares 0 with FEE_GROUP_GENERAL, so an id of 0 cannot tell the two
	 * apart, and 19 is not used.
	 */
	private static final long serialVersionUID = 3726648151682670385L;

	private int id;
	
	private BigDecimal agencyProvision;
	
	private BigDecimal externalAgencyProvision;
	
	private BigDecimal handlingFee;
	
	private BigDecimal externalHandlingFee;
	
	private BigDecimal actualsMarkup;


	public FeeGroup clone()
	{
		FeeGroup result = new FeeGroup();
		result.id = id;
		result.agencyProvision = agencyProvision;
		result.handlingFee = handlingFee;
		result.actualsMarkup = actualsMarkup;
		result.externalHandlingFee = externalHandlingFee;
		result.externalAgencyProvision = externalAgencyProvision;
		return result;
	}

	/**
	 * Throws NullPointerException if the handling fee or the production fee is unset.
	 */
	public BigDecimal getValue()
	{
		return getHandlingFee().add(getProductionFee());
	}

	/**
	 * Uses the external values, which fall back to the internal ones when unset.
	 */
	public BigDecimal getExternalValue()
	{
		return getExternalHandlingFee().add(getExternalProductionFee());
	}

	public BigDecimal getProductionFee() {
		return agencyProvision;
	}
	public void setProductionFee(BigDecimal agencyProvision) {
		this.agencyProvision = agencyProvision;
	}
	
	/**
	 * The first read with no external value copies the internal one into the field for good, so
	 * later changes to the internal fee no longer show through.
	 */
	public BigDecimal getExternalProductionFee() {
		if (externalAgencyProvision == null)
			externalAgencyProvision = agencyProvision;
		return externalAgencyProvision;
	}
	public void setExternalAgencyProvision(BigDecimal agencyProvision) {
		this.externalAgencyProvision = agencyProvision;
	}
	public BigDecimal getHandlingFee() {
		return handlingFee;
	}
	public void setHandlingFee(BigDecimal handlingFee) {
		this.handlingFee = handlingFee;
	}

	/**
	 * Same lasting fallback as the external production fee, here to the internal handling fee.
	 */
	public BigDecimal getExternalHandlingFee() {
		if (externalHandlingFee == null)
			externalHandlingFee = handlingFee;
		return externalHandlingFee;
	}
	public void setExternalHandlingFee(BigDecimal handlingFee) {
		this.externalHandlingFee = handlingFee;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	

	public void setActualsMarkup(BigDecimal actualsMarkup) {
		this.actualsMarkup = actualsMarkup;
	}
	public BigDecimal getActualsMarkup() {
		return actualsMarkup;
	}
	

	
	
}
