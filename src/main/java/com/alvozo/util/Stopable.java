package com.alvozo.util;

/**
 * An interface for services that can be stopped
 * 
 */
public interface Stopable {
    /**
     * Called when the service is to stop
     */ 
    public void onServiceStop();

    /**
     * How long to wait for the service to shut down
     * @return time to wait
     */ 
    public int timeToWait();
}
