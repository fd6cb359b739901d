package com.alvozo.util;

/**
 * <p><CODE>StatusListener</CODE> is an interface that a class can implement to be able to listen to status updates and exceptions dispatched by the Status class.</p>
 * 
 */
public interface StatusListener {

    /**
     * This method is called whenever a status message is dispatched in the Status class.
     *
     * @param messageType - messageType allows you to find out what component dispatched the message.
     * @param level - The numeric status value passed with the update.
     * @param message - The status update message.
     * @param savePath - A path related to the message, or an empty string.
     */
    public void statusUpdated(String messageType, int level, String message, String savePath);
    public void exceptionThrown(String messageType, String part, Exception e);
}
