package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * MarkupExplorer.RenameObject: starts editing the name of the chosen session or markup.
 */
class RenameMarkupAction extends AbstractAction {

  MarkupExplorerPanel explorer;

  public RenameMarkupAction(MarkupExplorerPanel explorer) {
    this.explorer = explorer;
  }

  /**
   * Acts on whatever the explorer has selected when the action runs.
   */
  public void actionPerformed(ActionEvent e) {
    explorer.startEditing();
  }
}
