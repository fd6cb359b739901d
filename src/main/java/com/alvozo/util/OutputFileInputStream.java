package com.alvozo.util;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OutputFileInputStream extends InputStream {
    /*
    Wraps an existing InputStream.  Any bytes read
    through this wrapper are written to the file represented
    by the given filename.  The writing is performed in
    binary mode.  The file will be created if it doesn't
    exist, and will be overwritten if it does.
     */
    InputStream source;
    FileOutputStream output;

    public OutputFileInputStream(InputStream src, String filename) throws IOException {
        source = src;
        output = new FileOutputStream(filename);
    }

    public int read() throws IOException {
        byte[] bt = {0};
        int x;
        try {
            x = source.read();
            bt[0] = (byte) x;
        } catch (EOFException e) {
            return -1;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        if (x != -1)
            output.write(bt, 0, 1);
        return x;
    }

    public int read(byte[] buff, int ofst, int siz) throws IOException {
        int act = 0;
        try {
            act = source.read(buff, ofst, siz);
        } catch (EOFException e) {
            return -1;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        if (act > 0)
            output.write(buff, ofst, act);
        return act;
    }

    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    public void close() throws IOException {
        source.close();
        output.close();
    }
}
