/*
 * Draws a markup as a scalloped cloud outline around its shape. On each repaint, draw reads the
 * view's zoom and applies any pending shift-drag transform. It then hands the transformed shape to
 * buildCloudPath, which walks the shape's first four corners and replaces each side with a row of
 * outward-bulging quadratic arcs. The number of arcs per side is the side length divided by an arc
 * length shrunk by the zoom, so arcs keep a roughly constant on-screen size. Shift-drag state,
 * xform and property reporting come from MarkupShape, and getHandleBounds widens the selection box
 * to leave room for the arcs.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.PrintSettings;
import com.alvozo.util.Measurement;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A markup drawn as a cloud outline around its shape.
  * The cloud is rebuilt on every repaint for the current zoom.
  */
public class CloudShape extends MarkupShape {
    /**
     * Zoom factor last seen by draw, registered as the cloudScale property; it is recomputed on
     * every repaint, so its stored value only reflects the most recent draw.
     */
    public double cloudScale=0.0;
    /**
     * Target arc length in device pixels; buildCloudPath divides it by the zoom to get the length
     * in the coordinates the path is built in.
     */
    private static final double ARC_LENGTH=20.0;

    /** Constructor
      */
    public CloudShape(Shape shape, Measurement lineWidth, Color lineColor, AffineTransform unscaledBounds) {
        // Passes -1 line and fill styles and a null fill color, so MarkupShape registers no
        // lineStyle, fillStyle or fillColor property for a cloud.
        super(shape, lineColor, -1, lineWidth, null, -1, unscaledBounds, "Cloud");
        propertySet.addNames(new String[]{"cloudScale"});
    }

    /** Overrides draw in MarkupShape.
      * Creates the cloud every repaint depending on the zoom */
    public void draw(Graphics2D g, DocumentView view) {
        // Sums the x scale and x shear of the view transform; at zoom 2 with no rotation this is
        // 2, so arcs are 20/2 = 10 document units long, which the view scales back to 20 pixels.
        cloudScale=Math.abs(view.getTransform().getScaleX()+view.getTransform().getShearX());
        AffineTransform oldTrans=g.getTransform();
        AffineTransform maTrans;

        // While shift is held and a drag is pending, the square-constrained drag transform is
        // previewed instead of the stored xform.
        if (shiftDown && dragPoints!=null)
            maTrans=getDragTransform(view);
        else
            maTrans=new AffineTransform(xform);

        // On the first repaint after a mouse release with shift held, the previewed transform is
        // committed into xform and the drag is cleared.
        if (shiftDown && mouseReleased) {
            mouseReleased=false;
            dragPoints=null;
            xform=new AffineTransform(maTrans);
            propertySet.updateProperties(new String[]{"xform"});
        }

        // The cloud is built from the shape after xform, so the arc count follows the size of the
        // shape as placed on the document.
        GeneralPath newShape = buildCloudPath(maTrans.createTransformedShape(shape), cloudScale);
        // A device-relative width is drawn in device space, so the path itself goes through the
        // view transform and g keeps its transform; otherwise g is scaled and the stroke width
        // scales with the zoom.
        if (lineWidth!=null && lineWidth.isDeviceRelative()) {
        	newShape = new GeneralPath(view.getTransform().createTransformedShape(newShape));
        } else
        	g.transform(view.getTransform());

        PrintSettings ps = new PrintSettings();
        // Black replaces the line color when isVisible() holds and the print settings are bilevel.
        if (lineWidth.getValue()!=0.0f && lineColor!=null) {
            if ((isVisible()) && ps.isBilevel())
            	g.setColor(Color.black);
            else
            	g.setColor(lineColor);
            // A plain solid stroke is used here, so lineStyle has no effect on the cloud.
            g.setStroke(new BasicStroke(lineWidth.get1200Value()));
            g.draw(newShape);
        }
        // Restores g so later drawing gets the caller's transform and the default stroke.
        g.setTransform(oldTrans);
        g.setStroke(new BasicStroke()); // Reset to default line width
    }

    /** Convenience method to compute line steps for the curve */
    void computeStep(int[] step, Point2D p1, Point2D p2, int pArcLength) {
        // Truncates each coordinate difference toward zero; with p1=(100,0), p2=(0,0) and 3 arcs
        // the step is (33,0), leaving a 1 unit remainder.
        step[0]=(int)((p1.getX()-p2.getX())/pArcLength);
        step[1]=(int)((p1.getY()-p2.getY())/pArcLength);
    }

