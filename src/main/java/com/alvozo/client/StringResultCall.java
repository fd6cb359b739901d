package com.alvozo.client;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

class StringResultCall
	extends ApiCall
{
	//----------------------------------------------------------------------
	public StringResultCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		Object retProperty = null;

		//
		// Call the API.
		//
		String key = (String)args[0];
		String res = cafe.getApi().getProperty2(cafe, key);

		//
		// If we are communicating with a javascript client then pass
		// the result directly.
		//
		if (cafe.getPropertyCallback != null)
		{
			try
			{
				// key is a textual name of a property
				// res is a value of the property

				JSObject jsWindow = JSObject.getWindow(cafe);
				String[] jsArgs = {key, res};

				jsWindow.call(cafe.getPropertyCallback, jsArgs);

				retProperty = res;
			}
			catch (JSException exception)
			{
				cafe.failed = true;
				exception.printStackTrace();

				retProperty = res;
			}
		}
		else
		{
			retProperty = res;
		}

		return retProperty;
	}
}
