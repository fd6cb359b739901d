/*
 * Holds the eight string fields of one conference message, all null until a constructor or setter
 * fills them. getXMLMessage and toString build a new XMLWriter from the current fields on each
 * call, so a change made through a setter shows in the next rendering.
 */
package com.alvozo.utilities;

/**
 * One message of the conference protocol between the viewer clients and the
 * conference servlet; XMLWriter writes it as a ServerMessage, XMLReader reads it back.
 */
public class ConferenceMessage {
	String session;
	String sender;
	String receiver;
	String message;
	String event;
	String extra;
	String type;
	String timeStamp;

	public ConferenceMessage() {
	}

	/**
	 * Fills only session, sender and type; receiver, message, event, extra and timeStamp stay
	 * null.
	 */
	public ConferenceMessage(String session, String sender, String type) {
		this.session = session;
		this.sender = sender;
		this.type = type;
	}

	/**
	 * Stores the arguments as given, with no checks, so any of them may be null.
	 */
	public ConferenceMessage(String session, String sender, String receiver, String message,
			String event, String extra, String type, String timeStamp) {
		this.session = session;
		this.sender = sender;
		this.receiver = receiver;
		this.message = message;
		this.event = event;
		this.extra = extra;
		this.type = type;
		this.timeStamp = timeStamp;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String s) {
		session = s;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String s) {
		sender = s;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String s) {
		receiver = s;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String s) {
		message = s;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String s) {
		event = s;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String s) {
		extra = s;
	}

	public String getType() {
		return type;
	}

	public void setType(String s) {
		type = s;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String s) {
		timeStamp = s;
	}

	public String getXMLMessage() {
		return new XMLWriter(this).getXMLMessage();
	}

	/**
	 * Returns the XML form, so logging the message or joining it into a string serializes the
	 * whole message.
	 */
	public String toString() {
		return getXMLMessage();
	}
}
