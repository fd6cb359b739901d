/*
 * Converts lengths between four integer unit codes, reaching any target other than meters by way
 * of meters.
 */
package com.alvozo.util;

public class Units {

	public static final int INCHES = 0;
	public static final int FEET = 1;
	public static final int CENTIMETERS = 2;
	public static final int METERS = 3;

	/**
	 * For example, 12 inches to feet computes 12 × 0.0254 / 0.3048 = 1.
	 */
	public static double convert(double value, int fromUnits, int toUnits) {

		if (fromUnits == toUnits) {
			return value;
		}

		if (toUnits == METERS && fromUnits == INCHES) {
			return value * 0.0254;
		} else if (toUnits == METERS && fromUnits == FEET) {
			return value * 0.3048;
		} else if (toUnits == METERS && fromUnits == CENTIMETERS) {
			return value * 0.01;
		} else if (toUnits != METERS) {
			// by way of meters
			return convert(value, fromUnits, METERS) / convert(1, toUnits, METERS);
		} else {
			// Reached only when an unknown source code is converted to meters.
			return 0;
		}

	}

}
