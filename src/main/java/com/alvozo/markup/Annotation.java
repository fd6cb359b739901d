/*
 * Places a single-point note in the document and shows it as one shared icon whose top-left corner
 * sits at pos after mapping through the view transform. processPoints sets pos by inverting the
 * view transform on the first clicked pixel. drag and applyBounds move pos, and getHandleBounds,
 * getShape and getHitArea rebuild the icon-sized pixel rectangle from the current transform on
 * each call. Selection and rotate tools get handle lists built once in the constructor. A
 * double-click inside the icon, either directly or through the handler from createTool, opens the
 * shared resource manager on this object; setDescription and non-temporary drags report through
 * propertySet.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ToolFactory;
import com.alvozo.ui.SharedState;
import com.alvozo.ui.Tool;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Utility;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.Icon;

/**
  Annotation object.
 */
public class Annotation extends MarkupElement 
                     implements PointProcessingMarkup, 
                                DraggableShape, 
                                Cloneable, 
                                Boundable,
                                Describable,
                                ToolFactory {
    /**
     * Text is returned by getDescription and may be null.
     */
    public String text;
    /**
     * Position in document coordinates, not pixels; it is null after the text-only constructor,
     * and getHandleBounds and getShape return null until it is set.
     */
    public Point2D pos;
    
    /**
     * Handles given to a SelectTool; the same Vector is returned on each call, so entries a
     * subclass appends after construction show up there too.
     */
    Vector handles;
    /**
     * Handles given to a RotateTool; unlike handles it has no BaseMarkupTool entry.
     */
    Vector dragHandles;

    /**
     * A static icon, so every annotation shares one image and its size sets every pixel rectangle
     * below.
     */
    static Icon icon = Utility.getIcon("AnnotationIcon.gif");

    public Annotation(String text){
        this(null, text);
    }

    /**
     * The position is copied into a new Point2DDouble, so later changes to the caller's point do
     * not move this annotation.
     */
    public Annotation(Point2D pos, String text){
        if (pos == null) {
            this.pos = null;
        }
        else {
            this.pos = new Point2DDouble(pos);
        }

        if (text == null) {
            this.text = null;
        }
        else {
            this.text = new String(text);
        }
        
        // Registers the property names so that later updateProperties calls for "text" or "pos"
        // can be reported.
        propertySet.addNames(new String[]{"text", "pos"});

        handles = new Vector();
        dragHandles = new Vector();

        handles.add(new BaseMarkupTool(this));
        handles.add(new SelectionOutlineTool(this, 2));
        handles.add(new SelectionOutline(this, 2));

        dragHandles.add(new SelectionOutlineTool(this, 2));
        dragHandles.add(new SelectionOutline(this, 2));

        setLabel("Annotation");
    }

    /* Describable */

    /** Get the descriptive text associated with this object. */
    public String getDescription() {
        return text;
    }

    /** Set the descriptive text associated with this object. */
    public void setDescription(String text) {
        this.text = text;
        propertySet.updateProperties(new String[]{"text"});
    }

    /* MarkupObject */

    public void draw(Graphics2D g, DocumentView view) {
        // Maps document coordinates to pixels; the int casts truncate, so a point at x 10.7 paints
        // from pixel 10.
        Point2D p = view.getTransform().transform(pos, null);
        icon.paintIcon(view.getComponent(), g, (int) p.getX(), (int) p.getY());
    }

    /**
     * A hidden annotation offers no handles to any tool; every other tool type also gets a fresh
     * empty Vector.
     */
    public Vector findItemsIn(Tool t) {
	    if(hidden)
		    return new Vector();
        else if (t instanceof SelectTool) {
            return handles;
        }
        else if(t instanceof RotateTool)
            return dragHandles;
        else
            return new Vector();
    }

    public Rectangle2D getHandleBounds(DocumentView view) {
        if (pos == null) {
            return null;
        }
        else {
            Point2D p = view.getTransform().transform(pos, null);        
            // For example, pos (10, 20) under a 2x scale maps to (20, 40), and a 16 by 16 icon
            // gives the rectangle (20, 40, 16, 16).
            return new Rectangle2DDouble(p.getX(), p.getY(), 
                icon.getIconWidth(), icon.getIconHeight());
        }
    }

    public Shape getShape(DocumentView view) {
        if (pos == null) {
            return null;
        } 
        else {
            Point2D p = view.getTransform().transform(pos, null);        
            // Same rectangle as getHandleBounds, but with the corner truncated to whole pixels.
            return new Rectangle((int) p.getX(), (int) p.getY(), 
                icon.getIconWidth(), icon.getIconHeight());
        }
    }

    public Shape getHitArea(DocumentView view) {
        return getShape(view);
    }

    /* Overrides MarkupElement */

    /** Returns scale-independent bounds of this object. */
    public Rectangle2D getUnscaledBounds() {
        // Zero-size rectangle at pos in document space; the icon's pixel size is left out because
        // it does not scale with the view.
        return new Rectangle2D.Double(pos.getX(), pos.getY(), 0, 0);
    }

    public void drag(DocumentView view, Point2D from, Point2D to, 
            boolean temporary) {
        // The pixel offset from 'from' to 'to' is handed to createViewTransform, and the transform
        // it returns is applied to pos.
        AffineTransform transform = createViewTransform(view, 
            AffineTransform.getTranslateInstance(to.getX() - from.getX(), 
                to.getY() - from.getY()));

        pos = new Point2DDouble(transform.transform(pos, null));
        view.getComponent().repaint();
        // Temporary drags only move and repaint; the "pos" change is reported only for the final,
        // non-temporary call.
        if (!temporary) {
            propertySet.updateProperties(new String[] { "pos" });
        }
    }

    public Shape getShape3(DocumentView view) {
        return getShape(view); 
    }

    public void handleMouse(Tool tool, DocumentView view, MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            // Only double-clicks count; onDoubleClick then checks that the point lies inside the
            // hit area.
            if(e.getClickCount() == 2) {
                onDoubleClick(view, e.getPoint());
            }
        }
    }

    /* PointProcessingMarkup */

    /** Process the points of this object from the given view, using the
     * list of Point objects provided, where the vertices are in pixel 
     * coordinates, relative to the view. 
     * The position is taken from the first point and 1 is returned. */     
    public int processPoints(DocumentView view, Point[] points, 
            boolean dragging, boolean lastPass) {
        pos = pos;
        AffineTransform inv;
        try {
            // The inverse maps view pixels back to document coordinates; a view transform with no
            // inverse is rethrown as IllegalArgumentException.
            inv = view.getTransform().createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException(e.toString());
        }

        // Only the first point is used, so the array must hold at least one; unlike drag, this
        // does not report the "pos" change.
        pos = new Point2DDouble(inv.transform(points[0], null));
        return 1;
    }    

    /** Return a copy of this object. */
    public Object clone() {
        Annotation copy;
        // The constructors copy pos and text and build fresh handle lists, so only those two
        // values carry over to the copy.
        if(pos != null)
            copy = new Annotation(pos, text);
        else
    	    copy = new Annotation(text);

	    return copy;
    }
    
    public void onDoubleClick(DocumentView eview, Point location) {
        // A null location skips the hit test and opens the editor unconditionally.
        if (location == null || getHitArea(eview).contains(location)) {
        	SharedState.resourceManager.show(this, getState().canEdit());
		}
    }
    
    /**
     * Created lazily in createTool and then reused; it is transient, so it is rebuilt after
     * deserialization.
     */
    transient com.alvozo.cache2.Tool hitHandler;
    
    public com.alvozo.cache2.Tool createTool(DocumentView view, Point location) {
        // The cached handler is returned only when the point falls inside the icon rectangle;
        // otherwise the result is null.
        if (getShape(view).contains(location)) {
		    if(hitHandler == null) {
		        hitHandler = new DoubleClickHandler(this, this);
		    }
		    return hitHandler;
		}
		return null;
    }

    /** Apply a bounds specification. */
    public void applyBounds(DocumentView view, Rectangle2D destBounds, 
    			            boolean tempChange) {
        // Drags the icon's pixel corner to the origin of destBounds; the width and height of
        // destBounds are ignored.
        drag(view, view.getTransform().transform(pos, null), new Point2D.Double(destBounds.getX(), destBounds.getY()), tempChange);
    }

    /** Returns the position of this object in the view as an empty rectangle. */
    public Rectangle2D getBounds5(DocumentView view) {
        // Same zero-size form as getUnscaledBounds, but in view pixels.
        Point2D p = view.getTransform().transform(pos, null);                
        return new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
    }
}
