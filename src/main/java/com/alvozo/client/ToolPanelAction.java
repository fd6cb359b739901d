package com.alvozo.client;

import com.alvozo.ui.ToolManager;

import java.awt.Component;

/**
 * Shows or hides the tool panel (the left tool bar of the classic profile,
 * the right tool panel otherwise); the state is kept in the view manager.
 */
class ToolPanelAction extends AutoSelectAction {

  public ToolPanelAction(ViewCafe cafe, Object key, Boolean initialValue,
                         ToolManager toolManager) {
    super(cafe, key, initialValue, toolManager, "ToolPanel");
  }

  protected void applyState() {
    Component panel = (Component) cafe.getToolsInterface();
    if (panel != null) {
      panel.setVisible(state);
      cafe.getContentPane().validate();
    }
  }
}
