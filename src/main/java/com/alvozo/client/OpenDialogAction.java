/*
 * When fired, this action runs the inherited commitSelection and then builds a CloseFilesDialog
 * from the view, the GUI builder selection and the inherited viewPanelManager.
 */
package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
 * Simple view action launches a dialog.
 */
class OpenDialogAction extends ViewPanelAction {

  GuiBuilder selection;

  /**
   * Holds the most recently built dialog; each firing replaces it.
   */
  CloseFilesDialog dialog;

  public OpenDialogAction(ViewCafe cafe, GuiBuilder selection,
                          ToolManager doc) {
    super(cafe, doc);
    this.selection = selection;
  }


  public void actionPerformed(ActionEvent e) {
    commitSelection();
    dialog = new CloseFilesDialog(cafe, selection, viewPanelManager);
  }

} // OpenDialogAction
