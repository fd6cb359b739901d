/*
 * When fired, this action runs the inherited commitSelection, then creates a FilePropertiesDialog
 * and shows it.
 */
package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Simple view action for showing a dialog.
 */
class ShowDialogAction2 extends ViewPanelAction {

  FilePropertiesDialog dialog;
  GuiBuilder selection;

  public ShowDialogAction2(ViewCafe cafe, GuiBuilder selection,
                           ToolManager doc) {
    super(cafe, doc);
    this.selection = selection;
  }


  public void actionPerformed(ActionEvent e) {
    commitSelection();
    // getFrameForComponent finds the frame enclosing the view, or falls back to JOptionPane's
    // shared root frame, to own the dialog.
    dialog = new FilePropertiesDialog(JOptionPane.getFrameForComponent(cafe),
                                     selection, viewPanelManager);
    dialog.setVisible(true);
  }


} // ShowDialogAction2
