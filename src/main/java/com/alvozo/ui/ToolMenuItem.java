package com.alvozo.ui;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * An entry of the drop-down menu of a tool strip. Choosing it makes its
 * button the main button of the strip and clicks it.
 */
class ToolMenuItem extends JMenuItem {

	private AbstractButton target;

	public ToolMenuItem(String label, ImageIcon icon, PopupToolBar dropDown, AbstractButton target) {
		super(label, icon);
		this.target = target;
		addActionListener(new DropDownItemListener(dropDown, label, icon, target));
	}

	public AbstractButton getTarget() {
		return target;
	}
}
