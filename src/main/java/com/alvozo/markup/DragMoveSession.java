package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Handler that supports mouse drag moves
 */
class DragMoveSession implements MarkupToolSession
{
	BaseMarkupTool tool;
	DocumentView target;
	Vector items;
	Point pressPoint = null; // initial point
	boolean dragging = false; // TRUE if drag move away from mouse press point

	/**
	 * Constructor
	 *
	 * @param tool
	 * @param target
	 * @param items
	 */
	DragMoveSession(BaseMarkupTool tool, DocumentView target, Vector items)
	{
		this.tool = tool;
		this.target = target;
		this.items = items;
	}

	/**
	 * @return Always null - this object does not report bounds changes
	 */
	public Rectangle2D getBounds4()
	{
		return null;
	}

	/**
	 * @return Always null - this object doesn't draw any temporary shapes on screen
	 */
	public Shape getShape()
	{
		return null;
	}

	/**
	 * Handle the mouse event
	 *
	 * @param e
	 * @return Flag that indicates whether this event consumed the mouse
	 */
	public boolean handleMouse( MouseEvent e )
	{
		// Based on the event ID, take action
		switch ( e.getID() ) 
		{
			case MouseEvent.MOUSE_PRESSED:
			// Set the pressed point now
			pressPoint = e.getPoint();
			break;
		case MouseEvent.MOUSE_DRAGGED:
			// Check whether we just have a mouse click that happens to jitter around a little;
			// If the cursor has moved less than 3 pixels from the mouse press point,
			// test again with the next dragged event
			if (pressPoint != null && !dragging)
			{
				// Get the absolute (non-negative) displacement of the cursor from the
				// mouse pressed position
				int xDisp = Math.abs( e.getX() - pressPoint.x );
				int yDisp = Math.abs( e.getY() - pressPoint.y );
				// If the absolute displacement in both dimensions is less than the threshold, then
				// break out of handling and await the next drag event
				if (xDisp < 3 && yDisp < 3) break;
				// Otherwise fall through and handle the drag like a release
			}

		case MouseEvent.MOUSE_RELEASED:
			// Set the 'dragging' flag on a drag event
			if (e.getID() == MouseEvent.MOUSE_DRAGGED)
			{
				dragging = true;
			}
			if (dragging)
			{
				// Move all editable selected objects that implement the DraggableShape interface
				for (MarkupObject markup : (Vector<MarkupObject>) items) {
					if (markup instanceof DraggableShape && markup.getState().canEdit()) {
						DraggableShape draw = (DraggableShape) markup;
						draw.drag(target, pressPoint, e.getPoint(), e.getID() != MouseEvent.MOUSE_RELEASED);
					}
				}
				pressPoint = e.getPoint();
			}
			// Clear the 'dragging' internal flag if we are releasing the mouse
			if (e.getID() == MouseEvent.MOUSE_RELEASED)
			{
				dragging = false;
			}
			break;
		default:
			break;
		}

		// Return 'true' if mouse is released
		return e.getID() == MouseEvent.MOUSE_RELEASED;
	}

	/**
	 * Handles key stroke events
	 *
	 * @param   e  Current key event
	 * @return     Status flag
	 */
	public boolean handleKey(KeyEvent e)
	{
		return false;
	}

	/**
	 * Draw method is a stub for the interface implementation
	 *
	 * @param g
	 */
	public void draw(Graphics2D g)
	{
	}

	/**
	 * dispose method is a stub for the interface implementation
	 */
	public void dispose()
	{
	}

	/**
	 * Set the internal list of markup items
	 *
	 * @param items
	 */
	public void setItems(Vector items)
	{
		this.items.clear();
		this.items.addAll(items);
	}
}
