package com.alvozo.markup;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Interface defines an event handler that can intercept
 * mouse and/or key events in the target view object
 */
public interface MarkupToolSession {
	/**
	 * Returns the shape of the session
	 * @return Shape to be painted on screen
	 */
	Shape getShape();

	/**
	 * Returns rect for painting
	 *
	 * @return Bounds changed by the last handled action
	 */
	Rectangle2D getBounds4();

	/**
	 * This routine handles mouse events
	 *
	 * @param e The mouse event
	 * @return Flag that indicates whether this event consumed the mouse
	 */
	boolean handleMouse(MouseEvent e);

	/**
	 * Handles key stroke events
	 *
	 * @param e Current key event
	 * @return Status flag
	 */
	boolean handleKey(KeyEvent e);

	/**
	 * Routine paints the session
	 *
	 * @param g
	 */
	void draw(Graphics2D g);

	/**
	 * Pass the current selection to the session
	 *
	 * @param items
	 */
	void setItems(Vector items);

	/**
	 * clean up objects before handler session is canceled
	 */
	void dispose();

}
