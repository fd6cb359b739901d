/*
 * Sends the first two arguments, cast to Strings, with the cafe to the API's dispatchCommand. It
 * always reports null as the result.
 */
package com.alvozo.client;

class PairInvokeCall
	extends ApiCall
{
	//----------------------------------------------------------------------
	public PairInvokeCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		cafe.getApi().dispatchCommand(cafe, (String)args[0], (String)args[1]);
		return null;
	}
}
