/*
 * Gives a resize handle its square hit shape around a point on the element's bounds, a resize
 * cursor that matches the handle's side or corner, and a ResizeInteraction session for dragging
 * it.
 */
package com.alvozo.markup;

import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.cache2.DocumentView;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Vector;

/** Square handle placed on a side or corner of a Boundable's bounds,
	chosen by the signs of the anchor fields. Dragging it resizes the
	selected elements.
*/
class RectangleHandle extends ResizeHandle {
	/**
	 * Half the side of the square; the square is 2 * 3 + 1 = 7 pixels wide.
	 */
	static final int HANDLE_SIZE = 3;

	public RectangleHandle(MarkupObject markup, int xAnchor, int yAnchor) {
		super(markup, xAnchor, yAnchor);
	}

	public Shape getShape(DocumentView model) {
		Point2D anchor = getPoint(model);
		// An anchor at (100,50) gives a square from (97,47) to (104,57).
		return new Rectangle2DDouble(anchor.getX() - HANDLE_SIZE,
									 anchor.getY() - HANDLE_SIZE,
									 HANDLE_SIZE * 2 + 1,
									 HANDLE_SIZE * 2 + 1);
	}

	/** Where the handle is, in the view's pixels. */
	Point2D getPoint(DocumentView model) {
		// The element must be a Boundable, or the cast fails.
		return anchorPoint(((Boundable) element).getBounds5(model), xAnchor, yAnchor);
	}

	public Cursor getCursor() {
		// An xAnchor of -1 is the west side and 1 the east; a yAnchor of -1 is the north side and
		// 1 the south. Both at 0, or any value outside -1 to 1, give no cursor.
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
		// Each drag gets a new session over the given elements.
		return new ResizeInteraction(this, model, elements);
	}
}
