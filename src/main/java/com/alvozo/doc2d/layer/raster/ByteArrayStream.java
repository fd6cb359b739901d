/*
 * Reads a byte array as an InputStream, one byte per read() from the index in position; -1 marks
 * the end, and negative bytes are raised by 256 so the byte 0x80 reads as 128.
 */
package com.alvozo.doc2d.layer.raster;

import java.io.IOException;
import java.io.InputStream;

class ByteArrayStream extends InputStream {

    byte[] data;
    int position = 0;

    public ByteArrayStream(byte[] data) {
        this.data = data;
    }

    public int read() throws IOException {
        if (position == data.length) {
            return -1;
        }
        if (position > data.length) {
            throw new IOException("Attempted to read past end of data");
        }
        int temp = data[position++];
        if (temp < 0) temp+=256;
        return temp;
    }
}
