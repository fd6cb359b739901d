/*
 * Opens the new-conference dialog after checking open documents: in MDI mode every panel in the
 * desktop manager's history, otherwise only the active panel. A local file, or an active mode 2 or
 * 3 in the cafe, prompts the user to close the document, and cancelling any prompt aborts without
 * showing the dialog. Conference chat events re-evaluate enablement, which holds only while no
 * conference is active.
 */
package com.alvozo.client;

import com.alvozo.conference.ChatListener;
import com.alvozo.conference.ConferenceController;
import com.alvozo.conference.ConferenceEvent;
import com.alvozo.conference.NewConferenceDialog;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
	action to show the new conference dialog
*/
class NewConferenceAction extends ViewPanelAction implements ChatListener {
	GuiBuilder strings;
	NewConferenceDialog dialog;
	ConferenceController conference;
	/**
	 * Prompt texts and the dialog title are fetched once at construction, with built-in English
	 * defaults.
	 */
	String localFileMessage,file3DMessage,title;
	
	public NewConferenceAction(ViewCafe cafe, GuiBuilder strings, ToolManager tm, ConferenceController c) {
		super(cafe,tm);
		this.strings = strings;
		conference = c;
		localFileMessage = strings.getStringOrDefault("Dialog.NewConference.LocalFile","Can't conference on local file, close file?");
		file3DMessage = strings.getStringOrDefault("Dialog.NewConference.File3D","Can't conference on 3D file, close file?");
		title = strings.getStringOrDefault("Dialog.NewConference.Title","New Conference");
		conference.addChatListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		//
		// for MDI, check all open views for suitability to conference
		//
		if (cafe.mdi) {
			DesktopViewManager dvm = (DesktopViewManager)cafe.getViewPanelManager();
			List dvmHistory = dvm.getHistory();
			Iterator iter = dvmHistory.iterator();
			while (iter.hasNext()) {
				ViewPanel vp = (ViewPanel)iter.next();
				// Documents checked before a refusal stay closed if the user agreed to close them.
				if(!canCloseDocument(vp)) {
					return;  // exit if any condition fails
				}
			}
		} else {
			//
			// check the active single viewer panel
			//
			ViewPanel vp = viewPanelManager.getActiveView();
			if ((vp != null) && !canCloseDocument(vp)) {
				return;
			}
		}
		commitSelection();
		dialog = new NewConferenceDialog(JOptionPane.getFrameForComponent(cafe),strings,conference );
		dialog.display();
	}
	
	//
	// check suitability of one open document to start a conference
	//
	private boolean canCloseDocument(ViewPanel vp) {
		String prop;
		//
		// check if file is local
		//
		boolean okay = true;
		prop = vp.getSettings().getProperty("LocalFile");
		// Only a LocalFile setting equal to "true", ignoring case, counts as local; a missing
		// property fails the instanceof test.
		if (prop instanceof String && ((String)prop).equalsIgnoreCase("true")) {
			//
			// not allowed conferencing on local files
			//
			if (!confirmClose(localFileMessage, vp)) {
				okay = false;
			}
		//
		// if we have a 3d service on this page reject it
		//
		} else if ((cafe.isActiveMode(2)
	 || cafe.isActiveMode(3))
	 && !confirmClose(file3DMessage, vp)) {
			okay = false;
		}
		return okay;
	}
	
	private boolean confirmClose(String msg, ViewPanel vp) {
		int response;		
		boolean okay = true;
		response = JOptionPane.showConfirmDialog(JOptionPane.getFrameForComponent(cafe),msg,title,JOptionPane.OK_CANCEL_OPTION);
		// OK_CANCEL dialogs return OK_OPTION, which equals YES_OPTION, so this branch is the OK
		// choice; Cancel or closing the window returns false.
		if(response == JOptionPane.YES_OPTION) {
			// In MDI mode the panel is removed from the desktop manager directly; otherwise a
			// CloseDocument command is dispatched through the cafe's API.
			if(cafe.mdi) {
				DesktopViewManager dvm = (DesktopViewManager)cafe.getViewPanelManager();
				dvm.removeActiveView(vp);
				dvm.removeActiveViewPanel();
			} else {
				cafe.getApi().dispatchCommand(cafe,"CloseDocument",cafe.getUIProfile());
			}
		} else {
			okay = false;
		}
		return okay;
	}
	
	
			
	protected boolean hasView() {
		if (conference == null) { return false; }
		return !conference.isConferenceActive();
	}
	
	public void handleEvent(ConferenceEvent e) {
		setEnabled(hasView());
	}
}
