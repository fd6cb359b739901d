/*
 * Manages the local side of a shared markup conference. Starting or joining goes through a
 * ConferenceClient that is created on first use, which sets the active, presenter and owner flags,
 * disables conference-related toolbar actions, tells registered listeners and adds this user's
 * colored entry to the member list. A ToolbarStateManager is attached to the view panel manager
 * while a conference runs, and endConference detaches it and drops the client. Presenter and owner
 * changes switch view and markup toolbar actions on or off. Member colors come from a fixed
 * palette in turn, shared by local and remote entries.
 */
package com.alvozo.conference;

import com.alvozo.client.ViewCafe;
import com.alvozo.client.ConferenceClient;
import com.alvozo.client.ViewPanelAction2;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.Tool;
import com.alvozo.ui.ToolSelectionAction;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewException;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.PropertySet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ConferenceController {
	/**
	 * Holds ChatListener objects; fireConferenceEvent casts every element to ChatListener.
	 */
	private Vector listeners;
	/**
	 * Null until a method first needs it; endConference sets it back to null, so the next start or
	 * join builds a new client.
	 */
	private ConferenceClient session;
	private ViewCafe view;
	private GuiBuilder actions;
	private ToolbarStateManager toolbarState;
	private String userName;
	private String conferenceName;
	/**
	 * Entries are added in creation order, one per createMarkup call.
	 */
	private MemberList markups;
	private boolean active;
	private boolean presenter;
	private boolean owner;
	Color[] palette = {
		new Color(0, 0, 255), // blue
		new Color(255, 0, 0), // red
		new Color(0, 128, 0), // green
		new Color(128, 0, 128), // purple
		new Color(0, 128, 128), // teal
		new Color(128, 0, 0), // maroon
		new Color(128, 128, 128), // gray
		new Color(255, 128, 64)}; // orange

	/**
	 * Next palette slot. markups.clear() does not reset it, so colors carry on from where the
	 * previous conference stopped.
	 */
	int paletteIndex = 0;

/**
 * When user_name is null, the user.name system property is used instead, but start and join later
 * overwrite userName with their own argument.
 */
public ConferenceController(ViewCafe view, GuiBuilder actions, String user_name) {
	listeners = new Vector();
	markups = new MemberList();
	toolbarState = new ToolbarStateManager(actions);
	
	this.view = view;
	this.actions = actions;
	userName = user_name;
	if (userName == null)
		userName = System.getProperty("user.name");
	active = false;
	presenter = false;
	owner = false;
	conferenceName = null;
	session = null;
}
public MemberList getMarkupSessions() {
	return markups;
}
/**
 * Takes the current palette color and then advances the index with wraparound. For example, index
 * 7 gives orange, the index becomes 8, which equals the palette length, so it goes back to 0 and a
 * ninth member shares blue with the first.
 */
private MemberInfo createMarkup(String participant_name, boolean presenter, boolean owner, boolean active) {
	MemberInfo info = new MemberInfo(participant_name, palette[paletteIndex], presenter, owner, true, active);
	markups.addEntry(info);
	paletteIndex++;
	if (paletteIndex == palette.length)
		paletteIndex = 0;
	return info;
}
/**
 * Looks up the tool's action under SelectTool. first and then Select3DTool., and stops silently at
 * the first null along the way. The tool is cast to MarkupEditor, so any tool registered under
 * these keys must be one. Only the color properties the factory declares are set.
 */
private void applyColorToTools(String toolName, Color color) {
	ToolSelectionAction asAction;
	asAction = (ToolSelectionAction) view.guiBuilder.getAction("SelectTool."+toolName);
	if (asAction == null) {
		asAction = (ToolSelectionAction) view.guiBuilder.getAction("Select3DTool."+toolName);
		if (asAction == null)
			return;
	}
	com.alvozo.ui.Tool tool = asAction.getTool();
	if (tool == null)
		return;
	com.alvozo.markup.MarkupToolFactory factory = ((com.alvozo.markup.MarkupEditor) tool).getFactory();
	if (factory == null)
		return;
	PropertySet props = factory.getProperties();
	if (props == null)
		return;
	Set propNames = props.getPropertyNames();
	if (propNames.contains("lineColor"))
		props.setProperty("lineColor", color);
	if (propNames.contains("fillColor"))
		props.setProperty("fillColor", color);
	if (propNames.contains("fontColor"))
		props.setProperty("fontColor", color);
}
/**
 * Gives the local user's color to twelve markup tools, so what this user draws matches their list
 * entry. It then fires TYPE_ADD with the name and color.
 */
private void createDefaultMarkup(boolean presenter, boolean owner) {
	MemberInfo info;
	
	info = createMarkup(userName, presenter, owner, true);

	applyColorToTools("AnnotationCallout", info.getColor());
	applyColorToTools("Circle", info.getColor());
	applyColorToTools("Cloud", info.getColor());
	applyColorToTools("Crossout", info.getColor());
	applyColorToTools("Diamond", info.getColor());
	applyColorToTools("Highlight", info.getColor());
	applyColorToTools("Line", info.getColor());
	applyColorToTools("Rectangle", info.getColor());
	applyColorToTools("Sketch", info.getColor());
	applyColorToTools("Text", info.getColor());
	applyColorToTools("TextCallout", info.getColor());
	applyColorToTools("Triangle", info.getColor());
	
	Object[] data = {userName, info.getColor()};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_ADD, data));
}
/**
 * Always returns true. START is fired before the local entry's ADD, so listeners see the
 * conference begin before its first member. user_name is sent as user, id and host in the
 * CreateConference message.
 */
