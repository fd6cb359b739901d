package com.alvozo.client;

import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
 * Test hook of the scripting API: the command changes nothing and only
 * reports that it ran.
 */
class NoOpAction extends ViewPanelAction {

  public NoOpAction(ViewCafe cafe, ToolManager toolManager) {
    super(cafe, toolManager);
  }

  public void actionPerformed(ActionEvent e) {
    notifyView("TestAPICommand", "");
  }
}
