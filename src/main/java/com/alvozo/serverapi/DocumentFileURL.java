package com.alvozo.serverapi;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/** 
 * DocumentFileURL - this DocumentFile is used to give the DocumentHandler
 * a handle to a document reachable by URL. 
 */
public class DocumentFileURL extends DocumentFileBase {
    URL url;
    
    /**
     * contructor.
     * @param id - this can be set to whatever the DocumentHandler treats as a
     *             document's id.
     * @param name - the name of the original file name
     * @param url - url of the document
     * @param cprops - customProperties for the document
     * @throws Exception
     */
    public DocumentFileURL(Object id, String name, URL url, Properties cprops) throws Exception {
        this.id = id;
        this.url = url;
        this.name = name;
        this.file = null;
        this.properties = cprops;
    }

    /**
     * getInputSteam - opens a stream on the URL
     * @return InputStream of the URL
     * @throws Exception
     */
    public InputStream getInputStream()throws Exception{
        return url.openStream();
    }
    
    /**
     * getUrl - gets the document's URL
     * @return the URL of the document
     */
    public URL getURL()throws Exception{
        return url;
    }
    
     /**
     * isLocal - this is definetly not a localFile
     * @return false
     */
    public boolean isLocal() {
        return false;
    }
}
