/*
 * Builds a Tool for a view from the point where the mouse went down.
 */
package com.alvozo.cache2;

import java.awt.Point;

public interface ToolFactory {
	public Tool createTool(DocumentView target, Point mouseDown);
}
