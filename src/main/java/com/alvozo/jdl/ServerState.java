package com.alvozo.jdl;

import java.io.Serializable;

/**
 * State of the eMatrix round robin over the App Servers: the servers, the
 * registry, and when to move on to the next one (every ops calls or every
 * interval ms). eMatrix hands it to its activation as a MarshalledObject.
 */
public class ServerState implements Serializable {
	public int ops = 0;
	public int count = 0;
	public int which = 0;
	public long interval = 0;
	public long time = 0;
	public String[] servers = null;
	public String registry = null;
}
