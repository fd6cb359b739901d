package com.alvozo.serverapi;

import java.io.Serializable;

/**
 * CacheDocumentIndex is a serializable document cache index object that can be
 * saved to a file. This class is package-private.
 */
@SuppressWarnings("serial")
class CacheDocumentIndex implements Serializable {
    private String fileName      = null;
    private String docCacheId    = null;
    private String docCacheDir   = null;
    long size = 0;
    long time = 0;
        
    /**
     * Constructor
     * @param source - Source file
     * @param fileName - original filename
     * @param docCacheId - Document cache ID
     * @param docCacheDir - location of the cached document
     */
    public CacheDocumentIndex (DocumentFile source, String fileName, String docCacheId, String docCacheDir) {
        this.fileName = fileName;
        this.docCacheId = docCacheId;
        this.docCacheDir = docCacheDir;
        time = source.getTimeStamp();
        size = source.getSize();
    }
    
    public long lastModified() {
        return time;
    }
    
    public long length() {
        return size;
    }
    
    public String getFileName () {
        return fileName;
    }
    
    /**
     * setFileName - sets the filename of the source document
     * @param fileName 
     */
    public void setFileName (String fileName) {
        this.fileName = fileName;
    }

    /**
     * getDocCacheID - gets the cache ID of the document
     * @return String - Document cache ID
     */
    public String getDocCacheID () {
        return docCacheId;
    }

    /**
     * setDocCacheID - sets the cache ID for the document
     * @param docCacheId 
     */
    public void setDocCacheID (String docCacheId) {
        this.docCacheId = docCacheId;
    }

    /**
     * getDocCacheDir - gets the document cache directory
     * @return String - Document cache directory
     */
    public String getDocCacheDir () {
        return docCacheDir;
    }

    /**
     * setDocCacheDir - sets the document cache directory
     * @param docCacheDir 
     */
    public void setDocCacheDir (String docCacheDir) {
        this.docCacheDir = docCacheDir;
    }
}