public boolean startConference(String confName, String pwd, String user_name) {
	conferenceName = confName;
	userName = user_name;
	if (session == null)
		session = new ConferenceClient(view, this);
	markups.clear();
	session.initiateMeeting(confName);
	session.setSessionPassword(confName, pwd);
	active = true;
	owner = true;
	presenter = true;
	
	// disable file and session actions in toolbar
	toolbarState.disableConferenceActions();
	
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_START, null));
	
	createDefaultMarkup(true, true);
	
	attachViewPanel();
	
	sendConferenceMessage("CreateConference", conferenceName, pwd, user_name, user_name);
	
	return true;
}
/**
 * Does nothing when no view panel is active.
 */
public void sendConferenceMessage(String msgAction, String body, String user, String id, String hostName) {
	ViewPanel viewPanel = view.viewPanelManager.getActiveView();
	if (viewPanel != null)
		viewPanel.getServer().notifyDocumentHandler(msgAction, body, user, id, hostName);
}
/**
 * Builds the client if needed, so sessions can be listed before starting or joining.
 */
public String[] getSessionNames() {
	if (session == null)
		session = new ConferenceClient(view, this);
	return session.getListOfSessions();
}
/**
 * If the client refuses the join, only conferenceName, userName and possibly a new client change,
 * and false is returned.
 */
public boolean joinConference(String name, String pwd, String user_name) {
	conferenceName = name;
	userName = user_name;
	if (session == null)
		session = new ConferenceClient(view, this);
	boolean joined = session.joinMeeting(name);
	if (joined) {
		active = true;
		presenter = false;
		owner = false;
		markups.clear();

		// disable file and session actions in toolbar
		toolbarState.disableConferenceActions();

		fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_JOIN, null));
		
		// Remote participants are added before the local entry, so they take palette colors first.
		// addMarkup skips the local name, which avoids a duplicate entry.
		String[] participants = getParticipants(name);
		for (int i = 0; i < participants.length; i++)
			addMarkup(participants[i], null);
		createDefaultMarkup(false, false);
		updatePresenterState(session.getPresenter());
		updateOwnerState(session.getHost());
		
		attachViewPanel();
		
	     // A ViewException here is ignored, and the join still reports success.
	     try {
	    	view.markupActions.applyState(null);
	     }
	     catch (ViewException cex) {}
	}
	return joined;
}
/**
 * Registering toolbarState as a change listener lets it follow later active-view changes. It must
 * be paired with detachViewPanel.
 */
private void attachViewPanel() {
	ViewContext viewPanelManager = view.getViewPanelManager();
	viewPanelManager.addChangeListener(toolbarState);	// listen for new active viewpanels
	toolbarState.setViewPanel(viewPanelManager.getActiveView());
}
private void detachViewPanel() {
	ViewContext viewPanelManager = view.getViewPanelManager();
	
	viewPanelManager.removeChangeListener(toolbarState);
	toolbarState.setViewPanel(null);
}
/**
 * Does nothing unless active. The presenter and owner flags are left as they were.
 */
public void endConference() {
	if (active) {
		detachViewPanel();
		markups.clear();
		session.leaveMeeting();
		active = false;
		fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_END, null));
		view.getViewPanelManager().setSuspended(true);
		session = null;
	}
}
/**
 * Returns null for a null name without creating a client.
 */
public String[] getParticipants(String session_name) {
	if (session_name == null) {
		return null;
	}
	else {
		if (session == null)
			session = new ConferenceClient(view, this);
		return session.getListOfParticipants(session_name);
	}
}
/**
 * This and the next three methods use session directly, so they need a conference started or
 * joined and not yet ended.
 */
