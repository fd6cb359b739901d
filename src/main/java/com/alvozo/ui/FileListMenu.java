/*
 * Keeps a menu of numbered radio items in step with property change events from the ViewContext
 * stored under "ViewPanelManager". buildComponent must run first, because it builds the menu
 * through the wrapped builder and registers this listener; until then every event is ignored.
 * Items are shown as "<position> <title>" and matched back by the text after the first space. When
 * one is deleted, the rest are renumbered from 1.
 */
package com.alvozo.ui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

class FileListMenu extends MenuChangeListener
							implements ComponentBuilder {
	
	ViewContext viewManager;
	
	ComponentBuilder parent;
	
	JMenu menu;
	
	ButtonGroup group;
	
	/**
	 * Holds the radio items in menu order; its size gives the next item's number.
	 */
	LinkedList items;
	
	public FileListMenu(ComponentBuilder provider) {
		parent = provider;
		viewManager = null;
		menu = null;
		group = new ButtonGroup();
		items = new LinkedList();
	}

	public Component buildComponent(Map properties, Map config, String key) {
		menu = (JMenu)(parent.buildComponent(properties, config, key));
		viewManager = (ViewContext)(properties.get("ViewPanelManager"));
		viewManager.addChangeListener(this);
		return menu;
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if (menu == null) {
			return ;
		}
		if (name.equals("addMenuItem")) {
			String item = (String)(e.getNewValue());
			item = item.trim();
			// With two items listed, a new title "b.txt" gets id "3" and is shown as "3 b.txt";
			// its periods become spaces in the action command "FileListItem_3 b txt".
			String id = Integer.toString(items.size()+1);
			String displayName = id + " " + item;
			JMenuItem elem = new JRadioButtonMenuItem(displayName);
			group.add(elem);
			menu.add(elem);
			elem.setSelected(true);
			elem.setEnabled(viewManager.isReady());
			elem.addActionListener(new FrameSelectAction(this, elem));
			elem.setActionCommand("FileListItem_" + displayName.replace('.',' '));
			items.add(elem);
			menu.revalidate();
		}
		else if (name.equals("deleteMenuItem")) {
			String item = (String)(e.getNewValue());
			item = item.trim();
			JMenuItem test = null;
			// Every item is taken off the menu and out of the group; test ends as the last item
			// whose title matches.
			for (int p = 0; p < items.size(); p++) {
				JMenuItem elem = (JMenuItem)(items.get(p));
				String itemName = elem.getText().trim();
				String title = itemName.substring(itemName.indexOf(" "), itemName.length()).trim();
				if (item.equals(title)) {
					test = elem;
				}
				menu.remove(elem);
				group.remove((JRadioButtonMenuItem)elem);
			}
			if (test != null) {
				items.remove(test);
			}
			// Survivors are renumbered from their list position and re-added, so deleting "a" from
			// "1 a", "2 b" leaves "1 b".
			for (int p = 0; p < items.size(); p++) {
				JMenuItem elem = (JMenuItem)(items.get(p));
				String itemName = elem.getText().trim();
				String title = itemName.substring(itemName.indexOf(" "), itemName.length()).trim();
				String id = Integer.toString(p+1);
				elem.setText(id + " " + title);
				menu.add(elem);
				group.add(elem);
			}
			menu.revalidate();
		}
		else if (name.equals("selectMenuItem")) {
			String item = (String)(e.getNewValue());
			item = item.trim();
			// Only the first item with a matching title is selected, and the group then clears the
			// others.
			for (int p = 0; p < items.size(); p++) {
				JMenuItem elem = (JMenuItem)(items.get(p));
				String itemName = elem.getText().trim();
				String title = itemName.substring(itemName.indexOf(" "), itemName.length()).trim();
				if (title.equals(item)) {
					elem.setSelected(true);
					break;
				}
			}
		}
		else if (name.equals("enabled")) {
			boolean flag = ((Boolean)(e.getNewValue())).booleanValue();
			for (int p = 0; p < items.size(); p++) {
				JMenuItem elem = (JMenuItem)(items.get(p));
				elem.setEnabled(flag);
			}
			updateMenuState(menu);
		}
	}
}
