/*
 * Parses the markup text held as a String in the first argument into property sets. It then
 * creates markups from them for the cafe and returns the outcome boxed as a Boolean.
 */
package com.alvozo.client;

import java.util.Properties;

//----------------------------------------------------------------------
class BooleanCall
	extends ApiCall
{
	//----------------------------------------------------------------------
	public BooleanCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		Properties[] dummy = cafe.getApi().parseMarkupProperties((String)args[0]);
		return new Boolean(cafe.getApi().createMarkups(cafe, dummy));
	}
}
