/*
 * Holds the MarkupRoots of one session, one per Layer, in a synchronized sorted map, together with
 * a name, a permission string and display flags. The permission decides canEdit and canView.
 * putMarkup and removeMarkup attach or detach a root and fire type 0 or 1 structure events. Events
 * coming from roots are passed on to the session's listeners, and an event whose source is a
 * MarkupRoot marks the session dirty. paint and the element queries look only at roots whose layer
 * is visible in the given view.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Layer;
import com.alvozo.cache2.ViewOption;
import com.alvozo.util.PropertySet;
import com.alvozo.util.ReflectivePropertySet;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
* MarkupSession organizes marked-up elements.
*/
public class MarkupSession implements Serializable, MarkupListener {
   public  String name;
   /**
    * setPermission accepts only forced, view, edit and author; the constructor stores whatever it
    * is given. canEdit is true only for author or edit. canView is false only for forced, so any
    * other string counts as viewable.
    */
   String permission;
   boolean closed;
   
   MarkupManager owner;
   /**
    * The TreeMap has no comparator, so Layer keys must be mutually comparable, and iteration
    * follows their natural order.
    */
   Map markups;
   /**
    * Transient, so it is null after deserialization until addListener creates it again.
    */
   transient Vector listeners;
   ReflectivePropertySet properties;
   
   boolean enabled, visible, dirty;
   File file;
   
   private int index;
   
   public MarkupSession(String name, String permission) {
   
      this.name = name;
      this.permission = permission;
      closed = false;
      markups = Collections.synchronizedSortedMap(new TreeMap());
      properties = new ReflectivePropertySet(this);
      properties.addNames(new String[] {"name"});
      enabled = true;
      dirty = false;
      file = null;
      visible = false;
      // The index starts at -1 until setIndex assigns one.
      index = -1;    
   }
   
   public int getIndex() { return index; }
      
   public void setIndex(int i) { index = i; }

   public boolean isVisible() { return visible; }
   
   public void setVisible(boolean b) { 
    
      visible = b;
      
   }
   
   public boolean isEnabled() { return enabled; }
   
   public void setEnabled(boolean b) { 
    
      enabled = b;
   }

   public boolean isDirty() { return dirty; }
   
   public void setDirty(boolean b) { dirty = b; }

   public File getFile() { return file; }
   
   public void setFile(File f) { 
      file = f;
   }
  

   public void setName(String name) 
      { properties.setProperty("name", name); }
   
   public String getName() { return name; }
   
   public void setOwner(MarkupManager manager) { owner = manager; }
   public MarkupManager getOwner() { return owner; }
   
   public PropertySet getProperties() { return properties; }
   
   public boolean isVisibleIn(DocumentView dv) {
      // When the view holds no option for this session's key, the session counts as visible. The
      // key combines the session's hashCode with the name "Visible".
      return ViewOption.getBooleanOption(dv, 
         new PropertyKey(new Integer(hashCode()), "Visible"), true);
   }
   
   public void setPermission(String permission) throws Exception {
   
      // An unrecognized value throws and leaves the current permission unchanged.
      if (!permission.equals("forced") &&
          !permission.equals("view") &&
          !permission.equals("edit") &&
          !permission.equals("author"))
         throw new Exception("Unrecognized Markup Session Permissions");
         
      this.permission = permission;
   }
   
   public String getPermission() { return permission; }
   
   public boolean isClosed() { return closed; }

   public boolean canEdit() {
    
      if (permission.equals("author") || permission.equals("edit"))
         return true;
      
      return false;
   }
   public boolean isEmpty() {
    
      // This counts roots, not their children, so a session that holds one empty root is not
      // empty.
      return getMarkups().length == 0;
   }

   public boolean isAuthor() {
    
      if (permission.equals("author"))
         return true;
      
      return false;
   }
   
   public boolean canView() {
   
      if (permission.equals("forced"))
         return false;
         
      return true;
   }
   
