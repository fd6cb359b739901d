/*
 * On action, calls showHelp on the HotlinkDialog given at construction.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopActionListener implements ActionListener {
	private final HotlinkDialog dialog;

	StopActionListener(HotlinkDialog t) {
		dialog = t;
	}

	public void actionPerformed(ActionEvent e) {
			dialog.showHelp();
	}
}
