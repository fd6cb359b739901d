/*
 * Lets the user pick one or more markup session files, converts them through the active panel's
 * server into markup sessions and adds each one to the markup manager. Each session is added
 * disabled, and its symbol elements get the server's settings as loader. The last session becomes
 * the active panel's current session and is announced to the view. The file filter is SVG or XMS
 * depending on markupFormat, which the MarkupFileFormat parameter overrides.
 */
package com.alvozo.client;

import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.SymbolElement;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.util.SVGFilter;
import com.alvozo.util.XMSFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
	action to respond to the selection of the open markup sessions menu item.
*/
class OpenMarkupAction extends ViewPanelAction {
	FileChooserDialog fileChooser = null;
	GuiBuilder strings;
	String title;
	FileFilter filter;
	
	
	public OpenMarkupAction(ViewCafe cafe, GuiBuilder strings,ToolManager tm) {
		super(cafe,tm);
		this.strings = strings;
		title = strings.getStringOrDefault("Dialog.OpenMarkupSessions.Title","Open Sessions");
		String parameter = cafe.getParameter("MarkupFileFormat",null);
		if( parameter != null) {
			markupFormat = parameter;
		}
		if(markupFormat.equalsIgnoreCase("svg")) {
			filter = new SVGFilter(cafe.guiBuilder);
		} else {
			filter = new XMSFilter(cafe.guiBuilder);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		commitSelection();
		// The chooser is built on first use and reused afterwards.
		if(fileChooser == null) {
			fileChooser = new FileChooserDialog(cafe,title,filter);
		}

		File[] files = fileChooser.openFiles(true);
		if (files != null) {
			ClientFile[] cfs = new ClientFile[files.length];
			for (int i=0;i<files.length;i++) {
				String name = files[i].getName();
				String dir = files[i].getPath();
				activeViewPanel.removeTempFile(dir);
				// Strips the file name from the full path, keeping the directory with its trailing
				// separator: "/tmp/a.xms" minus "a.xms" gives "/tmp/".
				dir = dir.substring(0,dir.length()-name.length());
				cfs[i] = new ClientFile(files[i],name,dir);
			}
			RemoteSessionApi api = activeViewPanel.getServer();
			MarkupManager mm = api.getMarkups();
			Vector mss = api.filesToMarkups(cfs);
			MarkupSession ms = null;
			for (int i=0;i<mss.size();i++) {
				ms = (MarkupSession)mss.get(i);
				ms.setEnabled(false);
				// Pairs the i-th session with the i-th chosen file.
				ms.setFile(files[i]);
				//
				// look for symbols
				//
				MarkupRoot[] rts = ms.getMarkups();
				for (int j=0;j<rts.length;j++) {
					MarkupObject[] objs = rts[j].getChildren();
					for (int k=0;k<objs.length;k++) {
						if (objs[k] instanceof SymbolElement) {
							SymbolElement se = (SymbolElement)objs[k];
							se.setLoader(api.getSettings());
						}
					}
				}
				mm.addSession(ms);
			}
			//
			// set the current session to the last session opened
			//
			if (ms != null) {
				mm.setSessionFor(activeViewPanel,ms);
				notifyView("OpenMarkupSession",ms.getName());
				view.getComponent().repaint();
			}
		}
	}
}
