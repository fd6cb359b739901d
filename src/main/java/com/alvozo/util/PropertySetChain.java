package com.alvozo.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class PropertySetChain implements PropertySet, Serializable, PropertyChangeListener {
    /*
    This implementation of PropertySet allows for chaining of PropertySet objects.
    Property gets, setting, and property names are controlled
    by the ordering of sets in the chain.
    For operations that return values, the first stored
    non-null value is used.
    For set operations, the first set containing that
    property name is used.
    Sets are appended to the end of the chain.
    */

    LinkedList sets; //of PropertySets
    WeakPropertyChangeSupport changeSupport;

    public PropertySetChain() {
        sets = new LinkedList();
        changeSupport = new WeakPropertyChangeSupport(this);
    }

    public PropertySetChain(PropertySet first, PropertySet second) {
        this();
        addSet(first);
        addSet(second);
    }

    public void addSet(PropertySet s) {
        sets.addLast(s);
        s.addPropertyChangeListener(this);
    }

    public synchronized void setProperty(String prop, Object obj) {
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            PropertySet s = (PropertySet) it.next();
            if (s.getPropertyNames().contains(prop)) {
                s.setProperty(prop, obj);
                break;
            }
        }
    }

    public Object getProperty(String prop) {
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            PropertySet s = (PropertySet) it.next();
            Object v = s.getProperty(prop);
            if (v != null) return v;
        }
        return null;
    }

    public Set getPropertyNames() {
        Set names = new HashSet();
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            PropertySet s = (PropertySet) it.next();
            names.addAll(s.getPropertyNames());
        }
        return names;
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

    public void propertyChange(PropertyChangeEvent e) {
        changeSupport.firePropertyChange(e.getPropertyName(),
                e.getOldValue(), e.getNewValue());
    }
}
