package com.alvozo.ui;

import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A listener that keeps a menu enabled only while at least one of its items
 * is enabled.
 */
abstract class MenuChangeListener implements PropertyChangeListener {

	protected void updateMenuState(JMenu menu) {
		if (menu == null) {
			return;
		}
		boolean enabled = false;
		for (int p = 0; p < menu.getItemCount(); p++) {
			JMenuItem item = menu.getItem(p);
			if (item != null && item.isEnabled()) {
				enabled = true;
				break;
			}
		}
		menu.setEnabled(enabled);
	}
}
