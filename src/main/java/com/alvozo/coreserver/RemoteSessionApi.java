package com.alvozo.coreserver;

import com.alvozo.cache2.Document2;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.SymbolCache;
import com.alvozo.serverapi.ClientFile;

import java.rmi.RemoteException;
import java.util.Set;
import java.util.Vector;

/**
 * The RemoteSessionAPI interface represents the local server public API for
 * managing client connections.
 * 
 */
public interface RemoteSessionApi {

	/**
	 * Returns the event sink of the session.
	 * 
	 * @return the Document through which markup change events are forwarded
	 *         to the client.
	 */
	public Document2 getEventSink();

	/**
	 * Returns the entire set of markups currently in the session..
	 * 
	 * @return the MarkupManager object containing the full markup set.
	 */
	public MarkupManager getMarkups();

	/**
	 * Converts an array of client markup files into the corresponding server
	 * resident markups.
	 * 
	 * @param list
	 *            the client markup files.
	 * @return a vector of markup sessions.
	 */
	public abstract Vector filesToMarkups(ClientFile[] list);

	/**
	 * Converts a markup session residing on the server into a number of client
	 * files in the format indicated.
	 * 
	 * @param format
	 *            the requested format.
	 * @return a ClientFile array containing one or more files representing the
	 *         markyp session in the specified file format.
	 */
	public abstract ClientFile[] markupToFiles(int id, String name, String format);

	/*
	 * Retrieve all the current markups in XML format
	 */
	public abstract byte[] getMarkupsXml();

	/*
	 * used to import markups server side
	 */
	public abstract MarkupManager importMarkupsXml(byte[] xml, boolean newMarkups);

	/*
	 * Obtains the next unique session identifier for us with this session.
	 */
	public abstract int newSessionId();

	/*
	 * Use this method to notify the DocumentHandler of events such as
	 * unlocking.
	 */
	public abstract void notifyDocumentHandler(String notification, String docName, String sessionName, String tookitData, String message);

	/**
	 * Returns the set of markup identifiers currently associated with the
	 * session.
	 * 
	 * @return the Set object containing the current markup identifiers.
	 */
	public Set getMarkupIds();

	/**
	 * Returns the name of the current session.
	 * 
	 * @return the current session name.
	 */
	public String getSessionName();

	/**
	 * Returns the unique name of the document from which this session was
	 * created.
	 * 
	 * @return the unique name of the document associated with this session.
	 */
	public String getDocumentName();

	/**
	 * Indicates that the client is finished with the session, clean up is dont
	 * on the server side.
	 */
	public abstract void release();

	/*
	 * Used to save markup server side
	 */
	public abstract void saveMarkups(boolean saveLegacy, String suffix, String key) throws Exception;

	public abstract Object handleMessage3(Object message);

	public abstract void setEnabled(boolean enabled);

	public abstract boolean isEnabled();

	public abstract void setSettings(SymbolCache settings);

	public abstract SymbolCache getSettings();

	public abstract String getVersion() throws RemoteException;

	public abstract String getMarkupName() throws RemoteException;

	/**
	 * Pushes the markups to the server.
	 * 
	 * @throws Exception
	 */
	public abstract void pushMarkups() throws Exception;

	/**
	 * Pushes a markup listener to the server to track changes in markups on the
	 * client side.
	 * 
	 * @throws Exception
	 */
	public abstract void pushListener() throws Exception;

}