   public void paint(Graphics2D g, DocumentView owner) {
   
      // Only roots on layers visible in owner are drawn. Each root takes the session's visible
      // flag during its own draw and is reset to false afterwards.
      Vector v = getMarkupItems(owner);
      for (Iterator i = v.iterator(); i.hasNext(); ) {
         MarkupRoot mb = (MarkupRoot)i.next();
         mb.setVisible(isVisible());
         mb.draw(g, owner);
         mb.setVisible(false);
      }
   }
   
   public MarkupRoot[] getMarkups() {
      
      MarkupRoot[] array;
      
      array = new MarkupRoot[markups.size()];
      markups.values().toArray(array);
      
      return array;
   }
   
   public LinkedList getElements(DocumentView dv) {
   
      LinkedList list = new LinkedList();
      
      for (Iterator i = markups.entrySet().iterator(); i.hasNext(); ) {
         Map.Entry me = (Map.Entry)i.next();
         // The result is flattened to the direct children of each root on a visible layer, in
         // layer order.
         if (dv.isLayerVisible((Layer)me.getKey())) {
            MarkupObject mx[] = ((MarkupRoot)me.getValue()).getChildren();
            for (int j = 0; j < mx.length; j++)
               list.add(mx[j]);
         }
      }
      
      return list;
   }
   
   public Vector getMarkupItems(DocumentView owner) {
   
      Vector v = new Vector();
      
      for (Iterator i = markups.entrySet().iterator(); i.hasNext(); ) {
         Map.Entry me = (Map.Entry)i.next();
         if (owner.isLayerVisible((Layer)me.getKey())) {
            v.add((MarkupRoot)me.getValue());
         }
      }
      
      return v;
   }
   
   public MarkupRoot getOrCreateMarkup(Layer lr) {
      
      // A root is created lazily for a layer. Going through putMarkup means it is attached and a
      // type 0 event is fired.
      MarkupRoot mr = (MarkupRoot)markups.get(lr);
      if (mr == null) {
         mr = new MarkupRoot(lr);
         putMarkup(mr, lr);
      }
      return mr;
   }
   
   public void putMarkup(MarkupRoot mk, Layer l) {
      markups.put(l, mk);
      attachMarkup(mk);
   }
   
   public void removeMarkup(MarkupRoot mk) {
      // The root is looked up by its own canvas layer, so it must report the layer it was stored
      // under.
      Layer l = mk.getCanvas();
      if (markups.containsKey(l)) {
         markups.remove(l);
         detachMarkup(mk);
      }
   }
   
   private void attachMarkup(MarkupRoot mk) {
   
      // The root gets this session as its document. Its events then reach this session's listeners
      // through handleMarkupEvent.
      mk.setDocument(this);
      mk.addListener(this);
      // type 0: markup added
      fireEvent(new StructureEvent(
         this, 0, mk, null));
   }
   
   private void detachMarkup(MarkupRoot mk) {
   
      mk.setDocument(null);
      mk.removeListener(this);
      // type 1: markup removed
      fireEvent(new StructureEvent(
         this, 1, mk, null));
   }
   
   public void handleMarkupEvent(StructureEvent evt) {
   
      fireEvent(evt);
   }
   
   protected void fireEvent(StructureEvent evt) {
      
      // Events from a root set dirty; the session still forwards every event to its listeners.
      if (evt.getSource() instanceof MarkupRoot) {
         dirty = true;
      }
      
      if (listeners != null) {
         for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            ((MarkupListener)i.next()).handleMarkupEvent(evt);
         }
      }
   }
   
   public void addListener(MarkupListener ml) {
   
      if (listeners == null) listeners = new Vector();
      listeners.add(ml);
   }
   
   public void removeListener(MarkupListener ml) {
   
      if (listeners != null)
         listeners.remove(ml);
   }
   
   private void readObject(ObjectInputStream s) 
      throws ClassNotFoundException, IOException {
   
         s.defaultReadObject();
         
         // The listener links to roots are restored after the default read; the session's own
         // listeners stay null until one is added.
         for (Iterator i = markups.values().iterator(); i.hasNext(); ) {
            MarkupRoot mb = (MarkupRoot)i.next();
            mb.addListener(this);
         }
   }
   
}
