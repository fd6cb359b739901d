/*
 * When fired, this Swing action passes the tool manager's current tool back to it, then sends a
 * "SelectTool" notification carrying its command string to the view.
 */
package com.alvozo.client;

import com.alvozo.ui.Tool;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Launches a tool action.
 */
class SelectToolAction extends AbstractAction {

  ViewCafe view;
  String command;
  ToolManager selection;


  public SelectToolAction(ViewCafe view, String command,
                          ToolManager selection) {
    this.view = view;
    this.command = command;
    this.selection = selection;
  }

  public void actionPerformed(ActionEvent e) {
    commitSelection();
    this.notifyView("SelectTool", command);
  }


  /**
   * Resets the current tool.
   */
  protected void commitSelection() {
    try {
      // With no current tool nothing is reselected.
      Tool currentTool = selection.getCurrentTool();
      if (currentTool != null) {
        selection.reselectTool();
        // Calls reselectTool and then selects the saved tool again, so the same tool object stays
        // current. A ViewException from either call is swallowed, so actionPerformed still sends
        // its notification.
        selection.selectTool(currentTool);
      }
    } catch (ViewException ex) { }
  }

  /**
   * Notifies listener of activity.
   */
  public void notifyView(String action, String command) {
    // A null view makes the notification a no-op.
    if(view!=null)
      view.notify(action, command);
  }


}
