package com.alvozo.serverapi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * RemoteStreamImpl - the exported server side of a RemoteInputStream. It reads
 * the stream of a URL on the server.
 */
public class RemoteStreamImpl extends UnicastRemoteObject implements RemoteStream {
    URL url;
    InputStream stream = null;

    /**
     * constructor.
     * @param url - the URL to read
     * @throws RemoteException
     */
    public RemoteStreamImpl(URL url) throws RemoteException {
        super();
        this.url = url;
    }

    public synchronized void open() throws IOException {
        close();
        stream = url.openStream();
    }

    public synchronized byte[] read(int max) throws IOException {
        if (stream == null) {
            open();
        }
        byte[] buffer = new byte[max];
        int count = stream.read(buffer);
        if (count < 0) {
            return null;
        }
        if (count < max) {
            byte[] bytes = new byte[count];
            System.arraycopy(buffer, 0, bytes, 0, count);
            return bytes;
        }
        return buffer;
    }

    public synchronized void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
