package com.alvozo.util;

import java.beans.PropertyChangeListener;
import java.util.Set;

/**
* A PropertySet behaves like a Set of properties.
* The property objects are identified by Strings, and the
* property values are of type Object
*/
public interface PropertySet {

    //create static object which is to be used by any PropertySet
    //implementations to return when no single set of
    //properties found  -- e.g., if can't decide which one is the desired
    //set of properties
    public final static Object CONFLICT = new Object();

    public void setProperty(String prop, Object obj);

    public Object getProperty(String prop);

    public Set getPropertyNames();

    /**
    * Adds a PropertyChangeListener to the PropertySet.
    * @param listener The PropertyChangeListener
    */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void addPropertyChangeListener(PropertyChangeListener listener, boolean propagate);

    public void removePropertyChangeListener(PropertyChangeListener listener);

}
