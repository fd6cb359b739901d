package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupSession;
import com.alvozo.ui.ToolManager;
import com.alvozo.util.Status;

import java.awt.event.ActionEvent;

/**
	action to respond to the "new markup session".
*/
class NewMarkupAction extends ViewPanelAction {
	public NewMarkupAction(ViewCafe cafe,ToolManager tm) {
		super(cafe,tm);
	}
	
	//
	// check that markup creation is allowed.
	//
	protected boolean hasView() {		
		if(!super.hasView()) { return false; }
		Document2 mc = activeViewPanel.getDocument();
		if (mc == null) { return false; }
               	String permissions = (String)mc.getProperty("Permissions");
               	if (permissions == null) { return false; }
               	// Substring match: markup is allowed when "markup" appears anywhere in the
               	// Permissions property.
               	int idx = permissions.indexOf("markup");
               	if (idx != -1) { return true; }
               	return false;
	}
	
	/**
		Respond to the "New session" menu item by creating
		a new and default markup session.
	*/ 	
	public void actionPerformed(ActionEvent e) {
		commitSelection();
		// Nothing is created unless the panel manager permits saving.
		if (!viewPanelManager.isSavePermitted()) {
			Status.log(1,"No permission from the document handler to create markups.");
			return;
		}
		RemoteSessionApi api = activeViewPanel.getServer();
		MarkupManager mm = api.getMarkups();
		MarkupSession[] mss = mm.getSessions();
		//
		// make the new session's name the same as the user-id.  if the current user
		// already has a session then append a numeric
		//
		String userId = (String)api.getEventSink().getProperties().get("Userid");
		// Without a Userid property the remote session name becomes the base name.
		if (userId == null) {
			userId = api.getSessionName();
		}
		boolean found = true;
		int insertId = 1;
		String name = userId;
		// Each pass scans all existing sessions, and on a clash the next suffix is tried. With
		// "bob" and "bob-1" taken, the result is "bob-2".
		while (found) {
			found = false;
			for (int i=0;i<mss.length;i++) {
				if (name.equals(mss[i].getName())) {
					found = true;
				}
			}
			if (found) {
				name = userId+"-"+insertId;
				insertId++;
			}
		}
		MarkupSession defaultSession = new MarkupSession(name,"author");
		defaultSession.setIndex(api.newSessionId());
		// A read-only panel still gets the session, but disabled.
		if (activeViewPanel.isReadOnly()) {
			defaultSession.setEnabled(false);
		}
		mm.addSession(defaultSession);
		mm.setSessionFor(activeViewPanel,defaultSession);
		notifyView("NewMarkupSession",defaultSession.getName());
	}
}
