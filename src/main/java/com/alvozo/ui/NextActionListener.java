/*
 * On action, calls cancelAndClose on the HotlinkDialog given at construction.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextActionListener implements ActionListener {
	private final HotlinkDialog dialog;

	NextActionListener(HotlinkDialog t) {
		dialog = t;
	}

	public void actionPerformed(ActionEvent e) {
		dialog.cancelAndClose();
	}
}
