/*
 * Swing action that passes each firing straight to the markup explorer panel's
 * activateSelectedSession; it holds no state beyond that panel reference.
 */
package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * MarkupExplorer.ActivateSession: makes the chosen markup session the active one.
 */
class ActivateSessionAction extends AbstractAction {

  MarkupExplorerPanel explorer;

  public ActivateSessionAction(MarkupExplorerPanel explorer) {
    this.explorer = explorer;
  }

  public void actionPerformed(ActionEvent e) {
    explorer.activateSelectedSession();
  }
}
