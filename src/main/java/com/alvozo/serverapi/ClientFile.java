package com.alvozo.serverapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * ClientFile - class takes a file and deflates it into a byte array that
 * can be serialized
 */
public class ClientFile implements Serializable {
    /**
     * Holds the deflate-compressed file bytes. Each getInputStream call inflates them again, so
     * callers always get the uncompressed content.
     */
    private byte[] data;
    String name;
    String path;
    long length;
    long lastModified;

    /**
     * Creates a ClientFile from a File object passed in
     * @param file - File source
     * @param name - Name of the file
     * @param filePath - Path of the file
     */
    public ClientFile(File file, String name, String filePath) {
        this.name = name;
        this.path = filePath;
        // Length and modified time are taken from the File before reading; the InputStream
        // constructor leaves both at 0.
        this.length = file.length();
        this.lastModified = file.lastModified();
        try {
            InputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DeflaterOutputStream deflateStream = new DeflaterOutputStream(baos);
            // Put the file into the deflateStream
            transferData(inputStream, deflateStream);
            baos.flush();
            // Closing the deflater finishes the compressed stream and writes its last block into
            // baos. toByteArray must come after this or the data would be cut short.
            deflateStream.close();  
            this.data = baos.toByteArray();
            inputStream.close();
            baos.close();
        } catch (IOException e) {
            // On failure the trace is printed and construction still completes.
            e.printStackTrace();
        }
    }
    
    /**
     * Creates a ClientFile from an inputStream passed in
     * @param stream - source stream, closed after reading
     * @param name - Name of the file
     * @param filePath - Path of the file
     */
    public ClientFile(InputStream stream, String name, String filePath) {
        this.name = name;
        this.path = filePath;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DeflaterOutputStream deflateStream = new DeflaterOutputStream(baos);
            // Put the file into the deflateStream
            transferData(stream, deflateStream);
            baos.flush();
            deflateStream.close();
            this.data = baos.toByteArray();
            // The caller's stream is closed here only when the copy succeeds.
            stream.close();
            baos.close();
        } catch (IOException e) {
            // Unlike the File constructor, read failures reach the caller as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * getInputStream - get the compressed file as an InflaterInputStream
     * @return inflaterStream - InflaterInputStream used for decompressing
     * @exception IOException
     */
    public InputStream getInputStream() throws IOException {
        // Each call wraps the same byte array in a new stream, so the content can be read any
        // number of times.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(this.data);
        InflaterInputStream inflateStream = new InflaterInputStream(inputStream);
        return inflateStream;
    }
    
    /**
     * getPath - returns the original path in the ClientFile
     * @return original path
     */
    public String getPath() {
        return path;
    }

    /**
     * getName - returns the original name of the file
     * @return original name
     */
    public String getName() {
        return name;
    }
    
    /**
     * length - returns the length of the file in the ClientFile object
     * @return length of the file
     */
    public long length() {
        return length;
    }
    
    /**
     * lastModified - returns the last modified date in milliseconds
     * @return last modified time
     */
    public long lastModified() {
        return lastModified;
    }

    /**
     * Copies to end of stream in 1024-byte chunks and flushes out without closing it. Any
     * exception, including a runtime one, comes out as IOException.
     */
    private void transferData(InputStream in, OutputStream out) throws IOException {
        int bufferSize = 1024;
        byte buf[] = new byte[bufferSize];

        int bytes = 0;
        
        try {
            while ((bytes = in.read(buf, 0, bufferSize)) != -1) {
                out.write(buf, 0, bytes);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.flush();
    }
}
