/*
 * Checks that MenuItemBinding copies an action's enabled changes to its menu item. The parent menu
 * stays enabled while any of its items is.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

public class MenuItemBindingTest
{
	@Test
	public void menuIsEnabledWhileOneOfItsItemsIs()
	{
		JMenu menu = new JMenu("Edit");
		JMenuItem cut = menu.add(new JMenuItem("Cut"));
		JMenuItem paste = menu.add(new JMenuItem("Paste"));
		// With Paste already disabled, disabling Cut leaves no enabled item, so the menu turns off
		// too.
		paste.setEnabled(false);
		MenuItemBinding binding = new MenuItemBinding(cut, menu);

		binding.propertyChange(new PropertyChangeEvent(this, "enabled", Boolean.TRUE, Boolean.FALSE));
		assertFalse(cut.isEnabled());
		assertFalse(menu.isEnabled());

		binding.propertyChange(new PropertyChangeEvent(this, "enabled", Boolean.FALSE, Boolean.TRUE));
		assertTrue(menu.isEnabled());
	}

	@Test
	public void itemWithoutMenuFollowsItsAction()
	{
		JMenuItem item = new JMenuItem("Cut");
		// A null menu is accepted, and only the item follows the change.
		new MenuItemBinding(item, null).propertyChange(new PropertyChangeEvent(this, "enabled", Boolean.TRUE, Boolean.FALSE));
		assertFalse(item.isEnabled());
	}
}
