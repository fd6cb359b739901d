/*
 * Holds two DocumentView objects, reached as first and second.
 */
package com.alvozo.cache2;

public interface Pair {
	public DocumentView getFirst();
	public DocumentView getSecond();
}
