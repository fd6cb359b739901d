/*
 * Turns a key press into the action that ViewPanel.getKeyActionsOf maps its key stroke to for the
 * host, finds that action in the host's commands and performs it with the set component as source.
 */
package com.alvozo.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Performs the action that the short cuts of a ViewPanel bind to a key
 * pressed in its view component.
 */
class KeyBindingListener extends KeyAdapter {

	Component component;
	private final ViewPanel host;

	public KeyBindingListener(ViewPanel host, ViewPanel panel) {
		this.host = host;
	}

	public void setComponent(Component c) {
		component = c;
	}

	public void keyPressed(KeyEvent e) {
		Map keyActions = ViewPanel.getKeyActionsOf(host);
		// Nothing is performed until setComponent has given the event a source.
		if (component == null || keyActions == null) {
			return;
		}
		String actionName = (String)keyActions.get(KeyStroke.getKeyStrokeForEvent(e));
		if (actionName == null) {
			return;
		}
		Action action = host.commands.getAction(actionName);
		// A missing or disabled action leaves the key event unconsumed for other listeners.
		if (action == null || !action.isEnabled()) {
			return;
		}
		action.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, actionName));
		e.consume();
	}
}
