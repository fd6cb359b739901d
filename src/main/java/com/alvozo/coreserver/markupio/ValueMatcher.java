package com.alvozo.coreserver.markupio;

/**
 * Matching criterea based upon equivalence
 * 
 */
public class ValueMatcher implements Matcher
{
	Object value;

	public ValueMatcher(Object value)
	{
		this.value = value;
	}

	/**
	 * @see com.alvozo.coreserver.markupio.Matcher#matches(Object)
	 */
	public boolean matches(Object obj)
	{
		return obj.equals(value);
	}
}
