package com.alvozo.serverapi;

import java.rmi.Remote;
import java.util.Properties;

/**
 * The DocumentHandlerFactory creates the DocumentHandler of each viewing
 * session. The core server looks one up at DocumentHandler.Name, or uses
 * the built-in StandardServerAPI.
 */
public interface DocumentHandlerFactory extends Remote {

    /**
     * Creates the DocumentHandler of a viewing session.
     * @param settings - the session settings sent by the client
     * @param log - receives the events of the session
     * @param files - the files sent by the client
     * @return DocumentHandler - the handler of the session
     */
    public DocumentHandler createDocumentHandler(Properties settings, Logger log, ClientFile[] files) throws Exception;

    /**
     * Creates a DocumentHandler without a document, used for the cache
     * objects that are shared by the documents, such as fonts.
     * @param settings - the settings, or null
     * @return DocumentHandler - the handler
     */
    public DocumentHandler createDocumentHandler(Properties settings) throws Exception;
}
