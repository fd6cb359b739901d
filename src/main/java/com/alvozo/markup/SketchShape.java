package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Measurement;
import com.alvozo.util.Rectangle2DDouble;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

/** A MarkupElement representing a sketch the user created while drawing markup.
  */
public class SketchShape extends MarkupShape {
    public Rectangle2D boundingBox=null;

    /** Constructor
      * @param shape The shape of the sketch
      * @param lineColor Color to draw outline in
      * @param lineWidth Width of lines for outline
      * @param unscaledBounds Unscaled transform being used to draw
      */
    public SketchShape(Shape shape, Color lineColor, int lineStyle, Measurement lineWidth, Color fillColor, int fillStyle, AffineTransform unscaledBounds) {
        super(shape, lineColor, lineStyle, lineWidth, fillColor, fillStyle, unscaledBounds, "Sketch");
        propertySet.addNames(new String[]{"boundingBox"});
    }

    /** Processes a set of points.
     *  Overrides processPoints in MarkupShape so that the point path is saved.
      * @return Always returns 1.
      */
    public int processPoints(DocumentView view, Point[] pPoints, boolean addingMarkup, boolean tileMarkup) {
        AffineTransform invView;
        try {
        	invView=view.getTransform().createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException(e.toString());
        }
        // Needs at least one point, because pPoints[0] is read unguarded.
        buildPath(pPoints);
        boundingBox=computeBoundingBox(pPoints);
        // The points stay in view coordinates at capture time, and xform maps them to the
        // document.
        xform=new AffineTransform(invView);

        if (!addingMarkup) {
            propertySet.updateProperties(new String[]{"shape", "xform", "boundingBox"});
        }

        if (!addingMarkup)
            propertySet.updateProperties(new String[0]);
        return 1;
    }

    /** Builds a polyline path through the points and stores it as the shape */
    void buildPath(Point[] pPoints) {
    	// A single point yields a path holding only a moveTo.
    	shape = new GeneralPathDouble(GeneralPath.WIND_EVEN_ODD, pPoints.length);
        ((GeneralPathDouble)shape).moveTo(pPoints[0].getX(), pPoints[0].getY());
        for (int x=1; x<pPoints.length; x++)
            ((GeneralPathDouble)shape).lineTo(pPoints[x].getX(), pPoints[x].getY());
    }

    /** Overrides this from MarkupShape because sketches use the raw shape to 
     *  draw, as opposed to full shape with shape and boundingBox inside. */
    public Shape getShape(DocumentView view) {
        if (shape==null)
            return null;
        // Unlike the superclass, the stroke is not widened, so hit testing uses the bare path.
        return getCombinedTransform(view).createTransformedShape(shape);
    }

    /** Overrides this from MarkupShape to make sure boundingbox is found */
    public Rectangle2D getUnscaledBounds() {
        // boundingBox is in capture-time view coordinates, and xform carries it into document
        // space.
        if (boundingBox!=null) {
            Shape shp=xform.createTransformedShape(boundingBox);
            if (shp instanceof java.awt.geom.Path2D)
                return shp.getBounds2D();
            else
                return (Rectangle2D)xform.createTransformedShape(boundingBox);
        } else
            return xform.createTransformedShape(shape).getBounds2D();
    }

    /** Overrides this from MarkupShape because sketches use boundingBox to get original bounds. */
    public Rectangle2D getBounds(DocumentView view) {
        // The same stored instance is returned, untransformed and in capture-time view
        // coordinates.
        if (boundingBox==null)
            return null;
        return boundingBox;
    }

    /** Computes the bounding rectangle for the given set of points. */
    Rectangle2D computeBoundingBox(Point[] pPoints) {
    	int minX=pPoints[0].x, maxX=pPoints[0].x;
        int minY=pPoints[0].y, maxY=pPoints[0].y;

        for (int x=1; x<pPoints.length; x++) {
            if (pPoints[x].x<minX) {
                minX=pPoints[x].x;
            }
            if (pPoints[x].x>maxX) {
                maxX=pPoints[x].x;
            }
            if (pPoints[x].y<minY) {
                minY=pPoints[x].y;
            }
            if (pPoints[x].y>maxY) {
                maxY=pPoints[x].y;
            }
        }
        // Example: the points (5,8), (2,12) and (9,3) give the rectangle (2,3) with size 7x9.
        return new Rectangle2DDouble(minX, minY, Math.abs(maxX-minX), Math.abs(maxY-minY));
    }
    
    /** Clones this object. */
	public Object clone() {
		SketchShape copy = new SketchShape(shape, lineColor, lineStyle, 
								lineWidth, fillColor, fillStyle, xform);
		// boundingBox is copied so the two objects can change it independently. The shape stays
		// shared.
		copy.boundingBox = (boundingBox==null) ? null : (Rectangle2D)boundingBox.clone();
		return copy;
	}
}
