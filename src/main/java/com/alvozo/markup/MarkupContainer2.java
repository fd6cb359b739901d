/*
 * Holds an ordered list of child markup objects and passes their changes up the tree. Attaching a
 * child sets its parent, listens to its property changes and, if the child is a container, to its
 * structure events, then fires a StructureEvent with kind 0. Detaching reverses these steps and
 * fires kind 1. Property changes fire kind 2 carrying the original event, and events from nested
 * containers are forwarded unchanged, so a listener at the top hears changes anywhere below. Child
 * changes hold the lock on this, and draw works from a copied array of the children.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.PrintSettings;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
  Markup element that contains other MarkupObjects.
 */
public abstract class MarkupContainer2 extends MarkupElement 
                                      implements MarkupContainer, 
                                                 PropertyChangeListener, 
                                                 MarkupListener {

    /**
     * The synchronized list guards single calls; insertChild, addChild and removeChild also lock
     * this so that the list change and the listener wiring happen as one step.
     */
    List children = Collections.synchronizedList(new LinkedList());
    /**
     * Transient and created by the first addListener; fireEvent treats null as having no
     * listeners.
     */
    transient Vector listeners;

    public void insertChild(int index, MarkupObject child){
        synchronized (this){
            // Follows List.add(int, Object): the index must be between 0 and the current size.
            children.add(index, child);
            attachChild(child);
        }
    }

    public void addChild(MarkupObject child){
        synchronized (this){
            children.add(child);
            attachChild(child);
        }
    }

    public void removeChild(MarkupObject child){
        synchronized (this){
            // Detaching happens only if the child was present, so removing a non-child fires no
            // event.
            if (children.remove(child)) {
                detachChild(child);
            }
        }
    }

    private void attachChild(MarkupObject child){
        child.setParent(this);
        child.getPropertySet().addPropertyChangeListener(this);
        if (child instanceof MarkupContainer) {
            ((MarkupContainer) child).addListener(this);
        }        
        // The event fires while the caller still holds the lock on this, so listeners run inside
        // it.
        fireEvent(new StructureEvent(this, 0, 
                                     child, null));
    }

    private void detachChild(MarkupObject child){
        child.setParent(null);
        child.getPropertySet().removePropertyChangeListener(this);
        if (child instanceof MarkupContainer) {
            ((MarkupContainer) child).removeListener(this);
        }        
        fireEvent(new StructureEvent(this, 1, 
                                     child, null));
    }

    public synchronized int getChildCount() {
        return children.size();
    }

    public synchronized MarkupObject[] getChildren(){
        MarkupObject[] objects = new MarkupObject[children.size()];
        children.toArray(objects);
        return objects;
    }

    /* PropertyChangeListener */

    public void propertyChange(PropertyChangeEvent e){
        // Kind 2 carries the property event and no child.
        fireEvent(new StructureEvent(this, 2,
                                     null, e));
    }

    /* MarkupListener */

    public void handleMarkupEvent(StructureEvent e){
        // Events from nested containers are passed on unchanged, keeping their original source.
        fireEvent(e);
    }

    protected void fireEvent(StructureEvent e){
        if (listeners == null) {
            return;
        }
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()){
            ((MarkupListener) iterator.next()).handleMarkupEvent(e);
        }
    }

    public void addListener(MarkupListener listener){
        if (listeners == null) {
            listeners = new Vector();
        }
        
        listeners.add(listener);
    }

    public void removeListener(MarkupListener listener) {
        if (listeners == null) {
            return;
        }

        listeners.remove(listener);
    }

    /* MarkupElement */

    public void draw(Graphics2D graphics, DocumentView view){
        // Works on a copy, so children added or removed during painting do not affect this loop.
        MarkupObject[] objs = getChildren();
	    boolean visible = isVisible();
        PrintSettings ps = new PrintSettings();
        for (int i = 0; i < objs.length; i++){
            // A child is drawn when its hitTest passes, or when this container is visible and the
            // print settings hide markups; drawIfVisible must also agree. The child's visibility
            // is set to the container's for the draw and then reset to false.
            if (objs[i].hitTest(view) || 
            (visible && ! ps.isMarkupsVisible())) {
			    if (objs[i].drawIfVisible(graphics, view)) {
                    objs[i].setVisible(visible);
                    objs[i].draw(graphics, view);
                    objs[i].setVisible(false);
                }			
		    }
        }
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
	    in.defaultReadObject();
        // Each nested container's listener list is transient, so this container registers itself
        // with them again.
        Iterator iter = children.iterator();
        while(iter.hasNext()) {
            MarkupObject child = (MarkupObject)iter.next();
            if (child instanceof MarkupContainer) {
                ((MarkupContainer) child).addListener(this);
            }

        }

    }
}
