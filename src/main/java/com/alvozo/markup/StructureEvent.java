package com.alvozo.markup;

import java.beans.PropertyChangeEvent;
import java.util.EventObject;

/**
 * A change in the markup structure, passed up from an element through its
 * MarkupRoot, MarkupSession and MarkupManager to the MarkupListeners.
 */
public class StructureEvent extends EventObject {
    // 0: the value was added, 1: the value was removed,
    // 2: a property changed (see getPropertyEvent)
    private int type;
    private Object value;
    private PropertyChangeEvent propertyEvent;

    public StructureEvent(Object source, int type, Object value,
                          PropertyChangeEvent propertyEvent) {
        super(source);
        this.type = type;
        this.value = value;
        this.propertyEvent = propertyEvent;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public PropertyChangeEvent getPropertyEvent() {
        return propertyEvent;
    }
}
