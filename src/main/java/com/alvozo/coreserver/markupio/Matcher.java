package com.alvozo.coreserver.markupio;

/**
 * Basic matching criterea
 */
public interface Matcher
{
	public boolean matches(Object obj);
}
