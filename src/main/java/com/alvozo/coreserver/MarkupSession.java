package com.alvozo.coreserver;

import com.alvozo.markup.MarkupManager;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.serverapi.DocumentFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * This interface outlines the contract expected of all implementations of
 * server side MarkupSessions. Loading and saving markup sessions, working with
 * markups in various formats, etc. are defined by this interface.
 */
public interface MarkupSession {

	/**
	 * Converts a markup document into a MarkupManager and populates the
	 * tracking collections.
	 * 
	 * @param files
	 *            array containing the markup document file to be converted.
	 * @return the MarkupManager populated with the markup from the files. Note
	 *         that more than one file can contain a session that has the same
	 *         ID.
	 */
	public MarkupManager parseFiles(DocumentFile[] files);

	/**
	 * Gets the MarkupManager object associated with this markup session.
	 * 
	 * @return the MarkupManager that contains all of the markup sessions
	 *         associated with this markup session.
	 */
	public MarkupManager getMarkups();

	/**
	 * Returns the name of the current markup document.
	 * 
	 * @return the name of the markup document.
	 */
	public abstract String getMarkupName();

	/**
	 * Sets the name of the markup document.
	 * 
	 * @param name
	 *            the name of the markup document.
	 */
	public abstract void setMarkupName(String name);

	public abstract void saveMarkups(boolean currentOnly, boolean deleteOverridden, String suffix) throws FileNotFoundException, IOException, Exception;

	public abstract void setActive(boolean b) throws FileNotFoundException, IOException, Exception;

	public abstract void loadMarkups(String filename, String suffix, boolean saveLegacyFormat) throws FileNotFoundException, IOException, Exception;

	public abstract byte[] getMarkupsXml() throws IOException;

	public abstract void saveIfNeeded() throws FileNotFoundException, IOException, Exception;

	public abstract Vector loadMarkupsFromFiles(DocumentFile[] files);

	public abstract void setOption(String format);

	public abstract ClientFile[] markupToFiles(int id, String string, String string2) throws FileNotFoundException, IOException;

	public abstract int nextId();

	public abstract boolean isMarkupFile(DocumentFile file);
}
