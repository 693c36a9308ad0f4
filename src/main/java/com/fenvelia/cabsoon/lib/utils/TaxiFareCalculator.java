/*
 * Estimates a fare from a distance in km: a 35 base fee plus per-km prices over consecutive
 * distance bands, with the total rounded up to an odd integer.
 */
package com.fenvelia.cabsoon.lib.utils;

public class TaxiFareCalculator {

	private static float[] priceTiers = { 0, 5.0f, 5.5f, 6.0f, 6.5f, 7.5f, 8.5f };
	private static float[] distanceTiers = { 1.0f, 11.0f, 8.0f, 20.0f, 20.0f, 20.0f, Float.MAX_VALUE };

	public static int fareForDistanceKM(float distanceKM) {
		float cost = 35.0f;// Base Fee
		float remainingDist = distanceKM;
		int i = 0;
		// Band i covers distanceTiers[i] km at priceTiers[i], and the last band is unbounded. For
		// 13 km: 1 km at 0, 11 km at 5 (55), then 1 km at 5.5 gives 95.5; ceil is 96, which is
		// even, so the fare is 97.
		while (remainingDist > 0) {
			float distTouse = (remainingDist > distanceTiers[i] ? distanceTiers[i] : remainingDist);
			cost += distTouse * priceTiers[i];
			remainingDist -= distanceTiers[i];
			i++;
		}
		return calculateRoundedFare(cost);
	}

	public static int calculateRoundedFare(float price) {
		int fare = (int) Math.ceil(price);
		if (fare % 2 == 0) {
			return fare + 1;
		} else {
			return fare;
		}
	}
}
