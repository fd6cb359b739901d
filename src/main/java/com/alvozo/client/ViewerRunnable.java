/*
 * Wraps a single updateComponent call on the captured view panel, so it can be passed wherever a
 * Runnable is expected.
 */
package com.alvozo.client;

import com.alvozo.ui.ViewPanel;

class ViewerRunnable implements Runnable {
    private final ViewPanel item;
    private final ViewCafe viewer;

    ViewerRunnable(ViewCafe viewer, ViewPanel item) {
        this.viewer = viewer;
        this.item = item;
    }

    public void run() {
        item.updateComponent();
    }
}
