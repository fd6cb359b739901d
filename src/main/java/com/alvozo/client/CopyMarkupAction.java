/*
 * Copy action for markups: copies through the bound editor session if there is one, otherwise
 * falls back to Swing's standard text copy. It is disabled for the 3D model view mode, which it
 * recognises by exact class name, and otherwise follows the base class's enablement rules.
 */
package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;

class CopyMarkupAction extends MarkupActionBase 
{
public CopyMarkupAction(ViewCafe panelManager, ToolManager document, 
								MarkupIndex actionSession)
	{
	super(panelManager, document, actionSession);
	}
protected boolean hasView()
	{
	if (activeViewPanel != null)
		{
		DocumentView documentView = activeViewPanel.getView();
		// Exact name match, so a subclass of that view class is not excluded.
		if (documentView != null
			 && documentView.getClass().getName().equals("com.alvozo.extra3d.doc3d.Doc3DViewModelMode"))
			 return false;
	}
	return super.hasView();
}
public void actionPerformed(ActionEvent e)
	{
	// With no markup session, the default editor kit copies from whichever text component the
	// event targets.
	if (markupSession != null)
		markupSession.copy();
	else
		(new DefaultEditorKit.CopyAction()).actionPerformed(e);
}
}
