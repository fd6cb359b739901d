/*
 * Markup action whose command moves the session's selection to the start. It is enabled when the
 * base checks pass and the active document holds editable markups.
 */
package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

class ExportAction extends MarkupActionBase 
{
public ExportAction(ViewCafe panelManager, ToolManager document, 
						  MarkupIndex actionSession)
	{
	super(panelManager, document, actionSession);
	}
protected boolean hasView()
	{
	boolean hasView;

	if ((hasView = super.hasView()) == false)
		return false;
	Document2 document2 = activeViewPanel.getDocument();
	// A panel without a document disables the action even if the base checks passed.
	if (document2 != null)
		hasView = markupView.hasEditableMarkups(document2);
	else
		hasView = false;
	return hasView;
}
public void actionPerformed(ActionEvent e)
	{
	markupSession.moveSelectionToStart();
}
}
