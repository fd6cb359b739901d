/*
 * Side tab action for the Markups window. createPanel builds a MarkupExplorerPanel over the given
 * markup index and registers it with the viewer, together with the select tool's editor commands.
 * initLabels supplies the title, command names and the view option key of the tab.
 */
package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.ToolSelectionAction;

import java.awt.Container;

/**
 * The Markups side tab: the MarkupExplorerPanel, whose commands act through the select tool.
 */
class MarkupViewPanel extends ViewPanelAction2
{
	MarkupIndex markupIndex;

public MarkupViewPanel
				(ViewCafe session, com.alvozo.ui.GuiBuilder resources, Container container, Boolean initiallySelected,
				 com.alvozo.ui.ToolManager selectionManager, MarkupIndex markupIndex)
	{
	super(session, resources, container, initiallySelected, selectionManager);
	this.markupIndex = markupIndex;
	}
public EventHandler createPanel()
	{
	MarkupExplorerPanel explorer = new MarkupExplorerPanel(cafe, resources, markupIndex, cafe.getUIProfile());
	// If no action is registered under this key, select is null and getTool throws inside the try
	// below, so the error is printed and the explorer is still returned.
	ToolSelectionAction select = (ToolSelectionAction)resources.getAction("SelectTool.Select");
	try
		{
		// A failure while registering is only printed; the tab still gets its explorer panel.
		cafe.setMarkupExplorer(explorer, markupIndex, (EditorCommands)select.getTool());
	}
	catch (Exception e)
		{
		e.printStackTrace();
	}
	return explorer;
	}
protected void initLabels()
	{
	titleKey = resources.getStringOrDefault("Markups.Title", "Markups");
	onCommand = "View.MarkupsOn";
	offCommand = "View.MarkupsOff";
	toggleCommand = "View.ToggleMarkups";
	toggleName = "ToggleMarkups";
	propertyKey = com.alvozo.cache2.ViewOption.MARKUPS_WINDOW;
	}
}
