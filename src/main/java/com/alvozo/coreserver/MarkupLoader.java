package com.alvozo.coreserver;

import com.alvozo.cache2.Document2;
import com.alvozo.serverapi.DocumentHandler;

import java.util.Map;
import java.util.Properties;

/**
 * Loads documents, together with their markups, from a set of files.
 */
public interface MarkupLoader {
    /**
     * Loads a document from the given set of parameters.
     * @return loaded document or null if the loader can't support any of the files.
     */
    public Document2 loadDocument(Properties sessionProperties, Properties loadProperties, String[] pathnames, Properties[] fileProperties, String edition, boolean mdi, boolean useCache, IndexSelection selection, Map mapx, DocumentHandler documentHandler, XrefResolver resolver) throws UnsupportedFileFormatException, Exception;

    /**
     * Returns the priority of this loader.
     */
    public int getPriority();

    /**
     * Whether the loader accepts the given properties.
     */
    public boolean accepts(Properties props);

    /**
     * Resets the loader.
     */
    public void reset();
}