    /** Build custom look cloudmarkup */
    public GeneralPath buildCloudPath(Shape shape, double cloudScale) {
        // Truncated to an int, so a zoom of 0.3 gives 66 rather than 66.67.
        int arcLength=(int)(ARC_LENGTH/cloudScale);
        int multiplier=0;

        double[] coords = new double[6];
        PathIterator it=shape.getPathIterator(null);
        // Takes the first coordinate pair of each of the first four path segments as the corners,
        // in path order, as a rectangle's path provides them.
        Point2D[] bounds = new Point2D[4];
        for (int i=0; i<bounds.length; i++) {
            it.currentSegment(coords);
            bounds[i] = new Point2D.Double();
            bounds[i].setLocation(coords[0], coords[1]);
            it.next();
        }
        // Side lengths a (corner 0 to 1) and b (corner 1 to 2) set the arc counts, and the
        // opposite sides reuse them.
        int a=(int)Point.distance(bounds[0].getX(), bounds[0].getY(), bounds[1].getX(), bounds[1].getY());
        int b=(int)Point.distance(bounds[1].getX(), bounds[1].getY(), bounds[2].getX(), bounds[2].getY());
        // Integer division: a side of 200 units with arcLength 40 gets 5 arcs, and anything
        // shorter than one arc gets 0, raised to 1 below so each side still gets an arc.
        int ids1=a/arcLength, ids2=b/arcLength;

        if (ids1==0)
            ids1=1;
        if (ids2==0)
            ids2=1;
        // Start the path at the first corner
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // Positions are kept as ints, so truncated steps add up and a side can end slightly off
        // its corner; each side starts where the last ended, and closePath joins the final gap.
        int x=(int)bounds[0].getX(), y=(int)bounds[0].getY();
        path.moveTo(x, y);
        // Each point and control point for each leg
        int[] step=new int[2]; // x and y points per segment
        // Here step points from corner 0 toward corner 1, so this side adds it; the later sides
        // compute it reversed and subtract it.
        computeStep(step, bounds[1], bounds[0], ids1); // Get stepping directions
        // Half-step components: (h1, w1) is the offset from an arc's start to its chord midpoint,
        // and (w1, -h1) is a perpendicular of half a step's length.
        int h1=step[0]>>1, w1=step[1]>>1, lastH1=h1, lastW1=w1;
        // Probes the point beside the first arc's midpoint, and if it lies inside the shape the
        // perpendicular is flipped so arcs bulge outward; for (0,0) to (100,0) in 5 arcs, step is
        // (20,0), h1=10, w1=0 and the probe is (10,-10).
        if (shape.contains(x+h1+w1, y+w1-h1))   // Determine outward direction
            multiplier=1;
        // The outward choice made on the first side is reused for all four sides.
        if (multiplier==1) {   // Set direction
            lastH1*=-1;
            lastW1*=-1;
        }

      	for (int i=0; i<ids1; i++) {
          // The control point is the chord midpoint pushed sideways by half a step, so each
          // quadratic arc peaks a quarter step off its chord.
          path.quadTo(x+h1+lastW1, y+w1-lastH1, x+step[0], y+step[1]);
          x+=step[0];
          y+=step[1];
      	}
        // Second side
        computeStep(step, bounds[1], bounds[2], ids2); // Get stepping directions
        // Because step now points backwards, the midpoint is x - h1 and the perpendicular
        // (-lastW1, lastH1) keeps the bulge on the same side relative to travel.
        h1=step[0]>>1;
        w1=step[1]>>1;
        lastH1=h1;
        lastW1=w1;
        if (multiplier==1) {
            lastH1*=-1;
            lastW1*=-1;
        }
        // Construct the curve
       	for (int i=0; i<ids2; i++) {
            path.quadTo(x-h1-lastW1, y-w1+lastH1, x-step[0], y-step[1]);
            x-=step[0];
            y-=step[1];

		}

        // Third side
        computeStep(step, bounds[2], bounds[3], ids1); // Get stepping directions
        // The third side is opposite the first, so it reuses ids1.
        h1=step[0]>>1;
        w1=step[1]>>1;
        lastH1=h1;
        lastW1=w1;
        if (multiplier==1) {
            lastH1*=-1;
            lastW1*=-1;
        }
        for (int i=0;i<ids1;i++) {
            path.quadTo(x-h1-lastW1, y-w1+lastH1, x-step[0], y-step[1]);
            x-=step[0];
            y-=step[1];
       	}
        // Fourth side
        computeStep(step, bounds[3], bounds[0], ids2); // Get stepping directions
        // The fourth side reuses ids2 and steps back toward corner 0.
        h1=step[0]>>1;
        w1=step[1]>>1;
        lastH1=h1;
        lastW1=w1;
        if (multiplier==1) {
            lastH1*=-1;
            lastW1*=-1;
        }
       	for (int i=0; i<ids2; i++) {
            path.quadTo(x-h1-lastW1, y-w1+lastH1, x-step[0], y-step[1]);
            x-=step[0];
            y-=step[1];
       	}
       	path.closePath();
        return path;
    }

    /** Return bounds using xform and zoom scales and lineWidth */
    public Rectangle2D getHandleBounds(DocumentView view) {
        // Device-space bounds of the shape under view and xform, without the arcs.
        AffineTransform tx=getCombinedTransform(view);
        Shape shp=tx.createTransformedShape(shape);
        Rectangle2D r=shp.getBounds2D();
        double padding=0;

        // Pads by half the line width plus 15 device units, which covers arcs bulging a quarter
        // step (about 5 pixels for 20-pixel arcs) outside the shape; non-relative widths are
        // scaled by the view.
        if (lineWidth.isDeviceRelative())
            padding=lineWidth.getValue()/2.0+15.0;
        else
            padding=lineWidth.get1200Value()*Utility.calculateTransformScaleX(view.getTransform())/2.0+15.0;
        return new Rectangle2DDouble(r.getX()-padding, r.getY()-padding, r.getWidth()+2*padding, r.getHeight()+2*padding);
    }

    /** Clones this object. */
	public Object clone() {
		// The copy shares the shape and lineWidth objects, xform is copied by MarkupShape's
		// constructor, and cloudScale is rebuilt on the next draw.
		return new CloudShape(shape, lineWidth,lineColor,xform);
	}
}
