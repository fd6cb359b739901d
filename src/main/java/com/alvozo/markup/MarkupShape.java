/*
 * Holds a markup shape in its own coordinates plus an AffineTransform xform that places it on the
 * document, and draws, hit-tests and edits it through that transform. Rendering applies xform
 * first, then the view transform. drag, rotate and applyBounds build a change in view coordinates,
 * pass it through MarkupElement.createViewTransform, pre-concatenate it onto xform and report it
 * through propertySet. Interactive shift-scaling is spread over calls: processPoints stores
 * dragPoints, handleKey tracks shiftDown, handleMouse sets mouseReleased, and the next draw
 * previews or commits a square-constrained transform. findItemsIn gives the select and rotate
 * tools their handle lists.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.PrintSettings;
import com.alvozo.doc2d.layer.HatchLine;
import com.alvozo.doc2d.layer.HatchPattern;
import com.alvozo.ui.Tool;
import com.alvozo.util.Measurement;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/** A MarkupElement that may be drawn as a line, as a filled shape or both.
 */
public class MarkupShape extends HyperlinkMarkup implements DraggableShape, Boundable, Rotatable, Cloneable, PointProcessingMarkup {
    /**
     * Untransformed geometry; when it is null, draw does nothing and getHandleBounds returns null.
     */
    public Shape 		shape;
    public Color		lineColor;
    public int			lineStyle; // One of LINE_SOLID, LINE_DASH, or LINE_DOT
    /**
     * Device-relative widths are drawn in device space, while other widths are scaled by the view
     * zoom.
     */
    public Measurement	lineWidth;
    public Color		fillColor;
    /**
     * FILL_NONE, FILL_SOLID or FILL_TRANSLUCENT, or -1 to leave the fillStyle property
     * unregistered.
     */
    public int			fillStyle;
    /**
     * Maps shape coordinates onto the document; drag, rotate and applyBounds change it in place,
     * and processPoints and draw's shift commit replace it.
     */
    public AffineTransform xform;

