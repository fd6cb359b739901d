/*
 * Hands the SelectAll command straight to the explorer panel given at construction; the panel does
 * the collecting, and the action keeps no other state.
 */
package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * MarkupExplorer.SelectAll: selects the markups under the chosen explorer node.
 */
class SelectMarkupsAction extends AbstractAction {

  MarkupExplorerPanel explorer;

  public SelectMarkupsAction(MarkupExplorerPanel explorer) {
    this.explorer = explorer;
  }

  public void actionPerformed(ActionEvent e) {
    explorer.collectSelectedMarkups();
  }
}
