/*
 * Holds an ordered list of MarkupSessions and draws them as a Renderer on every DocumentView added
 * with addComponent. Each added session is given this manager as owner, and the manager listens to
 * its structure and property events. These, together with the manager's own session added (0),
 * removed (1) and property changed (2) events, are fired as StructureEvents to the markup
 * listeners; the first listener is always a repaint listener. A per-ViewPanel map selects the
 * current session for a panel. createTool asks the visible markups, last first, for a tool at a
 * point. Reads and changes of sessions lock on the list.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Renderer;
import com.alvozo.cache2.Tool;
import com.alvozo.cache2.ToolFactory;
import com.alvozo.coreserver.MarkupStateTracker;
import com.alvozo.ui.ViewPanel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/**
* Holds the markup sessions shown over a set of views.
* <p>
* A MarkupManager renders itself to any {@linkplain com.alvozo.cache2.DocumentView}
* instances that it is associated with.
*/
public class MarkupManager implements Serializable, 
                                      MarkupListener, Renderer, ToolFactory, 
                                      PropertyChangeListener {

   /**
    * Priority handed to each view's addRenderer.
    */
   static final int DEFAULT_PRIORITY = 10;
   
   /**
    * The list is a synchronized wrapper, but iteration still needs the explicit synchronized
    * (sessions) blocks used throughout.
    */
   public List sessions = Collections.synchronizedList(new Vector());
   String title;
   /**
    * Set through setSelectable and read by isActive; during paint it decides whether sessions draw
    * as visible.
    */
   boolean visible;
   
   /**
    * These transient fields are null after deserialization. components is created lazily by
    * getComponents and addComponent, sessionMap by setSessionFor, and markupListeners again in
    * readObject.
    */
   transient Map sessionMap;
   transient Vector components, markupListeners;
   
   public MarkupManager() {
   
      // A repaint listener is registered first, so views are repainted whenever a session is
      // removed.
      addMarkupListener(new MarkupRepaintListener(this, null));
      visible = false;
   }
   
   public boolean isActive() { return visible; }
   
   public void setSelectable(boolean visible) {
      this.visible = visible; }
   
   public synchronized DocumentView[] getComponents() {
   
      if (components == null)
         components = new Vector();
      DocumentView[] array = new DocumentView[components.size()];
      components.toArray(array);
      return array;   
   }
   
   public synchronized void addComponent(DocumentView comp) {
   
      if (components == null)
         components = new Vector();
      components.add(comp);
      // The view will then call paint with this manager, at DEFAULT_PRIORITY.
      comp.addRenderer(this, DEFAULT_PRIORITY);
   }
   
   public synchronized void removeComponent(DocumentView comp) {
   
      if (components == null) return;
   
      components.remove(comp);
      comp.removeRenderer((Renderer) this);
   }
   
   public void paint(Graphics2D g, DocumentView owner) {
      
      synchronized (sessions) {
         for (Iterator it = sessions.iterator(); it.hasNext(); ) {
            MarkupSession session = (MarkupSession)it.next();
            // A session is visible only for the length of its own paint call and is reset to false
            // straight after. Outside painting, every session reports not visible.
            session.setVisible(isActive());
            session.paint(g, owner);
            session.setVisible(false);
         }
      }
   }
      
   public MarkupSession[] getSessions() {
      
      MarkupSession[] array;
      
      synchronized (sessions) {
         array = new MarkupSession[sessions.size()];
         sessions.toArray(array);
      }
      return array;
   }
   
   public MarkupStateTracker getServer() {
      
      // Searches the markup listeners for the server object itself.
   
      MarkupStateTracker s = null;
      // Returns the first listener that is a MarkupStateTracker, or null when none is registered.
      synchronized (markupListeners) {
         for (Iterator it = markupListeners.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof MarkupStateTracker) {
               s = (MarkupStateTracker)o;
               break;
            }
         }
      }
      
      return s;
   }
   
   public String getTitle() 
      { return title; }
      
   public void setTitle(String s)
      { title = s; }
   
   public boolean hasEditableSession() {
   
      synchronized (sessions) {
         for (Iterator it = sessions.iterator(); it.hasNext(); ) {
            MarkupSession session = (MarkupSession)it.next();
            if (session.canEdit()) return true;
         }
      }
      
      return false;
   }
   
   /**
    * An empty session list gives true; the loop stops at the first session that cannot edit.
    */
   public boolean allEditable() {
   
      boolean result = true;
      
      synchronized (sessions) {
         for (Iterator it = sessions.iterator(); it.hasNext() && result; ) {
            MarkupSession session = (MarkupSession)it.next();
            result = session.canEdit();
         }
      }
      
      return result;
   }
   
   public boolean hasNonForcedSession() {
   
      synchronized (sessions) {
         for (Iterator it = sessions.iterator(); it.hasNext(); ) {
            MarkupSession session = (MarkupSession)it.next();
            if (session.canView()) return true;
         }
      }
      
      return false;
   }
   
   /**
    * The same rule as allEditable, applied to canView: true when empty, false once a forced
    * session is found.
    */
   public boolean allNonForced() {
   
      boolean result = true;
      
      synchronized (sessions) {
         for (Iterator it = sessions.iterator(); it.hasNext() && result; ) {
            MarkupSession session = (MarkupSession)it.next();
            result = session.canView();
         }
      }
      
      return result;
   }
   
   public LinkedList getEditableMarkups(DocumentView dv) {
      
      // The children of the roots on layers visible in dv are gathered from every editable
      // session, in session order.
      LinkedList results = new LinkedList();
      
      synchronized (sessions) {
         for (Iterator i = sessions.iterator(); i.hasNext(); ) {
            MarkupSession session = (MarkupSession)i.next();
            if (session.canEdit())
               results.addAll(session.getElements(dv));
         }
      }
      
      return results;
   }
   
   public LinkedList getReadOnlyMarkups(DocumentView dv) {
   
      LinkedList results = new LinkedList();
      
      synchronized (sessions) {
         for (Iterator i = sessions.iterator(); i.hasNext(); ) {
            MarkupSession session = (MarkupSession)i.next();
            if (!session.canEdit())
               results.addAll(session.getElements(dv));
         }
      }
      
      return results;
   }
   
   public LinkedList getVisibleMarkups(DocumentView dv) {
   
      LinkedList results = new LinkedList();
      
      synchronized (sessions) {
         for (Iterator i = sessions.iterator(); i.hasNext(); ) {
            MarkupSession session = (MarkupSession)i.next();
            // Visibility here is the session's per-view option, not the flag that paint sets.
            if (session.isVisibleIn(dv))
               results.addAll(session.getElements(dv));
         }
      }
      
      return results;
   }
   
   public void addSession(MarkupSession session) {
      
      synchronized (sessions) {
         sessions.add(session);
      }
      // The session is attached, and the add event fired, after the lock on sessions is released.
      attachSession(session);
   }
   
   public void removeSession(MarkupSession session) {
      
      synchronized (sessions) {
         // Detaching happens only if the session was really in the list. Any panel mapped to it is
         // also dropped, so getSessionFor never returns a removed session.
         if (sessions.remove(session)) {
            detachSession(session);
            if (sessionMap != null) {
               for (Iterator it = sessionMap.entrySet().iterator(); it.hasNext(); ) {
                  Map.Entry me = (Map.Entry)it.next();
                  if (me.getValue() == session) it.remove();
               }
            }
         }
      }
   }
   
   private void attachSession(MarkupSession session) {
   
      // The session's structure events come back through handleMarkupEvent, and its property
      // changes through propertyChange. Both are then passed on to this manager's listeners.
      session.setOwner(this);
      session.addListener(this);
      session.getProperties().addPropertyChangeListener(this);
      // type 0: session added
      fireEvent(new StructureEvent(
         this, 0, session, null));
   }
   
   private void detachSession(MarkupSession session) {
   
      session.setOwner(null);
      session.removeListener(this);
      session.getProperties().removePropertyChangeListener(this);
      // type 1: session removed
      fireEvent(new StructureEvent(
         this, 1, session, null));
   }
   
   /**
    * A property change becomes a type 2 StructureEvent that carries the change's source and the
    * original event.
    */
   public void propertyChange(PropertyChangeEvent evt) {
   
      // type 2: session property changed
      fireEvent(new StructureEvent(
         this, 2, evt.getSource(), evt));
   }
      
   public void setSessionFor(ViewPanel vl, MarkupSession session) {
      setSessionFor(vl, session, false); }
   
   public void setSessionFor(ViewPanel vl, MarkupSession session, boolean force) {
      
      synchronized (sessions) {
         // A null session clears the panel's mapping. A session is mapped only if it is in the
         // list and editable, unless force is set; otherwise the call changes nothing and the old
         // mapping stays.
         if (session == null) {
            if (sessionMap != null)
               sessionMap.remove(vl);
         }
         else {
            if (sessions.contains(session) && (session.canEdit() || force)) {
               if (sessionMap == null)
                  sessionMap = new HashMap();
               sessionMap.put(vl, session);
            }
         }
      }
   }
   
   public MarkupSession getSessionFor(ViewPanel vl) {
      
      if (sessionMap == null)
         return null;
      
      return (MarkupSession)sessionMap.get(vl);
   }
   
   public boolean containsSession(MarkupSession session) {
      
      if (sessionMap == null || session == null)
         return false;
      
      // This checks whether any panel is currently mapped to the session, not whether the session
      // is in the list.
      return sessionMap.containsValue(session);
   }
   
   public Tool createTool(DocumentView owner, Point p) {
   
      LinkedList list = getVisibleMarkups(owner);
      // Markups are tried from the end of the visible list backwards, and the first non-null tool
      // wins.
      for (ListIterator li = list.listIterator(list.size()); li.hasPrevious(); ) {
         MarkupObject item = (MarkupObject)li.previous();
         if (item instanceof ToolFactory) {
            Tool t = ((ToolFactory)item).createTool(owner, p);
            if (t != null) return t;
         }
      }
      
      return null;
   }
   
   public void handleMarkupEvent(StructureEvent evt) {
      // Events from sessions are passed unchanged to this manager's listeners.
      fireEvent(evt); }
      
   protected void fireEvent(StructureEvent evt) {
   
      if (markupListeners != null) {
         for (Iterator i = markupListeners.iterator(); i.hasNext(); ) {
            ((MarkupListener)i.next()).handleMarkupEvent(evt);
         }
      }
   }
   
   public void addMarkupListener(MarkupListener ml) {
   
      if (markupListeners == null) markupListeners = new Vector();
      markupListeners.add(ml);
   }
   
   public void removeMarkupListener(MarkupListener ml) {
   
      if (markupListeners != null)
         markupListeners.remove(ml);
   }
   
   public void clearMarkupListeners() {
      // This also removes the repaint listener added at construction and in readObject.
      markupListeners.removeAllElements();
   }
   
   public void repaintAll() {
   
      // Repaints go through a snapshot array, so the components lock is not held while repainting.
      DocumentView[] components = getComponents();
      for (int i = 0; i < components.length; i++) {
         components[i].getComponent().repaint();
      }
   }
   
   private void readObject(ObjectInputStream s) 
      throws ClassNotFoundException, IOException {
   
         // After the default read, the repaint listener is registered again and the manager
         // re-subscribes to each deserialized session's structure events.
         s.defaultReadObject();
         
         addMarkupListener(new MarkupRepaintListener(this, null));
         
         for (Iterator i = sessions.iterator(); i.hasNext(); ) {
            MarkupSession session = (MarkupSession)i.next();
            session.addListener(this);
         }
   }
      
}
