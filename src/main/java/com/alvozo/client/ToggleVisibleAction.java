/*
 * Flips whether the active panel's markups are visible. It gathers the children of every markup
 * root in the panel's session, toggles the editor session's enabled flag, announces the change,
 * and records the new visibility as a document property. The action is always enabled.
 */
package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.PropertyKey;
import com.alvozo.ui.EditorCommands;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

class ToggleVisibleAction extends MarkupActionBase 
{
public ToggleVisibleAction(ViewCafe document, ToolManager viewContext, 
									MarkupIndex markupHeap, EditorCommands session)
	{
	super(document, viewContext, markupHeap);
	if (session != null)
		setSession(session);
	}
protected boolean hasView()
	{
	// Always enabled, whatever the session or markup count.
	return true;
	}
public void actionPerformed(ActionEvent e)
	{
	try
		{
		RemoteSessionApi server = activeViewPanel.getServer();
		// Visibility is tracked per markup session, looked up for this panel.
		MarkupSession set = server.getMarkups().getSessionFor(activeViewPanel);
		boolean isVisible = set.isVisibleIn(activeViewPanel.getView());
		MarkupRoot[] markupSet = set.getMarkups();
		Vector objects = new Vector();
		MarkupObject[] objs;
		// Flattens each root's children into one list. For example, two roots with 3 and 2
		// children give 5 objects.
		for (int i = 0; i < markupSet.length; i++)
			{
			objs = markupSet[i].getChildren();
			for (int j = 0; j < objs.length; j++)
				objects.add(objs[j]);
			}
		Document2 document2 = activeViewPanel.getDocument();
		// The new visibility is the inverse of the current one.
		boolean query = !isVisible;
		// The objects are added to the index, and after the notification the document's markups
		// are cleared again.
		markupView.addMarkups(objects, document2);
		markupSession.setEnabled(query);
		if (query)
			cafe.NotifyEventOnSelection("MarkupsShown");
		else
			cafe.NotifyEventOnSelection("MarkupsHidden");
		markupView.clearMarkups(activeViewPanel.getDocument());
		// The key pairs the session's hash code with "Visible", so each session's visibility is
		// stored separately on the document.
		view.getDocument().setProperty(new PropertyKey(new Integer(set.hashCode()), "Visible"), 
												 new Boolean(query));
		}
	catch (NullPointerException nullPointerException)
		{
		}
	}
}
