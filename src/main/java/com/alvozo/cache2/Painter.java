/*
 * Callback that draws onto a given AWT Graphics.
 */
package com.alvozo.cache2;

import java.awt.Graphics;

public interface Painter {
	public void paint(Graphics canvas);
}
