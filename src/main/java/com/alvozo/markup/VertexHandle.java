package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.util.Vector;

/** Square handle on one vertex of a HandleTarget (a polyline node or a
	callout anchor). Dragging it moves that vertex.
*/
class VertexHandle extends RectangleHandle {
	HandleTarget target;
	int index; /* The vertex of the target */

	public VertexHandle(HandleTarget target, int index) {
		super((MarkupObject) target, 0, 0);
		this.target = target;
		this.index = index;
	}

	Point2D getPoint(DocumentView model) {
		return target.getHandlePoint(model, index);
	}

	public Cursor getCursor() {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public MarkupToolSession createSession(DocumentView model, Vector elements) {
		return new VertexInteraction(this, model);
	}
}
