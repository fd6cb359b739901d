/*
 * Tiles the document windows in the given mode after commitSelection, doing nothing more when the
 * view manager is not a DesktopViewManager.
 */
package com.alvozo.client;

import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
 * Tiles the document windows of the multiple document interface.
 */
class ViewPanelSelectAction extends ViewPanelAction {

  /**
   * Passed unchanged to tileViewPanels.
   */
  int mode;

  public ViewPanelSelectAction(ViewCafe cafe, int mode, ToolManager toolManager) {
    super(cafe, toolManager);
    this.mode = mode;
  }

  public void actionPerformed(ActionEvent e) {
    commitSelection();
    if (viewPanelManager instanceof DesktopViewManager) {
      ((DesktopViewManager) viewPanelManager).tileViewPanels(mode);
    }
  }
}
