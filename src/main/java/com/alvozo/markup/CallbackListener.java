/*
 * Declares a single handler method that receives CallbackEvent notifications.
 */
package com.alvozo.markup;

public interface CallbackListener {
    public void handleCallbackEvent(CallbackEvent e);
}
