/*
 * Ends the whole JVM when the window closes, and clears any open menu selection when the window
 * loses activation.
 */
package com.alvozo.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.MenuSelectionManager;

class ExitOnCloseListener extends WindowAdapter {
  public void windowClosing(WindowEvent e) {
    System.exit(0);
  }
  public void windowDeactivated(WindowEvent e) {
      MenuSelectionManager.defaultManager().clearSelectedPath();
  }
}
