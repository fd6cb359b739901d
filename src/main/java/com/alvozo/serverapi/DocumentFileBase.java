package com.alvozo.serverapi;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * DocumentFileBase - base class for all DocumentFile objects. This class holds
 * methods and variable accessors for the basic properties of a DocumentFile.
 */
@SuppressWarnings("serial")
public abstract class DocumentFileBase implements Serializable, DocumentFile {
    /**
     * Subclass constructors set these fields directly. A size or timeStamp left at 0 means the
     * value is not supported.
     */
    Object id;
    String name;
    File file;
    File tempDir;
    File tempFile = null;
    String path = null;
    Properties properties;
    long size = 0;
    long timeStamp = 0;

    /**
     * getId - returns the id of this DocumentFile
     */    
    public Object getId() {
        return id;
    }

    /**
     * getName - gets the name of the DocumentFile as it was sent
     * @return String filename
     */    
    public String getName() {
        return name;
    }

    /**
     * writeToOutputSteam - write the contents of the DocumentFile to outputStream
     * @param oStream - OutputStream for the DocumentFile 
     * @throws Exception
     */    
    public void writeToOutputStream(OutputStream oStream) throws Exception {
        InputStream iStream = null;
        if (this instanceof DocumentFileClient){
            iStream = ((DocumentFileClient)this).getInputStream();
        } else {
            iStream = getInputStream();
        }
        // Copies in 262144-byte (256 * 1024) chunks. An EOFException ends the copy like a normal
        // end of stream. The input stream is closed, but the caller's output stream is not.
        byte[] bBuffer = new byte[256 * 1024];
        int iBytesRead = 0;
        while (iBytesRead != -1) {
            try {
                iBytesRead = iStream.read(bBuffer);
                if (iBytesRead != -1) {
                    oStream.write(bBuffer,0,iBytesRead);
                }
            } catch (EOFException eof) {
                iStream.close();
                return;
            }
        }
        iStream.close();
    }
    
    /**
     * getLocalFile - gets the local file to the DocumentHandler, copying the
     * content to a temp file if the document is not local
     * @return local File
     * @throws Exception
     */    
    public File getLocalFile()throws Exception {
        // A local document hands back its own file, so no copy is made and cleanup never touches
        // it.
        if (isLocal())
            return file;
            
        // The temp directory is found once, as the parent of a throwaway temp file. Later calls
        // reuse that path.
        if (path == null) {
            tempDir = File.createTempFile("abc","xyz");
            path = tempDir.getParent();
            tempDir.delete();
        } 
        // Deleting the previous copy means repeated calls leave at most one temp file.
        if (tempFile != null) {
            tempFile.delete();
        }

        String fileName = name;
        // Keeps only the part after the last '/' or '\'. For example, "a/b\c.txt" has '/' at 1 and
        // '\' at 3, so the name becomes "c.txt". The name must not be null.
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (index != -1) {
            fileName = name.substring(index+1);
        }
        tempFile = new File(path,fileName);
        // The file is also removed at JVM exit in case cleanup is never called.
        tempFile.deleteOnExit();
        OutputStream oStream = new FileOutputStream(tempFile);
        writeToOutputStream(oStream);
        oStream.close();
        return tempFile;
    }
    
    /**
     * getProperties - gets the properties with which it was initialized
     * @return Properties
     */    
    public Properties getProperties() {
        return properties;
    }

    /**
     * cleanup - cleans up any temporary copies of the file created
     */    
    public void cleanup() {
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    /**
     * finalize - does nothing
     */    
    public void finalize() {
    }

    /**
     * getSize - gets the size of the DocumentFile 
     */    
    public long getSize() {
        return size;
    }

    /**
     * getTimeStamp - gets the time stamp of the DocumentFile
     * @return time stamp
     */    
    public long getTimeStamp() {
        return timeStamp;
    }
   
}
