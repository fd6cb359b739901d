package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ErrorDialog;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

class ZoomAction
  extends ViewPanelAction {

  boolean initialized;
  GuiBuilder selection;

  public ZoomAction(ViewCafe cafe, GuiBuilder selection,
                    ToolManager doc) {
    super(cafe, doc);
    this.selection = selection;
    // Indicates that field has been initialized once.
    initialized = true;
  }



  /**
   * Sets the zoom defined for the given combo box selection or menu item,
   * either a fit mode or a percentage.
   */
  public void actionPerformed(ActionEvent e) {

    String scale = "";

    // Keyboard entry only
    if (e.getActionCommand().equals("comboBoxEdited")) {

      // Eat just editing text
      return;
    }

    // Block on null view (e.g., no file is loaded in viewPanel)
    if (view == null) {
      return;
    }
    activeViewPanel.requestFocus();


    // Extract text from listener type
    Object origin = e.getSource();
    int index = -1;
    String label = null;
    if (origin instanceof JComboBox) {
      JComboBox combo = (JComboBox) origin;
      if (combo.getActionCommand().equals("UpdateZoomFactorOnly")) {
        return;
      }
      label = (String) combo.getSelectedItem();
      index = combo.getSelectedIndex();

    } else if (origin instanceof JMenuItem) {
      label = ((JMenuItem) origin).getText();
    }

    // Get the index number if not a combo
    if (index == -1) {
      index = zoomOptionIndex(label);
    }

    // Set the zoom type based on index
    String actionCommand;
    if (index == 0) {

      // Set markup manager for markup viewPanel (e.g., PageDocument)
      if (activeViewPanel.getMarkupListener().isActive()) {
        if (view instanceof com.alvozo.doc.DocumentView) {
          com.alvozo.doc.DocumentView doc = (com.alvozo.doc.DocumentView) view;
          if (doc.getMarkupManager() == null) {
            doc.setMarkupManager(activeViewPanel.getServer().getMarkups());
          }
        }
      }

      // Set the zoom option
      ((DocumentView) view).putProperty(
        ViewOption.ZOOM_TO_FIT, Boolean.TRUE);
      actionCommand = "ZoomFit";

    } else if (index == 1) {

      // Set markup manager for markup viewPanel (e.g., PageDocument)
      if (activeViewPanel.getMarkupListener().isActive()) {
        if (view instanceof com.alvozo.doc.DocumentView) {
          com.alvozo.doc.DocumentView doc = (com.alvozo.doc.DocumentView) view;
          if (doc.getMarkupManager() == null) {
            doc.setMarkupManager(activeViewPanel.getServer().getMarkups());
          }
        }
      }

      // Set the zoom option
      ((DocumentView) view).putProperty(
        ViewOption.ZOOM_TO_HEIGHT, Boolean.TRUE);
      actionCommand = "ZoomHeight";

    } else if (index == 2) {

     // Set markup manager for markup viewPanel (e.g., PageDocument)
      if (activeViewPanel.getMarkupListener().isActive()) {
        if (view instanceof com.alvozo.doc.DocumentView) {
          com.alvozo.doc.DocumentView doc = (com.alvozo.doc.DocumentView) view;
          if (doc.getMarkupManager() == null) {
            doc.setMarkupManager(activeViewPanel.getServer().getMarkups());
          }
        }
      }

      // Set the zoom option
      ((DocumentView) view).putProperty(
        ViewOption.ZOOM_TO_WIDTH, Boolean.TRUE);
      actionCommand = "ZoomWidth";

    } else {

      // Suppress "%" if it is there
      if (label.endsWith("%")) {
        label = label.substring(0, label.length() - 1);
      }

      // Confirm number is within bounds
      Double scaleValue;
      try {
        scaleValue = new Double(label);
      } catch (NumberFormatException nfe) {
        Toolkit.getDefaultToolkit().beep();
        Status.update("Client", 1, "ZoomFactor");
        ErrorDialog.showSimpleError(cafe, selection, "ZoomFactor");
        return;
      }
      double scaleFactor = scaleValue.doubleValue();

      if (scaleFactor < 0.5 || scaleFactor > 9999.9) {
        Toolkit.getDefaultToolkit().beep();
        Status.update("Client", 1, "ZoomFactor");
        ErrorDialog.showSimpleError(cafe, selection, "ZoomFactor");
        return;
      }

      // Compute the 72 dpi java scale factor
      double scale72Dpi = scaleFactor / 100 / 1200 * 72;
      AffineTransform view2D =
              ((DocumentView) view).getTransform();

      // Increase current scale by the parameter factor
      double deviceScaleFactor =
              Utility.calculateTransformScaleX(view2D);
      AffineTransform scale2D = new AffineTransform();
      scale2D.translate(
        view.getComponent().getSize().getWidth() / 2,
        view.getComponent().getSize().getHeight() / 2);
      scale2D.scale(
        scale72Dpi / deviceScaleFactor, scale72Dpi / deviceScaleFactor);
      scale2D.translate(
        -view.getComponent().getSize().getWidth() / 2,
        -view.getComponent().getSize().getHeight() / 2);
      view2D.preConcatenate(scale2D);

      // Turn off all auto transform options
      if (ViewOption.getBooleanOption(
        view, ViewOption.ZOOM_TO_FIT, false)) {

        ((DocumentView) view).putProperty(
          ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
      }
      ((DocumentView) view).putProperty(
        ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
      ((DocumentView) view).putProperty(
        ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
      ((DocumentView) view).putProperty(
        ViewOption.TRANSFORM, view2D);

      // Action command carries the zoom percentage.
      actionCommand = "ZoomFactor." + label;
    }

    view.getComponent().repaint();
    notifyView("View", actionCommand);
  }


  /**
   * Returns the combo box index number based on the label value
   */
  private int zoomOptionIndex(String label) {
    int i = -1;
    if (label.compareToIgnoreCase(selection.getStringOrDefault(
      "Command.Fit.Label", "Fit")) == 0) {
      i = 0;
    }
    if (label.compareToIgnoreCase(selection.getStringOrDefault(
      "Command.Height.Label", "Height")) == 0) {
      i = 1;
    }
    if (label.compareToIgnoreCase(selection.getStringOrDefault(
      "Command.Width.Label", "Width")) == 0) {
      i = 2;
    }
    return i;
  }

 

} // ZoomAction
