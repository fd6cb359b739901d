/*
 * Copies property changes onto one menu item: "Name" sets its text, while "enabled", "selected"
 * and "icon" set the matching state of the item. Other property names are ignored.
 */
package com.alvozo.ui;

import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class MenuItemBinding extends MenuChangeListener {
	
	JMenuItem menuItem;
	
	JMenu menu;
	
	public MenuItemBinding(JMenuItem m, JMenu menu) {
		this.menuItem = m;
		this.menu = menu;
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if (name.equals("Name") == true) {
			String value = (String)(e.getNewValue());
			this.menuItem.setText(value);
		}
		else if (name.equals("enabled") == true) {
			Boolean value = (Boolean)(e.getNewValue());
			// After the item's enabled state changes, the owning menu is passed to the inherited
			// updateMenuState.
			this.menuItem.setEnabled(value);
			updateMenuState(this.menu);
		}
		else if (name.equals("selected") == true) {
			Boolean value = (Boolean)(e.getNewValue());
			this.menuItem.setSelected(value);
		}
		else if (name.equals("icon") == true) {
			ImageIcon icon = (ImageIcon)(e.getNewValue());
			this.menuItem.setIcon(icon);
		}
	}
}
