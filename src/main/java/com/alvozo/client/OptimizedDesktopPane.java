package com.alvozo.client;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JDesktopPane;

/**
 * The desktop of the MDI view manager. While its visible windows do not
 * overlap (tiled, or a single one) Swing may paint each without looking at
 * the others (optimized drawing); a JDesktopPane never allows it.
 */
class OptimizedDesktopPane extends JDesktopPane {

	public boolean isOptimizedDrawingEnabled() {
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++) {
			if (!children[i].isVisible()) continue;
			Rectangle bounds = children[i].getBounds();
			for (int j = i + 1; j < children.length; j++) {
				if (children[j].isVisible() && bounds.intersects(children[j].getBounds())) return false;
			}
		}
		return true;
	}
}
