/*
 * Creates one MouseWheelHandler in install. attach points the handler at a component and registers
 * it there, while detach unregisters it and clears its target. install must run first, or listener
 * is still null.
 */
package com.alvozo.ui;

import com.alvozo.client.ViewCafe;

import java.awt.Component;

/**
* Attaches a MouseWheelHandler to a component and detaches it again.
*/
public class MouseWheelController {
	
	MouseWheelHandler listener;
	
	public void install(ViewCafe view, ViewPanel context, GuiBuilder actions) {
		listener = new MouseWheelHandler(view, context, actions);
		listener.setTarget(null);
	}
	
	public void detach(Component ref) {
		if (ref != null) {
			ref.removeMouseWheelListener(listener);
		}
		listener.setTarget(null);
	}
	
	public void attach(Component ref) {
		listener.setTarget(ref);
		if (ref != null) {
			ref.addMouseWheelListener(listener);
		}
	}
	
}
