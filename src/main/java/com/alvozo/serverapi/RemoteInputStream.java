package com.alvozo.serverapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * RemoteInputStream - an InputStream over a stream on the server. It travels
 * with its DocumentFile and reads the server's stream through a RemoteStream,
 * chunk by chunk.
 */
public class RemoteInputStream extends InputStream implements Serializable {
    /**
     * Each remote read asks for at most 64 KiB (65536 bytes), so a large stream costs one remote
     * call per chunk.
     */
    static final int CHUNK = 64 * 1024;

    RemoteStream remoteStream;
    /**
     * Transient, so a deserialized copy starts with no buffer at position 0 and fetches its first
     * chunk on the first read.
     */
    transient byte[] buffer = null;
    transient int position = 0;

    /**
     * constructor.
     * @param remoteStream - the remote stream to read
     */
    public RemoteInputStream(RemoteStream remoteStream) {
        this.remoteStream = remoteStream;
    }

    /**
     * open - (re)opens the remote stream at its start
     * @throws IOException
     */
    public void open() throws IOException {
        remoteStream.open();
        buffer = null;
        position = 0;
    }

    /**
     * fill - makes sure the buffer has bytes to read
     * @return false at the end of the stream
     */
    private boolean fill() throws IOException {
        // A loop, not an if, so a chunk of zero bytes is skipped; only null ends the stream.
        while (buffer == null || position >= buffer.length) {
            buffer = remoteStream.read(CHUNK);
            position = 0;
            if (buffer == null) {
                return false;
            }
        }
        return true;
    }

    public int read() throws IOException {
        if (!fill()) {
            return -1;
        }
        // The mask turns the bytes -128..-1 into 128..255, so -1 means only the end of the stream.
        return buffer[position++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // Copies no further than the current chunk, so a caller may get fewer than len bytes even
        // before the end.
        int count = Math.min(len, buffer.length - position);
        System.arraycopy(buffer, position, b, off, count);
        position += count;
        return count;
    }

    public void close() throws IOException {
        remoteStream.close();
        buffer = null;
        position = 0;
    }

    /**
     * writeToOutputStream - writes the whole remote stream to the OutputStream
     * @param os - the OutputStream to write to
     * @throws IOException
     */
    public void writeToOutputStream(OutputStream os) throws IOException {
        // Reopens at the start whatever was read before, and reads the remote stream directly,
        // past the buffer; the stream is closed even when writing fails.
        open();
        try {
            byte[] bytes;
            while ((bytes = remoteStream.read(CHUNK)) != null) {
                os.write(bytes);
            }
        }
        finally {
            close();
        }
    }
}
