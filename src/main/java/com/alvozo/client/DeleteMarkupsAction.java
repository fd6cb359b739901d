/*
 * Deletes markups picked in an explorer panel: the panel first collects its selected markups, then
 * the markup session deletes them, and the action reports a view in every case.
 */
package com.alvozo.client;

import com.alvozo.markup.MarkupExplorerPanel;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

class DeleteMarkupsAction extends MarkupActionBase 
{
	MarkupExplorerPanel callback;

	
public DeleteMarkupsAction(ViewCafe panelManager, ToolManager document, 
 							    MarkupIndex markupHeap, 
								 MarkupExplorerPanel callback, 
								 EditorCommands session)
	{
	super(panelManager, document, markupHeap);
	this.callback = callback;
	// With a null session, whatever session the base constructor set up is left in place.
	if (session != null)
		setSession(session);
	}
protected boolean hasView()
	{
	return true;
}
public void actionPerformed(ActionEvent e)
	{
	callback.collectSelectedMarkups();
	markupSession.delete();
}
}
