package com.alvozo.ui;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.ViewCafe;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;

/**
 * Shows the context menu that the viewer's PopupMenuManager offers for a view
 * panel: on the popup trigger of the mouse in the page, or when the panel
 * asks for it ("showPopupMenu", "hidePopupMenu").
 */
public class PopupMenuHandler extends MouseAdapter implements PropertyChangeListener {

	private ViewPanel panel;

	private GuiBuilder commands;

	private ViewCafe cafe;

	/** The view component the mouse is followed in */
	private Component component;

	/** The menu shown last */
	private JPopupMenu menu;

	/** Where the mouse was last pressed in the component */
	private Point lastPoint;

	public PopupMenuHandler(ViewPanel panel, GuiBuilder commands, ViewCafe cafe) {
		this.panel = panel;
		this.commands = commands;
		this.cafe = cafe;
		panel.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if (name.equals("changeView")) {
			if (component != null) {
				component.removeMouseListener(this);
			}
			DocumentView view = (DocumentView)e.getNewValue();
			component = (view == null) ? null : view.getComponent();
			lastPoint = null;
			if (component != null) {
				component.addMouseListener(this);
			}
		}
		else if (name.equals("showPopupMenu")) {
			if (component == null) {
				return;
			}
			Point p = lastPoint;
			if (p == null) {
				p = new Point(component.getWidth() / 2, component.getHeight() / 2);
			}
			showMenu(p.x, p.y);
		}
		else if (name.equals("hidePopupMenu")) {
			if (menu != null) {
				menu.setVisible(false);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		lastPoint = e.getPoint();
		if (e.isPopupTrigger()) {
			showMenu(e.getX(), e.getY());
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showMenu(e.getX(), e.getY());
		}
	}

	private void showMenu(int x, int y) {
		JPopupMenu popup = cafe.popupMenus.getPopupMenu(panel);
		if (popup == null) {
			return;
		}
		menu = popup;
		menu.show(component, x, y);
	}
}
