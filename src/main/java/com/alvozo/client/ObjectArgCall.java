/*
 * Passes the first argument, of any type, with the cafe to the API's handleMessage2. Whatever it
 * returns becomes the call's result.
 */
package com.alvozo.client;

class ObjectArgCall
	extends ApiCall
{
	//----------------------------------------------------------------------
	public ObjectArgCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		Object retObject = cafe.getApi().handleMessage2(cafe, args[0]);

		return retObject;
	}
}
