package com.alvozo.coreserver;

import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupSession;
import com.alvozo.serverapi.DocumentFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Parses the input from a DocumentFile into a markup session.
 */
public interface MarkupLoader2 {

	/**
	 * Parses a DocumentFile and generates an array of MarkupSession objects.
	 * 
	 * @param file
	 *            the file from which the markups are to be parsed.
	 * @param options
	 *            any configuration options for the parser.
	 * @param session
	 *            the markup session requesting the parse.
	 * @return the parsed markup sessions.
	 */
	public MarkupSession[] parseFile(DocumentFile file, Map options, AbstractMarkupSession session);

	/**
	 * Parses an InputStream and adds the markups to the MarkupManger.
	 * 
	 * @param is
	 *            the input stream from which the markups are to be parsed.
	 * @param mgr
	 *            the manager to which the markups should be added.
	 * @param options
	 *            any configuration options for the parser.
	 * @param session
	 *            the markup session requesting the parse.
	 * @return a markup manager to which the parsed markups have been added.
	 * @throws IOException
	 */
	public MarkupManager parseStreamInto(InputStream is, MarkupManager mgr, Map options, AbstractMarkupSession session) throws IOException;

	/**
	 * Parses an InputSteam and generates a array of MarkupSession objects.
	 * 
	 * @param is
	 *            the input stream from which the markups are to be parsed.
	 * @param options
	 *            any configuration options for the parser.
	 * @param session
	 *            the markup session requesting the parse.
	 * @return the parsed markup sessions.
	 * @throws IOException
	 */
	public MarkupSession[] parseStream(InputStream is, Map options, AbstractMarkupSession session) throws IOException;
}
