/*
 * Each constant is a rule for whether a Calculable is printed. Two compare its domesticity with
 * INTERN or EXTERN, NEVER always refuses, and two test a grand total against zero. Which total
 * they test depends on the calculable's own printOnlyPreProduction flag.
 */
package net.midaro.cmc.controller.pdf;

import java.math.BigDecimal;

import net.midaro.cmc.domain.calculable.Calculable;
import net.midaro.cmc.domain.calculable.Viewable;

public enum Include implements InclusionStrategy {

	ALWAYS_INTERNAL {
		@Override
		public boolean include(Calculable calculable) {
			return calculable.getDomesticity().isContainedIn(
					Viewable.Domesticity.INTERN);
		}
	},
	ALWAYS_EXTERNAL {
		@Override
		public boolean include(Calculable calculable) {
			return calculable.getDomesticity().isContainedIn(
					Viewable.Domesticity.EXTERN);
		}
	},
	NEVER {
		@Override
		public boolean include(Calculable calculable) {
			return false;
		}
	},
	ENTRY_IF_NOT_EMPTY {

		@Override
		public boolean include(Calculable calculable) {

			boolean forPreProduction = calculable.printOnlyPreProduction();

			// compareTo ignores BigDecimal scale, so a total of 0.00 counts as zero, where equals
			// would treat it as different from ZERO.
			if (calculable.getGrandTotal(forPreProduction).compareTo(
					BigDecimal.ZERO) != 0) {
				return true;
			}

			return false;

		}

	},
	ALWAYS_IF_AT_LEAST_ONE_NOT_EMPTY {

		public boolean include(Calculable calculable) {

			boolean forPreProduction = calculable.printOnlyPreProduction();

			// Tests the root's total instead of the entry's, so every entry under a root with a
			// non-zero total is included, even an entry whose own total is zero.
			if (calculable.getCalculationRoot().getGrandTotal(
					forPreProduction).compareTo(BigDecimal.ZERO) != 0) {
				return true;
			}
			
			return false;

		}

	}

}
