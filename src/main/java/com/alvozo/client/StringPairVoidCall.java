/*
 * Passes the first two arguments as Strings to the API's setProperty2, without the cafe. It always
 * reports null as the call's result.
 */
package com.alvozo.client;

class StringPairVoidCall
	extends ApiCall
{
	//----------------------------------------------------------------------
	public StringPairVoidCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		cafe.getApi().setProperty2((String)args[0], (String)args[1]);
		return null;
	}
}
