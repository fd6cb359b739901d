/*
 * A weak reference to a value that also holds its key strongly, so the key is still known after
 * the value is collected and enqueued.
 */
package com.alvozo.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class WVHMReference
    extends WeakReference
{
    Object key;

    public WVHMReference (Object key, Object value, ReferenceQueue queue)
    {
        super (value, queue);
        this.key = key;
    }
}
