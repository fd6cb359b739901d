package com.alvozo.client;

import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
 * Turns the auto-select option on or off; the state is kept in the view
 * manager, whence the menus take it. Its commands are View.AutoSelectOn,
 * View.AutoSelectOff and View.ToggleAutoSelect.
 */
class AutoSelectAction extends ViewToggleAction {

  /** The name of the option in the commands. */
  private final String name;

  public AutoSelectAction(ViewCafe cafe, Object key, Boolean initialValue,
                          ToolManager toolManager) {
    this(cafe, key, initialValue, toolManager, "AutoSelect");
  }

  AutoSelectAction(ViewCafe cafe, Object key, Boolean initialValue,
                   ToolManager toolManager, String name) {
    super(cafe, key, initialValue, toolManager);
    this.name = name;
  }

  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("View." + name + "On")) {
      if (state) {
        return;
      }
      state = true;
    } else if (actionCommand.equals("View." + name + "Off")) {
      if (!state) {
        return;
      }
      state = false;
    } else {
      state = !state;
    }
    viewPanelManager.putAttribute(key, new Boolean(state));
    applyState();

    firePropertyChange("selected", new Boolean(!state), new Boolean(state));
    if (actionCommand.equals("View.Toggle" + name)) {
      notifyView("View", "Toggle" + name);
    }
  }

  /** Puts the new state into effect beyond the view manager's attribute. */
  protected void applyState() {
  }
}
