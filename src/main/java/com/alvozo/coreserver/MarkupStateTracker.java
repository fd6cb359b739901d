package com.alvozo.coreserver;

import com.alvozo.markup.MarkupListener;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.StructureEvent;
import com.alvozo.markup.MarkupSession;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the indices of markup layers as reported by markup events.
 */
public class MarkupStateTracker implements MarkupListener, Serializable {
    /**
     * The value the default computation gave before the decompiled class
     * lookups were removed, so that serialized trackers stay compatible.
     */
    private static final long serialVersionUID = -1123266070016191483L;

    Set selectedIds = Collections.synchronizedSet(new HashSet());
    Set removedIds = Collections.synchronizedSet(new HashSet());
    Set pendingIds = Collections.synchronizedSet(new HashSet());

    public MarkupStateTracker() {}

    /**
    * Records the layer of the event in the matching set.
    */
    public synchronized void handleMarkupEvent(StructureEvent event) {
        boolean needsMaterialize = false;
        MarkupSession state = null;

        // Only exact class matches count here, so a subclass of MarkupManager or MarkupSession
        // falls through to the MarkupObject cast below.
        if(event.getSource().getClass().equals(MarkupManager.class)) {
            // Event from the markup manager: the value is the layer
            state = (MarkupSession)event.getValue();
            if(event.getType() == 2) {
                needsMaterialize = true;
            }
        } else {
            if(event.getSource().getClass().equals(MarkupSession.class)) {
                // The layer is the source
                state = (MarkupSession)event.getSource();
            } else {
                // A markup object is the source: use its layer
                state = ((MarkupObject)event.getSource()).getState();
            }
            needsMaterialize = true;
        }
        // Stays null when the event carries no layer, and null is then stored in the sets like any
        // index.
        Integer layer = null;
        if(state != null)
            layer = new Integer(state.getIndex());

        if(needsMaterialize) {
            // Queue the layer unless it is already tracked.
            if(!selectedIds.contains(layer) && !pendingIds.contains(layer)) {
                pendingIds.add(layer);
            }
        } else {
            if(event.getType() == 1) {
                // Type 1 moves the layer out of the selected and pending sets into the removed
                // set.
                selectedIds.remove(layer);
                removedIds.add(layer);
                pendingIds.remove(layer);
            } else if(event.getType() == 0) {
                // Type 0 leaves the removed and pending sets untouched.
                selectedIds.add(layer);
            }
        }
    }

    /**
    * Clears all tracked indices.
    */
    public synchronized void clearAll() {
        selectedIds.clear();
        removedIds.clear();
        pendingIds.clear();
    }

    /**
     * Returns the live set itself; iterating over it needs a lock on the set.
     */
    public synchronized Set getSelectedIds() {
        return selectedIds;
    }
    public synchronized Set getRemovedIds() {
        return removedIds;
    }
    public synchronized Set getPendingIds() {
        return pendingIds;
    }
    public synchronized void setSelectedIds(Set ids) {
        selectedIds = ids;
    }
    public synchronized void setRemovedIds(Set ids) {
        removedIds = ids;
    }
    public synchronized void setPendingIds(Set ids) {
        pendingIds = ids;
    }
}
