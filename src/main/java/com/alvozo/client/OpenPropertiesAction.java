/*
 * Opens the banner setup dialog for the active view panel and repaints the view after it returns.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;

class OpenPropertiesAction   extends ViewPanelAction
{
	com.alvozo.ui.GuiBuilder resources;
	com.alvozo.ui.ColorChooser settings;
	com.alvozo.banner.BannerSetupDialog dialog = null;

public OpenPropertiesAction(com.alvozo.ui.ViewContext session, com.alvozo.ui.GuiBuilder resources,
									com.alvozo.ui.ToolManager selectionManager,
									com.alvozo.ui.ColorChooser settings)
{
	super(session, selectionManager);
	this.resources = resources;
	this.settings = settings;
}
public void actionPerformed(ActionEvent event)
{
	commitSelection();
	// Without a current view the action does nothing.
	if (view == null) return;
	// Built once, bound to the view panel active at first use, and reused on later calls.
	if (dialog == null)
		dialog = new com.alvozo.banner.BannerSetupDialog(activeViewPanel, resources, settings);
	dialog.open(viewPanelManager);
	// Repaints so the view reflects any settings the dialog changed.
	view.getComponent().repaint();
}
}
