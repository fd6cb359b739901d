/*
 * Pastes markups, falling back to the standard Swing text paste when there is no markup session.
 * It is enabled only when a session and an active panel exist, the view is not one named 3D
 * view-model class, the document's Permissions property contains "markup", and the system
 * clipboard offers the Markups flavor built on MarkupTransferable.
 */
package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.markup.MarkupTransferable;
import com.alvozo.ui.ToolManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;

class PasteMarkupAction extends MarkupActionBase 
{
	/**
	 * The value the default computation gave before the decompiled class
	 * lookups were removed, so that serialized actions stay compatible.
	 */
	private static final long serialVersionUID = -6981841199669402246L;

public PasteMarkupAction(ViewCafe document, ToolManager viewContext, 
								MarkupIndex markupHeap)
	{
	super(document, viewContext, markupHeap);
	}
protected boolean hasView()
   {
	boolean hasView = false;
	// Both are used below, so without either the action stays disabled.
	if ((markupSession == null) || (activeViewPanel == null))
		return hasView;
	try
		{
		// The class is compared by name; a null view throws here and is caught below as disabled.
		if (activeViewPanel.getView().getClass().getName().equals("com.alvozo.extra3d.doc3d.Doc3DViewModelMode"))
			return hasView;
		}
	catch (NullPointerException nullPointerException)
		{
		return false;
		}
	Document2 document2 = activeViewPanel.getDocument();
	if (document2 == null) return hasView;
	String permissions = (String)document2.getProperty("Permissions");
	// A missing Permissions property counts as no permission; for example, "view" disables the
	// action while "view,markup" goes on to the clipboard check.
	if (permissions != null && permissions.indexOf("markup") != -1)
		{
		try
			{
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable contents = clipboard.getContents(this);
			DataFlavor flavor = 
							new DataFlavor(MarkupTransferable.class,
										  "Markups");
			return (contents != null) && (contents.isDataFlavorSupported(flavor));
			}
		catch (Exception e)
			{
			// If reading the clipboard fails, the action stays enabled instead of blocking the
			// paste.
			hasView = true;
			}
		}
		return hasView;
}
public void actionPerformed(ActionEvent e)
	{
	if (markupSession != null)
		markupSession.paste();
	else
		(new DefaultEditorKit.PasteAction()).actionPerformed(e);
}
}
