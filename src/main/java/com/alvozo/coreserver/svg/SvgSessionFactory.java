/*
 * Creates SVG markup sessions: each call returns a new SvgDocumentWriter that shares the reader
 * and writer given to the constructor and takes the caller's document handler.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.coreserver.AbstractMarkupSession;
import com.alvozo.coreserver.MarkupSessionFactory;
import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.serverapi.DocumentHandler;

public class SvgSessionFactory implements MarkupSessionFactory
{
	SvgReader reader;
	SvgWriter writer;
	
	public SvgSessionFactory(SvgReader reader, SvgWriter writer)
	{
		this.reader = reader;
		this.writer = writer;
	}
	
	public AbstractMarkupSession create(DocumentHandler documentHandler)
	{
		return new SvgDocumentWriter
		(reader, writer, documentHandler);
	}

	/**
	 * Same as create, but also passes the symbol cache to the new session.
	 */
	public AbstractMarkupSession createWithCache
	(DocumentHandler documentHandler, RemoteSymbolCache symbolStore)
	{
		return new SvgDocumentWriter(reader, writer, documentHandler, symbolStore);
	}
	
}
