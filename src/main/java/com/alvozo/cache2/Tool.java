/*
 * Base for mouse-driven tools: holds a cursor and offers empty activate, deactivate and mouse
 * hooks for subclasses.
 */
package com.alvozo.cache2;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public abstract class Tool {
	private Cursor cursor;
	
	/**
	 * Returns the previous cursor so callers can restore it.
	 */
	public Cursor setCursor(Cursor cursor) {
		Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		return oldCursor;
	}
	
	public Cursor getCursor() {
		return cursor;
	}

	public void activate(DocumentView view) {
	}

	public void deactivate(DocumentView view) {
	}

	public void handleMouse(MouseEvent me, DocumentView view) {
	}

}
