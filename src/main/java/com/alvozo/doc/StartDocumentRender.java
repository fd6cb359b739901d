package com.alvozo.doc;

import com.alvozo.util.Status;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Date;

/**
 * Render start marker. When deserialized it resolves to the instance
 * already registered under the same uid, or registers itself.
 */
public class StartDocumentRender implements Serializable {
    boolean active = true;
    long uid = new java.util.Date().getTime();

    /**
     * Method activate
     *
     */
    public void activate() {
        active = true;
    }

    /**
     * Method deactivate
     *
     */
    public void deactivate() {
        active = false;
    }

    /**
     * Method isActive
     *
     * @return boolean
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Method readResolve
     *
     * @throws ObjectStreamException
     *
     * @return Object
     */
    Object readResolve() throws ObjectStreamException {
        StartDocumentRender sdr = AbstractDocument.getStartRender(uid);
        if (sdr != null)
            return sdr;
        try {
            AbstractDocument.registerStartRender(uid, this);
        } catch (Exception e) {
            Status.log(2, "Uh oh, a StartDocumentRender object had a duplicate UID!!");
        }
        return this;
    }
}
