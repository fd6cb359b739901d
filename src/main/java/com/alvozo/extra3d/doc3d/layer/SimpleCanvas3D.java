package com.alvozo.extra3d.doc3d.layer;

import com.alvozo.cache2.DocumentView;

import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.J3DGraphics2D;

/**
 * The on-screen canvas of a 3D model view: after each frame it paints the
 * view's renderers (the markups) over the model. Markup tools recognise it
 * by its class name.
 */
public class SimpleCanvas3D extends Canvas3D {

	DocumentView overlay;

	public SimpleCanvas3D(GraphicsConfiguration config) {
		super(config);
	}

	/** The view whose renderers paint over the model */
	public void setOverlay(DocumentView view) {
		overlay = view;
	}

	public void postRender() {
		if (overlay == null) {
			return;
		}
		J3DGraphics2D g = getGraphics2D();
		overlay.paintTo(g, false);
		g.flush(false);
	}
}
