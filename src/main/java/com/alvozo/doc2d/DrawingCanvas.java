package com.alvozo.doc2d;

import com.alvozo.doc.DocPanel;

/**
 * The canvas of the view of a 2D page: it paints the layers of the page
 * through a buffer and the renderers (markups, selection) above them.
 */
public class DrawingCanvas extends DocPanel {

	public DrawingCanvas(Document2DView view) {
		super(view);
	}
}
