/*
 * Draws onto a Graphics2D for a DocumentView; also has selectable and active flags.
 */
package com.alvozo.cache2;

import java.awt.Graphics2D;

public interface Renderer {
	public void paint(Graphics2D g,DocumentView dv);
	public void setSelectable(boolean selectable);
	public boolean isActive();

}
