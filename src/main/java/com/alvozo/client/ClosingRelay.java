/*
 * Passes window-closing events on to the owning SystemInfoDialog's onWindowClosing; other window
 * events are ignored.
 */
package com.alvozo.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosingRelay extends WindowAdapter {
  SystemInfoDialog owner;

  ClosingRelay( SystemInfoDialog o ) {
    owner = o;
  }

  public void windowClosing(WindowEvent e ) {
    owner.onWindowClosing(e);
  }
}
