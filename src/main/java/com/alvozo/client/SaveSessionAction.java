/*
 * Saves markup files for the active view panel and asks the server to save markups. The
 * saveEnabled flag is cleared whenever the active panel changes, set by handleMarkupEvent, and
 * returned by hasView. After a save it is cleared only when saveMarkupFiles returns true.
 * Conference state decides which names the server save receives.
 */
package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.markup.MarkupListener;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.StructureEvent;
import com.alvozo.ui.ErrorDialog;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Status;

import java.awt.event.ActionEvent;

class SaveSessionAction extends ViewPanelAction implements   MarkupListener
{
	private GuiBuilder resources;
	private boolean  saveEnabled;
	String            title;

public SaveSessionAction(ViewCafe session, GuiBuilder resources, ToolManager selectionManager)
	{
	super(session, selectionManager);
	this.resources = resources;
	this.title = resources.getStringOrDefault
								  ("Dialog.SaveMarkupSessionsLoclly.Title", "Save Session Locally");
}
protected void setActiveViewPanel(ViewPanel activeViewPanel)
{
	if (activeViewPanel != null)
		{
		Document2 document2 = activeViewPanel.getDocument();
		// A panel with no document, or a document with no markup set, gets no listener, so the
		// action stays disabled for it.
		MarkupManager markupSet = document2 == null ? null : document2.getMarkupSet();
		if (markupSet != null)
			markupSet.addMarkupListener(this);
	}
	// This is reset before the base call, so a newly active panel starts disabled until its
	// markups change.
	saveEnabled = false;
	setEnabled(false);
	super.setActiveViewPanel(activeViewPanel);
}
protected boolean hasView()
{
	return saveEnabled;
}
public void actionPerformed(ActionEvent e)
	{
	commitSelection();
	RemoteSessionApi server = activeViewPanel.getServer();
	Status.update("Client", 1, "SaveSession");
	String actionResult = "success";
	try
		{
		commitSelection();
		boolean saveState = activeViewPanel.saveMarkupFiles();
		// In a conference, the conference name and the name held by the View.ToggleConference
		// action are passed; otherwise the save goes out with false and two nulls.
		if (cafe.conference.isConferenceActive())
			{
			server.saveMarkups(true, cafe.conference.getConferenceName(),
									 ((ConferenceViewAction)resources.getAction("View.ToggleConference")).getConferenceName());
		}
		else
			server.saveMarkups(false, null, null);
		if (saveState)
			{
			saveEnabled = false;
			setEnabled(false);
		}
	}
	catch (Exception ex)
		{
		// Any failure here, local or remote, is reported as "RemoteException" and leaves the
		// enabled state as it was.
		ErrorDialog.reportError(activeViewPanel, cafe, "RemoteException", ex);
		actionResult = "failure";
	}
	Status.update("Client", 1, "DoneSaving");
	// This runs after both success and failure, so the status and the listener refresh happen
	// either way.
	activeViewPanel.getMarkupListener().refresh();
	notifyView("SaveMarkupSessions", actionResult);
}
	public void handleMarkupEvent(StructureEvent event) {
		// A null event is ignored; any other event marks unsaved changes and clears the status
		// text.
		if (event != null) {
			Status.update("Client", 1, "");
			saveEnabled = true;
			setEnabled(true);
		}
	}
}
