/*
 * Keeps each value inside a reference object registered with one shared reference queue, so a
 * value reachable only through the map can be garbage collected. Before each lookup, put, remove
 * or values call, the queue is drained and entries whose value was collected are dropped. Bulk
 * puts, entry sets and value searches throw UnsupportedOperationException.
 */
package com.alvozo.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap which only keeps weak references to its values.
 * This way, after the values are no longer referenced by other
 * objects, they can be garbage collected.
 */
public class WeakValueHashMap 
    extends HashMap
{
    ReferenceQueue referenceQueue = new ReferenceQueue ();

    void checkQueue () {
        WVHMReference wvhmReference;

        while ((wvhmReference = (WVHMReference)referenceQueue.poll ()) != null) {
            // Remove only if the key still maps to this exact reference; a later put for the same
            // key replaces it, and the stale reference must not delete the newer entry.
            if (super.get (wvhmReference.key) == wvhmReference) {
                super.remove (wvhmReference.key);
            }
        }
    }

    public boolean containsKey (Object key) {
        checkQueue ();
        return super.containsKey (key);
    }

    public boolean containsValue (Object value) {
        throw new UnsupportedOperationException ();
    }

    public Object get (Object key) {
        checkQueue ();
        WeakReference ref = (WeakReference)super.get (key);
        if (ref == null) {
            return null;
        }
        // Can still be null after containsKey returned true, if the value is collected after the
        // queue was drained.
        return ref.get ();
    }

    public Object put (Object key, Object value) {
        checkQueue ();
        // Returns the previous stored reference object from the superclass, not the previous value
        // itself.
        return super.put (key, new WVHMReference (key, value, referenceQueue));
    }

    public Object remove (Object key) {
        checkQueue ();
        return super.remove (key);
    }

    public Collection values () {
        checkQueue ();
        
        // The list is a snapshot; values collected before this loop are skipped, so it can be
        // shorter than size().
        List valuesArrayList = new ArrayList (this.size ());
        Iterator iter = super.values ().iterator ();

        while (iter.hasNext ()) {
            WeakReference weakReference = (WeakReference)iter.next ();
            
            if (weakReference != null) {
                Object ref = weakReference.get ();
                if (ref != null) {
                    valuesArrayList.add (ref);
                }
            }
        }
        return valuesArrayList;
    }

    public void putAll (Map t) {
        throw new UnsupportedOperationException ();
    }

    public Set entrySet () {
        throw new UnsupportedOperationException ();
    }
}
