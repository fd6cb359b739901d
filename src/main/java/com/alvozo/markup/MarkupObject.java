package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.Tool;
import com.alvozo.util.PropertySet;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Vector;

/**
 * Interface defines objects to be attached to an annotation markup page.
 */
public interface MarkupObject extends Serializable
{
	/**
	 * Returns the property set that defines the display of this markup object
	 *
	 * @return  Property set that declares the markup's appearance
	 */
	public PropertySet getPropertySet();

	/**
	 * Returns the style that corresponds to this markup
	 *
	 * @return   The markup's style
	 */
	MarkupRoot getStyle();

	/**
	 * Returns state for the MarkupObject
	 *
	 * @return  State that currently applies to the markup
	 */
	MarkupSession getState();

	/**
	 * Obtain this's parent
	 *
	 * @return Parent markup
	 */
	MarkupObject getParent();

	/**
	 * Set the object's parent markup
	 *
	 * @param parent Parent markup
	 */
	void setParent(MarkupObject parent);

	/**
	 * Determine which markup matches the specified tool
	 *
	 * @param toolBounds Tool being queried
	 *
	 * @return             Vector of markup objects found
	 */
	Vector findItemsIn(Tool toolBounds);

	/**
	 * Draw the markup
	 *
	 * @param g
	 * @param container
	 */
	void draw(Graphics2D g, DocumentView container);

	/**
	 * Method that draws 'this' only if it is visible in the clip area.
	 *
	 * @param g
	 * @param container
	 * @return Flag value returned by draw method
	 */
	boolean drawIfVisible(Graphics2D g, DocumentView container);

	/**
	 * Method sees whether a graphic is hit
	 *
	 * @param container
	 * @return True if 'this' markup is hit
	 */
	boolean hitTest(DocumentView container);

	/**
	 * Method to set the highlight
	 *
	 * @param highlight Whether to set the highlight
	 * @param container
	 */
	void setHighlighted(boolean highlight, DocumentView container);

	/**
	 * The method finds the bounding Rectangle2D to be used in the selection box
	 * of an annotation.
	 *
	 * @param container
	 * @return Selection bounds
	 */
	Rectangle2D getBounds(DocumentView container);

	/**
	 * Retrieves the bounds that are used to calculate the damage rect
	 * when markup changes.
	 *
	 * @param container
	 * @return Rect that must be refreshed after any markup change
	 */
	Rectangle2D getHandleBounds(DocumentView container);

	/**
	 * Get the shape
	 *
	 * @param container
	 * @return the shape of the markup
	 */
	Shape getShape(DocumentView container);

	/**
	 * The method finds the unscaled Rectangle2D for a particular MarkupObject.
	 *
	 * @return  Unscaled region
	 */
	Rectangle2D getUnscaledBounds();

	/**
	 * Handle a mouse event
	 *
	 * @param tool
	 * @param container
	 * @param e
	 */

	void handleMouse(Tool tool, DocumentView container, MouseEvent e);

	/**
	 * Handle key stroke events
	 *
	 * @param tool
	 * @param container
	 * @param e
	 */
	void handleKey(Tool tool, DocumentView container, KeyEvent e);

    /**
     * Return a label to represent this markup
     *
     * @return Label for this markup
     */
     public String getLabel();

	/**
	 * Return a clone of the markup.
	 *
	 * @return new markup object
	 *
	 * @throws java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Set the markup label
	 *
	 * @param label
	 */
	public void setLabel(String label);

    /**
     * Get markup title
     *
     * @return title for this markup
     */
    public String getTitle();

    /**
     * Set markup title
     *
     * @param title
     */
    public void setTitle(String title);

	/**
	 * Return 'secondary' label that can be used as text
	 *
	 * @return Secondary label
	 */
	String getText();

	boolean isVisible();

	void setVisible(boolean visible);

	boolean isLocked();
}
