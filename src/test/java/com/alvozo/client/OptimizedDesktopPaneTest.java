/*
 * OptimizedDesktopPane reports optimized drawing only while no two of its internal frames overlap.
 * Frames spanning x 0 to 200 and 150 to 350 share 50 pixels; moving the second to x 200 makes them
 * touch without overlapping.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import javax.swing.JInternalFrame;

import org.junit.Test;

public class OptimizedDesktopPaneTest
{
	@Test
	public void drawsOptimizedOnlyWhileNoWindowsOverlap()
	{
		OptimizedDesktopPane desktop = new OptimizedDesktopPane();
		JInternalFrame left = new JInternalFrame("a");
		JInternalFrame right = new JInternalFrame("b");
		left.setBounds(0, 0, 200, 100);
		right.setBounds(150, 0, 200, 100);
		left.setVisible(true);
		right.setVisible(true);
		desktop.add(left);
		desktop.add(right);
		assertFalse(desktop.isOptimizedDrawingEnabled());
		right.setLocation(200, 0);
		assertTrue(desktop.isOptimizedDrawingEnabled());
	}
}
