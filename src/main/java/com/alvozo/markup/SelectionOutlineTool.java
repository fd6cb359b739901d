package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Tool that works on an outline region around the target's bounds
 */
public class SelectionOutlineTool extends BaseMarkupTool
{
	static final Color HALO_COLOR = new Color( 128, 128, 128, 128 );
	int margin;
	boolean requiredHighlight = false; // required highlighted state for the outline

	/**
	 * Constructor
	 *
	 * @param target
	 * @param margin  How many pixels around the target we will examine
	 */
	public SelectionOutlineTool( MarkupObject target, int margin )
	{
		super( target );
		this.margin = margin;
	}

	/**
	 * Method that determines whether 'this' matches a mouse selection
	 *
	 * @param sel   Current selection
	 * @param high  Highlight state to compare
	 * @return
	 */
	public boolean matches(Vector sel, boolean high)
	{
		return sel.contains(target) && high == requiredHighlight;
	}

	/**
	 * Method returns a Shape object corresponding to the outline region around 'target.'
	 *
	 * @param container
	 * @return The outline shape, to be painted on screen in a halo color
	 */
	public Shape getShape(DocumentView container)
	{
		// Get underlying shape around which we are creating an outline
		Rectangle2D bounds = ( (DraggableShape)target).getShape3(container).getBounds2D();

		// Create areas for the outline and the inline
		Area area1 = new Area(bounds);
		Area area2 = new Area(new Rectangle2D.Double(bounds.getMinX() - margin,
													 bounds.getMinY() - margin,
													 bounds.getWidth() + margin * 2,
														( bounds.getHeight() + margin * 2 ) ) );

		// Subtract inline from outline and return
		area2.subtract(area1);
		return area2;
	}

	/**
	 * Returns bounds
	 *
	 * @param container
	 * @return Rectangle corresponding to this shape
	 */
	public Rectangle2D getBounds(DocumentView container)
	{
		return getShape(container).getBounds2D();
	}

	/**
	 * Draw method - draws the shape in gray
	 *
	 * @param g
	 * @param container
	 */
	public void draw(Graphics2D g, DocumentView container)
	{
		// Draw shape fill in gray
		g.setColor( HALO_COLOR );
		g.fill(getShape(container));
	}

	/**
	 * @return Cursor for mouse handler
	 */
	public Cursor getCursor()
	{
		return moveCursor;
	}

	/**
	 * Prepare to handle mouse events
	 *
	 * @param container
	 * @param sel
	 * @return Mouse selection
	 */
	public MarkupToolSession createSession( DocumentView container, Vector sel )
	{
		return new DragMoveSession( this, container, sel );
	}

	/**
	 * @return Width of the outline margin
	 */
	public int getMarginWidth()
	{
		return 10;
	}
}
