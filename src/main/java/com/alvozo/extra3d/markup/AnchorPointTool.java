package com.alvozo.extra3d.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.extra3d.doc3d.layer.Layer3D;
import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupTool2;
import com.alvozo.ui.HotlinkDialog;
import com.alvozo.ui.SharedState;
import com.alvozo.util.Point3D;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Places a 3D markup with the mouse on the parts of the model, picked on the
 * layer's canvas: a callout's anchor where the button is pressed, its text
 * box where it is released (up and to the right after a plain click), its
 * text asked for when it has none; a dimension's two ends with two clicks.
 * Escape cancels the markup.
 */
class AnchorPointTool implements MarkupTool2 {

	AnchorPointMarkup3D markup;
	Layer3D layer;
	/** The points picked so far */
	Vector picked = new Vector();
	Point pressPoint;

	AnchorPointTool(AnchorPointMarkup3D markup, Layer3D layer) {
		this.markup = markup;
		this.layer = layer;
	}

	public int handleMouse(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			Point3D point = pick(e);
			e.getComponent().repaint();
			if (point == null) {
				Toolkit.getDefaultToolkit().beep();
			} else if (markup instanceof CalloutMO3D) {
				picked.add(point);
				pressPoint = e.getPoint();
			} else {
				return place(point, null);
			}
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && pressPoint != null) {
			return place((Point3D)picked.lastElement(), new Point(e.getX() - pressPoint.x, e.getY() - pressPoint.y));
		}
		return CONSTRUCTING;
	}

	/** The point of the model's surface under the mouse, null if none */
	Point3D pick(MouseEvent e) {
		if (!layer.pickingAllowed()) {
			return null;
		}
		PickCanvas canvas = layer.getPickCanvas();
		canvas.setShapeLocation(e);
		PickResult result = canvas.pickClosest();
		PickIntersection hit = result == null ? null : result.getClosestIntersection(canvas.getStartPosition());
		if (hit == null) {
			return null;
		}
		Point3d p = hit.getPointCoordinatesVW();
		return new Point3D(p.x, p.y, p.z);
	}

	/**
	 * Places a point picked on the model: a callout's anchor, its box the
	 * given move on the screen away; or the next end of a dimension.
	 */
	int place(Point3D point, Point move) {
		if (markup instanceof CalloutMO3D) {
			if (move == null || move.distance(0, 0) < 4) {
				move = new Point(40, -40);
			}
			Vector3d box = layer.getScreenVector(move, point);
			markup.points = new Point3D[] { point, new Point3D(point.x + box.x, point.y + box.y, point.z + box.z) };
			if (markup.getText() == null || markup.getText().length() == 0) {
				markup.setHyperlinkObj(new Hyperlink());
				SharedState.mainFrame.showCallout(markup.hyperlinkObj, markup, markup, true, true, HotlinkDialog.SINGLE_CLICK);
			}
			return markup.getText() == null || markup.getText().length() == 0 ? CANCEL : FINISHED;
		}
		picked.add(point);
		if (picked.size() < 2) {
			return CONSTRUCTING;
		}
		markup.points = (Point3D[])picked.toArray(new Point3D[2]);
		return FINISHED;
	}

	public int handleKey(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			return CANCEL;
		}
		return CONSTRUCTING;
	}

	public MarkupObject getMarkup() {
		return markup.points == null ? null : markup;
	}

	public void reset() {
		picked.clear();
		pressPoint = null;
		markup.points = null;
	}

	/** A cross at each point picked so far */
	public void draw(Graphics2D g, DocumentView view) {
		g.setColor(markup.lineColor);
		for (int i = 0; i < picked.size(); i++) {
			Point2D p = layer.project((Point3D)picked.get(i));
			if (p != null) {
				g.drawLine((int)p.getX() - 4, (int)p.getY() - 4, (int)p.getX() + 4, (int)p.getY() + 4);
				g.drawLine((int)p.getX() - 4, (int)p.getY() + 4, (int)p.getX() + 4, (int)p.getY() - 4);
			}
		}
	}
}
