/*
 * Declares the operations of a session object that is reached over RMI. Extending Remote and
 * declaring RemoteException on every method lets an exported implementation be called from another
 * JVM, with network failures surfacing as that exception.
 */
package com.alvozo.coreserver;

import com.alvozo.markup.MarkupManager;
import com.alvozo.serverapi.ClientFile;

import java.rmi.RemoteException;
import java.util.Vector;

public interface RemoteSession extends java.rmi.Remote {

	public void setMarkupsServerSide(MarkupManager markups) throws java.rmi.RemoteException;

	public void setListenerServerSide(MarkupStateTracker listener) throws java.rmi.RemoteException;

	public void saveMarkups(boolean saveDoc, String docGroup, String docName) throws java.rmi.RemoteException;

	/**
	 * Message and reply are plain Objects, so each must be serializable or itself remote for RMI
	 * to carry it.
	 */
	public Object handleMessage(Object message) throws java.rmi.RemoteException;

	public Vector filesToMarkups(ClientFile[] files) throws java.rmi.RemoteException;
	
	public byte[] markupsToXML() throws RemoteException;
	
	public MarkupManager markupsFromXML(byte[] data, boolean force) throws RemoteException;
	
	public int newSessionID() throws RemoteException;

	public ClientFile[] markupToFile(int index, String group, String name) throws java.rmi.RemoteException;

	public void notifyDocumentHandler(String msgType, String text, String keyText, String group, String name)
		throws java.rmi.RemoteException;
		
	public String getIMVersion() throws RemoteException;

}
