/*
 * Serialization stream that swaps each Remote object that is not already a Wrapper for one built
 * through the given factory. All other objects, including Wrappers, are written unchanged.
 */
package com.alvozo.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.Remote;

class WrappingObjectOutputStream extends ObjectOutputStream {
    WrapperFactory factory;
    public WrappingObjectOutputStream (OutputStream output, WrapperFactory factory) throws IOException {
        super (output);
        // Without this call the stream never invokes replaceObject.
        enableReplaceObject (true);

        this.factory = factory;
    }

    protected Object replaceObject (Object object) throws IOException {
        Object newObject = object;

        if ((object instanceof Remote) && !(object instanceof Wrapper)) {
	    newObject = WrapperImpl.wrapObject (object, factory);
        }

        return newObject;
    }
}
