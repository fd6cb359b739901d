package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * MarkupExplorer.LaunchObject: follows the hotlink of the chosen markup, or
 * opens its annotation, on the active view.
 */
class LaunchMarkupAction extends AbstractAction {

  ViewContext context;
  MarkupExplorerPanel explorer;

  public LaunchMarkupAction(ViewContext context, MarkupExplorerPanel explorer) {
    this.context = context;
    this.explorer = explorer;
  }

  /**
   * The active view is looked up on each action, so the launch goes to whichever view is active at
   * that time.
   */
  public void actionPerformed(ActionEvent e) {
    explorer.activateObject(context.getActiveView().getView());
  }
}
