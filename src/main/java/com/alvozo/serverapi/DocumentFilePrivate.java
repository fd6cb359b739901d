package com.alvozo.serverapi;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

/** 
 * DocumentFilePrivate - this DocumentFile is used to give the DocumentHandler
 * a handle to a file on the server. In some cases it is possible for the
 * file to be local to the DocumentHandler while in other cases it is not.
 * The isLocal method can be called to determine if the document is local to the
 * DocumentHandler. If it is not local, the DocumentHandler can use the inputStream
 * returned by getInputStream to access the file.
 */
public class DocumentFilePrivate extends DocumentFileBase {
    /**
     * Records the host that built this object. isLocal compares it against the host the object is
     * later used on.
     */
    InetAddress inetAddress;
    RemoteInputStream remoteInputStream;

    /**
     * contructor.
     * @param id - this can be set to whatever the DocumentHandler treats as a
     *             file's id.
     * @param name - the name of the original file name
     * @param file - file local to the server
     * @param cprops - customProperties for the document
     * @throws Exception
     */
    public DocumentFilePrivate(Object id,
                               String name, 
                               File file,
                               Properties cprops) throws Exception {
        this.id = id;
        this.name = name;
        this.file = file;
        // Fails construction if the local host name cannot be resolved.
        this.inetAddress = InetAddress.getLocalHost();
        this.properties = cprops;
        // One remote stream is built here and reused by every getInputStream and
        // writeToOutputStream call.
        this.remoteInputStream = new RemoteInputStream(new RemoteStreamImpl(file.toURL()));
        File temp = file;
        this.size = temp.length();
        this.timeStamp = temp.lastModified();

    }

    /**
     * getInputStream - gets the remote inputStream to read the file on the 
     * server
     * @return InputStream
     * @throws Exception
     */
    public InputStream getInputStream() throws Exception {
        // Reopens and returns the same shared instance each time, not a new stream.
        remoteInputStream.open();
        return remoteInputStream;
    }

    public void writeToOutputStream(OutputStream os)throws Exception {
        remoteInputStream.writeToOutputStream(os);
    }

    /**
     * getUrl - not allowed to return a url. 
     * @return null
     */
    public URL getURL()throws Exception{
        return null;
    }

    /**
     * Replaces the size read from the file at construction.
     */
    public void setSize(long lSize) {
        size = lSize;
    }
    
    public void setTimeStamp(long lTimeStamp) {
        timeStamp = lTimeStamp;
    }
    
     /**
     * isLocal - if InetInfo equals the localhost InetInfo, then it is
     * local otherwise it's not
     * @return boolean 
     */
    public boolean isLocal() {
        try {
            // A lookup failure or a different host both count as not local, which sends
            // getLocalFile down the temp-copy path.
            if (!InetAddress.getLocalHost().equals(this.inetAddress)) {
                return false;
            }
        } catch (UnknownHostException une) {
            return false;
        }
        return true;        
    }
}
