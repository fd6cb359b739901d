/*
 * Action that builds a new AboutDialog each time it runs and shows it, owned by the frame that
 * contains the viewer.
 */
package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Shows the About box.
 */
class ShowDialogAction extends AbstractAction {

  ViewCafe cafe;
  GuiBuilder resources;

  public ShowDialogAction(ViewCafe cafe, GuiBuilder resources,
                          ViewContext context, ToolManager toolManager) {
    this.cafe = cafe;
    this.resources = resources;
  }

  public void actionPerformed(ActionEvent e) {
    // getFrameForComponent walks up to the viewer's Frame ancestor, or returns the shared root
    // frame when there is none.
    new AboutDialog(JOptionPane.getFrameForComponent(cafe), resources).setVisible(true);
  }
}