public void removeParticipant(String name) {
	session.sendChatMessage(name);
}
public void setParticipants(String name, String[] userNames) {
	session.sendChatMessages(name, userNames);
}
public void clearSession() {
	session.requestPresenterStatus();
}
public void resetSession() {
	session.takePresenterStatus();
}
public void addChatListener(ChatListener listener) {
	listeners.add(listener);
}
public void removeChatListener(ChatListener listener) {
	listeners.remove(listener);
}
/**
 * Listeners are called synchronously, in the order they were registered, on the caller's thread.
 */
public void fireConferenceEvent(ConferenceEvent event) {
	Iterator items = listeners.iterator();
	while (items.hasNext()) {
		ChatListener listener = (ChatListener) items.next();
		listener.handleEvent(event);
	}
}
/**
 * The local user is skipped because createDefaultMarkup adds that entry as active. Remote entries
 * are added as not presenter, not owner and inactive.
 */
public void addMarkup(String name, Color color) {
	if (name.equals(userName))
		return;
		
	MemberInfo info;

	info = createMarkup(name, false, false, false);
	Object[] data = {name, info.getColor()};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_ADD, data));
}
public void fireParticipantAdded(String name) {
	Object[] data = {name};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_USER_ADDED, data));
}
public void fireParticipantRemoved(String name) {
	Object[] data = {name};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_REMOVE, data));
}
/**
 * The third slot is null so the data matches the three-slot TYPE_RENAME array used by
 * fireParticipantsChanged.
 */
public void fireParticipantRenamed(String oldName, String newName) {
	Object[] data = {oldName, newName, null};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_RENAME, data));
}
public void fireParticipantsChanged(String oldSessionName, String newSessionName, String[] newUserNames) {
	Object[] data = {oldSessionName, newSessionName, newUserNames};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_RENAME, data));
}
/**
 * Because userName.equals is used, a null name makes this user a non-owner. Markup actions are
 * enabled only for the owner.
 */
public void updateOwnerState(String name) {
	if (userName.equals(name))
		owner = true;
	else
		owner = false;

	if (owner)	
		toolbarState.enableMarkupActions();
	else
		toolbarState.disableMarkupActions();

	Object[] data = {name};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_OWNER, data));

}
/**
 * A presenter gets view actions, a suspended view panel manager and the default tool. Anyone else
 * loses view actions, has the manager resumed and the markup state reset, with any failure
 * printed.
 */
public void updatePresenterState(String name) {
	if (userName.equals(name))
		presenter = true;
	else
		presenter = false;
	if (presenter) {
		toolbarState.enableViewActions();
		view.getViewPanelManager().setSuspended(true);
		view.setDefaultTool();
	}
	else {
		toolbarState.disableViewActions();
		view.getViewPanelManager().setSuspended(false);
	     try {
		view.markupActions.applyState(null);		// reset markup state
	     }
	     catch (Exception cex) {
		cex.printStackTrace();
	     }
	}
	Object[] data = {name};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_PRESENTER, data));
}
public void fireMarkupSelected(String name) {
	Object[] data = {name};
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_SELECT, data));
}
/**
 * Changes the presenter, not the owner, and only when the client accepts the assignment.
 * MarkupCopyListener calls it when the current presenter hands over.
 */
public void changeOwner(String userName) {
	if (session.assignPresenterStatus(userName))
		updatePresenterState(userName);
}
/**
 * Dispatches View.ConferenceOn through the View.ToggleConference action, with this controller as
 * the event source.
 */
public void toggleConferenceView(boolean toggle) {
	ViewPanelAction2 action = (ViewPanelAction2) actions.getAction("View.ToggleConference");
	action.actionPerformed(new ActionEvent(this, 0, "View.ConferenceOn"));
}
/**
 * Turns conference view off only if that action exists and is selected. It then resets the toolbar
 * and fires STOP without leaving the meeting.
 */
public void stopConference() {
	ViewPanelAction2 action = (ViewPanelAction2) actions.getAction("View.ToggleConference");
	if (action != null)
		if (action.selected)
			action.actionPerformed(new ActionEvent(this, 0, "View.ConferenceOff"));
	// reset the actions
	toolbarState.resetActions();
	fireConferenceEvent(new ConferenceEvent(this, ConferenceEvent.TYPE_STOP, null));
}
public String getUserName() {
	return userName;
}
public void setUserName(String name) {
	userName = name;
}
public String getConferenceName() {
	return conferenceName;
}
public String getPassword(String conference_name) {
	// asked each time: the session named, or its password, may have changed
	return session.getPassword(conference_name);
}
public boolean isConferenceActive() {
	return active;
}
/**
 * Only the flag changes. Since endConference checks it, setting false here makes endConference
 * skip teardown.
 */
public void setConferenceActive(boolean active) {
	this.active = active;
}
public boolean isOwner() {
	return owner;
}
public boolean isPresenter() {
	return presenter;
}
}
