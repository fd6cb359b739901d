/*
 * Matches any object that is an instance of the given class or one of its subclasses.
 */
package com.alvozo.coreserver.markupio;

/**
 * A class matcher
 * 
 */
public class ClassMatcher implements Matcher
{
	Class type;

	public ClassMatcher(Class type)
	{
		this.type = type;
	}

	/**
	 * @see com.alvozo.coreserver.markupio.Matcher#matches(Object)
	 */
	public boolean matches(Object obj)
	{
		// isInstance is false for null, so a null object never matches.
		return type.isInstance(obj);
	}
}
