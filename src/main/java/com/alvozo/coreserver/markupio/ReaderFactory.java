/*
 * Session factory that builds MarkupExporter sessions, each sharing the one document reader and
 * writer given to the constructor.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.coreserver.AbstractMarkupSession;
import com.alvozo.coreserver.MarkupSessionFactory;
import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.serverapi.DocumentHandler;

public class ReaderFactory implements MarkupSessionFactory {
 
	MarkupDocumentReader namespace;
	MarkupWriter provider;
	
	public ReaderFactory(MarkupDocumentReader namespace, MarkupWriter provider) {
        this.namespace = namespace;
        this.provider = provider;
        
    }
    
     /**
      * Creates a session without a symbol cache.
      */
    public AbstractMarkupSession create(DocumentHandler handler) {
        return new MarkupExporter(namespace, provider, handler);
    }
    
    /**
     * Like create, but also passes the remote symbol cache to the exporter, which create leaves
     * out.
     */
    public AbstractMarkupSession createWithCache(DocumentHandler handler, RemoteSymbolCache cache) {
        return new MarkupExporter(namespace, provider, handler, cache);
    }
}
