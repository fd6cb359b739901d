package com.alvozo.client;

import com.alvozo.doc.DocumentView;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

/**
	action to respond to the selection of the "Open file" menu item
*/
class OpenFilesAction extends ViewPanelAction {
	FileChooserDialog fileChooser = null;
	
	/**
	 * Creates an new action to handle the "open files" menu item.
	 * 
	 * @param cafe the user interface
	 */
	public OpenFilesAction(ViewCafe cafe, ToolManager tm) {
		super(cafe,tm);
		setEnabled(true);
	}
	
	protected boolean hasView() { return true; }
	
	public void actionPerformed(ActionEvent e) {
		boolean docOnly = false;
		commitSelection();
		if(viewPanelManager.getActiveView() == null) {
			docOnly = true;
		} else {
			// The chooser is limited to documents when no view is active or the active view shows
			// a DocumentView.
			if((viewPanelManager.getActiveView().getView() instanceof DocumentView)) {
				docOnly = true;
			} else {
				docOnly = false;
			}
		}

		// Created once and reused on later invocations.
		if(fileChooser == null) {
			fileChooser = new FileChooserDialog(cafe,null,null);
		}

		File[] files = fileChooser.openFiles(docOnly);
		if (files != null) {
			ClientFile[] cpf = new ClientFile[files.length];
			StringBuffer sbuf = new StringBuffer();
			for (int i=0;i<files.length;i++) {
				String name = files[i].getName();
				String dir = files[i].getPath();
				// Strips the file name to leave the path prefix with its separator, so
				// "/a/b/c.txt" gives dir "/a/b/".
				dir = dir.substring(0,dir.length()-name.length());
				if (i > 0) { sbuf.append(";"); }
				sbuf.append(dir+name);
				cpf[i] = new ClientFile(files[i],name,dir);
			}
				
			//
			// pass the full pathnames of the chosen files as
			// "OriginalFiles" together with the "NewSessionsLocal"
			// setting
			//
			Properties props = new Properties();
			props.setProperty("OriginalFiles",sbuf.toString());
			Object nslValue = viewPanelManager.getProperty("NewSessionsLocal");
			String nsl = nslValue == null ? null : nslValue.toString();
			// An unset setting is passed as "false".
			if (nsl == null) { props.setProperty("NewSessionsLocal","false"); }
			else { props.setProperty("NewSessionsLocal",nsl); }
			FileLoadThread fst = new FileLoadThread(cafe.getApi(),cafe,props,cpf);
			// Loading runs on its own thread, so this method does not wait for it.
			fst.start();
		}
	}
}
