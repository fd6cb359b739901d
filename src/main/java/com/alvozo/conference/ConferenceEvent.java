/*
 * Event describing one conference change, tagged by one of eleven TYPE_ codes. The constructor
 * unpacks the positional data array into typed fields according to that code, and each getter
 * returns its field only for the types that set it, otherwise null.
 */
package com.alvozo.conference;

import java.awt.Color;
import java.util.EventObject;

public class ConferenceEvent extends EventObject {
	public static final int TYPE_ADD = 1;
	public static final int TYPE_REMOVE = 2;
	public static final int TYPE_RENAME = 3;
	public static final int TYPE_SELECT = 4;
	public static final int TYPE_START = 5;
	public static final int TYPE_JOIN = 6;
	public static final int TYPE_END = 7;
	public static final int TYPE_OWNER = 8;
	public static final int TYPE_PRESENTER = 9;
	public static final int TYPE_STOP = 10;
	public static final int TYPE_USER_ADDED = 11;

	int eventType;
	Object[] data;
	String name;
	Color color;
	String secondName;
	String[] names;

/**
 * Expected layouts: ADD is {name, Color}; RENAME is {name, second name, String[]}; REMOVE, SELECT,
 * OWNER, PRESENTER and USER_ADDED use data[0]; START, JOIN, END and STOP read nothing, so data may
 * be null for them.
 */
public ConferenceEvent(Object source, int eventType, Object[] data) {
	super(source);

	this.eventType = eventType;
	if (eventType == TYPE_ADD) {
		name = (String) data[0];
		color = (Color) data[1];
	}
	if (eventType == TYPE_REMOVE || eventType == TYPE_SELECT || eventType == TYPE_OWNER || eventType == TYPE_PRESENTER || eventType == TYPE_USER_ADDED)
		name = (String) data[0];
	if (eventType == TYPE_RENAME) {
		name = (String) data[0];
		secondName = (String) data[1];
		names = (String[]) data[2];
	}
}
public int getEventType() {
	return eventType;
}
public String getName() {
	if (eventType == TYPE_ADD || eventType == TYPE_RENAME || eventType == TYPE_REMOVE || eventType == TYPE_SELECT || eventType == TYPE_OWNER || eventType == TYPE_PRESENTER || eventType == TYPE_USER_ADDED)
		return name;
	return null;
}
public Color getColor() {
	if (eventType == TYPE_ADD)
		return color;
	return null;
}
public String getSecondName() {
	if (eventType == TYPE_RENAME)
		return secondName;
	return null;
}
/**
 * For RENAME a null list is returned as {"all"}; the constructor sets this field only for RENAME,
 * so other types get null.
 */
public String[] getNames() {
	if (eventType == TYPE_RENAME)
		if (names == null)
			return new String[] {"all"};
		else
			return names;
	return names;
}
}
