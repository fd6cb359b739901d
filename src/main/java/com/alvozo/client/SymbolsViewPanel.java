/*
 * Side tab action for the Symbols window. It creates a SymbolsView and supplies the tab's title,
 * command names and view option key.
 */
package com.alvozo.client;

import java.awt.Container;

/**
 * The Symbols side tab: the symbol library, to pick the symbol of the Symbol tool.
 */
class SymbolsViewPanel extends ViewPanelAction2
{
public SymbolsViewPanel
				(ViewCafe session, com.alvozo.ui.GuiBuilder resources, Container container, Boolean initiallySelected,
				 com.alvozo.ui.ToolManager selectionManager)
	{
	super(session, resources, container, initiallySelected, selectionManager);
	}
public EventHandler createPanel()
	{
	// The first library shown is that of the view that is active when the panel is created.
	return new SymbolsView(cafe, activeViewPanel);
	}
protected void initLabels()
	{
	titleKey = resources.getStringOrDefault("Symbols.Title", "Symbols");
	onCommand = "View.SymbolsOn";
	offCommand = "View.SymbolsOff";
	toggleCommand = "View.ToggleSymbols";
	toggleName = "ToggleSymbols";
	propertyKey = com.alvozo.cache2.ViewOption.SYMBOLS_WINDOW;
	}
}
