/*
 * Single-method contract for objects that expose an integer ordinal.
 */
package com.alvozo.cache2;

public interface Ordered {
	public int getOrdinal();
}
