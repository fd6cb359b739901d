package com.alvozo.cache;

/** Callback notified when a cache stream is closed.
*/
public interface CacheStreamFinisher {
	public void streamClosed(Object layer);
}
