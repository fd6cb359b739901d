/*
 * Cut action for markups: cuts through the bound editor session, or falls back to Swing's text
 * cut. It is enabled only when the base checks pass, the active view is not the 3D model mode, and
 * the active document has editable markups.
 */
package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;

class CutMarkupAction extends MarkupActionBase 
{
public CutMarkupAction(ViewCafe panelManager, ToolManager document, 
							  MarkupIndex actionSession)
	{
	super(panelManager, document, actionSession);
	}
protected boolean hasView()
	{
	boolean hasView;

	// The base check runs first, so a missing session or an empty document disables the action
	// before the panel is inspected.
	if ((hasView = super.hasView()) == false)
		return false;
	if (activeViewPanel == null)
		return false;
	if (activeViewPanel.getView().getClass().getName().equals("com.alvozo.extra3d.doc3d.Doc3DViewModelMode"))
		return false;
	// Having markups is not enough to cut them. At least one must be editable, and a panel with no
	// document disables the action.
	Document2 document2 = activeViewPanel.getDocument();
	if (document2 != null)
		hasView = markupView.hasEditableMarkups(document2);
	else
		hasView = false;
	return hasView;
}
public void actionPerformed(ActionEvent e)
	{
	if (markupSession != null)
		markupSession.cut();
	else
		(new DefaultEditorKit.CutAction()).actionPerformed(e);
}
}
