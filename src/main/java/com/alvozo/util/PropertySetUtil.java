package com.alvozo.util;

import java.util.Iterator;

//utility functions for working with PropertySets

public class PropertySetUtil {
    /**
    * Copies property values from one PropertySet to another (only for same-named properties)
    */
    public static void copy(PropertySet to, PropertySet from) {
        Iterator it = from.getPropertyNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            to.setProperty(name, from.getProperty(name));
        }
    }
}
