/*
 * Listens for key presses and calls the HotlinkDialog's showHelp when the key code equals the
 * command handler's shortcut key.
 */
package com.alvozo.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AcceleratorKeyAdapter extends KeyAdapter {
	private final HotlinkDialog frame;

	AcceleratorKeyAdapter(HotlinkDialog frame) {
		this.frame = frame;
	}

	public void keyPressed(KeyEvent e) {
		if ((e.getKeyCode() == HotlinkDialog.getResources(frame).getCommandHandler().getShortcutKey()))
			frame.showHelp();
	}
}
