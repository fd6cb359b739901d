/*
 * Represents a markup line that is either an open polyline or a closed polygon. Its vertices are
 * kept in nodeArr, and an edit transform xform is applied after them and before the view's
 * transform. processPoints builds the vertices from a mouse gesture. drag, rotate and applyBounds
 * move the whole shape by pre-concatenating view-derived transforms into xform, while moveHandle
 * rewrites one vertex. createShape is the common step for draw, getShape and the bounds methods:
 * it maps the vertices through a given transform into a Polygon or a path. Each non-temporary edit
 * reports the changed field names to propertySet.updateProperties.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.PrintSettings;
import com.alvozo.doc2d.layer.HatchLine;
import com.alvozo.doc2d.layer.HatchPattern;
import com.alvozo.ui.Tool;
import com.alvozo.util.Ellipse2DDouble;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Measurement;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * findItemsIn hands the handles list to the select tool and the secondaryHandles list to the
 * rotate tool.
 */
public class PolylineMarkup extends HyperlinkMarkup
		implements DraggableShape, Boundable, Rotatable, PointProcessingMarkup, HandleTarget, Cloneable {

	/**
	 * Distance in screen pixels, inclusive, within which a gesture's first and last points count
	 * as the same point, closing the gesture into a polygon.
	 */
	static final double hitTolerance = 5.0;
	static final int handleRadius = 3;

	/**
	 * In the full constructor, VertexHandles come first so that each one's index equals its node
	 * index, followed by the bounding-box handles and tools.
	 */
	Vector handles;
	Vector secondaryHandles;

	/**
	 * A node reaches the screen as view transform applied to xform applied to the node.
	 */
	public Point2D[] nodeArr;
	/**
	 * True makes createShape build a closed integer Polygon that can be filled; false builds an
	 * open path that gets line caps.
	 */
	public boolean bPolygon;
	boolean hasNodes;

	public Color lineColor;
	public Measurement lineWidth;
	public int lineStyle;
	public LineCap lineCaps;
	public Color fillColor;
	public int fillStyle;
	/**
	 * Edits pre-concatenate into this transform, so the newest edit is applied last, in screen
	 * terms.
	 */
	public AffineTransform xform;

	public static final int LINE_SOLID = 0;
	public static final int LINE_DASH = 1;
	public static final int LINE_DOT = 2;

	public static final int FILL_NONE = 0;
	public static final int FILL_SOLID = 1;
	public static final int FILL_TRANSLUCENT = 2;

	/**
	 * Lengths are in device pixels; createStroke divides them by the graphics scale so dashes look
	 * the same at any zoom.
	 */
	private static final float[] dashPattern = { 6.0f, 3.0f };
	private static final float[] dotPattern = { 1.5f, 4.5f };

	/**
	 * The node array is new, but its Point2D objects are shared with the caller. If nodes is null,
	 * nodeArr stays null and bPolygon stays false, so createShape returns null and draw paints
	 * nothing.
	 */
	public PolylineMarkup(Point2D[] nodes, Color lineColor, int lineStyle, Measurement lineWidth, LineCap lineCaps,
			Color fillColor, int fillStyle, AffineTransform xform, boolean bPolygon) {
		super();

		propertySet.addNames(new String[] { "nodeArr", "lineColor", "lineStyle", "lineWidth", "lineCaps", "fillColor",
				"fillStyle", "xform", "bPolygon" });

		handles = new Vector();
		if (nodes != null) {
			nodeArr = new Point2D[nodes.length];
			for (int i = 0; i < nodes.length; i++) {
				nodeArr[i] = nodes[i];
				handles.add(new VertexHandle(this, i));
			}
			this.bPolygon = bPolygon;
			hasNodes = true;
		}
		this.lineColor = lineColor;
		this.lineStyle = lineStyle;
		this.lineWidth = lineWidth;
		this.lineCaps = lineCaps;
		this.fillColor = fillColor;
		this.fillStyle = fillStyle;
		setLabel("Line");

		// Copied so that later pre-concatenation never alters the caller's transform.
		this.xform = new AffineTransform(xform);

		// Eight RectangleHandles, one at each combination of -1, 0 and 1 offsets except 0,0.
		handles.add(new RectangleHandle(this, -1, -1));
		handles.add(new RectangleHandle(this, 0, -1));
		handles.add(new RectangleHandle(this, 1, -1));
		handles.add(new RectangleHandle(this, 1, 0));
		handles.add(new RectangleHandle(this, 1, 1));
		handles.add(new RectangleHandle(this, 0, 1));
		handles.add(new RectangleHandle(this, -1, 1));
		handles.add(new RectangleHandle(this, -1, 0));
		handles.add(new BaseMarkupTool(this));
		handles.add(new SelectionOutline(this, 2));
		handles.add(new HyperlinkTool(this));

		secondaryHandles = new Vector();
		secondaryHandles.add(new ResizeHandle(this, 1, 1));
		secondaryHandles.add(new ResizeHandle(this, 1, -1));
		secondaryHandles.add(new ResizeHandle(this, -1, 1));
		secondaryHandles.add(new ResizeHandle(this, -1, -1));
		secondaryHandles.add(new RectangleHandle(this, 0, -1));
		secondaryHandles.add(new RectangleHandle(this, 1, 0));
		secondaryHandles.add(new RectangleHandle(this, 0, 1));
		secondaryHandles.add(new RectangleHandle(this, -1, 0));
		secondaryHandles.add(new BaseMarkupTool(this));
		secondaryHandles.add(new SelectionOutline(this, 2));
		secondaryHandles.add(new HyperlinkTool(this));
	}

	/**
	 * Copies each point into a new Point2DDouble and uses a 1-unit device line width and an
	 * identity xform. lineColor and fillColor stay null, so draw fills and strokes nothing until
	 * they are set, and secondaryHandles stays empty.
	 */
	public PolylineMarkup(Point2D[] nodes, boolean bPolygon) {
		super();

		propertySet.addNames(new String[] { "nodeArr", "bPolygon" });

		this.bPolygon = bPolygon;
		hasNodes = true;
		handles = new Vector();
		nodeArr = new Point2D[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			nodeArr[i] = new Point2DDouble(nodes[i]);
			handles.add(new VertexHandle(this, i));
		}
		lineWidth = new Measurement(1f, Measurement.UNITS_DEVICE);
		lineCaps = new LineCap();
		xform = new AffineTransform();
		secondaryHandles = new Vector();
		setLabel("Line");
	}

	/**
	 * Returns 0 and changes nothing when there are fewer than two points, otherwise 1. For
	 * example, five points whose ends lie within 5 pixels of each other, with the gesture not
	 * temporary and ended, set bPolygon true. nodeLen then drops from 5 to 4 for the ended gesture
	 * and from 4 to 3 for the closing duplicate, so points 0 to 2 are kept.
	 */
	public int processPoints(DocumentView view, Point[] points, boolean temporary, boolean ended) {
		if (points == null || points.length < 2) {
			return 0;
		}

		// transform points to image space
		AffineTransform viewTransToImageNoInvert = getTransform(view);
		AffineTransform viewTransToImage;
		try {
			// The inverse includes xform, so stored nodes land where xform will map them back onto
			// the pointer positions.
			viewTransToImage = viewTransToImageNoInvert.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalArgumentException(e.toString());
		}

		int nodeLen = points.length;

		if (nodeLen < 3) {
			bPolygon = false;
		} else {
			bPolygon = isClose(points[0], points[points.length - 1]);
		}

		if (nodeLen > 2 && !temporary && ended) {
			nodeLen--;
		}
		if (bPolygon) { // patch up the loop
			nodeLen--;
		}

		// transform points into image space
		nodeArr = new Point2D[nodeLen];

		// Only a committed gesture appends VertexHandles, numbered from 0; previews just rebuild
		// nodeArr.
		if (!temporary) {
			for (int i = 0; i < nodeLen; i++) {
				nodeArr[i] = new Point2DDouble(viewTransToImage.transform(points[i], null));
				handles.add(new VertexHandle(this, i));
			}
		} else {
			for (int i = 0; i < nodeLen; i++) {
				nodeArr[i] = new Point2DDouble(viewTransToImage.transform(points[i], null));
			}
		}

		if (temporary) {
			hasNodes = false;
		} else {
			hasNodes = true;
		}

		if (!temporary) {
			propertySet.updateProperties(new String[] { "nodeArr", "bPolygon" });
		}

		return 1;
	}

	/**
	 * A zero width or height in the target is widened by 1 so the scale factor cannot be zero.
	 */
	public void applyBounds(DocumentView view, Rectangle2D bounds, boolean temporary) {
		if (bounds.getHeight() == 0.0) {
			bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() + 1.0);
		}
		if (bounds.getWidth() == 0.0) {
			bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 1.0, bounds.getHeight());
		}

		// scale
		Rectangle2D bounds1 = getBounds5(view);
		// The steps are applied right to left: move the current origin to 0, scale, then move to
		// the target. With current (10,10,20,40) and target (30,10,40,20), the scale is 2 by 0.5,
		// so (10,10) maps to (30,10) and (30,50) maps to (70,30).
		AffineTransform xform1 = new AffineTransform();
		xform1.translate(bounds.getX(), bounds.getY());
		xform1.scale(bounds.getWidth() / bounds1.getWidth(), bounds.getHeight() / bounds1.getHeight());
		xform1.translate(-bounds1.getX(), -bounds1.getY());
		xform.preConcatenate(MarkupElement.createViewTransform(view, xform1));
		if (!temporary) {
			propertySet.updateProperties(new String[] { "xform" });
		}
	}

	/**
	 * Translates by delta2 minus delta1 in screen terms; for example, (100,50) to (110,45) moves
	 * the shape by (10,-5).
	 */
	public void drag(DocumentView view, Point2D delta1, Point2D delta2, boolean temporary) {
		xform.preConcatenate(MarkupElement.createViewTransform(view,
				AffineTransform.getTranslateInstance(delta2.getX() - delta1.getX(), delta2.getY() - delta1.getY())));
		if (!temporary) {
			propertySet.updateProperties(new String[] { "xform" });
		}
	}

	public Shape getShape3(DocumentView view) {
		return (getShape(view));
	}

	/**
	 * Both bounds methods return the bounds of getShape, including the hit outline for open lines.
	 */
	public Rectangle2D getBounds5(DocumentView view) {
		return getShape(view).getBounds2D();
	}

	public Rectangle2D getBounds6(DocumentView view) {
		return getShape(view).getBounds2D();
	}

	boolean isClose(Point p1, Point p2) {
		if (p1.distance(p2) <= hitTolerance) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws a blue 7-pixel circle at each vertex in screen space, then restores the caller's color
	 * and stroke.
	 */
	void drawHandles(Graphics2D g, DocumentView view) {
		Point2D[] transNodeArr = new Point2D[nodeArr.length];

		for (int i = 0; i < nodeArr.length; i++) {
			transNodeArr[i] = getTransform(view).transform(nodeArr[i], null);
		}

		Color c = g.getColor();
		Stroke s = g.getStroke();
		g.setColor(Color.blue);
		g.setStroke(new BasicStroke(1.0f));
		for (int i = 0; i < transNodeArr.length; i++) {
			g.draw(new Ellipse2DDouble(transNodeArr[i].getX() - 3.0, transNodeArr[i].getY() - 3.0, 7.0, 7.0));
		}
		g.setColor(c);
		g.setStroke(s);
	}

	/**
	 * h is a node index, matching VertexHandle numbering. If the transform cannot be inverted, the
	 * move is silently ignored.
	 */
	public void moveHandle(DocumentView view, Point p, int h, boolean temporary) {
		AffineTransform viewTransToImage;
		try {
			viewTransToImage = getTransform(view).createInverse();
		} catch (NoninvertibleTransformException e) {
			return;
		}
		nodeArr[h] = new Point2DDouble(viewTransToImage.transform(p, null));
		if (!temporary) {
			propertySet.updateProperties(new String[] { "nodeArr" });
		}
	}

	public Point2D getHandlePoint(DocumentView view, int h) {
		return getTransform(view).transform(nodeArr[h], null);
	}

	/**
	 * Only four keys are answered, with fillStyle boxed as an Integer; any other key gives null.
	 */
	public Object getProperty(String key) {
		if (key.equals("lineWidth")) {
			return lineWidth;
		} else if (key.equals("lineColor")) {
			return lineColor;
		} else if (key.equals("fillColor")) {
			return fillColor;
		} else if (key.equals("fillStyle")) {
			return new Integer(fillStyle);
		}
		return null;
	}

	/**
	 * The polygon branch casts coordinates to int, truncating toward zero, so 12.9 becomes 12 and
	 * -0.5 becomes 0. The open branch reads tNodeArr[0], so it needs at least one node.
	 */
	private Shape createShape(AffineTransform xform) {
		if (nodeArr == null) {
			return null;
		}

		Point2D tNodeArr[] = new Point2D[nodeArr.length];
		for (int i = 0; i < nodeArr.length; i++) {
			tNodeArr[i] = xform.transform(nodeArr[i], null);
		}

		Shape shape1 = null;

		if (bPolygon) {
			int[] intXArr = new int[tNodeArr.length];
			int[] intYArr = new int[tNodeArr.length];
			for (int i = 0; i < tNodeArr.length; i++) {
				intXArr[i] = (int) tNodeArr[i].getX();
				intYArr[i] = (int) tNodeArr[i].getY();
			}
			shape1 = new Polygon(intXArr, intYArr, tNodeArr.length);
		} else {
			shape1 = new GeneralPathDouble(PathIterator.WIND_NON_ZERO, tNodeArr.length);
			((GeneralPathDouble) shape1).moveTo(tNodeArr[0].getX(), tNodeArr[0].getY());
			for (int i = 1; i < tNodeArr.length; i++) {
				((GeneralPathDouble) shape1).lineTo(tNodeArr[i].getX(), tNodeArr[i].getY());
			}
		}

		return shape1;
	}

	/**
	 * The cap point pairs read nodeArr[1] and the second-to-last node, so drawing needs at least
	 * two nodes.
	 */
	public void draw(Graphics2D g, DocumentView view) {
		// get screen space copy of node arr
		// draw shape
		Shape shape1 = createShape(getTransform(view));
		if (shape1 == null) {
			return;
		}
		AffineTransform ptopOldXform = g.getTransform();

		// The start pair runs from node 1 to node 0, and the end pair from the second-to-last to
		// the last node, giving each cap the direction its line segment arrives from.
		Point2D[] transPoints1 = new Point2D[2];
		Point2D[] transPoints2 = new Point2D[2];
		transPoints1[0] = getTransform(view).transform(nodeArr[1], null);
		transPoints1[1] = getTransform(view).transform(nodeArr[0], null);
		transPoints2[0] = getTransform(view).transform(nodeArr[nodeArr.length - 2], null);
		transPoints2[1] = getTransform(view).transform(nodeArr[nodeArr.length - 1], null);

		// When the width is not device-relative, the shape and cap points are taken back out of
		// view space and the view transform is put on the graphics, so the stroke width scales
		// with zoom.
		if (!(lineWidth.isDeviceRelative())) {
			AffineTransform viewTransToImage;
			try {
				viewTransToImage = view.getTransform().createInverse();
			} catch (NoninvertibleTransformException e) {
				throw new IllegalArgumentException(e.toString());
			}
			shape1 = viewTransToImage.createTransformedShape(shape1);
			transPoints1[0] = viewTransToImage.transform(transPoints1[0], null);
			transPoints1[1] = viewTransToImage.transform(transPoints1[1], null);
			transPoints2[0] = viewTransToImage.transform(transPoints2[0], null);
			transPoints2[1] = viewTransToImage.transform(transPoints2[1], null);
			g.transform(view.getTransform());
		}

		PrintSettings printSettings = new PrintSettings();

		if (bPolygon && fillStyle != FILL_NONE && fillColor != null) {
			// The hatch uses two lines at 45 and 135 degrees in the fill color; bilevel output
			// sets the color to white instead.
			if (fillStyle == FILL_TRANSLUCENT && isVisible() && printSettings.isUseHatchPattern()) {
				HatchPattern hatchPatt = new HatchPattern(null);
				HatchLine hatchLine1 = new HatchLine(0.0, 0.0, fillColor, 45.0, 36.0, 1.0, new double[] { 50 }, true);
				HatchLine hatchLine2 = new HatchLine(0.0, 0.0, fillColor, 135.0, 36.0, 1.0, new double[] { 50 }, true);
				hatchPatt.addLine(hatchLine1);
				hatchPatt.addLine(hatchLine2);

				if (printSettings.isBilevel()) {
					g.setColor(Color.white);
				} else {
					g.setColor(fillColor);
				}
				hatchPatt.paint(g, shape1, false);
			} else {
				if (isVisible() && printSettings.isBilevel()) {
					if (fillStyle != FILL_TRANSLUCENT) {
						g.setColor(Color.black);
					} else {
						// Bilevel translucent fills use black at alpha 128, which is half opacity.
						g.setColor(new Color(0, 0, 0, 128));
					}
				} else {
					g.setColor(getEffectiveFillColor());
				}
				g.fill(shape1);
			}
		}
		// A zero width or a null color skips the outline entirely.
		if (lineWidth.getValue() != 0.0f && lineColor != null) {
			if (isVisible() && printSettings.isBilevel()) {
				g.setColor(Color.black);
			} else {
				g.setColor(lineColor);
			}
			if (!bPolygon) {
				// Caps are painted with a butt stroke of the line width before the styled stroke
				// replaces it.
				g.setStroke(new BasicStroke(lineWidth.get1200Value(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f));
				lineCaps.paintCaps(g, transPoints1, transPoints2, lineWidth.get1200Value());
			}
			// Must come after g.transform above, because createStroke reads the graphics scale to
			// size the dashes.
			g.setStroke(createStroke((g)));

			g.draw(shape1);
		}

		g.setTransform(ptopOldXform);
		// The stroke is reset to a default BasicStroke rather than the caller's previous stroke.
		g.setStroke(new BasicStroke());
	}

	/**
	 * Maps the fill color through fillStyle: a translucent fill becomes an alpha-128 copy,
	 * FILL_NONE gives null, and an unknown style keeps fillColor unchanged.
	 */
	private Color getEffectiveFillColor() {
		Color fillColor1 = fillColor;
		if (fillColor != null) {
			switch (fillStyle) {
			case FILL_SOLID:
				fillColor1 = fillColor;
				break;
			case FILL_NONE:
				fillColor1 = null;
				break;
			case FILL_TRANSLUCENT:
				fillColor1 = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 128);
				break;
			}
		}
		return (fillColor1);
	}

	/**
	 * An unknown lineStyle falls to solid. If Utility.calculateTransformScaleX returns 2, the dash
	 * pattern 6,3 becomes 3,1.5 in user units, which draws as 6,3 pixels.
	 */
	private BasicStroke createStroke(Graphics2D g) {
		BasicStroke strokeObj = null;
		float scale;
		float[] dashArr;
		switch (lineStyle) {
		case LINE_SOLID:
		default:
			strokeObj = new BasicStroke(lineWidth.get1200Value(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f);
			break;
		case LINE_DASH:
			scale = (float) (Utility.calculateTransformScaleX(g.getTransform()));
			dashArr = new float[dashPattern.length];
			for (int i = 0; i < dashPattern.length; i++) {
				dashArr[i] = dashPattern[i] / scale;
			}
			strokeObj = new BasicStroke(lineWidth.get1200Value(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					dashArr, 0f);
			break;
		case LINE_DOT:
			scale = (float) (Utility.calculateTransformScaleX(g.getTransform()));
			dashArr = new float[dotPattern.length];
			for (int i = 0; i < dotPattern.length; i++) {
				dashArr[i] = dotPattern[i] / scale;
			}
			strokeObj = new BasicStroke(lineWidth.get1200Value(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					dashArr, 0f);
			break;
		}
		return (strokeObj);
	}

	/**
	 * Applies xform only, without the view, so the result stays the same at any zoom.
	 */
	public Rectangle2D getUnscaledBounds() {
		Shape shape1 = createShape(xform);
		return shape1.getBounds2D();
	}

	/**
	 * Pads the shape bounds by the line width in screen pixels on every side, adds each cap's
	 * bounds padded the same way, and returns the union. For example, with a device-relative width
	 * of 2, shape bounds of (10,10,100,50) become (8,8,104,54) before the caps are added.
	 */
	public Rectangle2D getHandleBounds(DocumentView v) {

		Shape shape1 = createShape(getTransform(v));
		if (shape1 == null) {
			return null;
		}

		Rectangle2D retBounds1 = shape1.getBounds2D();

		float lineWidthInScreen = 0f;

		if (lineWidth.isDeviceRelative()) {
			lineWidthInScreen = lineWidth.get1200Value();
		} else {
			// A width given in image units is converted to screen pixels by the view's x scale.
			lineWidthInScreen = lineWidth.get1200Value() * (float) Utility.calculateTransformScaleX(v.getTransform());
		}

		retBounds1 = new Rectangle2DDouble(retBounds1.getX() - lineWidthInScreen, retBounds1.getY() - lineWidthInScreen,
				retBounds1.getWidth() + lineWidthInScreen * 2f, retBounds1.getHeight() + lineWidthInScreen * 2f);

		Area area1 = new Area(retBounds1);

		Point2D[] transPoints1 = new Point2D[2];
		Point2D[] transPoints2 = new Point2D[2];
		transPoints1[0] = getTransform(v).transform(nodeArr[1], null);
		transPoints1[1] = getTransform(v).transform(nodeArr[0], null);
		transPoints2[0] = getTransform(v).transform(nodeArr[nodeArr.length - 2], null);
		transPoints2[1] = getTransform(v).transform(nodeArr[nodeArr.length - 1], null);

		Shape startCap = lineCaps.createCapShape(lineCaps.getStartCap(), transPoints1, lineWidthInScreen);
		if (startCap != null) {
			Rectangle2D boundCap = startCap.getBounds2D();
			Area area2 = new Area(new Rectangle2DDouble(boundCap.getX() - lineWidthInScreen,
					boundCap.getY() - lineWidthInScreen, boundCap.getWidth() + lineWidthInScreen * 2f,
					boundCap.getHeight() + lineWidthInScreen * 2f));
			area1.add(area2);
		}

		Shape endCap = lineCaps.createCapShape(lineCaps.getEndCap(), transPoints2, lineWidthInScreen);
		if (endCap != null) {
			Rectangle2D rect2 = endCap.getBounds2D();
			Area area2 = new Area(new Rectangle2DDouble(rect2.getX() - lineWidthInScreen,
					rect2.getY() - lineWidthInScreen, rect2.getWidth() + lineWidthInScreen * 2f,
					rect2.getHeight() + lineWidthInScreen * 2f));
			area1.add(area2);
		}

		return area1.getBounds2D();
	}

	/**
	 * An open line is replaced by its 5-pixel-wide stroke outline so a hit test near the line
	 * succeeds, while a polygon is kept as is so its interior counts as a hit.
	 */
	public Shape getShape(DocumentView v) {
		Shape shape1 = createShape(getTransform(v));
		if (shape1 == null) {
			return null;
		}

		if (!bPolygon) {
			shape1 = new BasicStroke(5.0f).createStrokedShape(shape1);
			return shape1;
		} else {
			return shape1;
		}
	}

	/**
	 * Hidden markups expose nothing. The returned vectors are the live handle lists, not copies.
	 */
	public Vector findItemsIn(Tool tl) {
		if (hidden) {
			return new Vector();
		}
		if ((tl instanceof SelectTool)) {
			return handles;
		} else if (tl instanceof RotateTool) {
			return secondaryHandles;
		}
		return new Vector();
	}

	/**
	 * center is in screen coordinates; createViewTransform with the view converts the rotation
	 * before it is pre-concatenated into xform.
	 */
	public void rotate(DocumentView v, double radians, Point2D center, boolean temporary) {
		AffineTransform rotateInst = AffineTransform.getRotateInstance(radians, center.getX(), center.getY());
		xform.preConcatenate(MarkupElement.createViewTransform(v, rotateInst));
		if (!temporary) {
			propertySet.updateProperties(new String[] { "xform" });
		}
	}

	public void handleMouse(Tool tl, DocumentView v, MouseEvent e) {
		super.handleMouse(tl, v, e);
	}

	/**
	 * Returns a new transform on each call, so callers may modify it; nodes are mapped by xform
	 * first and then by the view.
	 */
	AffineTransform getTransform(DocumentView view) {
		AffineTransform retTrans = new AffineTransform(view.getTransform());
		retTrans.concatenate(xform);
		return retTrans;
	}

	/**
	 * Uses the full constructor, so the clone shares node points, lineWidth and lineCaps, gets its
	 * own copy of xform and a fresh set of handles.
	 */
	public Object clone() {
		return (new PolylineMarkup(nodeArr, lineColor, lineStyle, lineWidth, lineCaps, fillColor, fillStyle, xform,
				bPolygon));
	}
}
