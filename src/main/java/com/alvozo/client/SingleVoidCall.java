/*
 * Asks the API to start loading for the cafe, ignoring any arguments, and always reports null as
 * the result.
 */
package com.alvozo.client;

class SingleVoidCall
	extends ApiCall
{
	//----------------------------------------------------------------------
	public SingleVoidCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		cafe.getApi().startLoading(cafe);
		return null;
	}
}
