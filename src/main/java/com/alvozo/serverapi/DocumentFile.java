package com.alvozo.serverapi;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Interface for managing Document Files on the client and the server so that
 * instead of using a File Class the DocumentHandler can use DocumentFile and
 * have it still work in a server or client environment.
 */
public interface DocumentFile {
    
    /**
     * Gets the Id of the DocumentFile object
     * @return - Object - User defined id 
     */
    public Object getId();
    
    /**
     * Gets the name of the DocumentFile object
     * @return - String - original filename 
     */
    public String getName();

    /**
     * Gets an inputStream from the DocumentFile object
     * @return InputStream 
     * @throws Exception
     */
    public InputStream getInputStream()throws Exception;
    
    /**
     * Writes the content of the document to the OutputStream
     * @param os - OutputStream
     * @throws Exception
     */
    public void writeToOutputStream(OutputStream os)throws Exception;
    
    /**
     * Gets the URL for the document
     * @return - URL of the Document
     * @throws Exception
     */
    public URL getURL()throws Exception;
    
    /**
     * Gets a local File representation of the source.
     * @return - File
     * @throws Exception
     */
    public File getLocalFile()throws Exception;
    
    /**
     * Gets the Properties for the DocumentFile object 
     * @returns Properties
     */
    public Properties getProperties();

    /**
     * Cleans up any temp files used to hold a temp copy of the file.
     * This should be called when the file is no longer in use.
     */
    public void cleanup();

    /** 
     * Returns the length of the file. Returns 0 if the length is not supported.
     * @returns - long - length of the file
     */
    public long getSize();

    /**
     * Gets the timeStamp of the file. This value is numeric and represents
     * the time or version of the file. Returns 0 if the timestamp is not
     * supported.
     * @returns - the time stamp for the file.
     */
    public long getTimeStamp();

    /**
     * Gets whether or not the DocumentFile is local to the caller. A File
     * can be used instead of an inputStream if this method returns true.
     * @return - boolean isLocal
     */
    public boolean isLocal();
}
