package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/** In-place text editing session of a Transformable. An off-screen
	MarkupDocumentPane on the element's document takes the mouse and key
	events and is painted over the element; its repaint requests are
	repainted in the view. The element is bound to the pane while the
	session lasts.
*/
class MarkupOverlay implements MarkupToolSession, BoundsSink {
	TransformHandle handle;
	DocumentView model;
	Vector elements;
	MarkupDocumentPane pane;

	MarkupOverlay(TransformHandle handle, DocumentView model,
				  Vector elements) {
		this.handle = handle;
		this.model = model;
		this.elements = elements;
		ScaledTextPane geometry = handle.transformable.getGeometry();
		pane = new MarkupDocumentPane(geometry.getStyledDocument(), this,
									  geometry.getFixedWidth());
		pane.updateSize();
		pane.getCaret().setVisible(true);
		pane.getCaret().setSelectionVisible(true);
		handle.transformable.bindPane(pane);
	}

	public Shape getShape() {
		return handle.getShape(model);
	}

	public Rectangle2D getBounds4() {
		return getShape().getBounds2D();
	}

	public void dispose() {
		handle.transformable.bindPane(null);
		model.getComponent().repaint();
	}

	public void setItems(Vector items) { }

	public void draw(Graphics2D g) {
		pane.updateSize();
		pane.paintScaled(g, handle.transformable.getTransform(model));
	}

	public boolean handleMouse(MouseEvent e) {
		pane.dispatchMouseEvent(e, handle.transformable.getTransform(model));
		return false;
	}

	public boolean handleKey(KeyEvent e) {
		pane.forwardKeyEvent(e);
		pane.updateSize();
		return false;
	}

	/* BoundsSink */

	public void setBounds(long tm, int x, int y, int w, int h) {
		Rectangle r = handle.transformable.getTransform(model)
			.createTransformedShape(new Rectangle(x, y, w, h)).getBounds();
		model.getComponent().repaint(tm, r.x - 1, r.y - 1, r.width + 2, r.height + 2);
	}
}