    Vector				handles; // Used for moving and drawing outline
    Vector				altHandles;   // Used for scaling and rotation
    /**
     * Set by handleKey; while it is true, draw previews the square-constrained drag.
     */
    boolean				shiftDown;
    /**
     * Set by handleMouse on release and cleared by the next draw that sees shiftDown, which
     * commits the preview.
     */
    boolean				mouseReleased;
    /**
     * Start and end of the interactive drag in view coordinates, set by processPoints and cleared
     * when draw commits.
     */
    Point[]				dragPoints;	// Points used interactively
    public static final int LINE_SOLID=0, LINE_DASH=1, LINE_DOT=2;
    public static final int FILL_NONE=0, FILL_SOLID=1, FILL_TRANSLUCENT=2;
    /**
     * Dash and dot lengths in device units; createStroke divides them by the zoom.
     */
    private static final float[] DASH_PATTERN={6f, 3f};
    private static final float[] DOT_PATTERN={1.5f, 4.5f};
    /** Constructor.
     */
    public MarkupShape(Shape shape, Color lineColor, int lineStyle, Measurement lineWidth, Color fillColor, int fillStyle, AffineTransform xform, String label) {
        this.shape=shape;
        this.lineColor=lineColor;
        this.lineStyle=lineStyle;
        this.lineWidth=lineWidth;
        this.fillColor=fillColor;
        this.fillStyle=fillStyle;
        // Copied so later in-place changes from drag, rotate and applyBounds leave the caller's
        // transform untouched.
        this.xform=new AffineTransform(xform);
        setLabel(label);
        shiftDown=false;
        mouseReleased=false;
        dragPoints=null;
        // xform is always registered, and each other property only when its value was supplied;
        // null colors or width and -1 styles are left out.
        propertySet.addNames(new String[]{"xform"});
        if (shape!=null)
            propertySet.addNames(new String[]{"shape"});
        if (lineColor!=null)
            propertySet.addNames(new String[]{"lineColor"});
        if (lineStyle!=-1)
            propertySet.addNames(new String[]{"lineStyle"});
        if (lineWidth!=null)
            propertySet.addNames(new String[]{"lineWidth"});
        if (fillColor!=null)
            propertySet.addNames(new String[]{"fillColor"});
        if (fillStyle!=-1)
            propertySet.addNames(new String[]{"fillStyle"});

        // Select-tool handles: eight RectangleHandles starting at (-1,-1) and going round through
        // corners and edge midpoints, then the move, outline and hyperlink tools.
        handles=new Vector();
        handles.add(new RectangleHandle(this, -1, -1)); // (x1,y1)
        handles.add(new RectangleHandle(this, 0, -1)); // (x1+x2)/2)
        handles.add(new RectangleHandle(this, 1, -1));
        handles.add(new RectangleHandle(this, 1, 0));  // (y1+y2)/2
        handles.add(new RectangleHandle(this, 1, 1));
        handles.add(new RectangleHandle(this, 0, 1));
        handles.add(new RectangleHandle(this, -1, 1));
        handles.add(new RectangleHandle(this, -1, 0));
        handles.add(new BaseMarkupTool(this));
        handles.add(new SelectionOutline(this, 2));
        handles.add(new HyperlinkTool(this));

        // Rotate-tool handles: four ResizeHandles at the corners, then the four edge-midpoint
        // RectangleHandles and the same three tools.
        altHandles=new Vector();
        altHandles.add(new ResizeHandle(this, 1, 1));
        altHandles.add(new ResizeHandle(this, 1, -1));
        altHandles.add(new ResizeHandle(this, -1, 1));
        altHandles.add(new ResizeHandle(this, -1, -1));
        altHandles.add(new RectangleHandle(this, 0, -1));
        altHandles.add(new RectangleHandle(this, 1, 0));
        altHandles.add(new RectangleHandle(this, 0, 1));
        altHandles.add(new RectangleHandle(this, -1, 0));
        altHandles.add(new BaseMarkupTool(this));
        altHandles.add(new SelectionOutline(this, 2));
        altHandles.add(new HyperlinkTool(this));
    }

    /** Overrides default interactive drawing method */
    public void draw(Graphics2D g, DocumentView view) {
        if (shape==null)
            return;
        AffineTransform oldTrans=g.getTransform();
        AffineTransform maTrans;

        // Previews the shift-constrained drag while one is pending; otherwise a copy of xform is
        // used so drawing leaves xform unchanged.
        if (shiftDown && dragPoints!=null)
            maTrans=getDragTransform(view);
        else
            maTrans=new AffineTransform(xform);

        // The commit happens on the repaint after release, where the preview becomes xform and
        // dragPoints is cleared; with no drag pending the preview equals xform, so nothing
        // changes.
        if (shiftDown && mouseReleased) {
            mouseReleased=false;
            dragPoints=null;
            xform=new AffineTransform(maTrans);
            propertySet.updateProperties(new String[]{"xform"});
        }
        Shape newShape = maTrans.createTransformedShape(shape);
        // A device-relative width keeps g untransformed and moves the shape into device space
        // instead, so the stroke width stays in pixels.
        if (lineWidth!=null && lineWidth.isDeviceRelative()) {
        	newShape = view.getTransform().createTransformedShape(newShape);
        } else
        	g.transform(view.getTransform());

        PrintSettings ps = new PrintSettings();
        // Fill the shape
        if (fillStyle!=FILL_NONE && fillColor!=null) {
        	// The fill comes before the outline so the stroke draws on top; PRINTING is simply the
        	// value of isVisible().
        	boolean PRINTING=isVisible();
            // For translucent fills with hatch patterns enabled, two line families at 45 and 135
            // degrees form a crosshatch instead of a half-transparent fill.
            if (fillStyle==FILL_TRANSLUCENT && PRINTING && ps.isUseHatchPattern()) {
                HatchPattern hp = new HatchPattern(null);
                HatchLine hl1 = new HatchLine(0,0,fillColor,45,36,1,new double[]{50},true);
                HatchLine hl2 = new HatchLine(0,0,fillColor,135,36,1,new double[]{50},true);
                hp.addLine(hl1);
                hp.addLine(hl2);
                if (ps.isBilevel())
                	g.setColor(Color.black);
                else
                	g.setColor(fillColor);
                hp.paint(g, newShape, false);
            } else {
                // In bilevel mode with isVisible() true, solid fills become black and translucent
                // ones half-transparent black; otherwise getEffectiveFillColor picks the solid or
                // alpha-128 color.
                if (PRINTING && ps.isBilevel())
                    if (fillStyle!=FILL_TRANSLUCENT)
                    	g.setColor(Color.black);
                    else
                    	g.setColor(new Color(0,0,0,128));
                else
                	g.setColor(getEffectiveFillColor());
                g.fill(newShape);
            }
        }
        
        if (lineWidth!=null && lineWidth.getValue()!=0.0f && lineColor!=null) {
            // Draw the outline with a stroke corrected for the zoom
            g.setColor(lineColor);
            // createStroke reads g's current transform, so it must run after g.transform above for
            // dash lengths to stay constant on screen.
            BasicStroke stroke=createStroke(g);
            g.setStroke(stroke);
            g.draw(newShape);
        }
        g.setTransform(oldTrans);
        g.setStroke(new BasicStroke());	// Reset to default line width
    }

