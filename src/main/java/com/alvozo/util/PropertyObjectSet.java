/*
 * Collects PropertyObjects by name and presents them as one PropertySet. Reads and writes go to
 * the object with the matching name. The set listens to each added object and refires that
 * object's changes to its own listeners. A write to an unknown name is ignored, and a read of one
 * returns null.
 */
package com.alvozo.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

//holds property objects (contained objects that have
//a name and value, and can be listened to)
public class PropertyObjectSet implements PropertySet, PropertyChangeListener, Serializable {

    /**
     * Keyed by PropertyObject.getName(); Hashtable rejects null keys, so adding an object with a
     * null name throws NullPointerException.
     */
    Map objects;
    WeakPropertyChangeSupport changeSupport;

    public PropertyObjectSet() {
        objects = new Hashtable();
        changeSupport = new WeakPropertyChangeSupport(this);
    }

    public void add(PropertyObject obj) {
        // A second object with the same name replaces the first in the map, but the first object
        // stays subscribed and its events are still refired.
        objects.put(obj.getName(), obj);
        obj.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        // The source's old value is dropped and null is passed in its place; only the property
        // name and the new value carry over.
        changeSupport.firePropertyChange(e.getPropertyName(),
                null, e.getNewValue());
    }

    public synchronized void setProperty(String prop, Object val) {
        PropertyObject pv = (PropertyObject) objects.get(prop);
        if (pv != null) {
            pv.setValue(val);
        }
    }

    public Object getProperty(String prop) {
        PropertyObject pv = (PropertyObject) objects.get(prop);
        if (pv != null) {
            return pv.getValue();
        }
        return null;
    }

    public Set getPropertyNames() {
        // Returns the map's live key view, so names from later add calls appear in it.
        return objects.keySet();
    }

    public void addPropertyChangeListener(PropertyChangeListener b) {
        changeSupport.addPropertyChangeListener(b);
    }

    public void addPropertyChangeListener(PropertyChangeListener b, boolean propagate) {
        changeSupport.addPropertyChangeListener(b, propagate);
    }

    public void removePropertyChangeListener(PropertyChangeListener b) {
        changeSupport.removePropertyChangeListener(b);
    }
}
