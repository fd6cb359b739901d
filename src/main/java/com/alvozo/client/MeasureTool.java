/*
 * Lets the user measure on the view by drawing with the mouse: a line or polyline, a polygon, an
 * ellipse, or numbered markers, chosen by mode. Press, drag, move and release events build the
 * shape in startPoint, currentPoint and vertices. redraw paints the rubber band in XOR mode, and
 * updateMeasurement turns pixel distances into lengths and areas and pushes them into
 * measureModel. Calling reset puts the tool into calibration: the next press-drag-release draws a
 * reference line and opens a dialog, and the answer sets scale for later results. onActivate must
 * run before events arrive, because it registers the listeners that onDeactivate later removes.
 */
package com.alvozo.client;

import com.alvozo.ui.CalibrationDialog;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.HandleMouseListener;
import com.alvozo.ui.ViewHost;
import com.alvozo.util.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class MeasureTool extends ZoomOverlay implements MouseListener, MouseMotionListener {

  /**
   * Registered next to this tool. While it reports a handle, presses, drags and releases are
   * ignored. It is disabled during a drag and re-enabled when a shape is finished.
   */
  HandleMouseListener guard;
  Cursor              savedCursor;
  Cursor              crosshairCursor;

  GuiBuilder          guiBuilder;

  /**
   * A press less than this many pixels from an existing marker, in both x and y, removes that
   * marker instead of adding one.
   */
  static int          tolerance     = 8;
  /**
   * Static, so it is shared by every instance; any dialog still open is hidden before a new one is
   * made.
   */
  private static CalibrationDialog resultDialog;

  /**
   * The marker (the first point) that is the start of the measurement.
   */
  private Point             startPoint;
  /**
   * The current (the second point) of the measurement.
   */
  private Point             currentPoint;
  /**
   * The previous point that is repainted.
   */
  private Point             previousPoint;
  /**
   * The list of points originating from the startPoint to the currentPoint.
   */
  private LinkedList        vertices;
  /**
   * The list of markers (as Point) used in the total area mode to calculate the
   * entire total area of the contiguous region.
   */
  private LinkedList        markers;
  /**
   * Boolean flag that is true whenever the tool is actively being used to draw
   * on the screen.
   */
  private boolean           drawing;
  /**
   * The total number of markers on the screen.
   */
  private int               markerCount;

  /**
   * Built lazily by ellipsePerimeter, with segmentCount entries each. Each entry holds the squared
   * difference between consecutive cosine or sine samples.
   */
  transient float[]         cosTable;
  transient float[]         sinTable;
  transient int             segmentCount;

  /**
   * Receives every result; handleEvent can swap it for another model.
   */
  private ViewHost          measureModel;
  // 1 = line, 2 = polygon, 3 = ellipse, 4 = total area markers
  public int          mode;
  /**
   * Set by reset and cleared on the next release. While true, presses only record startPoint, and
   * the rubber band is drawn in errorColor.
   */
  public boolean calibrating;
  public boolean calibrated;
  /**
   * Multiplies perimeters, and squared multiplies areas, only while calibrated is true; otherwise
   * it stays 1.0.
   */
  double                    scale;
  private boolean           dragged;

  public MeasureTool(ViewCafe view, ViewHost measureModel) {
    super(view);
    this.guiBuilder = view.getGuiBuilder();
    this.crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    this.measureModel = measureModel;
    this.mode = 0;
    this.vertices = new LinkedList();
    this.markers = new LinkedList();
    this.startPoint = null;
    this.previousPoint = null;
    this.markerCount = 0;
    this.drawing = false;
    this.scale = 1.0;
    this.dragged = false;
    this.calibrating = false;
    this.calibrated = false;

    String segmentCountString = guiBuilder.getStringOrDefault( "MeasurementTOOL.Ellipse.NumberOfSegment", "360");
    try {
      segmentCount = Integer.parseInt(segmentCountString);
    } catch (NumberFormatException e) {
      System.out.println("the MeasurementTOOL.Ellipse.NumberOfSegment property must be an integer");
      segmentCount = 360;
    }
    segmentCount = 360;
    // Left null so the tables are built on first use for the current segmentCount.
    this.cosTable = null;
    this.sinTable = null;
  }

  public String getToolName() {
    return "Measure";
  }

  protected void onActivate() {
    super.onActivate();
    // Saved so onDeactivate can restore the cursor the component had before.
    savedCursor = currentView.getComponent().getCursor();
    currentView.getComponent().setCursor(crosshairCursor);
    currentView.getComponent().addMouseListener(this);
    currentView.getComponent().addMouseMotionListener(this);
    guard = new HandleMouseListener(currentView);
    currentView.getComponent().addMouseListener(guard);
    currentView.getComponent().addMouseMotionListener(guard);
    currentView.getComponent().repaint();
    measureModel.nextPage();
  }

  protected void onDeactivate() {
    super.onDeactivate();

    if (savedCursor != null) {
      currentView.getComponent().setCursor(savedCursor);
    }
    currentView.getComponent().removeMouseListener(this);
    currentView.getComponent().removeMouseMotionListener(this);
    // Drops markers and in-progress drawing, then zeroes every model value so no stale measurement
    // is left.
    drawing = false;
    markerCount = 0;
    markers.clear();
    currentView.getComponent().repaint();
    measureModel.previousPage();
    measureModel.setZoom(0.0);
    measureModel.setScrollX(0.0);
    measureModel.setScrollY(0.0);
    measureModel.setRotation(0.0);
    measureModel.setMode(0);
    if (guard == null) {
      return;
    }

    guard.release();
    currentView.getComponent().removeMouseListener(guard);
    currentView.getComponent().removeMouseMotionListener(guard);
    guard = null;
  }

  public void mousePressed(MouseEvent e) {
    // A handle grabbed through guard takes priority over measuring.
    if ((guard != null) && (guard.hasHandle())) {
      return;
    }

    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    // Marker mode toggles: the first marker within tolerance is removed and the component is
    // repainted to erase it; otherwise a new marker is appended. Example: a marker at (100,100)
    // and a press at (105,96) gives differences of 5 and 4, both under 8, so it is removed.
    if ((mode == 4) && !calibrating) {
      int i = 0;
      Graphics2D g = (Graphics2D) currentView.getComponent().getGraphics();
      g.setClip(0, 0, currentView.getComponent().getWidth(), currentView.getComponent().getHeight());

      if (markers.isEmpty()) {
        currentView.getComponent().paint(g);
      }
      for (Iterator iterator = markers.iterator(); iterator.hasNext();) {
        Point p = (Point) iterator.next();
        if ((Math.abs(p.getX() - e.getX()) < tolerance) && (Math.abs(p.getY() - e.getY()) < tolerance)) {
          markerCount--;
          iterator.remove();
          currentView.getComponent().paint(g);
          i = 1;
          break;
        }
      }
      if (i == 0) {
        markerCount++;
        markers.addLast(new Point(e.getX(), e.getY()));
      }
      redraw();
      // The model receives the current marker count.
      measureModel.setMode(markerCount);
      return;
    }

    // A press starts a new shape only when none is in progress. In calibration only startPoint is
    // recorded and drawing stays false. For modes 1 and 2 the start becomes the first vertex.
    if (!drawing) {
      currentView.getComponent().repaint();
      startPoint = new Point(e.getX(), e.getY());
      currentPoint = null;
      previousPoint = null;
      if (!calibrating) {
        drawing = true;
        if ((mode == 1) || (mode == 2)) {
          vertices.clear();
          vertices.addLast(startPoint);
        }
      }
    }
  }

  public void mouseDragged(MouseEvent e) {
    // Set before any guard check; mouseReleased reads it in mode 1.
    dragged = true;

    if (guard != null) {
      if (guard.hasHandle()) {
        return;
      }
      guard.setEnabled(false);
    }

    if (startPoint == null) {
      return;
    }

    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
      return;
    }

    if ((mode == 4) && !calibrating) {
      return;
    }

    // The previous point is kept so redraw can XOR-erase the old rubber band before drawing the
    // new one.
    previousPoint = currentPoint;
    currentPoint = new Point(e.getX(), e.getY());
    redraw();
    if (!calibrating) {
      updateMeasurement();
    }
  }

  public void mouseReleased(MouseEvent e) {
    if ((guard != null) && (guard.hasHandle())) {
      return;
    }

    if ((mode == 4) && !calibrating) {
      return;
    }

    previousPoint = currentPoint;
    currentPoint = new Point(e.getX(), e.getY());

    if (calibrating) {
      AffineTransform transform = currentView.getTransform();
      double scaleX = Utility.calculateTransformScaleX(transform);
      double scaleY = Utility.calculateTransformScaleX(transform);
      double d = segmentLength(startPoint, currentPoint, 1200.0 * scaleX, 1200.0 * scaleY);
      if (resultDialog != null) {
        resultDialog.hide();
        resultDialog = null;
      }
      resultDialog = new CalibrationDialog(JOptionPane.getFrameForComponent(activeView), d, guiBuilder);
      resultDialog.show(measureModel.getMode());

      // A cancelled dialog or a zero-length line leaves the old scale. Example: d = 2.0 and a
      // dialog answer of 4.0 give scale 2.0, so perimeters double and areas quadruple.
      if (!resultDialog.isCancelled() && (d > 0.0)) {
        scale = resultDialog.getResultInches() / d;
        calibrated = true;
        measureModel.setZoomAnimated(scale, calibrated);
      }
      calibrating = false;
    } else if (drawing) {
      if ((mode == 1) || (mode == 2)) {
        // A release at the same point as the last vertex, such as a click with no movement, adds
        // no duplicate vertex.
        if (!((vertices.size() <= 0) || (currentPoint.equals((Point) vertices.getLast())))) {
          vertices.addLast(currentPoint);
        }
      } else {
        // Modes other than 1 and 2 end the shape on the first release.
        drawing = false;
        if (guard != null) {
          guard.setEnabled(true);
        }
      }
      redraw();
      updateMeasurement();
    }

    // In mode 1, a drag that leaves exactly two vertices (start plus release) ends the line at
    // once. Plain clicks keep extending the polyline.
    if (mode == 1) {
      if (dragged && vertices.size() == 2 && (mode == 1 || mode == 2)) {
        drawing = false;
        if (guard != null) {
          guard.setEnabled(true);
        }
      }
      dragged = false;
    }
  }

  public void mouseClicked(MouseEvent e) {
    // Returns unless the click count is 2 or the modifiers have no bit other than BUTTON3_MASK,
    // and also returns for modes other than 1 and 2. Otherwise the polyline or polygon is
    // finished.
    if (((e.getClickCount() != 2) && ((e.getModifiers() | InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK))
        || ((mode != 1) && (mode != 2))) {
      return;
    }
    drawing = false;
    if (guard != null) {
      guard.setEnabled(true);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * While a polyline or polygon is in progress, the rubber band follows the mouse even when no
   * button is held.
   */
  public void mouseMoved(MouseEvent e) {
    if ((mode == 4) && !calibrating) {
      return;
    }
    if (!drawing) {
      return;
    }

    previousPoint = currentPoint;
    currentPoint = new Point(e.getX(), e.getY());
    redraw();
    if (!calibrating) {
      updateMeasurement();
    }
  }

  /**
   * Drawing uses XOR against white, so drawing the same line twice erases it. Each call redraws
   * the previous segment to remove it, then draws the current one. Marker labels are drawn in
   * normal paint mode instead.
   */
  void redraw() {
    Graphics2D g = (Graphics2D) currentView.getComponent().getGraphics();
    g.setClip(0, 0, currentView.getComponent().getWidth(), currentView.getComponent().getHeight());
    Color originalColor = g.getColor();
    g.setXORMode(Color.white);
    g.setColor(accentColor);

    if (calibrating) {
      g.setColor(errorColor);
      if (previousPoint != null) {
        g.drawLine((int) startPoint.getX(), (int) startPoint.getY(), (int) previousPoint.getX(), (int) previousPoint.getY());
      }
      g.drawLine((int) startPoint.getX(), (int) startPoint.getY(), (int) currentPoint.getX(), (int) currentPoint.getY());
    } else if (((mode == 1) || (mode == 2)) && (vertices.size() > 0)) {
      Point point = (Point) vertices.getLast();
      if (previousPoint != null) {
        g.drawLine((int) point.getX(), (int) point.getY(), (int) previousPoint.getX(), (int) previousPoint.getY());
      }
      g.drawLine((int) point.getX(), (int) point.getY(), (int) currentPoint.getX(), (int) currentPoint.getY());
      // For a polygon the closing edge back to the first vertex is also XOR-toggled. With only two
      // vertices it is skipped when the endpoint equals the last vertex, because it would
      // duplicate that edge.
      if ((mode == 2) && (vertices.size() > 1)) {
        Point systemColor = (Point) vertices.getFirst();
        if ((previousPoint != null) && ((vertices.size() > 2) || (!point.equals(previousPoint)))) {
          g.drawLine((int) systemColor.getX(), (int) systemColor.getY(), (int) previousPoint.getX(), (int) previousPoint.getY());
        }
        if ((vertices.size() > 2) || (!point.equals(currentPoint))) {
          g.drawLine((int) systemColor.getX(), (int) systemColor.getY(), (int) currentPoint.getX(), (int) currentPoint.getY());
        }
      }
    } else if (mode == 3) {
      if (previousPoint != null) {
        g.drawOval((int) Math.min(startPoint.getX(), previousPoint.getX()), (int) Math.min(startPoint.getY(), previousPoint.getY()), (int) Math
            .abs(startPoint.getX() - previousPoint.getX()), (int) Math.abs(startPoint.getY() - previousPoint.getY()));
      }
      // The ellipse is the one inscribed in the box whose opposite corners are startPoint and
      // currentPoint.
      g.drawOval((int) Math.min(startPoint.getX(), currentPoint.getX()), (int) Math.min(startPoint.getY(), currentPoint.getY()), (int) Math.abs(startPoint.getX()
          - currentPoint.getX()), (int) Math.abs(startPoint.getY() - currentPoint.getY()));
    } else if (mode == 4) {
      g.setPaintMode();

      g.setFont(new Font(g.getFont().getName(), Font.PLAIN, 12));
      int n = 0;
      Point point;
      // n is incremented before drawTooltip runs in the loop update, so markers are numbered from
      // 1.
      for (Iterator iterator = markers.iterator(); iterator.hasNext(); drawTooltip(g, point, n)) {
        n++;
        point = (Point) iterator.next();
      }
    }
    g.setPaintMode();
    g.setColor(originalColor);
  }

  void updateMeasurement() {
    double distance = 0.0;
    double area = 0.0;
    double perimeter = 0.0;
    AffineTransform transform = currentView.getTransform();
    double scaleX = Utility.calculateTransformScaleX(transform);
    double scaleY = Utility.calculateTransformScaleX(transform);
    // Pixels per unit are the transform scale times 1200. Example: a scale of 0.06 gives 72 pixels
    // per unit, so a 144-pixel line measures 2.0.
    scaleX = scaleX * 1200;
    scaleY = scaleY * 1200;
    if (((mode == 1) || (mode == 2)) && (vertices.size() > 0)) {
      Point point = null;
      Point point1 = (Point) vertices.iterator().next();
      // The first step adds zero, since point1 starts as the first vertex. The open segment to
      // currentPoint is added after the loop.
      for (Iterator iterator = vertices.iterator(); iterator.hasNext();) {
        point = (Point) iterator.next();
        perimeter += segmentLength(point1, point, scaleX, scaleY);
        point1 = point;
      }

      perimeter += segmentLength(point1, currentPoint, scaleX, scaleY);

      // The closing edge and the area count only once there are three or more fixed vertices.
      if ((mode == 2) && (vertices.size() > 2)) {
        perimeter += segmentLength(currentPoint, (Point) vertices.getFirst(), scaleX, scaleY);
        double polygonArea = polygonArea(vertices, currentPoint, scaleX, scaleY);
        area = polygonArea;
      }
      if ((mode == 1) && (!currentPoint.equals((Point) vertices.getLast()))) {
        double d5 = angleAt(vertices, currentPoint);
        measureModel.setRotation(d5);
      }
    } else if (mode == 3) {
      // d6 and d7 are the full width and height, so the semi-axes are half of each, and pi times
      // width times height over 4 equals pi times a times b.
      double d6 = Math.abs(startPoint.getX() - currentPoint.getX()) / scaleX;
      double d7 = Math.abs(startPoint.getY() - currentPoint.getY()) / scaleY;
      perimeter = ellipsePerimeter(d6 / 2.0, d7 / 2.0);
      area = (3.1415926535897931D * d6 * d7) / 4D;
    }
    if (calibrated) {
      perimeter *= scale;
      area *= scale * scale;
    }
    // setZoom and setScrollX both receive the perimeter; setScrollY receives the area.
    measureModel.setZoom(perimeter);
    measureModel.setScrollX(perimeter);
    measureModel.setScrollY(area);
  }

  /**
   * Each axis is divided by its own scale before the Euclidean length is taken. Example: dx 30, dy
   * 40 and both scales 10 give 3 and 4, so the result is 5.
   */
  double segmentLength(Point p1, Point p2, double dpiX, double dpiY) {
    double dx = Math.abs(p1.getX() - p2.getX());
    double dy = Math.abs(p1.getY() - p2.getY());
    dx = dx / dpiX;
    dy = dy / dpiY;
    return Math.sqrt(dx * dx + dy * dy);
  }

  double ellipsePerimeter(double majorRx, double minorRy) {
    // Radii within 1% of the larger one are treated as a circle: pi times (a+b), e.g. a = b = 1
    // gives 2 pi, about 6.283.
    if (Math.abs(majorRx - minorRy) < (0.01D * Math.max(majorRx, minorRy))) {
      return 3.1415926535897931D * (majorRx + minorRy);
    }

    float majorRx2 = (float)(majorRx * majorRx);
    float minorRy2 = (float)(minorRy * minorRy);
    double perimeter = 0.0D;

    if (cosTable == null) {
      cosTable = new float[segmentCount];
      double delta = Math.toRadians(360.0 / segmentCount);
      double lastValue = 1.0;

      for (int i = 0; i < segmentCount; ++i) {
        final double cos = Math.cos(i * delta);
        cosTable[i] = (float)((lastValue - cos) * (lastValue - cos));
        lastValue = cos;
      }
    }

    if (sinTable == null) {
      sinTable = new float[segmentCount];
      double delta = Math.toRadians(360.0 / segmentCount);
      double lastValue = 0.0;

      for (int i = 0; i < segmentCount; ++i) {
        final double sin = Math.sin(i * delta);
        sinTable[i] = (float)((lastValue - sin) * (lastValue - sin));
        lastValue = sin;
      }
    }
    // Sums the chord lengths between consecutive sample points of the ellipse, sqrt(a² Δcos² + b²
    // Δsin²). The first entry is zero because both tables start at angle 0.
    for (int i = 0; i < segmentCount; ++i) {
      perimeter += Math.sqrt(majorRx2 * cosTable[i] + minorRy2 * sinTable[i]);
    }

    return perimeter;
  }

  /**
   * Shoelace formula over the fixed vertices, with p closing the ring at both ends. Example:
   * (0,0),(1,0),(1,1) plus p = (0,1) at scale 1 gives d = 2 and d1 = 0, so the area is 1.
   */
  private double polygonArea(LinkedList l, Point p, double dpiX, double dpiY) {
    double d = 0.0D;
    double d1 = 0.0D;
    double area = 0.0D;
    if (l.size() > 1) {
      Point point = p;
      for (Iterator iterator = l.iterator(); iterator.hasNext();) {
        Point point1 = (Point) iterator.next();
        d += point.getX() / dpiX * point1.getY() / dpiY;
        d1 += point.getY() / dpiY * point1.getX() / dpiX;
        point = point1;
      }
      d += point.getX() / dpiX * p.getY() / dpiY;
      d1 += point.getY() / dpiY * p.getX() / dpiX;
      area = Math.abs(d - d1) / 2D;
    }
    return area;
  }

  /**
   * Directions use screen x to the right and y flipped to point up, in degrees from 0 to 360. The
   * result is the counter-clockwise turn from the edge back to the previous vertex to the new
   * segment. Example: (0,0),(10,0) and end (10,-10) give base 90 and angle 180, so the turn is
   * 270.
   */
  private double angleAt(LinkedList vertices, Point endPoint) {
    double baseAngle, angle;
    if (vertices.size() <= 0) {
      return 0.0;
    }
    Point vertexPoint = (Point) vertices.getLast();
    double dY = (endPoint.x - vertexPoint.x);
    double dX = -(endPoint.y - vertexPoint.y);

    if (dX == 0) {
      if (dY >= 0)
        baseAngle = 0.0;
      else
        baseAngle = 180.0;
    } else {
      baseAngle = Math.toDegrees(Math.atan2(dX, dY));
    }

    // A negative atan2 result is wrapped into range, e.g. -90 becomes 270.
    if (baseAngle < 0) {
      baseAngle = 180.0 + baseAngle + 180.0;
    }

    // With a single vertex there is no previous edge, so only the direction of the segment is
    // returned.
    if (vertices.size() <= 1) {
      return baseAngle;
    }
    Point previousVertex = (Point) vertices.get(vertices.size() - 2);
    dY = (previousVertex.x - vertexPoint.x);
    dX = -(previousVertex.y - vertexPoint.y);

    if (dX == 0)
      if (dY >= 0)
        angle = 0.0;
      else
        angle = 180.0;
    else
      angle = Math.toDegrees(Math.atan2(dX, dY));

    if (angle < 0) {
      angle = 180.0 + angle + 180.0;
    }

    double turn = 0.0;
    if (baseAngle < angle)
      turn = 360.0 - (angle - baseAngle);
    else {
      turn = baseAngle - angle;
    }
    return turn;
  }

  /**
   * Arms calibration; the next press-drag-release measures the reference line.
   */
  public void reset() {
    calibrating = true;
  }

  /**
   * The model is told only when a calibration was actually dropped.
   */
  public void clear() {
    if (calibrated) {
      scale = 1.0;
      calibrated = false;
      measureModel.setZoomAnimated(scale, calibrated);
    }
  }

  public void setCount(int n) {
    mode = n;
  }

  public int getCount() {
    return mode;
  }

  /**
   * Clears markers and their count without repainting or updating the model.
   */
  public void finish() {
    markers.clear();
    markerCount = 0;
  }

  public void handleEvent(ViewHost model) {
    this.measureModel = model;
  }
}
