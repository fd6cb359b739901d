/*
 * Rotates every editable Rotatable in the selection as the pointer circles the selection's center.
 * A press fixes center at the middle of the union of their bounds and records the pointer. Each
 * later drag or release rotates by the angle swept since the previous point, so rotations
 * accumulate in small steps. Drags pass temp true; the release passes false and ends the session
 * by returning true. Key events are ignored.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

class RotateInteraction implements MarkupToolSession {
    ResizeHandle handle;
    DocumentView model;
    Vector elements;
    /**
     * Pointer position from the previous event. It is null until a press, and dragTo then rotates
     * by zero.
     */
    Point2D lastPoint;
    /**
     * Set only on press and fixed for the whole drag.
     */
    Point2D center;

    RotateInteraction(ResizeHandle handle,
                      DocumentView model,
                      Vector elements) {
        this.handle = handle;
        this.model = model;
        this.elements = elements;
        lastPoint = null;
    }

    public Shape getShape() { return null; }

    public Rectangle2D getBounds4() { return null; }

    public void dispose() { }

    public void setItems(Vector items) { }

    public void draw(Graphics2D g) { }

    public boolean handleMouse(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            computeCenter(e);
            break;
        case MouseEvent.MOUSE_DRAGGED:
        case MouseEvent.MOUSE_RELEASED:
            dragTo(e.getPoint(), e.getID() != MouseEvent.MOUSE_RELEASED);
            break;
        }
        return e.getID() == MouseEvent.MOUSE_RELEASED;
    }

    public boolean handleKey(KeyEvent e) {
        return false;
    }

    /**
     * Expects at least one editable Rotatable in elements, since the union box is dereferenced for
     * its center.
     */
    public void computeCenter(MouseEvent e) {
        Rectangle2D elBB = null;
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            MarkupObject mo = (MarkupObject) i.next();
            if (mo instanceof Rotatable && mo.getState().canEdit()) {
                if (elBB == null) {
                    elBB = ((Rotatable) mo).getBounds6(model);
                } else {
                    elBB = elBB.createUnion(((Rotatable) mo).getBounds6(model));
                }
            }
        }
        center = new Point2D.Double(elBB.getCenterX(), elBB.getCenterY());
        lastPoint = e.getPoint();
    }

    void dragTo(Point2D p, boolean temp) {
        Rectangle2D elBB = null;
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            MarkupObject mo = (MarkupObject) i.next();
            if (mo instanceof Rotatable && mo.getState().canEdit()) {
                if (elBB == null) {
                    elBB = ((Rotatable) mo).getBounds6(model);
                } else {
                    elBB = elBB.createUnion(((Rotatable) mo).getBounds6(model));
                }
            }
        }
        Point2D anchor = ResizeHandle
            .anchorPoint(elBB, -handle.xAnchor, -handle.yAnchor);
        Rectangle2D r = ((Rotatable) handle.element).getBounds6(model);
        Point2D activeAnchor = ResizeHandle
            .anchorPoint(r, handle.xAnchor, handle.yAnchor);
        double theta;
        if (lastPoint == null) {
            theta = 0.0;
        } else {
            // The arguments are (x, y) offsets, so each angle is measured from the y axis. For
            // example, center (0,0), last (10,0) and p (0,10) give pi/2 minus 0, so theta is pi/2.
            theta = Math
                .atan2(lastPoint.getX() - center.getX(), lastPoint.getY() - center.getY())
                    - Math.atan2(p.getX() - center.getX(), p.getY() - center.getY());
        }
        // Storing p makes the next event rotate only by the further change.
        lastPoint = p;
        AffineTransform t = new AffineTransform();
        t.rotate(theta, center.getX(), center.getY());
        // Every editable Rotatable gets the same theta and center.
        for (i = elements.iterator(); i.hasNext(); ) {
            MarkupObject mo = (MarkupObject) i.next();
            if (mo instanceof Rotatable && mo.getState().canEdit()) {
                ((Rotatable) mo).rotate(model, theta, center, temp);
            }
        }
    }
}
