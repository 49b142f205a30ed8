/*
 * Maps a fee layout number to the ordered list of FeeGroup ids shown in that layout. The
 * constructor fills the list once, and getUsedFeeGroups hands it out.
 */
package net.midaro.cmc.domain.details;

/**
 * Zeigt, welche Fee-Rows in welchem Fee-Layout zu sehen sind.
 */

public class FeeLayout {

	public static final int FEE_LAYOUT_DEFAULT = 0;
	public static final int FEE_LAYOUT_EXTENDED = 1;
	public static final int FEE_LAYOUT_HENKEL = 2;
	
	public static final int NONE = -1;
	
	private int[] usedFeeGroups;

	public FeeLayout(int feeLayout)
	{
		// Any value other than 1 or 2, including NONE, falls through the default label to the
		// six-group standard list.
		switch (feeLayout)
		{
			case FEE_LAYOUT_DEFAULT:
			default:
				usedFeeGroups = new int[] {
						FeeGroup.FEE_GROUP_PRE_PRODUCTION,			// Preparation fee/Procurement Fee
						FeeGroup.FEE_GROUP_CAST_RATES,
						FeeGroup.FEE_GROUP_CAST_BUYOUTS,
						FeeGroup.FEE_GROUP_DIRECTOR,
						FeeGroup.FEE_GROUP_SERVICE,
						FeeGroup.FEE_GROUP_TRAVEL
						};
				break;
				
			case FEE_LAYOUT_EXTENDED:
				// Ten groups: the standard ones plus payroll costs, post production, insurance and
				// weather day.
				usedFeeGroups = new int[] {
						FeeGroup.FEE_GROUP_PRE_PRODUCTION,			// Preparation fee/Procurement Fee
						FeeGroup.FEE_GROUP_CAST_RATES,
						FeeGroup.FEE_GROUP_CAST_BUYOUTS,
						FeeGroup.FEE_GROUP_DIRECTOR,
						FeeGroup.FEE_GROUP_PAYROLL_COSTS,
						FeeGroup.FEE_GROUP_POST_PRODUCTION,
						FeeGroup.FEE_GROUP_INSURANCE,
						FeeGroup.FEE_GROUP_SERVICE,
						FeeGroup.FEE_GROUP_TRAVEL,
						FeeGroup.FEE_GROUP_WEATHERDAY
						};
				break;

			case FEE_LAYOUT_HENKEL:
				// Layout 2 lists nineteen groups covering most departments, with payroll costs
				// placed last.
				usedFeeGroups = new int[] {
						FeeGroup.FEE_GROUP_PRE_PRODUCTION,			// Preparation fee/Procurement Fee
						FeeGroup.FEE_GROUP_CAST_RATES,
						FeeGroup.FEE_GROUP_CAST_BUYOUTS,
						FeeGroup.FEE_GROUP_CREW,
						FeeGroup.FEE_GROUP_DIRECTOR,
						FeeGroup.FEE_GROUP_EQUIPMENT,
						FeeGroup.FEE_GROUP_ART_DEPARTMENT,
						FeeGroup.FEE_GROUP_STUDIO_LOCATION,
						FeeGroup.FEE_GROUP_TRANSPORTATION,
						FeeGroup.FEE_GROUP_FILM,
						FeeGroup.FEE_GROUP_ANIMATION,
						FeeGroup.FEE_GROUP_POST_PRODUCTION,
						FeeGroup.FEE_GROUP_VOICE_ARTISTS,
						FeeGroup.FEE_GROUP_MUSIC,
						FeeGroup.FEE_GROUP_INSURANCE,
						FeeGroup.FEE_GROUP_SERVICE,
						FeeGroup.FEE_GROUP_MISCELLANEOUS,
						FeeGroup.FEE_GROUP_TRAVEL,
						FeeGroup.FEE_GROUP_PAYROLL_COSTS
						};
				break;
				
		}
	}

	/**
	 * Returns the array itself, so changes a caller makes to it alter this layout.
	 */
	public int[] getUsedFeeGroups() {
		return usedFeeGroups;
	}
	
	
	
}
