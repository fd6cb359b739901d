package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * MarkupExplorer.EditHotlink: edits the hotlink of the chosen markup, or its
 * annotation, on the active view.
 */
class EditHotlinkAction extends AbstractAction {

  ViewContext context;
  MarkupExplorerPanel explorer;

  public EditHotlinkAction(ViewContext context, MarkupExplorerPanel explorer) {
    this.context = context;
    this.explorer = explorer;
  }

  /**
   * The active view is looked up on each action, so the edit goes to whichever view is active at
   * that time.
   */
  public void actionPerformed(ActionEvent e) {
    explorer.editSelected(context.getActiveView().getView());
  }
}
