package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Shape that can be dragged
 */
public interface DraggableShape
{
	/**
	 * Method that can translate the shape by the specified drag point
	 *
	 * @param container
	 * @param from
	 * @param to
	 * @param flag      True while the drag is still in progress
	 */
	public void drag(DocumentView container, Point2D from, Point2D to, boolean flag);

	/**
	 * Return DraggableShape object as a Shape
	 *
	 * @param container
	 * @return Shape object representing 'this'
	 */
	public Shape getShape3(DocumentView container);
}
