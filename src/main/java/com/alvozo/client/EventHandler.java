/*
 * Callback that receives a view panel through its single onEvent method.
 */
package com.alvozo.client;

import com.alvozo.ui.ViewPanel;

public interface EventHandler {
    public void onEvent(ViewPanel panel);
}
