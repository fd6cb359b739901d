package com.alvozo.doc2d.layer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Object input stream that replaces IntHolder placeholders with the
 * entries of the given list.
 *
 */
class ListResolvingInputStream extends ObjectInputStream {

    List resolvedList;

    public ListResolvingInputStream(InputStream in,List resolvedList)
        throws IOException {
        super(in);
        enableResolveObject(true);
        this.resolvedList = resolvedList;
    }

    protected Object resolveObject(Object o)
        throws IOException {
        if (o instanceof IntHolder) {
            return resolvedList.get(((IntHolder)o).value);
        }
        return o;
    }

}
