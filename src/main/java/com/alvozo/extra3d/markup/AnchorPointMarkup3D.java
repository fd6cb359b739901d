package com.alvozo.extra3d.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.extra3d.doc3d.Doc3DViewModelMode;
import com.alvozo.markup.BaseMarkupTool;
import com.alvozo.markup.DraggableShape;
import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.SelectTool;
import com.alvozo.markup.SelectionOutline;
import com.alvozo.markup.SelectionOutlineTool;
import com.alvozo.ui.HotlinkDialog;
import com.alvozo.ui.SharedState;
import com.alvozo.ui.Tool;
import com.alvozo.util.Point3D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Vector3d;

/**
 * A markup on a 3D model: a line through points of the model (anchored to
 * them, so it follows the model on the screen) that ends in a text box. It
 * keeps any number of hyperlinks.
 */
public abstract class AnchorPointMarkup3D extends HyperlinkMarkup implements DraggableShape {

	static final Font FONT = new Font("Dialog", Font.PLAIN, 12);

	public Color lineColor;
	public Color fontColor;
	public Color fillColor;
	/** The anchor points, in model coordinates */
	public Point3D[] points;
	public String text;
	List hyperlinks = new LinkedList();

	public AnchorPointMarkup3D(Color lineColor, Color fontColor, Color fillColor, Point3D[] points, String text) {
		this.lineColor = lineColor;
		this.fontColor = fontColor;
		this.fillColor = fillColor;
		this.points = points;
		this.text = text;
		propertySet.addNames(new String[] { "text", "lineColor", "fontColor", "fillColor" });
	}

	public Point3D[] getPoint3DArray() {
		return points;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		propertySet.setProperty("text", text);
	}

	public Color getLineColor() {
		return lineColor;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		setTitle(objectId);
	}

	public String getLabel() {
		return "3D";
	}

	// hyperlinks

	public void addHyperlink(Hyperlink hyperlink) {
		hyperlinks.add(hyperlink);
		if (hyperlinkObj == null) {
			setHyperlinkObj(hyperlink);
		}
	}

	public void setHyperlinkObj(Hyperlink hyperlink) {
		if (!hyperlinks.contains(hyperlink)) {
			hyperlinks.add(hyperlink);
		}
		super.setHyperlinkObj(hyperlink);
	}

	public List getHyperlinks() {
		return hyperlinks;
	}

	public void clearHyperlink(Hyperlink hyperlink) {
		hyperlinks.remove(hyperlink);
		super.clearHyperlink(hyperlink);
	}

	/** Whether the user writes the text (else the markup works it out) */
	protected abstract boolean isTextEditable();

	/** Opens the dialog on the text and the hyperlink of the markup */
	public void editData(DocumentView view) {
		if (hyperlinkObj == null) {
			setHyperlinkObj(new Hyperlink());
		}
		MarkupSession state = getState();
		boolean enabled = state != null && state.canEdit();
		SharedState.mainFrame.showCallout(hyperlinkObj, this, this, enabled, isTextEditable(),
				HotlinkDialog.DOUBLE_CLICK);
	}

	// drawing

	/** The anchor points on the screen; null unless the view shows the model */
	Point2D[] project(DocumentView view) {
		if (!(view instanceof Doc3DViewModelMode) || points == null || points.length == 0) {
			return null;
		}
		Point2D[] projected = new Point2D[points.length];
		for (int i = 0; i < points.length; i++) {
			projected[i] = ((Doc3DViewModelMode)view).getLayer3D().project(points[i]);
			if (projected[i] == null) {
				return null;
			}
		}
		return projected;
	}

	/** The line through the anchor points on the screen */
	GeneralPath getLine(Point2D[] p) {
		GeneralPath path = new GeneralPath();
		path.moveTo((float)p[0].getX(), (float)p[0].getY());
		for (int i = 1; i < p.length; i++) {
			path.lineTo((float)p[i].getX(), (float)p[i].getY());
		}
		return path;
	}

	/** The box of the text whose baseline starts at the given point */
	Rectangle2D getTextBox(Point2D at, String label) {
		Rectangle2D text = FONT.getStringBounds(label, new FontRenderContext(null, false, false));
		return new Rectangle2D.Double(at.getX(), at.getY() + text.getY() - 2, text.getWidth() + 4, text.getHeight() + 4);
	}

	/** The outline that a click hits: the line, thickened, and the text box */
	public Shape getShape(DocumentView view) {
		Point2D[] p = project(view);
		if (p == null) {
			return null;
		}
		Area outline = new Area(new BasicStroke(6.0f).createStrokedShape(getLine(p)));
		String label = getDisplayText();
		if (label != null && label.length() > 0) {
			outline.add(new Area(getTextBox(getTextPoint(p), label)));
		}
		return outline;
	}

	public Rectangle2D getHandleBounds(DocumentView view) {
		Shape shape = getShape(view);
		if (shape == null) {
			return null;
		}
		Rectangle2D bounds = shape.getBounds2D();
		bounds.setRect(bounds.getX() - 4, bounds.getY() - 4, bounds.getWidth() + 8, bounds.getHeight() + 8);
		return bounds;
	}

	public Shape getShape3(DocumentView view) {
		return getShape(view);
	}

	/** Follows a drag on the screen: a callout's box (its anchor stays on the part), a dimension's whole line */
	public void drag(DocumentView view, Point2D from, Point2D to, boolean temporary) {
		int first = this instanceof CalloutMO3D ? 1 : 0;
		Vector3d move = ((Doc3DViewModelMode)view).getLayer3D().getScreenVector(
				new Point((int)(to.getX() - from.getX()), (int)(to.getY() - from.getY())), points[first]);
		Point3D[] moved = (Point3D[])points.clone();
		for (int i = first; i < moved.length; i++) {
			moved[i] = new Point3D(points[i].x + move.x, points[i].y + move.y, points[i].z + move.z);
		}
		points = moved;
		if (!temporary) {
			propertySet.updateProperties(new String[] { "points" });
		}
	}

	/** The select tool moves the markup, and outlines it while selected */
	public Vector findItemsIn(Tool t) {
		Vector items = new Vector();
		if (t instanceof SelectTool && !isLocked()) {
			items.add(new BaseMarkupTool(this));
			items.add(new SelectionOutlineTool(this, 2));
			items.add(new SelectionOutline(this, 2));
		}
		return items;
	}

	/** The line, and the text in its box at the last point */
	public void draw(Graphics2D g, DocumentView view) {
		Point2D[] p = project(view);
		if (p == null) {
			return;
		}
		g.setStroke(new BasicStroke(1.0f));
		g.setColor(lineColor);
		g.draw(getLine(p));
		String label = getDisplayText();
		if (label == null || label.length() == 0) {
			return;
		}
		Point2D at = getTextPoint(p);
		Rectangle2D box = getTextBox(at, label);
		g.setColor(fillColor);
		g.fill(box);
		g.setColor(lineColor);
		g.draw(box);
		g.setColor(fontColor);
		g.setFont(FONT);
		g.drawString(label, (float)at.getX() + 2, (float)at.getY());
	}

	/** The text shown in the box */
	protected String getDisplayText() {
		return text;
	}

	/** Where the text box starts */
	protected Point2D getTextPoint(Point2D[] projected) {
		return projected[projected.length - 1];
	}
}
