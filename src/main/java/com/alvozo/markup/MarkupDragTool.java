/*
 * Builds a markup from the points of one left-button press, drag and release. A press starts the
 * point list, each drag passes the points to the markup as a temporary shape, and the release
 * passes them as final and reports FINISHED. After each event it repaints the area the markup
 * covered before and the area it covers now.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Builds a markup with one press-drag-release of the left button: from the
 * press point to the release point or, freehand, through every point of
 * the drag. Escape cancels the markup.
 */
class MarkupDragTool implements MarkupTool2 {

	PointProcessingMarkup markup;
	DocumentView view;
	boolean freehand;
	Vector points;
	Rectangle2D dirtyRect;

	public MarkupDragTool(PointProcessingMarkup m, DocumentView v, boolean freehand) {
		markup = m;
		view = v;
		this.freehand = freehand;
		points = new Vector();
		dirtyRect = null;
	}

	public void draw(Graphics2D g, DocumentView dv) {
		if (getMarkup() != null)
			markup.draw(g, dv);
	}

	public MarkupObject getMarkup() {
		// Until there are two points there is no markup to draw or repaint, and a finished tool
		// reports null.
		return points.size() < 2 ? null : markup;
	}

	public int handleMouse(MouseEvent evt) {
		int state = CONSTRUCTING;
		// Events whose modifiers lack the left button leave the tool unchanged.
		if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
			return state;

		switch (evt.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				// A new press restarts the markup from its point.
				points.clear();
				points.add(evt.getPoint());
				break;

			case MouseEvent.MOUSE_DRAGGED:
			case MouseEvent.MOUSE_RELEASED:
				// A drag or release without a prior press is ignored.
				if (points.isEmpty())
					break;
				// Without freehand only the start point and the latest point are kept: press
				// (10,10) and drag (20,20) give two points, then a drag to (30,5) replaces
				// (20,20).
				if (freehand || points.size() < 2)
					points.add(evt.getPoint());
				else
					points.setElementAt(evt.getPoint(), 1);
				Point[] pointArray = new Point[points.size()];
				points.toArray(pointArray);
				boolean temporary = evt.getID() == MouseEvent.MOUSE_DRAGGED;
				markup.processPoints(view, pointArray, temporary, false);
				if (!temporary)
					state = FINISHED;
				break;
		}
		repaint();
		return state;
	}

	public int handleKey(KeyEvent evt) {
		if (evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			return CANCEL;
		return CONSTRUCTING;
	}

	public void reset() {
		points.clear();
		repaint();
	}

	/**
	 * Repaints the area the markup covered and the one it covers now.
	 */
	void repaint() {
		// Each area grows by one pixel on every side: bounds (10,20,30,40) repaint (9,19,32,42).
		if (dirtyRect != null) {
			view.getComponent().repaint((int)dirtyRect.getX() - 1,
				(int)dirtyRect.getY() - 1, (int)dirtyRect.getWidth() + 2,
				(int)dirtyRect.getHeight() + 2);
		}
		// Taken after processPoints, so it is the markup's new extent.
		dirtyRect = (getMarkup() == null) ? null : markup.getHandleBounds(view);
		if (dirtyRect != null) {
			view.getComponent().repaint((int)dirtyRect.getX() - 1,
				(int)dirtyRect.getY() - 1, (int)dirtyRect.getWidth() + 2,
				(int)dirtyRect.getHeight() + 2);
		}
	}
}
