/*
 * Passes the session chosen in the explorer, together with the viewer, to the viewer's scripting
 * API, which does the saving; the action itself asks for no file name.
 */
package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.markup.MarkupSession;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * MarkupExplorer.SaveSessionLocally: saves the chosen markup session to a local file.
 */
class SaveSessionLocallyAction extends AbstractAction {

  ViewCafe cafe;
  MarkupExplorerPanel explorer;

  public SaveSessionLocallyAction(ViewCafe cafe, MarkupExplorerPanel explorer) {
    this.cafe = cafe;
    this.explorer = explorer;
  }

  public void actionPerformed(ActionEvent e) {
    MarkupSession session = explorer.getSelectedSession();
    // Without a chosen session the action returns quietly, with no message.
    if (session != null) {
      cafe.getApi().saveMarkupSession(cafe, session);
    }
  }
}
