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

/** Square handle placed on a side or corner of a Boundable's bounds,
	chosen by the signs of the anchor fields. Dragging it resizes the
	selected elements.
*/
class RectangleHandle implements MarkupTool {
	static final int HANDLE_SIZE = 3;

	static final Color STROKE_COLOR = Color.black;
	static final Color FILL_COLOR = Color.white;

	MarkupObject markup; /* Handle position defined by this markup's
							bounds. */
	int xAnchor, yAnchor; /* Anchors pick min (-1), center (0) or
							 max (1) of the markup bounds. */

	/* Selection state required by matches(). */
	boolean selected = false;

	public RectangleHandle(MarkupObject markup, int xAnchor, int yAnchor) {
		this.markup = markup;
		this.xAnchor = xAnchor;
		this.yAnchor = yAnchor;
	}

	public boolean matches(Vector elements, boolean selected) {
		if (elements.contains(markup) && selected == this.selected) {
			return true;
		}
		return false;
	}

	public Shape getShape(DocumentView model) {
		Point2D anchor = ResizeHandle.anchorPoint(
			((Boundable) markup).getBounds5(model), xAnchor, yAnchor);
		return new Rectangle2DDouble(anchor.getX() - HANDLE_SIZE,
									 anchor.getY() - HANDLE_SIZE,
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
		switch (xAnchor) {
		case -1:
			switch (yAnchor) {
			case -1: return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			case 0: return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			case 1: return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			default: return null;
			}
		case 0:
			switch (yAnchor) {
			case -1: return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			case 1: return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			default: return null;
			}
		case 1:
			switch (yAnchor) {
			case -1: return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			case 0: return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			case 1: return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			default: return null;
			}
		default: return null;
		}
	}

	public MarkupToolSession createSession(DocumentView model, Vector elements) {
		return new ResizeInteraction(this, model, elements);
	}

	public int getMarginWidth() {
		return 100;
	}
}
