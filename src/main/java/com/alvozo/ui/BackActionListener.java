/*
 * On action, calls applyAndClose on the HotlinkDialog given at construction.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackActionListener implements ActionListener {
	private final HotlinkDialog dialog;
	
	BackActionListener(HotlinkDialog t) {
		dialog = t;
	}

	public void actionPerformed(ActionEvent e) {
		dialog.applyAndClose();
	}
}
