/*
 * Sends a window's closing request to AnnotationDialog.close, so closing goes through the dialog's
 * own close path.
 */
package com.alvozo.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {
	
	private final AnnotationDialog dialog;
	
	DialogCloseAdapter(AnnotationDialog dialog) {
		this.dialog = dialog;
	}
	
	public void windowClosing(WindowEvent e) {
		dialog.close();
	}
}
