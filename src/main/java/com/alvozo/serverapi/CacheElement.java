package com.alvozo.serverapi;

import java.io.File;

/**
 * CacheElement - package-private class to represent a single cached object 
 */
class CacheElement implements Comparable {
    /** File object */
    File element;

    /** Size of the object */
    long size;

    /** TimeStamp  */
    long timestamp;

    /**
     * Constructor
     * @param element - File object of the cached object
     * @param size - size of the object
     * @param timestamp - Time the object was cached
     */
    CacheElement(File element, long size, long timestamp) {
        this.element = element;
        this.size = size;
        this.timestamp = timestamp;
    }

    /**
     * getElement - gets the File object for the cached file 
     * @return File object
     */
    File getElement() {
        return this.element;
    }

    /**
     * getSize - gets the size of the cached object
     * @return size 
     */
    long getSize() {
        return this.size;
    }

    /**
     * getTimestamp - gets the timeStamp of the cached object
     * @return timeStamp of when the object was cached 
     */
    long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Compare one CacheElement to another. This is done so that the documents
     * can be sorted with the oldest being first.
     */
    public int compareTo(Object obj) {
        CacheElement element = (CacheElement) obj;
        if (element.getTimestamp() == timestamp) {
            return 0;
          } else if (element.getTimestamp() > timestamp) {
            return -1;
          } else {
            return 1;
          }
    } 
}
