/*
 * Fetches the property sets of all markups for the cafe and flattens them into one string. The
 * string is returned, and when the cafe has a JavaScript callback name it is also passed to that
 * browser function.
 */
package com.alvozo.client;

import java.util.Enumeration;
import java.util.Properties;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

class PropertiesTextCall 
	extends ApiCall
{
	//----------------------------------------------------------------------
	public PropertiesTextCall()
	{
		// intentionally blank
	}

	//----------------------------------------------------------------------
	public PropertiesTextCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		super(theCafe, theArgs, theDispatcher);
	}

	//----------------------------------------------------------------------
	public Object invoke()
	{
		Properties[] rawResults = cafe.getApi().getAllMarkupProperties(cafe);

		//
		// Package the results as a single string.
		//
		return formatProperties(rawResults);
	}

	//----------------------------------------------------------------------
	public String formatProperties(Properties[] rawResults)
	{
		// Example: sets {a=1} and {Text.Text=hi, b=2} give "{a=1};{Text.Text=(length=2)hi;b=2}".
		// An empty set gives "{}" and an empty array gives "". Key order within a set follows
		// propertyNames.
		String str = "";
		for (int i = 0; i < rawResults.length; i++)
		{
			Enumeration e = rawResults[i].propertyNames();
			String str1 = "{";
			while (e.hasMoreElements())
			{
				String key = (String)(e.nextElement());
				String value = rawResults[i].getProperty(key);

				if (!str1.equals("{"))
				{
					str1 = str1 + (";");
				}
				// For these three keys the character count of the value is written before the
				// value itself.
				if (key.equals("Text.Text") || key.equals("Text.HTML") || key.equals("Hotlink.TipText"))
				{
					str1 = str1 + (key + "=" + "(length=" + value.length() + ")" + value);
				}
				else
				{
					str1 = str1 + (key + "=" + value);
				}
			}
			str1 = str1 + ("}");
			if (i != 0)
			{
				str = str + (";");
			}
			str = str + (str1);
		}

		//
		// If we are communicating with a javascript client then pass
		// the result directly.
		//
		if (cafe.getMarkupsCallback != null)
		{
			// The browser window is found through the cafe. A JSException sets cafe.failed and
			// prints the trace, but the string is still returned.
			try
			{
				JSObject jsWindow = JSObject.getWindow(cafe);
				String[] jsArgs = {str};

				jsWindow.call(cafe.getMarkupsCallback, jsArgs);
			}
			catch (JSException exception)
			{
				cafe.failed = true;
				exception.printStackTrace();
			}
		}

		return str;
	}
}
