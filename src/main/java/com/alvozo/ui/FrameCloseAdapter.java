/*
 * Window listener that, when the window is asked to close, cancels and closes the given dialog
 * through its cancelAndClose method.
 */
package com.alvozo.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseAdapter extends WindowAdapter {
	
	private final HotlinkDialog dialog;
	
	FrameCloseAdapter(HotlinkDialog dialog) {
		this.dialog = dialog;
	}
	
	public void windowClosing(WindowEvent e) {
		dialog.cancelAndClose();
	}
}
