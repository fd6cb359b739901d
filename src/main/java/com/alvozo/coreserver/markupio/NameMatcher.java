/*
 * Matches document nodes by name: an Element matches by its tag name, and other nodes match by a
 * fixed pseudo-name.
 */
package com.alvozo.coreserver.markupio;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * Matching criterea based upon document Element name
 * 
 */
public class NameMatcher implements Matcher
{
	String name;

	public NameMatcher(String name)
	{
		this.name = name;
	}

	/**
	 * @see com.alvozo.coreserver.markupio.Matcher#matches(Object)
	 */
	public boolean matches(Object obj)
	{
		// CDATA is tested before the fallback, so CDATA nodes match only "#cdata-section"; every
		// other non-Element node, null included, matches only "#text".
		if (obj instanceof Element)
			return ((Element)obj).getName().equals(name);
		else if (obj instanceof CDATA)
			return "#cdata-section".equals(name);
		else
			return "#text".equals(name);
	}
}
