package com.alvozo.doc2d.layer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.util.List;
import java.util.Vector;

/**
 * Object output stream that replaces Remote objects with IntHolder objects that
 * hold an integer that can be used to access the encountered remote object on the
 * reading side.
 *
 * @see CompressedObject
 */
class RemoteReplacingOutputStream extends ObjectOutputStream {

    List replacedObjects;

    public RemoteReplacingOutputStream(OutputStream out)
        throws IOException {
        super(out);
        enableReplaceObject(true);
        replacedObjects = new Vector();
    }

    protected Object replaceObject(Object o)
        throws IOException {
        if (o instanceof Remote) {
            IntHolder h;
            synchronized (replacedObjects) {
                h = new IntHolder(replacedObjects.size());
                replacedObjects.add(o);
            }
            return h;
        } else {
            return o;
        }
    }

    public List getReplacedObjects() {
        return replacedObjects;
    }
}
