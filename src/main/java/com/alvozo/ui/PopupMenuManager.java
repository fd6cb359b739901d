package com.alvozo.ui;

import com.alvozo.markup.MarkupIndex;

import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Class that manages a set of popup menus which consist of basic popup menu items
 */
public class PopupMenuManager
{
	private Vector popupMenus;

	/**
	 * Constructor
	 */
	public PopupMenuManager(GuiBuilder guiBuilder, MarkupIndex markupIndex, ToolManager markupManager)
	{
		popupMenus = new Vector();
		addPopupMenu(new ViewTypeMenuItem("ViewOnlyPopupMenu", guiBuilder));
		addPopupMenu(new NamedViewMenuItem("ViewPopupMenu", guiBuilder));
		addPopupMenu(new ViewContextMenuItem("MarkupPopupMenu", guiBuilder, markupManager));
		addPopupMenu(new LayerContextMenuItem("EditPopupMenu", guiBuilder, markupIndex, markupManager));		
	}

	/**
	 * Adds a new popup menu to the group which will be managed by this object
	 * The new group is inserted in front of the existing ones 
	 * @param itemGroup The new popup menu group
	 */
	public void addPopupMenu(ContextMenuItem itemGroup)
	{
		popupMenus.add(0,itemGroup);
	}

	/**
	 * Gets the current pop up menu for a given view page or null if such an item does not exist
	 * @param viewPanel The view panel for which the appropriate menu should be used
	 * @return The popup menu for the page (null if the page does not offer a popup menu)
	 */
	public JPopupMenu getPopupMenu(ViewPanel viewPanel)
	{
		int count = popupMenus.size();
		ContextMenuItem item = null;
		
		//iterate over popup menues
		for(int i = 0; i < count; i++)
		{
			item = (ContextMenuItem)popupMenus.get(i);
			
			//check if the item accepts the panel
			if(item.accepts(viewPanel) == true)
			{
				//return resulting menu item hierarchy
				return item.createPopupMenu();
			}
		}
		
		//none of the contributor items accepts the view panel
		return null;
	}
}
