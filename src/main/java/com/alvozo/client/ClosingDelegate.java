/*
 * Forwards a window's closing event to the AboutDialog given at construction, through its
 * onWindowClosing method.
 */
package com.alvozo.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosingDelegate extends WindowAdapter {
  AboutDialog handler;

  ClosingDelegate( AboutDialog h ) {
    handler = h;
  }

  public void windowClosing(WindowEvent e) {
    handler.onWindowClosing(e);
  }
}
