/*
 * On every resize of the watched component, recomputes the view's layout while holding the view's
 * resize lock. This serializes the update with any other code that synchronizes on that lock.
 */
package com.alvozo.client;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ViewResizeListener extends ComponentAdapter {
    private final SymbolsView view;

    ViewResizeListener(SymbolsView symbolsView) {
        this.view = symbolsView;
    }

    public void componentResized(ComponentEvent e) {
        super.componentResized(e);
        synchronized (SymbolsView.getResizeLock(view)) {
            SymbolsView.updateLayout(view);
        }
    }
}
