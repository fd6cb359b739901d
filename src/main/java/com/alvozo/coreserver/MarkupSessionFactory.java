package com.alvozo.coreserver;

import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.serverapi.DocumentHandler;

/*
 * This interface allows the generation of appropriate MarkupSession
 * instances.
 * 
 */
public interface MarkupSessionFactory {
	/*
	 * Generates the appropriate MarkupSession instance for cases that do not
	 * need to support symbol libraries.
	 * 
	 * @param documentHandler the DocumentHandler instance to use for storing
	 * markups and getting information about permissions and names.
	 * 
	 * @return the generated AbstractMarkupSession instance.
	 */
	public AbstractMarkupSession create(DocumentHandler documentHandler);

	/*
	 * Creates an AbstractMarkupSession that can support symbol libraries.
	 * 
	 * @param documentHandler the DocumentHandler used to store and retrieve
	 * other information related to the markup session.
	 * 
	 * @param cache the RemoteSymbolCache to be used to handle the symbol
	 * libraries for this MarkupSession
	 * 
	 * @return the generated AbstractMarkupSession instance.
	 */
	public AbstractMarkupSession createWithCache(DocumentHandler documentHandler, RemoteSymbolCache cache);
}
