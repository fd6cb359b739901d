package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.PropertyApplier;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Places a selectable markup with a press-drag-release, then edits it in
 * place through the session of its selection tool. While it is edited the
 * property applier shows its properties. A press outside the markup, or
 * Escape, ends the editing and the markup.
 */
class MarkupTextTool extends MarkupDragTool {

	PropertyApplier applier;
	MarkupToolSession session;

	public MarkupTextTool(SelectableMarkup m, DocumentView v, PropertyApplier app) {
		super(m, v, false);
		applier = app;
	}

	public void draw(Graphics2D g, DocumentView dv) {
		super.draw(g, dv);
		if (session != null)
			session.draw(g);
	}

	public int handleMouse(MouseEvent evt) {
		if (session == null) {
			if (super.handleMouse(evt) != FINISHED)
				return CONSTRUCTING;
			Vector v = new Vector();
			v.add(markup);
			session = ((SelectableMarkup) markup).getSelectionTool().createSession(view, v);
			if (applier != null)
				applier.applyProperties(markup.getPropertySet(), true);
			return CONSTRUCTING;
		}
		Shape s = session.getShape();
		if (s != null && s.contains(evt.getPoint())) {
			session.handleMouse(evt);
			return CONSTRUCTING;
		}
		if (evt.getID() == MouseEvent.MOUSE_PRESSED)
			return endEditing();
		return CONSTRUCTING;
	}

	public int handleKey(KeyEvent evt) {
		if (session == null)
			return super.handleKey(evt);
		if (evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			return endEditing();
		session.handleKey(evt);
		return CONSTRUCTING;
	}

	public void reset() {
		if (session != null) {
			session.dispose();
			session = null;
		}
		super.reset();
	}

	int endEditing() {
		session.dispose();
		session = null;
		repaint();
		return FINISHED;
	}
}
