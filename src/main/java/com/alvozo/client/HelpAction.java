package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the help home page through the help command handler.
 */
class HelpAction extends AbstractAction {

  GuiBuilder resources;

  public HelpAction(GuiBuilder resources, ToolManager toolManager) {
    this.resources = resources;
  }

  public void actionPerformed(ActionEvent e) {
    resources.getCommandHandler().runCommand("Menu_Help");
  }
}
