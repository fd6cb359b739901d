package com.alvozo.ui;

import com.alvozo.client.ViewCafe;
import com.alvozo.util.JREAware;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Action;

/**
* <b>MouseWheelHandler</b> converts mouse wheel events into view actions.
* With the control key held down the wheel zooms the view in or out,
* otherwise it triggers the mouse wheel rotate action.  In 3D mode the
* 3D variants of these actions are used.
*/

public class MouseWheelHandler implements MouseWheelListener {
	
	/** Component that receives focus after a wheel event; wheel events are
	* ignored while it is null.
	*/
	Component target;
	ViewCafe view;
	ViewPanel context;
	GuiBuilder actions;
	
	/**
	* Creates a new MouseWheelHandler object.
	*/
	public MouseWheelHandler(ViewCafe view, ViewPanel context, GuiBuilder actions) {
		this.view = view;
		this.context = context;
		this.actions = actions;
	}
	
	public void setTarget(Component target) {
		this.target = target;
	}
	
	/**
	* Performs the matching action once per wheel notch, then requests focus
	* for the target component.
	*/
	public void mouseWheelMoved(MouseWheelEvent ev) {
		if (target == null) { // no component for dispatched event
			return;
		}
		int iter = ev.getWheelRotation();
		String command = null;
		if (iter > 0) {
			command = new String("MouseWheelScrollUp");
		}
		if (iter < 0) {
			command = new String("MouseWheelScrollDown");
			iter = Math.abs(iter);
		}
		
		String is3D = "";
		if (view.isActiveMode(2)) {
			is3D = "3D";
		}
		Action action;
		if (ev.isControlDown()) {
			if ("MouseWheelScrollDown".equals(command)) {
				action = actions.getAction("View.ZoomMagnify" + is3D);
			}
			else {
				action = actions.getAction("View.ZoomReduce" + is3D);
			}
		}
		else {
			action = actions.getAction("View.MouseWheelRotate" + is3D);
		}
		if (!action.isEnabled()) {// prevent key actions when not active
			return;
		}
		for (int i = 0; i < iter; i++) {
			action.actionPerformed(new ActionEvent(this, 0, command));
		}
		JREAware.requestFocusJRE(target);
	}
}
