/*
 * Delete action for markups that calls the bound editor session's delete.
 */
package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

class DeleteMarkupAction extends MarkupActionBase 
{
public DeleteMarkupAction(ViewCafe panelManager, ToolManager document, 
								  MarkupIndex actionSession)
	{
	super(panelManager, document, actionSession);
	}
protected boolean hasView()
   {
	boolean hasView = false;
	if (activeViewPanel == null)
		return hasView;
	Document2 document2 = activeViewPanel.getDocument();
	if (markupSession != null && document2 != null)
		{
		// Enabled only with a bound session, at least one markup in the active document, a view
		// manager that is not busy, and at least one editable markup. The base hasView is not
		// consulted.
		hasView = (markupView.countMarkups(document2) > 0) 
				 && ((viewPanelManager.isBusy()) == false);
		if (hasView)
			hasView = markupView.hasEditableMarkups(document2);
	}
	return hasView;
}
public void actionPerformed(ActionEvent event)
	{
	// Relies on hasView having required a non-null session before the action could be enabled.
	markupSession.delete();
}
}
