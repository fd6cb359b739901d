package com.alvozo.doc2d.layer;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Placeholder class used instead of the actual RemoteWrapper objects.
 *
 * @see CompressedObject
 */
class IndexHolder implements Serializable {

    int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    Object readResolve()
        throws ObjectStreamException {
        return new SerializableColor(index,true);
    }

}
