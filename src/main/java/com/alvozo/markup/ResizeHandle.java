/*
 * Draws a small round handle at one of nine anchor points on an element's bounds and starts a
 * RotateInteraction when dragged. anchorPoint maps each anchor sign to the min, center or max of
 * the bounds, and getShape centres the handle there. getCursor picks a cursor from the same anchor
 * pair, and matches ties the handle to its element.
 */
package com.alvozo.markup;

import com.alvozo.util.Ellipse2DDouble;
import com.alvozo.util.Utility;
import com.alvozo.cache2.DocumentView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/** Round handle placed on a side or corner of an element's bounds,
    chosen by the signs of the anchor fields. Dragging it starts a
    rotation of the selected elements.
*/
class ResizeHandle implements MarkupTool {
    /**
     * Half-size of the handle. The shape spans from anchor-4 to anchor+5, which is 9 units, so its
     * centre sits half a unit past the anchor.
     */
    static final int HANDLE_SIZE = 4;

    static final Color STROKE_COLOR = Color.black;
    static final Color FILL_COLOR = Color.white;

    /**
     * Hotspot (8,8). The four corner cursors below reuse this one, so corner anchors show a rotate
     * cursor while edge midpoints show resize arrows.
     */
    static Cursor rotateCursor = Utility
        .getCursor("RotateHandleCursor.gif", new Point(8, 8));
    static Cursor northCursor = rotateCursor;
    static Cursor eastCursor = rotateCursor;
    static Cursor northWestCursor = rotateCursor;
    static Cursor southEastCursor = rotateCursor;
    static Cursor northResizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    static Cursor southResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
    static Cursor eastResizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    static Cursor westResizeCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);

    MarkupObject element; /* Handle position defined by this element's
                             bounds. */
    int xAnchor, yAnchor; /* Anchors pick min (-1), center (0) or
                             max (1) of the element bounds. */

    /* Selection state required by matches(). */
    boolean selected = false;

    public ResizeHandle(MarkupObject element, int xAnchor, int yAnchor) {
        this.element = element;
        this.xAnchor = xAnchor;
        this.yAnchor = yAnchor;
    }

    /**
     * True only if the element is in the list and the flag equals this handle's, which starts
     * false and is not changed here, so calls with selected=true do not match.
     */
    public boolean matches(Vector elements, boolean selected) {
        if (elements.contains(element) && selected == this.selected) {
            return true;
        }
        return false;
    }

    public Shape getShape(DocumentView model) {
        // Casts element to Boundable, so an element of any other type throws ClassCastException
        // here.
        Point2D anchor = anchorPoint(((Boundable) element).getBounds5(model),
                                     xAnchor, yAnchor);
        return new Ellipse2DDouble(anchor.getX() - HANDLE_SIZE,
                                   anchor.getY() - HANDLE_SIZE,
                                   HANDLE_SIZE * 2 + 1,
                                   HANDLE_SIZE * 2 + 1);
    }

    /** Bounds of the handle shape. */
    public Rectangle2D getBounds(DocumentView model) {
        return getShape(model).getBounds2D();
    }

    /**
     * Fills white first, then strokes the same shape black with a default 1-unit stroke, so the
     * outline stays visible over the fill.
     */
    public void draw(Graphics2D g, DocumentView model) {
        Shape s = getShape(model);
        g.setColor(FILL_COLOR);
        g.fill(s);
        g.setColor(STROKE_COLOR);
        g.setStroke(new BasicStroke());
        g.draw(s);
    }

    /**
     * Nested on the same anchor pair as anchorPoint. For example, (0,1) gives southResizeCursor,
     * the centre (0,0) gives null, and any anchor outside -1..1 also gives null.
     */
    public Cursor getCursor() {
        switch (xAnchor) {
        case -1:
            switch (yAnchor) {
            case -1: return northWestCursor;
            case 0: return westResizeCursor;
            case 1: return southEastCursor;
            default: return null;
            }
        case 0:
            switch (yAnchor) {
            case -1: return northResizeCursor;
            case 0: return null;
            case 1: return southResizeCursor;
            default: return null;
            }
        case 1:
            switch (yAnchor) {
            case -1: return northCursor;
            case 0: return eastResizeCursor;
            case 1: return eastCursor;
            default: return null;
            }
        default: return null;
        }
    }

    /**
     * Every anchor, edge or corner, starts the same RotateInteraction with this handle as its
     * source.
     */
    public MarkupToolSession createSession(DocumentView model, Vector elements) {
        return new RotateInteraction(this, model, elements);
    }

    public int getMarginWidth() {
        return 100;
    }
    
    /**
     * Anchor values outside -1..1 leave that coordinate at 0.0. Example: r=(10,20,30,40) with
     * anchors (1,0) gives x=maxX=40 and y=centerY=20+40/2=40.
     */
    static Point2D anchorPoint(Rectangle2D r, int xAnchor, int yAnchor) {
        double x = 0.0;
        double y = 0.0;
        switch (xAnchor) {
        case -1: x = r.getMinX(); break;
        case 0:  x = r.getCenterX(); break;
        case 1:  x = r.getMaxX(); break;
        }
        switch (yAnchor) {
        case -1: y = r.getMinY(); break;
        case 0:  y = r.getCenterY(); break;
        case 1:  y = r.getMaxY(); break;
        }
        return new Point2D.Double(x, y);
    }

}
