package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

/**
 * Sets the zoom action.
 */
class FitZoomAction extends ViewPanelAction {


  public FitZoomAction(ViewCafe cafe, ViewContext vcx, ToolManager doc) {
    super(cafe, doc);
  }


  /**
   * True if the view is set and has the ZOOM_TO_FIT property.
   */
  protected boolean hasView() {
    return view != null && view.hasProperty(ViewOption.ZOOM_TO_FIT);
  }


  public void actionPerformed(ActionEvent e) {
    commitSelection();

    // Set markup manager for markup doc (e.g., PageDocument)
    if (activeViewPanel.getMarkupListener().isActive()) {
      if (view instanceof com.alvozo.doc.DocumentView) {
        com.alvozo.doc.DocumentView doc = (com.alvozo.doc.DocumentView) view;
        if (doc.getMarkupManager() == null) {
          doc.setMarkupManager(activeViewPanel.getServer().getMarkups());
        }
      }
    }

    view.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.TRUE);

    view.getComponent().repaint();
    this.notifyView("View", "ZoomFit");
  }


}
