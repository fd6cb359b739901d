package com.alvozo.client;

import com.alvozo.ui.ToolManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Shows or hides the tool panel (the left tool bar of the classic profile,
 * the right tool panel otherwise); the state is kept in the view manager.
 */
class ToolPanelAction extends ViewToggleAction {

  public ToolPanelAction(ViewCafe cafe, Object key, Boolean initialValue,
                         ToolManager toolManager) {
    super(cafe, key, initialValue, toolManager);
  }

  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("View.ToolPanelOn")) {
      if (state) {
        return;
      }
      state = true;
    } else if (actionCommand.equals("View.ToolPanelOff")) {
      if (!state) {
        return;
      }
      state = false;
    } else {
      state = !state;
    }
    viewPanelManager.putAttribute(key, new Boolean(state));

    Component panel = (Component) cafe.getToolsInterface();
    if (panel != null) {
      panel.setVisible(state);
      cafe.getContentPane().validate();
    }

    firePropertyChange("selected", new Boolean(!state), new Boolean(state));
    if (actionCommand.equals("View.ToggleToolPanel")) {
      notifyView("View", "ToggleToolPanel");
    }
  }
}
