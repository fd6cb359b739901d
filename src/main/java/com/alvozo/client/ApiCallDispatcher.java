package com.alvozo.client;

import java.awt.EventQueue;
import java.awt.event.InvocationEvent;

//----------------------------------------------------------------------
class ApiCallDispatcher
{
	public final static int OP_VOID_TWO_ARGS      = 1;
	public final static int OP_STRING_PAIR        = 2;
	public final static int OP_BOOLEAN            = 3;
	public final static int OP_PROPERTIES_TEXT    = 4;
	public final static int OP_VOID_ONE_ARG       = 5;
	public final static int OP_VOID_STRING_PAIR   = 6;
	public final static int OP_OBJECT_ARG         = 7;
	public final static int OP_STRING_RESULT      = 8;

	ViewCafe cafe;

	EventQueue eventQueue;

	boolean done;

	Object result;

	//----------------------------------------------------------------------
	public ApiCallDispatcher(
	    ViewCafe theCafe,
	    EventQueue theQueue)
	{
		cafe = theCafe;
		eventQueue = theQueue;
	}
	
	//----------------------------------------------------------------------
	public Object dispatch(
		int type,
		Object[] args,
		boolean synchron)
	{
		Object retObject = null;
		ApiCall call = null;

		done = false;
		result = null;

		switch (type)
		{
			case OP_VOID_TWO_ARGS:
			    // Dispatch a call to cafe.getApi().dispatchCommand(cafe, args[0], args[1])
				call = new PairInvokeCall(cafe, args, this);
				break;

			case OP_STRING_PAIR:
			    // Dispatch a call to cafe.getApi().assignProperty(cafe, args[0], args[1])
				if (!synchron)
				{
					result = new String("");
				}
				call = new PairLookupCall(cafe, args, this);
				break;

			case OP_BOOLEAN:
			    // Dispatch a call to cafe.getApi().createMarkups(cafe, markups)
				if (!synchron)
				{
					result = new Boolean(true);
				}
				call = new BooleanCall(cafe, args, this);
				break;

			case OP_PROPERTIES_TEXT:
			    // Dispatch a call to cafe.getApi().getAllMarkupProperties(cafe)
				if (!synchron)
				{
					result = new String("");
				}
				call = new PropertiesTextCall(cafe, args, this);
				break;

			case OP_VOID_ONE_ARG:
			    // Dispatch a call to cafe.getApi().startLoading(cafe)
				call = new SingleVoidCall(cafe, args, this);
				break;

			case OP_VOID_STRING_PAIR:
			    // Dispatch a call to cafe.getApi().setProperty2(args[0], args[1])
				call = new StringPairVoidCall(cafe, args, this);
				break;

			case OP_OBJECT_ARG: 
			    // Dispatch a call to cafe.getApi().handleMessage2(cafe, args[0])
				if (!synchron)
				{
					result = new String("");
				}
				call = new ObjectArgCall(cafe, args, this);
				break;

			case OP_STRING_RESULT:
			    // Dispatch a call to cafe.getApi().getProperty2(cafe, args[0])
				if (!synchron)
				{
					result = new String("");
				}
				call = new StringResultCall(cafe, args, this);
				break;

			default:
				break;
		}

		//
		// Create an InvocationEvent object and tie it to our call.
		//
		InvocationEvent event = new InvocationEvent(cafe, call);

		//
		// Post it to the EventQueue.  It will be dispatched
		// asynchronously on the event-dispatching thread.
		//
		eventQueue.postEvent(event);

		//
		// If synchronous mode was requested, then wait until the call has
		// been executed and its results are available.
		//
		if (synchron)
		{
			while (!done)
			{
				//
				// Poll until the call has run on the event-dispatching thread.
				//
				cafe.api.pause(50);
				Thread.yield();
			}
		}

		return result;
	}

	//----------------------------------------------------------------------
	protected void setResult(Object ret)
	{
		result = ret;
		done = true;
	}
}
