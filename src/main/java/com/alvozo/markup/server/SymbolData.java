package com.alvozo.markup.server;

import com.alvozo.util.XXDecoderInputStream;
import com.alvozo.util.XXEncoderOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * The bytes of a symbol file, in the xx-encoded text form that a markup file
 * stores in its SymbolData elements.
 */
public class SymbolData implements Serializable {
    private byte[] bytes;

    public SymbolData() {
        bytes = new byte[0];
    }

    public SymbolData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** Reads the bytes from their xx-encoded text form */
    public void parse(String text) throws IOException {
        InputStream in = new XXDecoderInputStream(
            new ByteArrayInputStream(text.getBytes("US-ASCII")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        bytes = out.toByteArray();
    }

    /** Returns the bytes in xx-encoded text form, one line per 45 bytes */
    public String serialize() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XXEncoderOutputStream xx = new XXEncoderOutputStream(out);
        xx.write(bytes);
        xx.flush();
        xx.close();
        return out.toString("US-ASCII");
    }
}
