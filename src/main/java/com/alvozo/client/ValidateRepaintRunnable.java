/*
 * Re-lays out and repaints a SymbolsView, then scrolls its current panel fully into view.
 */
package com.alvozo.client;

import java.awt.Rectangle;

class ValidateRepaintRunnable implements Runnable {
    private final SymbolsView panel;

    ValidateRepaintRunnable(SymbolsView panel) {
        this.panel = panel;
    }

    public void run() {
        panel.validate ();
        panel.repaint ();
        // The panels array and the current index are read under the view's lock so both come from
        // the same state. The rectangle starts at 0,0 with the panel's own size.
        synchronized(SymbolsView.getLock(panel)) {
            SymbolsView.getPanels(panel)[SymbolsView.getCurrentIndex(panel)].scrollRectToVisible (new Rectangle(SymbolsView.getPanels(panel)[SymbolsView.getCurrentIndex(panel)].getSize(null)));
        }
    }
}
