/*
 * Drives the drag of one vertex handle. Drag and release events move the handle's vertex on its
 * target through moveHandle, and every other event is ignored. The session draws no shape of its
 * own.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/** Drag session that moves the vertex of a VertexHandle. */
class VertexInteraction implements MarkupToolSession {
	VertexHandle handle;
	DocumentView model;

	VertexInteraction(VertexHandle handle, DocumentView model) {
		this.handle = handle;
		this.model = model;
	}

	public Shape getShape() { return null; }

	public Rectangle2D getBounds4() { return null; }

	public void dispose() { }

	public void setItems(Vector items) { }

	public void draw(Graphics2D g) { }

	public boolean handleMouse(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_DRAGGED:
		case MouseEvent.MOUSE_RELEASED:
			// A target whose state forbids editing keeps its vertex, yet a release still ends the
			// session.
			if (((MarkupObject) handle.target).getState().canEdit()) {
				handle.target.moveHandle(model, e.getPoint(), handle.index,
										 e.getID() != MouseEvent.MOUSE_RELEASED);
			}
			break;
		}
		// Returning true only on release ends the session; moveHandle gets true while dragging and
		// false on that release.
		return e.getID() == MouseEvent.MOUSE_RELEASED;
	}

	public boolean handleKey(KeyEvent e) {
		return false;
	}
}
