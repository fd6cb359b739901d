package com.alvozo.doc.bridge;

/**
 * Classifies the indices that a loader puts in the session's selection.
 * Indices below 0x10000 are ordinary; the three ranges above them mark the
 * special, reserved and extended ones, whose markups are saved as XMS.
 */
public class BridgeIndex {

	public static final int SPECIAL_BASE = 0x10000;

	public static final int RESERVED_BASE = 0x20000;

	public static final int EXTENDED_BASE = 0x30000;

	public static final int RANGE_END = 0x40000;

	public static boolean isSpecialIndex(int index) {
		return index >= SPECIAL_BASE && index < RESERVED_BASE;
	}

	public static boolean isReservedIndex(int index) {
		return index >= RESERVED_BASE && index < EXTENDED_BASE;
	}

	public static boolean isExtendedIndex(int index) {
		return index >= EXTENDED_BASE && index < RANGE_END;
	}
}
