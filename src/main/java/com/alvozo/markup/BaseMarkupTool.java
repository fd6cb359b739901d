package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Base class for markup tools that drag the selected markup.
 */
public class BaseMarkupTool implements MarkupTool {
	static Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	MarkupObject target;
	boolean requiredFlag = false; // required highlighted state

	/**
	 * Constructor
	 *
	 * @param target
	 */
	public BaseMarkupTool(MarkupObject target) {
		this.target = target;
	}

	/**
	 * Returns true if selection contains 'target' and highlighted matches flag
	 *
	 * @param sel   Current selection
	 * @param high  Highlight state to compare
	 * @return
	 */
	public boolean matches(Vector sel, boolean high) {
		return sel.contains(target) && high == requiredFlag;
	}

	/**
	 * Returns shape in current coordinate system;
	 * throws an exception if target does not implement the DraggableShape interface
	 *
	 * @return Shape instance of the target
	 */
	public Shape getShape(DocumentView container) {
		return ((DraggableShape) target).getShape3(container);
	}

	/**
	 * Returns bounds, or null if bounds not available.
	 *
	 * @param container
	 * @return Null rectangle
	 */
	public Rectangle2D getBounds(DocumentView container) {
		return null;
	}

	/**
	 * Draw method - does nothing here
	 *
	 * @param g
	 * @param container
	 */
	public void draw(Graphics2D g, DocumentView container) {
	}

	/**
	 * @return Cursor for mouse handler
	 */
	public Cursor getCursor() {
		return moveCursor;
	}

	/**
	 * Prepare to handle mouse events
	 *
	 * @param container
	 * @param sel
	 * @return Mouse selection
	 */
	public MarkupToolSession createSession(DocumentView container, Vector sel) {
		return new DragMoveSession(this, container, sel);
	}

	/**
	 * @return Zero
	 */
	public int getMarginWidth() {
		return 0;
	}
}
