/*
 * Deletes the markup session selected in the explorer, then notifies the viewer of that session's
 * position among the active view's sessions.
 */
package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.markup.MarkupSession;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * MarkupExplorer.DeleteSession: deletes the chosen markup session and
 * reports its number (DeleteMarkupSessionNum).
 */
class DeleteMarkupSessionAction extends AbstractAction {

  ViewCafe cafe;
  MarkupExplorerPanel explorer;

  public DeleteMarkupSessionAction(ViewCafe cafe, MarkupExplorerPanel explorer) {
    this.cafe = cafe;
    this.explorer = explorer;
  }

  public void actionPerformed(ActionEvent e) {
    MarkupSession session = explorer.getSelectedSession();
    if (session == null) {
      return;
    }
    MarkupSession[] sessions = cafe.viewPanelManager.getActiveView().getMarkup().getSessions();
    // Sessions are matched by reference. If no session matches, index stays -1 and "-1" is
    // reported.
    int index = -1;
    for (int i = 0; i < sessions.length; i++) {
      if (sessions[i] == session) {
        index = i;
      }
    }
    explorer.deleteSelected();
    // The position is sent as text, so the third session gives "2".
    cafe.notify("DeleteMarkupSessionNum", "" + index);
  }
}
