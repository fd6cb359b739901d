package com.alvozo.serverapi;

import java.io.IOException;
import java.rmi.Remote;

/**
 * RemoteStream - the remote side of a RemoteInputStream: reads a stream on
 * the server chunk by chunk.
 */
public interface RemoteStream extends Remote {
    /**
     * open - (re)opens the stream at its start
     */
    public void open() throws IOException;

    /**
     * read - reads the next bytes of the stream
     * @param max the most bytes to read
     * @return the bytes read, or null at the end of the stream
     */
    public byte[] read(int max) throws IOException;

    /**
     * close - closes the stream
     */
    public void close() throws IOException;
}
