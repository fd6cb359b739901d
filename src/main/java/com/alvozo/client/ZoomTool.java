package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.AbstractKeyTool;
import com.alvozo.ui.HandleMouseListener;
import com.alvozo.util.JREAware;
import com.alvozo.util.MarchingAnts;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

/**
 * The ZoomTool class provides support for the user interface to zoom in or out
 * of a document.
 * <p>
 * The ZoomTool supports two styles:
 * <OL>
 * <LI><b>Click Mode</b> - clicking on a spot with the mouse button magnifies
 * (zooms in or out depending on the zoom mode) the display to the zoom factor
 * with the point that was clicked on becoming the center of the magnifed view.
 * <LI><b>Box Mode</b> - the user holds down the button and drags out a
 * rectangle to zoom to, releasing the button, the display zooms so that the
 * maximum area of the drawing fits into the zoom region (maintaining aspect
 * ratio), and centers the center of the zoom region.
 * </OL>
 */
class ZoomTool extends AbstractKeyTool implements MouseListener, MouseMotionListener {

  public static final int ZOOM_BOX   = 0;
  public static final int ZOOM_CLICK = 1;
  private int             mode;
                          
  HandleMouseListener     guard;
  Cursor                  zoomCursor;
  Cursor                  savedCursor;
  double                  zoomFactor;
  static int              minSize    = 5;

  private Point                 anchor;
  private Rectangle             selection;
  private MarchingAnts          ants;

  /**
   * Constructs a new ZoomTool.
   */
  public ZoomTool(ViewCafe view, int mode, Cursor cursor, double factor) {
    super(view);
    this.mode = mode;
    this.zoomFactor = factor;

    zoomCursor = cursor;
    anchor = null;
    selection = null;
  }

  /**
   * Gets the name of the tool.
   * 
   * @return {@inheritDoc}
   */
  public String getToolName() {
    if (zoomFactor < 1) {
      return "Reduce";
    }
    return "Magnify";
  }

  /**
   * Activates the zoom (in or out) tool.
   */
  protected void onActivate() {
    super.onActivate();
    savedCursor = currentView.getComponent().getCursor();
    currentView.getComponent().setCursor(zoomCursor);
    currentView.getComponent().addMouseListener(this);
    currentView.getComponent().addMouseMotionListener(this);

    guard = new HandleMouseListener(currentView);

    currentView.getComponent().addMouseListener(guard);
    currentView.getComponent().addMouseMotionListener(guard);
    ants = new MarchingAnts();
    JREAware.requestFocusJRE(currentView.getComponent());
  }

  /**
   * Deactivates the zoom (in or out) tool.
   */
  protected void onDeactivate() {
    ants.stopMarching();
    anchor = null;
    selection = null;

    super.onDeactivate();

    if (savedCursor != null) {
      currentView.getComponent().setCursor(savedCursor);
    }
    currentView.getComponent().removeMouseListener(this);
    currentView.getComponent().removeMouseMotionListener(this);

    if (guard == null) {
      return;
    }

    guard.release();
    currentView.getComponent().removeMouseListener(guard);
    currentView.getComponent().removeMouseMotionListener(guard);
    guard = null;
  }

  public void mouseClicked(MouseEvent e) {
    if ((guard != null) && (guard.hasHandle())) {
      return;
    }

    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    // Turn off zoom to fit since we are about to deliberately change zoom.
    if (ViewOption.getBooleanOption(currentView, ViewOption.ZOOM_TO_FIT, false)) {
      currentView.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
    }

    currentView.putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
    currentView.putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
    AffineTransform oldTransform = currentView.getTransform();
    AffineTransform newTransform = new AffineTransform();
    // center window on the click point for next zoom
    newTransform.translate((currentView.getComponent().getSize().getWidth() / 2), (currentView.getComponent().getSize().getHeight() / 2));
    double pixelScale = Utility.calculateTransformScaleX(oldTransform) * 16.666666666666668;
    double percentential = pixelScale * 100;
    double newPercentential = percentential / zoomFactor;

    if ((newPercentential < 0.5) || (newPercentential > 9999.9)) {
      if ((percentential < 0.51) || (percentential > 9999.89)) {
        Toolkit.getDefaultToolkit().beep();
        Status.update("Client", 1, "ZoomFactor");
        return;
      }
      double newZoom = 0;
      if (newPercentential < 0.5) {
        newZoom = 0.5 / percentential;
      } else {
        newZoom = 9999.9 / percentential;
      }
      newTransform.scale(newZoom, newZoom);
    } else {
      newTransform.scale(1 / zoomFactor, 1 / zoomFactor);
    }
    newTransform.translate(-e.getX(), -e.getY());
    oldTransform.preConcatenate(newTransform);
    currentView.putProperty(ViewOption.TRANSFORM, oldTransform);
    currentView.getComponent().repaint();
    sendNotify("View", "ZoomRegion." + cafe.getApi().getViewedRegion(cafe));
  }

