/*
 * Lets the user drag a view's content with the primary mouse button by shifting the view's
 * transform one drag step at a time. Activation saves the component's cursor, shows the pan cursor
 * and registers this tool and a new HandleMouseListener guard as mouse listeners, and deactivation
 * undoes all of it. A press records the start point and clears the zoom-to-fit, height and width
 * options. Each drag folds its pixel delta into the transform, and a release sends a notification
 * with the viewed region. While the guard reports a handle, press, drag and release do nothing.
 */
package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.AbstractKeyTool;
import com.alvozo.ui.HandleMouseListener;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

/**
 * The PanTool class provides support for the user interface to pan of a
 * document.
 * <p>
 * Note that panning uses the "grab" CURSOR when the button is down, and the
 * "pan" CURSOR when the button is released. This class supports that behavior
 * by setting the appropriate CURSOR both on "press" and "release" actions.
 * </p>
 */
class PanTool extends AbstractKeyTool implements MouseListener, MouseMotionListener {

  HandleMouseListener guard;
  Cursor              savedCursor;
  Cursor              panCursor;
  Cursor              grabCursor;
  /**
   * Last press or drag position in component pixels; null until a primary press, so a stray drag
   * does nothing.
   */
  private Point             lastPoint;

  /**
   * Constructs a PanTool.
   */
  public PanTool(ViewCafe view, Cursor panCursor, Cursor grabCursor) {
    super(view);
    this.panCursor = panCursor;
    this.grabCursor = grabCursor;
    lastPoint = null;
  }

  /**
   * Gets the name of the tool.
   * 
   * @return {@inheritDoc}
   */
  public String getToolName() {
    return "Pan";
  }

  /**
   * Activates the pan tool.
   */
  protected void onActivate() {
    super.onActivate();
    // Kept so onDeactivate can put back the cursor the component had before panning.
    savedCursor = currentView.getComponent().getCursor();
    currentView.getComponent().setCursor(panCursor);
    currentView.getComponent().addMouseListener(this);
    currentView.getComponent().addMouseMotionListener(this);

    guard = new HandleMouseListener(currentView);
    if (guard != null) {
      currentView.getComponent().addMouseListener(guard);
      currentView.getComponent().addMouseMotionListener(guard);
    }
  }

  /**
   * Deactivates the pan tool.
   */
  protected void onDeactivate() {
    super.onDeactivate();
    lastPoint = null;

    if (savedCursor != null) {
      currentView.getComponent().setCursor(savedCursor);
    }
    currentView.getComponent().removeMouseListener(this);
    currentView.getComponent().removeMouseMotionListener(this);

    if (guard == null) {
      return;
    }

    // The guard is dropped after removal, so each activation makes a fresh one.
    guard.release();
    currentView.getComponent().removeMouseListener(guard);
    currentView.getComponent().removeMouseMotionListener(guard);
    guard = null;
  }

  public void mousePressed(MouseEvent e) {
    if ((guard != null) && (guard.hasHandle())) {
      return;
    }

    // Only a button 1 press starts a pan; other buttons leave lastPoint unchanged.
    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    lastPoint = new Point(e.getX(), e.getY());
    currentView.getComponent().setCursor(grabCursor);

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

      // Turns the guard back on after mouseDragged disabled it for the drag.
      guard.setEnabled(true);
    }
    currentView.getComponent().setCursor(panCursor);
    sendNotify("View", "ZoomRegion." + cafe.getApi().getViewedRegion(cafe));
  }

  public void mouseClicked(MouseEvent mouseevent) {

  }

  public void mouseEntered(MouseEvent mouseevent) {

  }

  public void mouseExited(MouseEvent mouseevent) {

  }

  public void mouseDragged(MouseEvent e) {
    if (lastPoint == null) {
      return;
    }

    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    if (guard != null) {
      if (guard.hasHandle()) {
        return;
      }
      // The guard stays disabled until mouseReleased re-enables it.
      guard.setEnabled(false);
    }
    AffineTransform docMouseTransform = currentView.getTransform();
    AffineTransform deltaTransform = new AffineTransform();
    deltaTransform.translate((e.getX() - lastPoint.x), (e.getY() - lastPoint.y));
    // Pre-concatenating applies the delta in device space, so content moves as many pixels as the
    // mouse at any zoom. A drag from (100, 50) to (110, 45) shifts it 10 right and 5 up.
    docMouseTransform.preConcatenate(deltaTransform);
    currentView.putProperty(ViewOption.TRANSFORM, docMouseTransform);
    
    // Advancing lastPoint makes each event apply only its own step, not the total since the press.
    lastPoint.x = e.getX();
    lastPoint.y = e.getY();
    currentView.getComponent().repaint();
  }

  public void mouseMoved(MouseEvent mouseevent) {

  }
}
