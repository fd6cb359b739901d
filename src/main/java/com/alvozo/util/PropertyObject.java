/*
 * A named value holder that notifies PropertyChangeListeners; PropertyObjectSet keys these objects
 * by getName and refires their change events.
 */
package com.alvozo.util;

import java.beans.PropertyChangeListener;

public interface PropertyObject {

    void setValue(Object value);

    Object getValue();

    String getName();

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);
}
