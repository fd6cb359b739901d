/*
 * Toggle action that shows or hides the conference chat panel. The panel is built once in
 * createPanel, which also enables the action and registers for chat events if a conference object
 * exists. Each chat event re-enables or disables the action from hasView. startConference and
 * endConference set or clear the panel's transcript, switch its send and presenter controls, and
 * show or hide the panel.
 */
package com.alvozo.client;

import com.alvozo.conference.ChatListener;

import java.awt.Container;

class ConferenceViewAction 	extends ViewPanelAction2
										implements ChatListener
{
	com.alvozo.conference.ChatPanel conferencePanel;

public ConferenceViewAction(ViewCafe session, com.alvozo.ui.GuiBuilder resources,
								    Container container, Boolean initiallySelected, com.alvozo.ui.ToolManager selectionManager)
	{
	super(session, resources, container, initiallySelected, selectionManager);
	setEnabled(false);
	// Runs after setEnabled(false), and its first call sets the action enabled again.
	createPanel();
}
public EventHandler createPanel() {
	// The null check makes repeat calls return the same panel and register the listener only once.
	if (conferencePanel == null){
		conferencePanel = new com.alvozo.conference.ChatPanel(resources, this.cafe.conference);
		setEnabled(true);
		// With no conference at construction, this action is never registered and handleEvent is
		// never called for it.
		if (this.cafe.conference != null) this.cafe.conference.addChatListener(this);}
	return conferencePanel;}

protected void initLabels() {
	titleKey = resources.getStringOrDefault("Conference.Title", "Conference");
	onCommand = "View.ConferenceOn";
	offCommand = "View.ConferenceOff";
	toggleCommand = "View.ToggleConference";
	toggleName = "ToggleConference";
	propertyKey = com.alvozo.cache2.ViewOption.CONFERENCE_WINDOW;}

/**
 * The view counts as present only while a conference object exists and reports itself active.
 */
protected boolean hasView() {
	if (cafe.conference == null) return false;
	return cafe.conference.isConferenceActive();}

public void handleEvent(com.alvozo.conference.ConferenceEvent ce){
	setEnabled(hasView());}

public String getConferenceName(){
	return conferencePanel.getTranscript();}
public void startConference(String transcriptName){
	conferencePanel.setTranscript(transcriptName);
	setEnabled(true);
	// When no conference is active, sending and presenter controls stay off, so the transcript is
	// view-only.
	if (!cafe.isConferenceActive()){
		conferencePanel.setSendEnabled(false);
		conferencePanel.setPresenterEnabled(false);}
	showPanel();}

public void endConference(){
	// Restores both controls to enabled so the next startConference begins from the same state.
	conferencePanel.clearTranscript();
	conferencePanel.setSendEnabled(true);
	conferencePanel.setPresenterEnabled(true);
	hidePanel();}
}
