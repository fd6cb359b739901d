package com.alvozo.client;

import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
 * Turns the auto-select option on or off; the state is kept in the view
 * manager, whence the menus take it.
 */
class AutoSelectAction extends ViewToggleAction {

  public AutoSelectAction(ViewCafe cafe, Object key, Boolean initialValue,
                          ToolManager toolManager) {
    super(cafe, key, initialValue, toolManager);
  }

  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("View.AutoSelectOn")) {
      if (state) {
        return;
      }
      state = true;
    } else if (actionCommand.equals("View.AutoSelectOff")) {
      if (!state) {
        return;
      }
      state = false;
    } else {
      state = !state;
    }
    viewPanelManager.putAttribute(key, new Boolean(state));

    firePropertyChange("selected", new Boolean(!state), new Boolean(state));
    if (actionCommand.equals("View.ToggleAutoSelect")) {
      notifyView("View", "ToggleAutoSelect");
    }
  }
}
