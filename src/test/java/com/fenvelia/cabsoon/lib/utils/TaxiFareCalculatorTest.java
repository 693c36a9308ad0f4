/*
 * Checks the tiered fare by distance and the rounding that is applied to fares.
 */
package com.fenvelia.cabsoon.lib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TaxiFareCalculatorTest {

	@Test
	public void fareAddsEachStretchAtItsRateAndRoundsToAnOddNumber() {
		// 35 + 1 km free + 11 km at 5.0 + 3 km at 5.5 = 106.5
		assertEquals(107, TaxiFareCalculator.fareForDistanceKM(15));
		// every tier: 35 + 55 + 44 + 120 + 130 + 150 + 20 km at 8.5 = 704
		assertEquals(705, TaxiFareCalculator.fareForDistanceKM(100));
	}

	@Test
	public void noDistanceCostsTheBaseFee() {
		// The first kilometre is covered by the base fee, so 0 and 1 km both cost 35.
		assertEquals(35, TaxiFareCalculator.fareForDistanceKM(0));
		assertEquals(35, TaxiFareCalculator.fareForDistanceKM(1));
	}

	@Test
	public void roundingGoesUpThenToTheNextOddNumber() {
		// Rounding takes the ceiling and moves an even result up to the next odd number: 106.2
		// becomes 107, 107.5 becomes 108 and then 109, and 109 stays as it is.
		assertEquals(107, TaxiFareCalculator.calculateRoundedFare(106.2f));
		assertEquals(109, TaxiFareCalculator.calculateRoundedFare(107.5f));
		assertEquals(109, TaxiFareCalculator.calculateRoundedFare(109f));
	}
}