    /** Tracks the shift key, which constrains interactive scaling */
    public void handleKey(Tool emt, DocumentView view, KeyEvent e) {
        // Acts only when no tool is active; the repaint lets draw show or drop the square preview
        // at once.
        if (emt==null) {
            if (e.isShiftDown())
                shiftDown=true;
            else
                shiftDown=false;
            view.getComponent().repaint();
            e.consume();
        }
    }

    /** Modified to get mouse release event */
    public void handleMouse(Tool emt, DocumentView view, MouseEvent e) {
    	// The superclass sees the event first; the release flag is set only when no tool is
    	// active, and the next draw acts on it.
    	super.handleMouse(emt, view, e);
        if (emt==null && e.getID()==MouseEvent.MOUSE_RELEASED) {
            e.consume();
            mouseReleased=true;
        }
    }

    /** Convenience method to get the transform being created by interactively dragging */
    AffineTransform getDragTransform(DocumentView view) {
        if (dragPoints==null)
            return null;

        Rectangle2D drag = new Rectangle2DDouble(); // Double precision.
        // Drag rectangle from the start point to the square-constrained end point.
        drag.setFrameFromDiagonal(dragPoints[0], constrainEnd(dragPoints));

        // Maps the current device-space bounds r onto the drag rectangle; with r 50 wide and a
        // drag 100 wide the x scale is 2, and r's corner lands on the drag start.
        Rectangle2D r=getBounds5(view);
        AffineTransform maTrans=new AffineTransform();
        maTrans.translate(drag.getX(), drag.getY());
        maTrans.scale(drag.getWidth()/r.getWidth(), drag.getHeight()/r.getHeight());
        maTrans.translate(-r.getX(), -r.getY());
        // Applied to a copy, so xform stays unchanged until draw commits.
        AffineTransform tx = new AffineTransform(xform);
        tx.preConcatenate(MarkupElement.createViewTransform(view, maTrans));
        return tx;
    }

