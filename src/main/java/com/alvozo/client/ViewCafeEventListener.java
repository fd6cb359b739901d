/*
 * Callback contract that receives an event and its data as two strings.
 */
package com.alvozo.client;

//----------------------------------------------------------------------
public interface ViewCafeEventListener
{
	public void EventNotification(
	    String sEvent,
	    String sData);
}
