/*
 * Opens the find dialog for the current view, reusing a dialog that is still on screen and
 * rebuilding one that has been hidden.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class OpenDialogAction2 extends ViewPanelAction
{
	com.alvozo.ui.GuiBuilder resources;
	java.awt.Component        parent;
	FindDialog dialog;
	com.alvozo.ui.ViewContext session;
	com.alvozo.ui.ToolManager document;

public OpenDialogAction2(java.awt.Component parent, com.alvozo.ui.GuiBuilder resources, com.alvozo.ui.ViewContext session,
						  com.alvozo.ui.ToolManager document)
	{
	super(session, document);
	this.parent = parent;
	this.resources = resources;
	this.session = session;
	this.document = document;
	}
public void actionPerformed(ActionEvent e)
   {
	try
		{
		// A ViewException from reselecting the tool is ignored, so the dialog step still runs.
		document.reselectTool();
	}
	catch (com.alvozo.ui.ViewException exc)
		{
	}
	commitSelection();
	// A showing dialog only gets focus. A hidden one is disposed and nulled, so it is replaced by
	// a newly built dialog.
	if (dialog != null && dialog.isShowing())
		dialog.requestFocus();
	else if (dialog != null && ((dialog.isShowing()) == false))
		{
		dialog.dispose();
		dialog = null;
	}
	if (dialog == null)
		dialog = new FindDialog(JOptionPane.getFrameForComponent(parent), resources, session);
}
}