    /** Moves the drag end point so that the dragged area is a square */
    Point2D constrainEnd(Point[] pPoints) {
        if (pPoints==null)
            return null;
        // delta is the larger of |dx| and |dy|.
        double delta = Math.abs(pPoints[1].x - pPoints[0].x) > Math.abs(pPoints[1].y - pPoints[0].y) ?
            Math.abs(pPoints[1].x - pPoints[0].x) : Math.abs(pPoints[1].y - pPoints[0].y);
        double x2 = 0, y2 = 0;
        boolean constrained=true;

        // Each branch keeps the drag's direction on both axes; start (10,10) with end (40,20)
        // gives delta 30 and end (40,40).
        if (pPoints[1].x > pPoints[0].x && pPoints[1].y > pPoints[0].y) {
            x2 = pPoints[0].x + delta;
            y2 = pPoints[0].y + delta;
        } else if (pPoints[1].x < pPoints[0].x && pPoints[1].y > pPoints[0].y) {
            x2 = pPoints[0].x - delta;
            y2 = pPoints[0].y + delta;
        } else if (pPoints[1].x < pPoints[0].x && pPoints[1].y < pPoints[0].y) {
            x2 = pPoints[0].x - delta;
            y2 = pPoints[0].y - delta;
        } else if (pPoints[1].x > pPoints[0].x && pPoints[1].y < pPoints[0].y) {
            x2 = pPoints[0].x + delta;
            y2 = pPoints[0].y - delta;
        } else
            constrained=false;

        // If dx or dy is zero, no branch matches and the raw end point is returned.
        if (constrained)
            return new Point2DDouble(x2, y2);
        else
            return new Point2DDouble(pPoints[1].x, pPoints[1].y);
    }


    /** Convenience method to select the fill color used depending on the fillStyle */
    private Color getEffectiveFillColor()  {
        // A fillStyle outside the three constants keeps fillColor unchanged.
        Color usedColor=fillColor;

        if (fillColor!=null) {
            switch (fillStyle) {
                case FILL_NONE:
                    usedColor=null;
                    break;
                case FILL_SOLID:
                    usedColor=fillColor;
                    break;
                case FILL_TRANSLUCENT:
                    // Alpha 128 of 255 makes the fill about half opaque.
                    usedColor=new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 128);
            }
        }

