/*
 * Exposes public fields of a bean as properties, read and written by reflection through
 * Class.getField. getProperty reads only names registered through addNames, and getPropertyNames
 * lists only those names. setProperty writes any public field and then fires a change event. A
 * bean can change its fields directly without any event, so updateProperties lets callers fire
 * events for the named fields afterwards.
 */
package com.alvozo.util;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

//Reflectively links PropertySet to public data members of a bean
public class ReflectivePropertySet implements PropertySet, Serializable {

    WeakPropertyChangeSupport changeSupport;
    public Object bean;

    /**
     * Limits which names getProperty reads; setProperty does not check this set.
     */
    Set names;

    public ReflectivePropertySet(Object bean) {
        this.bean = bean;
        // The change support is given the bean, not this set.
        changeSupport = new WeakPropertyChangeSupport(bean);
        names = new HashSet();
    }

    public void addNames(String[] n) {
        for (int i = 0; i < n.length; i++) {
            names.add(n[i]);
        }
    }

    public void setProperty(String prop, Object val) {
        try {
            // getField finds only public fields, inherited ones included; a missing field is
            // rethrown as IllegalArgumentException, and a value of the wrong type makes Field.set
            // throw IllegalArgumentException itself.
            bean.getClass().getField(prop).set(bean, val);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e.toString());
        }
        // Fires only after the write succeeded, with null as the old value.
        changeSupport.firePropertyChange(prop, null, val);
    }

    public Object getProperty(String prop) {
        try {
            // An unregistered name returns null before any reflection, so callers cannot tell it
            // apart from a registered field that holds null.
            if (!names.contains(prop))
                return null;
            return bean.getClass().getField(prop).get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (NoSuchFieldException e) {
            //prop doesn't exist on this bean, just return null
            return null;
        }
    }

    /**
     * Returns the internal set itself, so a caller that changes it changes which names getProperty
     * accepts.
     */
    public Set getPropertyNames() {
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

    public void updateProperties(String[] n) {
        //provide means for bean to notify listening
        //set of one or more of its public field properties
        //have changed
        for (int i = 0; i < n.length; i++) {
            // Each event carries the current value read through getProperty, so a name not added
            // with addNames is fired with null.
            changeSupport.firePropertyChange(n[i], null, getProperty(n[i]));
        }
    }
}
