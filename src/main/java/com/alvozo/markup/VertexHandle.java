package com.alvozo.markup;

import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.cache2.DocumentView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/** Square handle on one vertex of a HandleTarget (a polyline node or a
	callout anchor). Dragging it moves that vertex.
*/
class VertexHandle implements MarkupTool {
	static final int HANDLE_SIZE = 3;

	static final Color STROKE_COLOR = Color.black;
	static final Color FILL_COLOR = Color.white;

	HandleTarget target;
	int index; /* The vertex of the target */

	/* Selection state required by matches(). */
	boolean selected = false;

	public VertexHandle(HandleTarget target, int index) {
		this.target = target;
		this.index = index;
	}

	public boolean matches(Vector elements, boolean selected) {
		if (elements.contains(target) && selected == this.selected) {
			return true;
		}
		return false;
	}

	public Shape getShape(DocumentView model) {
		Point2D p = target.getHandlePoint(model, index);
		return new Rectangle2DDouble(p.getX() - HANDLE_SIZE,
									 p.getY() - HANDLE_SIZE,
									 HANDLE_SIZE * 2 + 1,
									 HANDLE_SIZE * 2 + 1);
	}

	/** Bounds of the handle shape. */
	public Rectangle2D getBounds(DocumentView model) {
		return getShape(model).getBounds2D();
	}

	public void draw(Graphics2D g, DocumentView model) {
		Shape s = getShape(model);
		g.setColor(FILL_COLOR);
		g.fill(s);
		g.setColor(STROKE_COLOR);
		g.setStroke(new BasicStroke());
		g.draw(s);
	}

	public Cursor getCursor() {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public MarkupToolSession createSession(DocumentView model, Vector elements) {
		return new VertexInteraction(this, model);
	}

	public int getMarginWidth() {
		return 100;
	}
}
