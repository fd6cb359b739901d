package com.alvozo.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

public class WeakPropertyChangeSupport implements
    java.io.Serializable
{
    private transient java.util.Vector listeners;
    private Hashtable childSupports;
    private Object source;

    /**
     * Constructs a <code>PropertyChangeSupport</code> object.
     *
     * @param sourceBean  The bean to be given as the source for any events.
     */
    public WeakPropertyChangeSupport (Object sourceBean) {
        if (sourceBean == null) {
            throw new NullPointerException ();
        }
        source = sourceBean;
    }

    /**
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     * @param listener  The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener (PropertyChangeListener listener, boolean weak) {
        if (listeners == null) {
            listeners = new java.util.Vector ();
        }
        if (weak) {
            listeners.addElement (new WeakReference (listener));
        } else {
            listeners.addElement (listener);
        }
    }

    /**
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     * @param listener  The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener (PropertyChangeListener listener) {
        addPropertyChangeListener (listener, true);
    }

    /**
     * Remove a PropertyChangeListener from the listener list.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener (PropertyChangeListener listener) {
        if (listeners == null) {
            return;
        }
        for (int i = 0 ; i < listeners.size () ; i++) {
            Object listenerItem = (Object) listeners.elementAt (i);
            if (listenerItem instanceof WeakReference) {
                listenerItem = ((WeakReference) listenerItem).get ();
            }

            // If this is the listener that's being removed or if it's been garbage collected
            if (listenerItem == listener || listenerItem == null) {
                listeners.removeElementAt (i--);
            }
        }
    }

    /**
     * Add a PropertyChangeListener for a specific property.  The listener
     * will be invoked only when a call on firePropertyChange with the
     * an event from that property.
     *
     * @param propertyName  The name of the property to listen on.
     * @param listener  The PropertyChangeListener to be added
     */

    public synchronized void addPropertyChangeListener (String propertyName,
                                                        PropertyChangeListener listener, boolean weak) {
        if (childSupports == null) {
            childSupports = new Hashtable ();
        }
        WeakPropertyChangeSupport child = (WeakPropertyChangeSupport)childSupports.get (propertyName);
        if (child == null) {
            child = new WeakPropertyChangeSupport (source);
            childSupports.put (propertyName, child);
        }
        child.addPropertyChangeListener (listener, weak);
    }

    /**
     * Add a PropertyChangeListener for a specific property.  The listener
     * will be invoked only when a call on firePropertyChange with the
     * an event from that property.
     *
     * @param propertyName  The name of the property to listen on.
     * @param listener  The PropertyChangeListener to be added
     */

    public synchronized void addPropertyChangeListener (String propertyName,
                                                        PropertyChangeListener listener) {
        addPropertyChangeListener (propertyName, listener, true);
    }


    /**
     * Remove a PropertyChangeListener for a specific property.
     *
     * @param propertyName  The name of the property that was listened on.
     * @param listener  The PropertyChangeListener to be removed
     */

    public synchronized void removePropertyChangeListener (
            String propertyName,
            PropertyChangeListener listener) {
        if (childSupports == null) {
            return;
        }
        WeakPropertyChangeSupport child = (WeakPropertyChangeSupport)childSupports.get (propertyName);
        if (child == null) {
            return;
        }
        child.removePropertyChangeListener (listener);
    }

    /**
     * Report a bound property update to any registered listeners.
     * If oldValue is equal to newValue then no event is generated.
     *
     * @param propertyName  The programmatic name of the property
     *                      that was changed.
     * @param oldValue  The old value of the property.
     * @param newValue  The new value of the property.
     */

    public void firePropertyChange (String propertyName,
                                    Object oldValue, Object newValue) {
        if ((oldValue != null && newValue != null && oldValue.equals (newValue))) {
            return;
        }
        Vector set;
        WeakPropertyChangeSupport child = null;
        synchronized (this) {
            if (listeners == null) {
                set = null;
            } else {
                set = (Vector) listeners.clone ();
            }
            if (childSupports != null && propertyName != null) {
                child = (WeakPropertyChangeSupport)childSupports.get (propertyName);
            }
        }
        PropertyChangeEvent event = new PropertyChangeEvent (source, propertyName,
                                                             oldValue, newValue);
        if (set != null) {
            for (int i = 0 ; i < set.size () ; i++) {
                Object listenerItem = (Object) set.elementAt (i);

                PropertyChangeListener listener;
                if (listenerItem instanceof WeakReference) {
                    listener = (PropertyChangeListener) ((WeakReference) listenerItem).get ();
                } else {
                    listener = (PropertyChangeListener) listenerItem;
                }

                if (listener == null) {
                    listeners.removeElement (listenerItem);
                } else {
                    listener.propertyChange (event);
                }
            }
        }
        if (child != null) {
            child.firePropertyChange (event);
        }
    }

    /**
     * Report a int bound property update to any registered listeners.
     * No event is fired if oldValue and newValue are equal.
     * <p>
     * This is merely a convenience wrapper around the more general
     * firePropertyChange method that takes Object values.
     *
     * @param propertyName  The programmatic name of the property
     *		that was changed.
     * @param oldValue  The old value of the property.
     * @param newValue  The new value of the property.
     */

    public void firePropertyChange (String propertyName,
                                    int oldValue, int newValue) {
        if (oldValue == newValue) {
            return;
        }
        firePropertyChange (propertyName, new Integer (oldValue), new Integer (newValue));
    }

    /**
     * Report a boolean bound property update to any registered listeners.
     * No event is fired if oldValue and newValue are equal.
     * <p>
     * This is merely a convenience wrapper around the more general
     * firePropertyChange method that takes Object values.
     *
     * @param propertyName  The programmatic name of the property
     *		that was changed.
     * @param oldValue  The old value of the property.
     * @param newValue  The new value of the property.
     */

    public void firePropertyChange (String propertyName, boolean oldValue, boolean newValue) {
        if (oldValue == newValue) {
            return;
        }
        firePropertyChange (propertyName, new Boolean (oldValue), new Boolean (newValue));
    }

    /**
     * Fires an existing PropertyChangeEvent to any registered listeners.
     * No event is fired if the given event's old and new values are
     * equal and non-null.
     * @param evt  The PropertyChangeEvent object.
     */
    public void firePropertyChange (PropertyChangeEvent evt) {
        Object oldValue = evt.getOldValue ();
        Object newValue = evt.getNewValue ();
        String propertyName = evt.getPropertyName ();
        if ((oldValue != null && newValue != null && oldValue.equals (newValue))) {
            return;
        }
        java.util.Vector set;
        WeakPropertyChangeSupport child = null;
        synchronized (this) {
            if (listeners == null) {
                set = null;
            } else {
                set = (Vector) listeners.clone ();
            }
            if (childSupports != null && propertyName != null) {
                child = (WeakPropertyChangeSupport)childSupports.get (propertyName);
            }
        }
        if (set != null) {
            for (int i = 0 ; i < set.size () ; i++) {
                Object listenerItem = (Object) set.elementAt (i);
                PropertyChangeListener listener;
                if (listenerItem instanceof WeakReference) {
                    listener = (PropertyChangeListener) ((WeakReference) listenerItem).get ();
                } else {
                    listener = (PropertyChangeListener) listenerItem;
                }

                if (listener == null) {
                    listeners.removeElement (listenerItem);
                } else {
                    listener.propertyChange (evt);
                }
            }
        }
        if (child != null) {
            child.firePropertyChange (evt);
        }
    }


    /**
     * Check if there are any listeners for a specific property.
     *
     * @param propertyName  the property name.
     * @return true if there are one or more listeners for the given property
     */
    public synchronized boolean hasListeners (String propertyName) {
        if (listeners != null && !listeners.isEmpty ()) {
            // there is a generic listener
            return true;
        }
        if (childSupports == null) {
            return false;
        }
        WeakPropertyChangeSupport child = (WeakPropertyChangeSupport)childSupports.get (propertyName);
        if (child == null || child.listeners == null) {
            return false;
        }
        return !child.listeners.isEmpty ();
    }

    /**
     * @serialData Null terminated list of <code>PropertyChangeListeners</code>.
     * <p>
     * At serialization time we skip non-serializable listeners and
     * only serialize the serializable listeners.
     *
     */
    private void writeObject (ObjectOutputStream s) throws IOException {
        Vector targets = null;
        synchronized (this) {
            if (listeners != null) {
                targets = (Vector) listeners.clone ();
            }
        }

        s.defaultWriteObject ();

        if (targets != null) {
            for (int i = 0 ; i < targets.size () ; i++) {
                PropertyChangeListener target;
                Object listenerItem = (Object) targets.elementAt (i);
                boolean isWeak = false;
                if (listenerItem instanceof WeakReference) {
                    isWeak = true;
                    target = (PropertyChangeListener) ((WeakReference) listenerItem).get ();
                } else {
                    target = (PropertyChangeListener) listenerItem;
                }
                if (target instanceof Serializable) {
                    if (target != null) {
                        s.writeObject (target);
                        s.writeBoolean (isWeak);
                    }
                }
            }
        }
        s.writeObject (null);
    }

    private void readObject (ObjectInputStream s)
    throws ClassNotFoundException, IOException {
        s.defaultReadObject ();

        Object listenerOrMarker;
        while (null != (listenerOrMarker =
                            s.readObject ())) {
            boolean isWeak = s.readBoolean ();
            addPropertyChangeListener ((PropertyChangeListener) listenerOrMarker, isWeak);
        }
    }
}
