/*
 * Supplies the Layers panel and its title, command names and stored view option to the generic
 * view toggle action.
 */
package com.alvozo.client;

import java.awt.Container;

class LayersViewAction extends ViewPanelAction2 
{
public LayersViewAction
				(ViewCafe session, com.alvozo.ui.GuiBuilder resources, Container container, Boolean initiallySelected,
				 com.alvozo.ui.ToolManager selectionManager)
	{
	super(session, resources, container, initiallySelected, selectionManager);
	}
public EventHandler createPanel()
	{
	// Builds a new host on every call, bound to whichever view panel is active at that moment.
	return new LayersDialogHost(resources, activeViewPanel, cafe);
	}
protected void initLabels()
	{
	// Falls back to "Layers" when the resource has no title.
	titleKey = resources.getStringOrDefault("Layer.Title", "Layers");
	onCommand = "View.LayersOn";
	offCommand = "View.LayersOff";
	toggleCommand = "View.ToggleLayers";
	toggleName = "ToggleLayers";
	propertyKey = com.alvozo.cache2.ViewOption.LAYERS_WINDOW;
	}
}
