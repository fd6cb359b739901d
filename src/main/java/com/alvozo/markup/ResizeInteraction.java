/*
 * Scales every editable Boundable in the selection while a resize handle is dragged. Drags and the
 * final release both call resizeTo. It pins the side of the union box opposite the handle and
 * applies constrain if shift was last reported held. It then clamps the dragged edge and scales
 * all element bounds about the pinned point. Drags pass temp true and the release passes false.
 */
package com.alvozo.markup;

import com.alvozo.util.Point2DDouble;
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

/** Drag session that scales the selected elements about the anchor
    opposite the dragged handle. With shift held on a corner handle
    the aspect ratio of the handle's element is kept.
*/
class ResizeInteraction implements MarkupToolSession {
    /**
     * The dragged handle. Its xAnchor and yAnchor choose the moving side on each axis, and 0
     * leaves that axis unscaled.
     */
    RectangleHandle owner;
    Vector elements;
    DocumentView model;
    boolean shiftDown;
    
    ResizeInteraction(RectangleHandle owner, DocumentView model,
                      Vector elements) {
        this.owner = owner;
        this.model = model;
        this.elements = elements;
        shiftDown = false;
    }

    public Shape getShape() { return null; }

    public Rectangle2D getBounds4() { return null; }

    public void dispose() { }

    public void setItems(Vector items) { }

    public void draw(Graphics2D g) { }

    /**
     * Returns true only on release, which also commits the resize with temp false.
     */
    public boolean handleMouse(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_DRAGGED:
        case MouseEvent.MOUSE_RELEASED:
            resizeTo(e.getPoint(), e.getID() != MouseEvent.MOUSE_RELEASED);
            break;
        }
        return e.getID() == MouseEvent.MOUSE_RELEASED;
    }

    public boolean handleKey(KeyEvent e) {
        if (e.isShiftDown()) shiftDown = true;
        else shiftDown = false;
        return false;
    }

    /**
     * Snaps p to a line through anchor whose slope is set by aspect, keeping whichever coordinate
     * of p has the smaller offset. For example, anchor (0,0), p (10,30), aspect 2 and equal handle
     * anchors give (10,5). Unequal handle anchors flip the slope.
     */
    Point2D constrain(Point2D anchor, Point2D p, double aspect) {
        double dx = p.getX() - anchor.getX();
        double dy = p.getY() - anchor.getY();
        double x, y;
        if (owner.xAnchor == owner.yAnchor) {
            if (Math.abs(dx) < Math.abs(dy)) {
                x = p.getX();
                y = anchor.getY() + dx / aspect;
            } else {
                x = anchor.getX() + dy * aspect;
                y = p.getY();
            }
        } else {
            if (Math.abs(dx) < Math.abs(dy)) {
                x = p.getX();
                y = anchor.getY() - dx / aspect;
            } else {
                x = anchor.getX() - dy * aspect;
                y = p.getY();
            }
        }
        return new Point2DDouble(x, y);
    }

    void resizeTo(Point2D p, boolean temp) {
        // Union of the bounds of each editable Boundable. It stays null if none qualifies and is
        // passed to anchorPoint as is.
        Rectangle2D elBB = null;
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            MarkupObject mo = (MarkupObject) i.next();
            if (mo instanceof Boundable && mo.getState().canEdit()) {
                if (elBB == null) {
                    elBB = ((Boundable) mo).getBounds5(model);
                } else {
                    elBB = elBB.createUnion(((Boundable) mo).getBounds5(model));
                }
            }
        }
        Point2D anchor = ResizeHandle
            .anchorPoint(elBB, -owner.xAnchor, -owner.yAnchor);
        Rectangle2D r = ((Boundable) owner.element).getBounds5(model);
        Point2D activeAnchor = ResizeHandle
            .anchorPoint(r, owner.xAnchor, owner.yAnchor);
        // Only corner handles lock the aspect. A box under 0.001 in either dimension uses aspect
        // 1.
        if (shiftDown && owner.xAnchor != 0 && owner.yAnchor != 0) {
            double aspect;
            if (r.getHeight() < 0.001 || r.getWidth() < 0.001) {
                aspect = 1.0;
            } else {
                aspect = r.getWidth() / r.getHeight();
            }
            p = constrain(activeAnchor, p, aspect);
        }
        // Keeps the dragged edge at least one unit past the fixed anchor so the box cannot
        // collapse or flip. For example, xAnchor 1, anchor x 100 and pointer x 100.5 give 0.5 <=
        // 1, so x becomes 101.
        if (owner.xAnchor != 0 && (p.getX() - anchor.getX()) * owner.xAnchor <= 1.0) {
            p = new Point2D.Double(anchor.getX() + owner.xAnchor, p.getY());
        }
        if (owner.yAnchor != 0 && (p.getY() - anchor.getY()) * owner.yAnchor <= 1.0) {
            p = new Point2D.Double(p.getX(), anchor.getY() + owner.yAnchor);
        }
        // New extent divided by current extent, both measured from the fixed point. For example,
        // anchor x 0, active x 50 and pointer x 100 give 2. A zero denominator gives NaN or
        // infinity, which the next lines reset to 1.
        double xScale = owner.xAnchor == 0 ? 1.0 : (p.getX() - anchor.getX())
            / (activeAnchor.getX() - anchor.getX());
        double yScale = owner.yAnchor == 0 ? 1.0 : (p.getY() - anchor.getY())
            / (activeAnchor.getY() - anchor.getY());
        if (Double.isNaN(xScale) || Double.isInfinite(xScale)) xScale = 1.0;
        if (Double.isNaN(yScale) || Double.isInfinite(yScale)) yScale = 1.0;
        // Translating, scaling and translating back scales about the anchor, leaving it in place.
        AffineTransform t = new AffineTransform();
        t.translate(anchor.getX(), anchor.getY());
        t.scale(xScale, yScale);
        t.translate(-anchor.getX(), -anchor.getY());
        i = elements.iterator();
        while (i.hasNext()) {
            MarkupObject mo = (MarkupObject) i.next();
            if (mo instanceof Boundable && mo.getState().canEdit()) {
                Rectangle2D bb = t
                    .createTransformedShape(((Boundable) mo).getBounds5(model))
                    .getBounds2D();
                ((Boundable) mo).applyBounds(model, bb, temp);
            }
        }
    }
}
