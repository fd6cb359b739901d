package com.alvozo.ui;

import java.util.Map;

import javax.swing.JPopupMenu;

/** <CODE>ContextMenuItem</CODE> is the base class for a context menu item.
*/

public abstract class ContextMenuItem
{
	/** The name of the menu item namespace */
	String name;
	/** The GuiBuilder that is used to create the popup menus */
	GuiBuilder factory;

	/** Constructor for ContextMenuItem. The GuiBuilder is used to create
	*  the popup menu items.
	*/
	public ContextMenuItem(String name, GuiBuilder factory)
	{
		this.name = name;
		this.factory = factory;
	}

	/** An abstract method to be implemented by specializations. The <i>viewPanel</i>
	*  parameter provides the state information needed to determine if the object
	*  should accept this operation.
	*/
	public abstract boolean accepts(ViewPanel viewPanel);

	/** Creates the popup menu that is defined for this item */
	public JPopupMenu createPopupMenu()
	{
		return factory.buildPopupMenu((Map)null, name);
	}
}
