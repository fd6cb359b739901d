/*
 * Declares what a markup tool must supply: a match test against a selection vector, its outline,
 * bounds and margin width within a DocumentView, its painting, a cursor, and a MarkupToolSession
 * created for a container and a selection.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Vector;

/**
 * Interface defines "tools" that can be operated by mouse or keyboard.
 */
public interface MarkupTool extends Serializable {
	boolean matches(Vector sel, boolean high);

	Shape getShape(DocumentView container);

	Rectangle2D getBounds(DocumentView container);

	void draw(Graphics2D g, DocumentView container);

	Cursor getCursor();

	MarkupToolSession createSession(DocumentView container, Vector sel);

	int getMarginWidth();
}
