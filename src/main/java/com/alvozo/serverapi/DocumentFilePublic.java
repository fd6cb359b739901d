package com.alvozo.serverapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/** 
 * DocumentFilePublic - this DocumentFile is used to give the DocumentHandler
 * a handle to a file on the server, but instead of the DocumentHandler getting
 * a remote input stream, the DocumentHandler gets a regular local File and
 * can process it as a local file. 
 */
public class DocumentFilePublic extends DocumentFileBase {
    /**
     * contructor.
     * @param id - this can be set to whatever the DocumentHandler treats as a
     *             file's id.
     * @param name - the name of the original file name
     * @param file - file local to the server
     * @param properties - customProperties for the document
     * @throws Exception
     */
    public DocumentFilePublic(Object id, 
                              String name, 
                              File file, 
                              Properties properties) throws Exception {
        this.id = id;
        this.name = name;
        this.file = file;
        this.properties = properties;
        // Size and time are read once here, so later changes to the file are not reflected.
        File temp = file;
        this.size = temp.length();
        this.timeStamp = temp.lastModified();
    }

    /**
     * getUrl - not allowed to return a url. 
     * @return null
     */
    public URL getURL()throws Exception{
        return null;
    }

    /**
     * isLocal - this is always a localFile
     * @return true
     */
    public boolean isLocal() {
        // Because this always returns true, getLocalFile returns the original file and never makes
        // a temp copy.
        return true;
    }

    /**
     * getInputStream - get an input stream to access the file. This should
     * only be used when the file really isLocal.
     */
    public InputStream getInputStream() throws Exception {
        // Opens a new stream on every call, and the caller must close it.
        return new FileInputStream(file);
    }
}
