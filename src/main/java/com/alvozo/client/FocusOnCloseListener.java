/*
 * When the print setup window is closing, moves keyboard focus to its portrait radio button.
 */
package com.alvozo.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusOnCloseListener extends WindowAdapter {
  private final PrintSetupDialog frame;

  FocusOnCloseListener(PrintSetupDialog frame) {
    this.frame = frame;
  }

  public void windowClosing(WindowEvent e) {
    frame.portraitRadio.requestFocus();
  }
}
