/*
 * Select-all action for markups. It registers as a markup listener on the active panel's server
 * and moves that registration whenever the active panel changes. Structure events recompute
 * enablement, which needs a view, a bound session and at least one visible markup.
 */
package com.alvozo.client;

import com.alvozo.markup.MarkupIndex;
import com.alvozo.markup.MarkupListener;
import com.alvozo.markup.StructureEvent;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewPanel;

import java.awt.event.ActionEvent;

class MarkupListAction 	extends MarkupActionBase 
										implements MarkupListener
{
public MarkupListAction(ViewCafe document, ToolManager viewContext, MarkupIndex markupHeap)
	{
	super(document, viewContext, markupHeap);
	}
protected void setActiveViewPanel(ViewPanel activeViewPanel)
	{
	// The old registration is removed before the base class switches panels, so events from a
	// panel no longer shown stop reaching this action.
	if (this.activeViewPanel != null)
		this.activeViewPanel.getServer().getMarkups().removeMarkupListener(this);
	if (activeViewPanel != null) 
		activeViewPanel.getServer().getMarkups().addMarkupListener(this);
	super.setActiveViewPanel(activeViewPanel);
}
public void handleMarkupEvent(StructureEvent event) {
	setEnabled(hasView());
 }
protected boolean hasView() {
	// Does not call the base hasView. A view with only hidden markups keeps the action disabled.
	return (view != null && markupSession != null &&
			activeViewPanel.getServer().getMarkups().getVisibleMarkups(view).size() > 0);
	}
public void actionPerformed(ActionEvent e) {
	markupSession.selectAll();
	}
}
