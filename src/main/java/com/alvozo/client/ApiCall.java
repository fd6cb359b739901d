/*
 * Wraps one deferred call into the document API as a Runnable. Each subclass implements invoke,
 * and run passes whatever invoke returns to the dispatcher through setResult.
 */
package com.alvozo.client;

abstract class ApiCall
	implements Runnable
{
	ViewCafe cafe;
	Object[] args;
	ApiCallDispatcher dispatcher;

	//----------------------------------------------------------------------
	public ApiCall()
	{
		// intentionally blank
	}

	//----------------------------------------------------------------------
	public ApiCall(
		ViewCafe theCafe,
		Object[] theArgs,
		ApiCallDispatcher theDispatcher)
	{
		cafe = theCafe;
		if (null != theArgs)
		{
			// Cloning the array keeps later changes by the caller to the array out of the call.
			// The copy is shallow, so the argument objects themselves are shared.
			args = (Object[])theArgs.clone();
		}
		else
		{
			args = null;
		}
		dispatcher = theDispatcher;
	}

	//----------------------------------------------------------------------
	public void run()
	{
		dispatcher.setResult(invoke());
	}

	//----------------------------------------------------------------------
	public abstract Object invoke();
}