  public void mousePressed(MouseEvent e) {
    if ((guard != null) && (guard.hasHandle())) {
      return;
    }

    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    if (mode == ZOOM_BOX) {
      anchor = new Point(e.getX(), e.getY());
      selection = null;
      ants.startMarching((Graphics2D) currentView.getComponent().getGraphics());
    }

    if (ViewOption.getBooleanOption(currentView, ViewOption.ZOOM_TO_FIT, false)) {
      currentView.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
    }

    currentView.putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
    currentView.putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
  }

  public void mouseReleased(MouseEvent e) {

    if (guard != null) {
      if (guard.hasHandle()) {
        return;
      }

      guard.setEnabled(true);
    }

    ants.stopMarching();

    if (selection == null) {
      return;
    }

    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    if ((selection.width < minSize) || (selection.height < minSize)) {
      mouseClicked(e);
      return;
    }
    AffineTransform oldTransform = currentView.getTransform();
    AffineTransform newTransform = new AffineTransform();
    // center window on the selection for the zoom
    newTransform.translate((currentView.getComponent().getSize().getWidth() / 2), (currentView.getComponent().getSize().getHeight() / 2));

    // zoom window so the drawing fits into small dimension of selection.
    Rectangle visibleSize = currentView.getComponent().getBounds();
    double xChange = visibleSize.getWidth() / selection.width;
    double yChange = visibleSize.getHeight() / selection.height;
    double newZoom = xChange;
    if (xChange > yChange) {
      newZoom = yChange;
    }

    double pixelScale = Utility.calculateTransformScaleX(oldTransform) * 16.666666666666668;
    double percentential = (pixelScale * 100);
    if ((percentential * newZoom) > 9999.9) {
      if (percentential > 9999.89) {
        Toolkit.getDefaultToolkit().beep();
        Status.update("Client", 1, "ZoomFactor");
        currentView.getComponent().repaint();
        return;
      }
      newZoom = 9999.9 / percentential;
    }

    newTransform.scale(newZoom, newZoom);

    newTransform.translate(-selection.getCenterX(), -selection.getCenterY());
    oldTransform.preConcatenate(newTransform);
    currentView.putProperty(ViewOption.TRANSFORM, oldTransform);
    currentView.getComponent().repaint();
    sendNotify("View", "ZoomRegion." + cafe.getApi().getViewedRegion(cafe));
  }

  public void mouseEntered(MouseEvent mouseevent) {
  }

  public void mouseExited(MouseEvent mouseevent) {
  }

  public void mouseDragged(MouseEvent e) {
    if (mode == ZOOM_CLICK) {
      return;
    }

    if (guard != null) {
      if (guard.hasHandle()) {
        return;
      }
      guard.setEnabled(false);
    }

    if (anchor == null) {
      return;
    }

    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    selection = new Rectangle(( ((e.getX() < anchor.x) ? e.getX() : anchor.x)), ((e.getY() < anchor.y) ? e.getY() : anchor.y), Math.abs(e.getX() - anchor.x), Math.abs(e
        .getY()
        - anchor.y));
    ants.updateRectangle(selection);
  }

  public void mouseMoved(MouseEvent mouseevent) {
  }

}