        return usedColor;
    }

	/** Creates the stroke based upon width and style, and zoom ratio.
	 */
	protected BasicStroke createStroke(Graphics2D g) {
    	BasicStroke stroke=null;
    	
		// Any lineStyle other than LINE_DOT and LINE_DASH, including -1, gets a plain solid
		// stroke.
		switch (lineStyle) {
		case LINE_DOT:
			// Dividing the pattern by g's x scale keeps dots the same size on screen; at zoom 2
			// the 1.5/4.5 pattern becomes 0.75/2.25 user units, which is 1.5/4.5 pixels again.
			float zoom1 = (float)Utility.calculateTransformScaleX(g.getTransform());
			float[] temp1 = new float[DOT_PATTERN.length];
			for (int i=0; i<DOT_PATTERN.length; i++)
				temp1[i] = DOT_PATTERN[i]/zoom1;
			
			// A miter limit of 0 is accepted because the join is JOIN_ROUND; BasicStroke rejects a
			// limit below 1 only with JOIN_MITER.
			stroke=new BasicStroke(lineWidth.get1200Value(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, temp1, 0);
			break;
		case LINE_SOLID:
		default:
			stroke=new BasicStroke(lineWidth.get1200Value());
			break;
		case LINE_DASH:
			float zoom2 = (float)Utility.calculateTransformScaleX(g.getTransform());
			float[] temp2 = new float[DASH_PATTERN.length];
			for (int i=0; i<DASH_PATTERN.length; i++)
				temp2[i] = DASH_PATTERN[i]/zoom2;
			
			stroke=new BasicStroke(lineWidth.get1200Value(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, temp2, 0);
			break;
		}
		
		return stroke;
	}

    /** Return handles for either movement or scaling depending on tool type */
    public Vector findItemsIn(Tool emt) {
        // Hidden markups offer no handles; otherwise the shared handle vectors themselves are
        // returned, not copies.
        if (hidden)
            return new Vector();
        if (emt instanceof SelectTool)
            return handles;
        if (emt instanceof RotateTool)
            return altHandles;
        return new Vector();
    }

    /** Return relevant properties */
    public Object getProperty(String name) {
        // Any other name returns null, and fillStyle is boxed as an Integer.
        if (name.equals("lineWidth"))
            return lineWidth;
        if (name.equals("lineColor"))
            return lineColor;
        if (name.equals("fillColor"))
            return fillColor;
        if (name.equals("fillStyle"))
            return new Integer(fillStyle);
        if (name.equals("xform"))
            return xform;
        return null;
    }

    /** Return bounds using xform and zoom scales and lineWidth */
    public Rectangle2D getHandleBounds(DocumentView view) {
        if (shape==null)
            return null;

        // Device-space bounds of the shape under view and xform.
        Shape tx=getCombinedTransform(view).createTransformedShape(shape);
        Rectangle2D r=tx.getBounds2D();
        float deviceLineWidth=0;

        // Return the background rectangle
        if (lineWidth!=null) {
            // Device-relative widths are used as they are, others are scaled by the view's x
            // scale; each side then grows by half the width plus 1, so a width of 4 at zoom 2
            // gives 8 and the box grows by 10 in each dimension.
            if (lineWidth.isDeviceRelative())
                deviceLineWidth=lineWidth.get1200Value();
            else
                deviceLineWidth=lineWidth.get1200Value()*(float)Utility.calculateTransformScaleX(view.getTransform());

            r=new Rectangle2DDouble(r.getX()-deviceLineWidth/2.0-1.0, r.getY()-deviceLineWidth/2.0-1.0,
                r.getWidth()+deviceLineWidth+2, r.getHeight()+deviceLineWidth+2);
        }
        return r;
    }

    /** Return outlined shape */
    public Shape getShape(DocumentView view) {
        // Builds a hit-test area from the outline widened by 6 device units, so points within 3
        // units of the line hit, plus the interior when filled; with neither, the Area stays
        // empty.
        Area shapes=new Area();
        AffineTransform tx=getCombinedTransform(view);
        Shape lineShape=tx.createTransformedShape(shape);

        if (lineWidth!=null && lineWidth.getValue()!=0.0f && lineColor!=null) {
            BasicStroke stroke=null;
            if (lineWidth.isDeviceRelative())
                stroke=new BasicStroke(lineWidth.get1200Value()+6.0f);
            else
                stroke=new BasicStroke((float)(lineWidth.get1200Value()*
                    Utility.calculateTransformScaleX(view.getTransform())+6.0));
            shapes.add(new Area(stroke.createStrokedShape(lineShape)));
        }
        if (fillStyle!=FILL_NONE && fillColor!=null)
            shapes.add(new Area(lineShape));
        return shapes;
    }

    /** Returns the bounds of the shape under xform alone */
    public Rectangle2D getUnscaledBounds() {
        // Document-space bounds, ignoring the view.
        return xform.createTransformedShape(shape).getBounds2D();
    }

    /** DraggableShape implementation */
    public void drag(DocumentView view, Point2D oldPoint, Point2D newPoint, boolean sendUndoEvent) {
        // The mouse movement in view coordinates becomes a translation, converted by
        // createViewTransform and pre-concatenated so it applies after the existing xform.
        AffineTransform axForm=new AffineTransform();
        axForm.translate(newPoint.getX()-oldPoint.getX(), newPoint.getY()-oldPoint.getY());
        axForm=MarkupElement.createViewTransform(view, axForm);
        xform.preConcatenate(axForm);

        // Properties are reported only when sendUndoEvent is false.
        if (!sendUndoEvent)
            propertySet.updateProperties(new String[]{"xform"});
    }

    /**
     * Returns the same shape as getShape.
     */
	public Shape getShape3(DocumentView view) {
		return getShape(view);
	}
	
	/**
	 * Device-space bounding box of the shape under view and xform, used as the reference rectangle
	 * by getDragTransform and applyBounds.
	 */
	public Rectangle2D getBounds5(DocumentView view) {
		return getCombinedTransform(view).createTransformedShape(shape).getBounds2D();
	}
	
	/**
	 * Same computation as getBounds5.
	 */
	public Rectangle2D getBounds6(DocumentView view) {
    	return getCombinedTransform(view).createTransformedShape(shape).getBounds2D();
	}
	
    /** PointProcessingMarkup implementation */
    public int processPoints(DocumentView view, Point[] pPoints, boolean addingMarkup, boolean tileMarkup) {
        AffineTransform invView;
        try {
        	// A non-invertible view transform is rethrown as IllegalArgumentException.
        	invView=view.getTransform().createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException(e.toString());
        }

        // A single point collapses the shape: scale(0,0) after the translation maps every point to
        // the clicked document position; this branch returns 0, while a drag returns 1.
        if (pPoints.length==1) {
            Point2D p=new Point2DDouble(invView.transform(pPoints[0], null));

            // A single point places the shape there with zero size
            xform=new AffineTransform();
            xform.translate(p.getX(), p.getY());
            xform.scale(0, 0);
            return 0;
        } else {
            Rectangle2D bounds = new Rectangle2DDouble();
            // Only the first two points are used, as opposite drag corners, and they are also kept
            // in dragPoints for a shift preview.
            dragPoints=new Point[2];
            dragPoints[0]=new Point(pPoints[0]);
            dragPoints[1]=new Point(pPoints[1]);
            bounds.setFrameFromDiagonal(pPoints[0], pPoints[1]);
            // With xform set to the inverse view, the combined transform is about the identity, so
            // applyBounds measures the raw shape and fits it to the dragged rectangle;
            // addingMarkup suppresses the property update.
            xform = new AffineTransform(invView);
            applyBounds(view, bounds, addingMarkup);
        }
        return 1;
    }

    /** Rotatable implementation */
    public void rotate(DocumentView view, double angle, Point2D ptRel, boolean addingMarkup) {
        AffineTransform txRot=new AffineTransform();
        // angle is in radians, turning about ptRel in view coordinates.
        txRot.rotate(angle, ptRel.getX(), ptRel.getY());
        xform.preConcatenate(MarkupElement.createViewTransform(view, txRot));
        if (!addingMarkup)
            propertySet.updateProperties(new String[]{"xform"});
    }

    /** Scales the shape to fit the given bounds in view coordinates */
    public void applyBounds(DocumentView view, Rectangle2D pBounds, boolean sendUndoEvent) {
        //If zero, make 1
        if (pBounds.getHeight()==0.0)
            pBounds = new Rectangle2D.Double(pBounds.getX(), pBounds.getY(), pBounds.getWidth(), pBounds.getHeight()+1);
        // A zero width or height is raised to 1 so the fit below never scales a dimension to zero;
        // a drag from (10,10) to (10,50) becomes 1 wide.
        if (pBounds.getWidth()==0.0)
            pBounds = new Rectangle2D.Double(pBounds.getX(), pBounds.getY(), pBounds.getWidth()+1, pBounds.getHeight());

        Rectangle2D currentBounds=getBounds5(view);
        AffineTransform txBounds=new AffineTransform();
        txBounds.translate(pBounds.getX(), pBounds.getY());
        // Points pass through these steps in reverse order: to the origin, scaled, then onto
        // pBounds; with current (0,0,50,20) and target (100,100,100,40), the corner (50,20)
        // becomes (100,40), then (200,140).
        txBounds.scale(pBounds.getWidth()/currentBounds.getWidth(),
            pBounds.getHeight()/currentBounds.getHeight());
        txBounds.translate(-currentBounds.getX(), -currentBounds.getY());
        xform.preConcatenate(MarkupElement.createViewTransform(view, txBounds));
        if (!sendUndoEvent)
            propertySet.updateProperties(new String[]{"xform"});
    }

    /** Combines view transform and this element's xform to get actual screen bounds */
    public AffineTransform getCombinedTransform(DocumentView view) {
        // Copies the view transform so it is not changed; concatenate makes points pass through
        // xform first, then the view.
        AffineTransform viewCopy=new AffineTransform(view.getTransform());
        viewCopy.concatenate(xform);
        return viewCopy;
    }
    
	/** Clones this object. */
  	public Object clone() {
  		// The copy shares shape, colors and lineWidth, gets its own xform copy and fresh handle
  		// lists, and starts with no pending drag or shift state.
  		return new MarkupShape(shape, lineColor, lineStyle, 
  								lineWidth, fillColor, fillStyle,
  								xform, getTitle());
  	}
}
