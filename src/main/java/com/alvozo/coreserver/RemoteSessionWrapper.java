/*
 * Acts as a serializable client-side proxy for a RemoteSession: it keeps the markup manager, ids
 * and names locally and forwards other calls to the session, catching remote failures and
 * returning null or -1. Calls that produce output from server state first push the local markups
 * and then their change tracker, so the server works on the current client copy. The transient
 * detached flag is true after construction and false after deserialization, and finalize flushes
 * the event sink only in the second case.
 */
package com.alvozo.coreserver;

import com.alvozo.cache2.Document2;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.SymbolCache;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.util.Status;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Set;
import java.util.Vector;

class RemoteSessionWrapper implements RemoteSessionApi, Serializable {

	RemoteSession session;
	Document2 eventSink;
	MarkupManager markups;
	Set markupIds;
	String markupName;
	String sessionName;
	boolean enabled;
	/**
	 * Being transient, this is not written out; readObject sets it to false on the receiving side.
	 */
	transient boolean detached;
	SymbolCache settings;

	public RemoteSessionWrapper(RemoteSession session, Document2 eventSink, MarkupManager markups, Set markupIds, String markupName, String sessionName) {
		this.session = session;
		this.eventSink = eventSink;
		this.markups = markups;
		this.markupIds = markupIds;
		this.markupName = markupName;
		this.sessionName = sessionName;
		detached = true;
		enabled = true;
	}

	public Document2 getEventSink() {
		return eventSink;
	}

	public String getMarkupName() {
		return markups.getTitle();
	}

	public MarkupManager getMarkups() {
		return markups;
	}

	public Vector filesToMarkups(ClientFile[] files) {
		Vector session1 = null;
		try {
			session1 = session.filesToMarkups(files);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return session1;
	}

	public ClientFile[] markupToFiles(int id, String name, String format) {

		ClientFile[] files = null;
		try {
			// Markups go first, and the listener is then taken from those markups, so the server
			// sees both before building the files.
			pushMarkups();
			pushListener();
			files = session.markupToFile(id, name, format);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return files;
	}

	public byte[] getMarkupsXml() {
		byte[] result = null;
		try {
			pushMarkups();
			pushListener();
			result = session.markupsToXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public MarkupManager importMarkupsXml(byte[] xml, boolean newMarkups) {
		try {
			// The returned manager replaces the local one; on a RemoteException the previous
			// manager is kept and returned.
			markups = session.markupsFromXML(xml, newMarkups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return markups;
	}

	public int newSessionId() {
		// Stays -1 when the remote call fails.
		int ID = -1;
		try {
			ID = session.newSessionID();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ID;
	}

	public void notifyDocumentHandler(String notification, String docName, String sessionName, String tookitData, String message) {
		try {
			session.notifyDocumentHandler(notification, docName, sessionName, tookitData, message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public Set getMarkupIds() {
		return markupIds;
	}

	public String getSessionName() {
		return markupName;
	}

	public String getDocumentName() {
		return sessionName;
	}

	public void release() {
		session = null;
		eventSink.flush();
	}

	public void saveMarkups(boolean single, String suffix, String key) throws Exception {
		try {
			pushMarkups();
			pushListener();
			// The pushes always happen, but the save only runs when the id set holds the string
			// "markup".
			if (!getMarkupIds().contains("markup"))
				return;
			if (session != null) {
				session.saveMarkups(single, suffix, key);
				// The tracker is cleared only after the remote save returns without an exception.
				markups.getServer().clearAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is printed and rethrown, so callers still see it.
			throw e;
		}
	}

	public Object handleMessage3(Object handleMessage3) {
		Object handleMessage = null;
		try {
			handleMessage = session.handleMessage(handleMessage3);
		} catch (Exception e) {
			// Any failure is logged at level 1 and reported as null, the same as a null reply.
			Status.log(1, "Exception in handleMessage()");
			return null;
		}
		return handleMessage;
	}

	protected void finalize() {
		if (!detached) {
			eventSink.flush();
			session = null;
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		inputStream.defaultReadObject();
		detached = false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public SymbolCache getSettings() {
		return this.settings;
	}

	public void setSettings(SymbolCache settings) {
		this.settings = settings;
	}

	public void pushMarkups() throws Exception {
		try {
			session.setMarkupsServerSide(markups);
		} catch (Exception e) {
			// Only the message survives; the original exception type and stack trace are dropped.
			throw new Exception(e.getMessage());
		}
	}

	public void pushListener() throws Exception {
		try {
			MarkupStateTracker listener = markups.getServer();
			session.setListenerServerSide(listener);
		} catch (RemoteException e) {
			throw new Exception(e.getMessage());
		}
	}

	public String getVersion() throws RemoteException {
		return session.getIMVersion();
	}
}
