/*
 * Supplies the Thumbnails side tab: createPanel builds a ThumbnailView over cafe and
 * activeViewPanel, and initLabels fills the inherited title, command name and option key fields.
 */
package com.alvozo.client;

import java.awt.Container;

/**
 * The Thumbnails side tab: the pages of the active document as thumbnails.
 */
class ThumbnailsViewPanel extends ViewPanelAction2
{
public ThumbnailsViewPanel
				(ViewCafe session, com.alvozo.ui.GuiBuilder resources, Container container, Boolean initiallySelected,
				 com.alvozo.ui.ToolManager selectionManager)
	{
	super(session, resources, container, initiallySelected, selectionManager);
	}
public EventHandler createPanel()
	{
	return new ThumbnailView(cafe, activeViewPanel);
	}
protected void initLabels()
	{
	titleKey = resources.getStringOrDefault("Thumbnails.Title", "Thumbnails");
	onCommand = "View.ThumbnailsOn";
	offCommand = "View.ThumbnailsOff";
	toggleCommand = "View.ToggleThumbnails";
	toggleName = "ToggleThumbnails";
	// The tab's shown or hidden state is kept under the THUMBNAILS_WINDOW view option.
	propertyKey = com.alvozo.cache2.ViewOption.THUMBNAILS_WINDOW;
	}
}
