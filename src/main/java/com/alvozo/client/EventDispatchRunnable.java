/*
 * When run, passes the captured view panel to onEvent on the owner's panel field.
 */
package com.alvozo.client;

import com.alvozo.ui.ViewPanel;

class EventDispatchRunnable implements Runnable {
    private final ViewPanel item;
    private final ViewPanelAction2 owner;

    EventDispatchRunnable(ViewPanelAction2 owner, ViewPanel item) {
        this.owner = owner;
        this.item = item;
    }

    public void run() {
        owner.panel.onEvent(item);
    }
}
