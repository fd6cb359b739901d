package com.alvozo.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PropertySetGroup implements PropertySet, PropertyChangeListener {
    /**
     * This implementation of PropertySet allows for groupings of PropertySet objects.
     * Property gets, setting, and property names are controlled
     * by intersection or union of the propertyset grouping.
     * If a get is done for a value that conflicts within the propertyset-group,
     * PropertySet.CONFLICT is returned.
     * If setting is done, all the member propertysets that contain the propertyname
     * are set to the new value. Modification to propertysets not specifying the
     * set-property does not need to be considered.
     * The capability exists to remove and add sets from/to the set-group.
     */
    WeakPropertyChangeSupport changeSupport;
    Set sets;
    boolean intersect;

    //create a propertyset group
    public PropertySetGroup(boolean intersection) {
        intersect = intersection;
        sets = new HashSet();
        changeSupport = new WeakPropertyChangeSupport(this);
    }

    public void addPropertySet(PropertySet set) {
        sets.add(set);
        set.addPropertyChangeListener(this);
    }

    public void removePropertySet(PropertySet set) {
        sets.remove(set);
        set.removePropertyChangeListener(this);
    }

    public void clearPropertySets() {
        sets.clear();
    }

    public void setProperty(String name, Object value) {
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            PropertySet s = (PropertySet) it.next();
            if (s.getPropertyNames().contains(name))
                s.setProperty(name, value);
        }
        changeSupport.firePropertyChange(name, null, value);
    }

    public Object getProperty(String name) {
        Object val = null;
        boolean notfirst = false;
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            PropertySet s = (PropertySet) it.next();
            if (!s.getPropertyNames().contains(name))
                continue;
            Object compVal = s.getProperty(name);
            if (compVal == PropertySet.CONFLICT)
                //if contained property in any propertyset is undecided, abort
                return compVal;
            if (!notfirst) {
                //if this is the first member propertyset
                //with the property, take its value
                val = compVal;
                notfirst = true;
                continue;
            } else if (val == null) {
                //if no current value and there's a conflicting value,
                //abort, otherwise continue
                if (val != compVal)
                    return PropertySet.CONFLICT;
            } else if (!val.equals(compVal)) {
                //note: don't need to test if other value is null
                //--we can rely on a value's non-null equals method
                return PropertySet.CONFLICT;
            }
        }
        return val;
    }

    public Set getPropertyNames() {
        Set names = new HashSet();
        boolean first = true;
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            PropertySet s = (PropertySet) it.next();
            if (first)
                names.addAll(s.getPropertyNames());
            else if (intersect)
                names.retainAll(s.getPropertyNames());
            else
                names.addAll(s.getPropertyNames());
            first = false;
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
        if (getPropertyNames().contains(e.getPropertyName()))
            changeSupport.firePropertyChange(e.getPropertyName(),
                    e.getOldValue(), e.getNewValue());
    }
}
