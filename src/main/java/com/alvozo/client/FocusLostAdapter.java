/*
 * Forwards every focus loss to the owning print setup dialog's normalizeOnFocus, passing the event
 * and a fixed 0.5.
 */
package com.alvozo.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostAdapter extends FocusAdapter {
    private final PrintSetupDialog owner;

    FocusLostAdapter( PrintSetupDialog owner ) {
        this.owner = owner;
    }

    public void focusLost( FocusEvent evt ) {
        owner.normalizeOnFocus( evt, 0.5 );
    }
}
