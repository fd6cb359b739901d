/*
 * Calls the API's assignProperty with the cafe and the first two arguments cast to Strings,
 * returning its result.
 */
package com.alvozo.client;

class PairLookupCall
	extends ApiCall
{
	//----------------------------------------------------------------------
	public PairLookupCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		return cafe.getApi().assignProperty(cafe, (String)args[0], (String)args[1]);
	}
}
