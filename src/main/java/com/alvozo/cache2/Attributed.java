/*
 * Contract for objects exposing a size and an untyped attribute map.
 */
package com.alvozo.cache2;

import java.util.Map;

public interface Attributed {
	public int getSize();
	public Map getAttributes();
}
