/*
 * Forwards every focus-loss event to the print setup dialog's normalizeOnFocus, together with a
 * fixed 0.5 argument.
 */
package com.alvozo.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostListener2 extends FocusAdapter {

  private final PrintSetupDialog printOptions;

  FocusLostListener2(PrintSetupDialog printOptions) {
    this.printOptions = printOptions;
  }

  public void focusLost(FocusEvent e) {
    printOptions.normalizeOnFocus(e, 0.5);
  }
}
