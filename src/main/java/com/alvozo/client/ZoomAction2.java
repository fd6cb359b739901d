package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ToolManager;
import com.alvozo.util.Utility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

/**
 * Zooms the view about its center: by a factor (the zoom tools' factor, the
 * scale being divided by it) or, absolute, to a zoom level (1.0 is 100 %).
 */
class ZoomAction2 extends ViewPanelAction {

  double factor;
  boolean absolute;

  public ZoomAction2(ViewCafe cafe, double factor, boolean absolute,
                     ToolManager toolManager) {
    super(cafe, toolManager);
    this.factor = factor;
    this.absolute = absolute;
  }

  public void actionPerformed(ActionEvent e) {
    commitSelection();
    AffineTransform transform = view.getTransform();
    double scale;
    if (absolute) {
      // 100 % shows 1200 document units (an inch) as 72 pixels
      scale = factor * 72 / 1200 / Utility.calculateTransformScaleX(transform);
    } else {
      scale = 1 / factor;
    }
    Dimension size = view.getComponent().getSize();
    AffineTransform zoom = new AffineTransform();
    zoom.translate(size.getWidth() / 2, size.getHeight() / 2);
    zoom.scale(scale, scale);
    zoom.translate(-size.getWidth() / 2, -size.getHeight() / 2);
    transform.preConcatenate(zoom);

    // a deliberate zoom ends the automatic ones
    view.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
    view.putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
    view.putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
    view.putProperty(ViewOption.TRANSFORM, transform);
    view.getComponent().repaint();
    notifyView("View", "ZoomRegion." + cafe.getApi().getViewedRegion(cafe));
  }
}
