package com.alvozo.doc2d.layer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Object that holds a compressed serialized representation of the
 * given object.
 * <p>
 * If a Remote object is encountered during write, the reference is
 * replaced with an {@link IntHolder} instance that holds an integer
 * that when deserialized can be used to access the specific object
 * encountered.
 *
 * @see IntHolder
 */
class CompressedObject implements Serializable {


    transient Object value;

    byte[] bytes;

    List replacedObjects;

    static Object lock = new Object();

    static Object writing;

    public CompressedObject(Object value,int compressionLevel)
            throws IOException {
        //
        //  Compress data while generating
        //
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(compressionLevel);
        DeflaterOutputStream deflaterOut = new DeflaterOutputStream(out,deflater);
        RemoteReplacingOutputStream stream = new RemoteReplacingOutputStream(deflaterOut);
        synchronized (lock) {
            writing = value;
            stream.writeObject(value);
            writing = null;
        }
        stream.flush();
        deflaterOut.finish();
        deflaterOut.flush();
        bytes = out.toByteArray();
        replacedObjects = stream.getReplacedObjects();
  }

    Object readResolve()
            throws ObjectStreamException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            InflaterInputStream decompressed = new InflaterInputStream(in);
            value = new ListResolvingInputStream(decompressed,replacedObjects).readObject();
            return value;
        } catch (IOException e) {
            throw new StreamCorruptedException(e.toString());
        } catch (ClassNotFoundException e) {
            throw new StreamCorruptedException(e.toString());
        }
    }
}
