/*
 * Asks the user to confirm quitting the active conference and, on confirmation, stops and then
 * ends it through the conference controller. Each chat event from the controller re-checks
 * enablement, which holds only while a conference is active.
 */
package com.alvozo.client;

import com.alvozo.conference.ChatListener;
import com.alvozo.conference.ConferenceController;
import com.alvozo.conference.ConferenceEvent;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
	action to quit the active conference after confirmation
*/
class QuitConferenceAction extends ViewPanelAction implements ChatListener {
	GuiBuilder strings;
	ConferenceController conference;
	
	public QuitConferenceAction(ViewCafe cafe, GuiBuilder strings, ToolManager tm,ConferenceController c) {
		super(cafe,tm);
		this.strings = strings;
		conference = c;
		conference.addChatListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		String id = strings.getStringOrDefault("Dialog.Button.OK","OK");
		String qn = strings.getStringOrDefault("Dialog.Button.Cancel","Cancel");
		String title = strings.getStringOrDefault("Dialog.QuitConference.Title","Quit Conference");
		String msg = strings.getStringOrDefault("Dialog.QuitConference.Message","Are you sure you would like to quit the Conference?");
		Object[] options = { id,qn };
		// The localized OK and Cancel labels replace the standard buttons, with OK as the default.
		int n = JOptionPane.showOptionDialog(cafe,msg,title,JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
		// Index 0 is the OK label; Cancel returns 1 and closing the dialog returns -1, so both
		// leave the conference running.
		if(n == 0) {
			conference.stopConference();
			conference.endConference();
		}
	}
	
	protected boolean hasView() {
		if (conference == null) { return false; }
		return conference.isConferenceActive();
	}
	
	public void handleEvent(ConferenceEvent e) {
		setEnabled(hasView());
	}
}
