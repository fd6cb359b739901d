/*
 * Server-side RMI object that keeps object groups in a synchronized Hashtable keyed by integer id,
 * lets clients store and fetch them, and computes the combined bounds of all stored groups for a
 * layer. Once the RMI runtime reports that no client references remain, it drops every group.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.GroupCache;

import java.awt.geom.Rectangle2D;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GroupCacheImpl extends UnicastRemoteObject implements GroupCache, Unreferenced {
   Map groups = new Hashtable();

   public GroupCacheImpl() throws RemoteException {
   }

   public com.alvozo.doc2d.layer.ObjectGroup getGroup(Integer id) throws RemoteException {
      return (com.alvozo.doc2d.layer.ObjectGroup)this.groups.get(id);
   }

   public void put(Integer id, com.alvozo.doc2d.layer.ObjectGroup group) throws RemoteException {
      this.groups.put(id, group);
   }

   /**
    * Returns null when the map is empty or every group yields null, and a null first result is
    * simply replaced by the next non-null one. Example: (0,0,10,10) and (5,5,10,10) combine to
    * (0,0,15,15).
    */
   public Rectangle2D getBounds(com.alvozo.doc2d.layer.Layer layer) throws RemoteException {
      Rectangle2D bounds = null;
      Iterator iterator = this.groups.values().iterator();

      while(iterator.hasNext()) {
         com.alvozo.doc2d.layer.ObjectGroup group = (com.alvozo.doc2d.layer.ObjectGroup)iterator.next();
         Rectangle2D groupBounds = group.computeBounds(layer);
         if (bounds == null) {
            bounds = groupBounds;
         } else if (groupBounds != null) {
            bounds = bounds.createUnion(groupBounds);
         }
      }

      return bounds;
   }

   public void unreferenced() {
      if (this.groups != null) {
         this.groups.clear();
      }

      this.groups = null;
   }
}
