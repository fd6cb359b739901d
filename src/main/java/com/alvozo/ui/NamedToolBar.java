/*
 * A tool bar whose buttons are addressed by component name rather than by reference. Direct
 * AbstractButton children are found by getName for selection, tool tips, visibility and clicks.
 * PopupToolBar children are searched through their own menu items, so a named tool inside a
 * drop-down can be found or made the shown main button. A null or unmatched name makes each call
 * do nothing.
 */
package com.alvozo.ui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class NamedToolBar extends JToolBar {
	
	public NamedToolBar() {
		super();
	}
		
	public NamedToolBar(int orientation) {
		super(orientation);
	}
		
	public NamedToolBar(String name) {
		super(name);
	}
	
	public NamedToolBar(String name, int orientation) {
		super(name, orientation);
	}
		
	public void setSelected(String name, boolean flag) {
		AbstractButton btn = findButton(name);
		if (btn != null) {
			btn.setSelected(flag);
		}
	}
	
	public void setToolTip(String name, String tip) {
		AbstractButton btn = findButton(name);
		if (btn != null) {
			btn.setToolTipText(tip);
		}
	}
	
	public void setVisible(String name, boolean flag) {
		AbstractButton container = findButton(name);
		if (container != null) {
			container.setVisible(flag);
		}
	}
	
	public void clickButton(String name) {
		AbstractButton btn = findButton(name);
		if (btn != null) {
			btn.doClick();
		}
	}
		
	/**
	 * The PopupToolBar holding the item makes that item's target its main button; when fire is
	 * set, the new main button is then clicked.
	 */
	public void selectToolItem(String name, boolean fire) {
		PopupToolBar item = findToolItem(name);
		if (item == null) {
			return ;
		}
		item.selectItem(name);
		if (fire) {
			item.click();
		}
	}
	
	/**
	 * looks for the component in the toolBar container and inside all toolItems.
	 */
	public Component findComponent(String name) {
		if (name == null) {
			return null;
		}
		// A PopupToolBar child is searched only through its menu items, and any other child by its
		// own name; the first match in child order wins.
		int count = this.getComponentCount();
		
		for (int index = 0; index < count; index++) {
			Component container = this.getComponent(index);
			if (container == null) {
				continue;
			}
			if (container instanceof PopupToolBar) {
				Component found = ((PopupToolBar)container).findButton(name);
				if (found != null) {
					return found;
				}
			}
			else {
				String compName = container.getName();
				if ((compName != null) && compName.equals(name)) {
					return container;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only direct AbstractButton children are checked, so buttons held inside a PopupToolBar are
	 * not reached here.
	 */
	private AbstractButton findButton(String name) {
		if (name == null) {
			return null;
		}
		int count = this.getComponentCount();
		for (int p = 0; p < count; p++) {
			Component container = this.getComponent(p);
			if ((container != null) && (container instanceof AbstractButton)) {
				AbstractButton btn = (AbstractButton)container;
				String compName = btn.getName();
				if ((compName != null) && compName.equals(name)) {
					return btn;
				}
			}
		}
		
		return null;
	}
	
	private PopupToolBar findToolItem(String name) {
		if (name == null) {
			return null;
		}
		int count = this.getComponentCount();
		for (int p = 0; p < count; p++) {
			Component container = this.getComponent(p);
			if ((container != null) && (container instanceof PopupToolBar)) {
				PopupToolBar tool = (PopupToolBar)container;
				if (tool.hasItem(name)) {
					return tool;
				}
			}
		}
		
		return null;
	}
}
