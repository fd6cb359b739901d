/*
 * Defines an abstract base for markup elements that sit in a parent chain ending at a MarkupRoot,
 * from which the root and its session are found. Property access goes through a reflective
 * property set on the element itself, seeded with "objectId". A per-view "Visible" flag is stored
 * in the view's document under a key made from the element's hash code. hitTest reads that flag
 * and setHighlighted writes it. Subclasses supply drawing, shape and handle bounds, and the base
 * derives culling and plain bounds from those.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.Tool;
import com.alvozo.util.PropertySet;
import com.alvozo.util.PropertySetUtil;
import com.alvozo.util.ReflectivePropertySet;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public abstract class MarkupElement implements MarkupObject {
	String name;
	public String objectId;
	MarkupObject parent;
	boolean highlighted;
	boolean hidden;
	
	public ReflectivePropertySet propertySet = new ReflectivePropertySet(this);

	public MarkupElement() {
		// The name is registered before setTitle below writes "objectId" through the property set.
		propertySet.addNames(new String[] { "objectId" });
		setTitle("");
		highlighted = false;
		hidden = false;
	}

	public boolean isVisible() {
		return highlighted;
	}

	public void setVisible(boolean visible) {
		highlighted = visible;
	}

	protected void copyProperties(PropertySet set) {
		PropertySetUtil.copy(propertySet, set);
	}

	public Object getProperty(String name) {
		return null;
	}

	public PropertySet getPropertySet() {
		return propertySet;
	}

	public MarkupRoot getStyle() {
		// The walk starts at this element itself, so a root returns itself, and the result is null
		// when no ancestor is a MarkupRoot.
		MarkupObject parent = this;
		while (parent != null && !(parent instanceof MarkupRoot))
			parent = parent.getParent();
		return (MarkupRoot) parent;
	}

	public MarkupSession getState() {
		MarkupSession state = null;
		MarkupRoot style = getStyle();
		if (style != null) {
			state = style.getState();
		}
		return state;
	}

	public void setParent(MarkupObject parent) {
		this.parent = parent;
	}

	public MarkupObject getParent() {
		return parent;
	}
	
	public void setLabel(String label) {
		name = label;
	}

	public String getTitle() {
		return name;
	}

	public void setTitle(String title) {
		propertySet.setProperty("objectId", title);
	}

	public String getText() {
		return objectId;
	}

	public abstract void draw(Graphics2D g, DocumentView view);

	public boolean drawIfVisible(Graphics2D g, DocumentView view) {
		boolean visible = true;
		try {
			// A null bounds rectangle or clip raises NullPointerException, which is caught, so the
			// element stays marked visible and is drawn.
			Rectangle2D rec = getHandleBounds(view);
			visible = g.getClipBounds().intersects(rec.getX(), rec.getY(),
					rec.getWidth(), rec.getHeight());
		} catch (NullPointerException e) {

		}
		return visible;
	}

	public boolean hitTest(DocumentView view) {
		// Defaults to true when the view's options hold no entry for this element's key.
		return ViewOption.getBooleanOption(view, new PropertyKey(new Integer(
				hashCode()), "Visible"), true);
	}

	public void setHighlighted(boolean visible, DocumentView view) {
		// The flag is written and the root's views repainted only when the stored value changes;
		// hidden then holds its negation, which isLocked reports.
		if (visible != hitTest(view)) {
			view.getDocument().setProperty(
					new PropertyKey(new Integer(hashCode()), "Visible"),
					new Boolean(visible));
			getStyle().repaintViews();
			hidden = !visible;
		}
	}
	
	public boolean isLocked() {
		return hidden;
	}

	public java.util.Vector findItemsIn(Tool t) {
		return new Vector();
	}

	public void handleMouse(Tool tool, DocumentView view, MouseEvent e) {
	}

	public void handleKey(Tool tool, DocumentView view, KeyEvent e) {
	}

	public Rectangle2D getBounds(DocumentView view) {
		Shape s = getShape(view);
		if (s == null)
			return null;
		return s.getBounds2D();
	}

	public abstract Rectangle2D getHandleBounds(DocumentView view);

	public abstract Shape getShape(DocumentView view);

	public Rectangle2D getUnscaledBounds() {
		return null;
	}

	public String getLabel() {
		return "2D";
	}

	static AffineTransform createViewTransform(DocumentView view,
			AffineTransform a) {
		AffineTransform inv;
		try {
			inv = view.getTransform().createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalArgumentException(e.toString());
		}

		// The result is inverse(view) times a times view, so a point goes through the view
		// transform, then a, then back; with a view scaling by 2 and a translating by 10, x maps
		// to (2x+10)/2 = x+5.
		AffineTransform transform = new AffineTransform();
		transform.concatenate(inv);
		transform.concatenate(a);
		transform.concatenate(view.getTransform());
		return transform;
	}

	public Object clone() throws CloneNotSupportedException {
		MarkupElement copy = (MarkupElement) super.clone();
		// The copy gets a fresh set bound to itself, since the cloned field would still reflect
		// onto the original, and the registered names are carried over.
		copy.propertySet = new ReflectivePropertySet(copy);
		copy.propertySet.addNames((String[]) propertySet.getPropertyNames().toArray(new String[0]));
		return copy;
	}
}
