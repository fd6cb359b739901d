/*
 * When a strip's menu item is chosen, makes that item's button the strip's main button, then calls
 * the strip's click method.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;

class DropDownItemListener implements ActionListener {
	private PopupToolBar dropDown;
	private String text;
	private Icon icon;
	private int mode;
	private AbstractButton button;

	// listen for a menuitem click
	public void actionPerformed(ActionEvent event) {
		
		dropDown.setMainButton(button);		
		dropDown.click();
	}

	public DropDownItemListener(PopupToolBar dropDown_, String t, Icon i,
			AbstractButton b) {

		dropDown = dropDown_;
		text = t;
		icon = i;
		button = b;

	}
}
