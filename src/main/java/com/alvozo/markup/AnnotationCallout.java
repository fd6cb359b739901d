/*
 * Adds an anchor point to the annotation, joined to its icon by a leader of up to two straight
 * segments, and draws the icon centred on pos. processPoints takes the anchor from the first point
 * and pos from the second. Dragging the VertexHandle added to the inherited selection handles
 * moves the anchor through moveHandle. Unless an elbow was given at construction, draw computes
 * the bend in pixel space with computeElbow and stores it back into elbowPos in document
 * coordinates, so drawing changes state. getShape combines the anchor dot, a widened leader and
 * the icon rectangle so that clicks near any part hit the callout.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.util.Ellipse2DDouble;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Rectangle2DDouble;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A callout with an anchor point, leader and text.
 */
public class AnnotationCallout extends Annotation 
                             implements HandleTarget, LineAnchored {
    /**
     * Both are in document coordinates; elbowPos is overwritten by each draw unless hasElbow is
     * set.
     */
    public Point2D anchorPos, elbowPos;
    public Color lineColor;
    /**
     * True only when the constructor was given an elbow; any moveHandle call clears it, and draw
     * then recomputes the bend.
     */
    boolean hasElbow;

    /**
     * Handle indices; only ANCHOR_INDEX has a VertexHandle, and getHandlePoint maps every other
     * index to pos.
     */
    static final int ANCHOR_INDEX = 0;
    static final int POS_INDEX = 1;

    /**
     * Anchor and position start out null, so draw, getHandleBounds and getShape do nothing or
     * return null until processPoints supplies them.
     */
    public AnnotationCallout(String text, Color color){
        super(text);
        anchorPos = null;
        elbowPos = null;
        hasElbow = false;
        if (color == null) {
            // A null colour defaults to opaque black.
            lineColor = new Color(0, 0, 0);
        }
        else {
            lineColor = color;
        }
        
        propertySet.addNames(new String[]{"anchorPos", 
                                  "elbowPos", 
                                  "lineColor"});
        // Appended to the selection handles inherited from Annotation, so a SelectTool also gets
        // the anchor handle.
        handles.add(new VertexHandle(this, ANCHOR_INDEX));

        setLabel("AnnotationCallout");
    }

    public AnnotationCallout(Point2D pos, String text, Point2D anchorPos, 
                             Point2D elbowPos, Color lineColor){
        super(pos, text);

        // The anchor is copied; a non-null elbow fixes the bend so that draw uses it instead of
        // computing one.
        this.anchorPos = new Point2DDouble(anchorPos);
        if (elbowPos == null) {
            this.elbowPos = null;
            hasElbow = false;
        }
        else {
            this.elbowPos = elbowPos;
            hasElbow = true;
        }

        if (lineColor == null) {
            this.lineColor = new Color(0, 0, 0);
        }
        else {
            this.lineColor = lineColor;
        }
        
        propertySet.addNames(new String[]{"anchorPos", 
                                  "elbowPos",
                                  "lineColor"});
        handles.add(new VertexHandle(this, ANCHOR_INDEX));

        setLabel("AnnotationCallout");
    }

    public AnnotationCallout(Point2D pos, String text, Point2D anchorPos, 
                             Color lineColor){
        // With no elbow given, draw computes the bend.
        this(pos, text, anchorPos, null, lineColor);
    }

    /** Process the points of this object from the given view, using the
     * list of Point objects provided, where the vertices are in pixel 
     * coordinates, relative to the view. 
     * The first point is the anchor and the second the position.
     * Returns 0 if fewer than two points are given or while dragging,
     * otherwise 1. */
    public int processPoints(DocumentView view, Point[] points, 
            boolean dragging, boolean lastPass) {
        // With fewer than two points nothing changes and 0 is returned.
        if (points.length < 2) return 0;

        AffineTransform inv;
        try {
            inv = view.getTransform().createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException(e.toString());
        }

        anchorPos = new Point2DDouble(inv.transform(points[0], null));
        pos = new Point2DDouble(inv.transform(points[1], null));

        // Positions update even while dragging, so the preview follows the pointer, but 1 is
        // returned only when not dragging.
        if (dragging)
            return 0;
        else
            return 1;
    }

    /* Handle targets */

    public void moveHandle(DocumentView view, Point p, int handle, 
			   boolean temporary) {
        // If the view transform cannot be inverted, the move is dropped silently and nothing is
        // reported.
        AffineTransform inv;
        try {
            inv = view.getTransform().createInverse();
        } catch (NoninvertibleTransformException e) {
            return;
        }
        
        // Only the anchor moves; any other index still clears hasElbow and reports the change
        // below.
        switch (handle) {
            case ANCHOR_INDEX:
                anchorPos = new Point2DDouble(inv.transform(p, null));
                view.getComponent().repaint();
                break;
        }
        // After any handle move the stored bend is no longer used, and the next draw recomputes it
        // from the new anchor.
        hasElbow = false;
 
        if (!temporary) {
            propertySet.updateProperties(new String[] {"anchorPos", "elbowPos"});
        }       
    }

    public Point2D getHandlePoint(DocumentView view, int handle) {
        if(handle == ANCHOR_INDEX) {
            return view.getTransform().transform(anchorPos, null);
        }
        else {
            return view.getTransform().transform(pos, null);
        }
    }

    public Point2D getAnchorPos() {
        return anchorPos;
    }

    public void setAnchorPos(Point2D anchorPos) {
        this.anchorPos = new Point2DDouble(anchorPos);
    }

    public Point2D getElbowPos() {
        return elbowPos;
    } 

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public void draw(Graphics2D g, DocumentView view) {
        if(anchorPos == null || pos == null)
           return;

        Point2D anchorScreenPos = null, screenPos, screenElbowPos = null;
        
        anchorScreenPos = view.getTransform().transform(anchorPos, null);
        screenPos = view.getTransform().transform(pos, null);                
        
        // A stored elbow is used only when it was fixed at construction and has not been cleared
        // by moveHandle.
        if (hasElbow && elbowPos != null){
            screenElbowPos = view.getTransform().transform(elbowPos, null);
        }
        else {
            AffineTransform inv;
            try {
                inv = view.getTransform().createInverse();
            } catch (NoninvertibleTransformException e) {
                return;
            }

            // The bend is computed in pixels, then converted to document coordinates and cached in
            // elbowPos, so getElbowPos reflects the most recent draw.
            screenElbowPos = computeElbow(anchorScreenPos, screenPos);

            elbowPos = new Point2DDouble(inv.transform(screenElbowPos, null));
        }

        // Saves the caller's colour and stroke, which are restored after drawing so that later
        // painting is unaffected.
        Color c = g.getColor();
        Stroke stroke = g.getStroke();
        g.setColor(lineColor);
        g.setStroke(new BasicStroke(1.0f));       
        // A 3-pixel dot whose corner is one pixel up and left of the anchor, filled and outlined
        // in the line colour.
        Ellipse2DDouble circle = new Ellipse2DDouble(anchorScreenPos.getX() - 1, 
                                               anchorScreenPos.getY() - 1, 
                                               3, 3);
        g.fill(circle);
        g.draw(circle);
        g.draw(new Line2D.Double(anchorScreenPos, screenElbowPos));
        g.draw(new Line2D.Double(screenElbowPos, screenPos));

        // The icon is centred on pos here, whereas the base class puts its top-left corner at pos.
        icon.paintIcon(view.getComponent(), g, 
            (int) screenPos.getX() - icon.getIconWidth() / 2,
            (int) screenPos.getY() - icon.getIconHeight() / 2);
        g.setColor(c); 
        g.setStroke(stroke);
    }

    /** Computes the bend of the leader so that its first segment runs
     * diagonally from the anchor and the second straight to the position. */
    protected Point2D computeElbow(Point2D anchorPos, Point2D pos) {
        Point2D screenElbowPos;

        // Only the smaller of the two distances sets the diagonal run, so the first segment is
        // always at 45 degrees.
        double dx = Math.abs(anchorPos.getX() - pos.getX());
        double dy = Math.abs(anchorPos.getY() - pos.getY());

        // Example: anchor (0, 0) and pos (10, 4) give dx 10 and dy 4, so the elbow is (4, 4), a
        // diagonal followed by a horizontal run to pos.
        if (dx > dy) {
            if (anchorPos.getX() < pos.getX()) {
                screenElbowPos = new Point2DDouble(anchorPos.getX() + dy, 
                    pos.getY());
            }
            else {
                screenElbowPos = new Point2DDouble(anchorPos.getX() - dy, 
                    pos.getY());
            }
        }
        else if (dx < dy) {
            // Example: anchor (0, 0) and pos (3, 9) give dx 3 and dy 9, so the elbow is (3, 3), a
            // diagonal followed by a vertical run.
            if(anchorPos.getY() < pos.getY()) {
                screenElbowPos = new Point2DDouble(pos.getX(),
                    anchorPos.getY() + dx);            
            }
            else {
                screenElbowPos = new Point2DDouble(pos.getX(),
                    anchorPos.getY() - dx);
            }
        }    
        else {
            // When dx equals dy the elbow sits on pos, so the leader is one diagonal segment.
            screenElbowPos = new Point2DDouble(pos.getX(), pos.getY()); 
        }

        return screenElbowPos;
    }

    public Rectangle2D getHandleBounds(DocumentView view) {
        if(anchorPos == null || pos == null)
            return null;
        
        Point2D p = view.getTransform().transform(pos, null);        
        Point2D ap = view.getTransform().transform(anchorPos, null);

        // Joins a 2-pixel margin around the anchor with the centred icon; icon halves use integer
        // division. Example: anchor (100, 100), pos (150, 120) and a 16 by 16 icon give (98, 98,
        // 60, 30).
        double minX = Math.min(ap.getX() - 2, p.getX() -
            icon.getIconWidth() / 2);
        double minY = Math.min(ap.getY() - 2, p.getY() -
            icon.getIconHeight() / 2);            
        double maxX = Math.max(ap.getX() + 2, p.getX() + 
            icon.getIconWidth() / 2);
        double maxY = Math.max(ap.getY() + 2, p.getY() + 
            icon.getIconHeight() / 2);            
        
        return new Rectangle2DDouble(minX, minY, 
            maxX - minX, maxY - minY);
    }
    
    public Shape getShape(DocumentView view) {
        if(anchorPos == null || pos == null)
            return null;

        Point2D ap = view.getTransform().transform(anchorPos, null);
        Point2D p = view.getTransform().transform(pos, null);        
        // The hit shape follows the bend computed from the anchor and pos, whatever elbowPos
        // holds.
        Point2D ep = computeElbow(ap, p);
            
        // A 5-pixel disk, a little larger than the drawn dot, so the anchor is easier to hit.
        Area area = new Area(new Ellipse2DDouble(ap.getX() - 2,
                ap.getY() - 2, 5, 5));
        GeneralPathDouble path = new GeneralPathDouble(1, 3);
        path.moveTo(ap.getX(), ap.getY());
        path.lineTo(ep.getX(), ep.getY());
        path.lineTo(p.getX(), p.getY());   
        // Stroking the leader 5 pixels wide turns a zero-width line into an area that can contain
        // click points.
        Stroke stroke = new BasicStroke(5.0f);
        Shape shape = stroke.createStrokedShape(path);
        area.add(new Area(shape));
        Shape s2 = getHitArea(view);
        area.add(new Area(s2));
        return area;
    }
    
    /**
     * Icon rectangle centred on pos, matching where draw paints it.
     */
    public Shape getHitArea(DocumentView view) {
        if (pos == null) {
            return null;
        }
        Point2D p = view.getTransform().transform(pos, null);
        double x = p.getX() - icon.getIconWidth() / 2;
        double y = p.getY() - icon.getIconHeight() / 2;
        
        return new Rectangle2D.Double(x, y, 
            icon.getIconWidth(), icon.getIconHeight());
    }

    /**
     * getShape3 covers only the icon, not the leader or the anchor.
     */
    public Shape getShape3(DocumentView view) {
        return getHitArea(view);
    }

    /** Return a copy of this object. */
    public Object clone() {
        // The copy keeps pos, text, anchor and colour; no elbow is passed, so the copy computes
        // its own bend.
        AnnotationCallout copy;
        if(pos != null && anchorPos != null)
            copy = new AnnotationCallout(pos, 
                getDescription(), anchorPos, lineColor);
        else
            copy = new AnnotationCallout(getDescription(), lineColor);

        return copy;
    }
}
