/*
 * Popup menu that stamps its PopupToolBar owner with the current time whenever it changes from
 * shown to hidden.
 */
package com.alvozo.ui;

import java.util.Date;

import javax.swing.JPopupMenu;

class GuardedPopupMenu extends JPopupMenu {

    private final PopupToolBar owner;

    GuardedPopupMenu(PopupToolBar host) {
	owner = host;
    }

	public void setVisible(boolean b) {
	if (isVisible() && !b) {
	    PopupToolBar.setTimestamp(owner, new Date().getTime());
	}
	super.setVisible(b);
    }
}
