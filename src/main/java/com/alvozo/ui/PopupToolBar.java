/*
 * A split tool button: a main button at position 0, followed by a narrow arrow toggle whose clicks
 * go to a DropDownClickListener, paired with a GuardedPopupMenu of ToolMenuItems. Choosing an item
 * by name installs that item's target as the main button. The toggle follows the main button's
 * enabled state and shows as selected while the popup is visible. Static package-level accessors
 * expose the fields to other classes in the package, including a timestamp that this class itself
 * only sets to 0.
 */
package com.alvozo.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupToolBar extends JToolBar
							implements PropertyChangeListener, PopupMenuListener {
	
	private JToggleButton toggle;
	
	private AbstractButton mainButton;
	
	private GuardedPopupMenu popupMenu;
	
	private int orientation;
	
	private long timestamp;
	
	public PopupToolBar(int orientation, Dimension size) {
		setOrientation(orientation);
		setFloatable(false);
		this.orientation = orientation;
		mainButton = null;
		toggle = new ToolToggleButton(this);
		toggle.addActionListener(new DropDownClickListener(this, null));
		// The toggle is 11 pixels along the bar's direction and takes the size's extent on the
		// other axis, so a 24x24 size gives an 11x24 toggle in a horizontal bar. For any other
		// orientation d stays null.
		Dimension d = null;
		if (orientation == JToolBar.HORIZONTAL){
			d = new Dimension(11, size.height);
		}
		else if (orientation == JToolBar.VERTICAL){
			d = new Dimension(size.width, 11);
		}
		toggle.setMaximumSize(d);
		toggle.setMinimumSize(d);
		toggle.setPreferredSize(d);
		toggle.setEnabled(true);
		add(toggle);
		popupMenu = new GuardedPopupMenu(this);
		popupMenu.addPopupMenuListener(this);
		timestamp = 0;
	}
	
	public void addMenuItem(ToolMenuItem mi) {
		popupMenu.add(mi);
	}
	
	/**
	 * The previous main button is unhooked and removed before the new one is inserted at index 0.
	 * This keeps the toggle after it and means only one main button is ever listened to.
	 */
	public void setMainButton(AbstractButton btn) {
		if (mainButton != null){
			mainButton.removePropertyChangeListener(this);
			this.remove(mainButton);
		}
		mainButton = btn;
		mainButton.addPropertyChangeListener(this);
		add(mainButton, 0);
		mainButton.revalidate();
		mainButton.repaint();
	}
	
	public void click() {
		if (mainButton != null) {
			mainButton.doClick();
		}
	}
	
	/**
	 * If no item matches the name, the main button is left unchanged.
	 */
	public void selectItem(String item) {
		Component[] items = popupMenu.getComponents();
		for (int p = 0; p < items.length; p++) {
			if (items[p] instanceof ToolMenuItem) {
				ToolMenuItem mi = (ToolMenuItem)(items[p]);
				if (mi.getName().equals(item)) {
					setMainButton(mi.getTarget());
					return;
				}
			}
		}
	}
	
	public AbstractButton findButton(String name) {
		Component[] items = popupMenu.getComponents();
		for (int p = 0; p < items.length; p++) {
			if (items[p] instanceof ToolMenuItem) {
				ToolMenuItem mi = (ToolMenuItem)(items[p]);
				if (mi.getName().equals(name)) {
					return mi.getTarget();
				}
			}
		}
		return null;
	}
	
	public boolean hasItem(String item) {
		Component[] items = popupMenu.getComponents();
		for (int p = 0; p < items.length; p++) {
			if ((items[p] instanceof ToolMenuItem) &&
				((ToolMenuItem)(items[p])).getName().equals(item)) {
					return true;
				}
		}
		return false;
	}
	
	/**
	 * This listener is registered only on the main button, so the arrow toggle is enabled and
	 * disabled together with it.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if (name.equals("enabled") == true) {
			Boolean flag = (Boolean)(e.getNewValue());
			toggle.setEnabled(flag);
		}
	}
	
	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		toggle.setSelected(false);
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		toggle.setSelected(true);
	}
	
	static long getTimestamp(PopupToolBar bar) {
		return bar.timestamp;
	}
	
	static JToggleButton getToggle(PopupToolBar bar) {
		return bar.toggle;
	}
	
	static AbstractButton getMainButton(PopupToolBar bar) {
		return bar.mainButton;
	}
	
	static int getOrientation(PopupToolBar bar) {
		return bar.orientation;
	}
	
	static GuardedPopupMenu getPopupMenu(PopupToolBar bar) {
		return bar.popupMenu;
	}
	
	static long setTimestamp(PopupToolBar bar, long timestamp) {
		bar.timestamp = timestamp;
		return timestamp;
	}
}
