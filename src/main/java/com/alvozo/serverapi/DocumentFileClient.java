package com.alvozo.serverapi;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * DocumentFileClient - contains a ClientFile object which holds a deflated
 * byte array representing the file.
 */
public class DocumentFileClient extends DocumentFileBase {
    ClientFile clientFile;
    
    /**
     * Constructor
     * @param id - User defined id, used as a file path
     * @param name - orginial filename 
     * @param clientFile - ClientFile object
     * @param cprops - customProperties for the document
     * @throws Exception
     */
    public DocumentFileClient(Object id, 
                              String name, 
                              ClientFile clientFile, 
                              Properties cprops) throws Exception {
        this.id = id;
        this.clientFile = clientFile;
        this.name = name;
        this.file = null;
        this.properties = cprops;
        File temp = new File((String)id);        
        this.size = temp.length();
        if (this.size == 0) {
            this.size = Long.valueOf(cprops.getProperty("ClientFileLength","0")).longValue();
        }
        this.timeStamp = temp.lastModified();
        if (this.timeStamp == 0) {
            this.timeStamp = Long.valueOf(cprops.getProperty("ClientFileLastModified","0")).longValue();
        }
    }

    /**
     * getURL - no URL is available for a client file
     * @return null
     */
    public URL getURL()throws Exception{
        return null;
    }

    /**
     * getInputStream - gets an inputStream to read the file
     * @return InflaterInputStream
     * @exception Exception
     */
    public InputStream getInputStream()throws Exception {
        return clientFile.getInputStream();
    }

    /**
     * isLocal - this DocumentFileClient is definetly not local
     * @return false
     */
    public boolean isLocal() {
        return false;
    }

    /**
     * setClientFile - set a new clientFile.
     */
    public void setClientFile(ClientFile clientFile) {
        this.clientFile = clientFile;
    }
    
    /**
     * cleanup - cleans up the reference to the clientFile
     */
    public void cleanup() {
        super.cleanup();
        clientFile = null;
    }
}
