/*
 * An index from each Document2 to the markups attached to it, with change notification. Every add,
 * remove or clear goes through attachMarkup, removeMarkup or clearMarkups. Each of these fires a
 * MarkupEvent to the registered listeners only when the stored list really changes: type 0 for
 * added, 1 for removed, 2 for cleared. Query methods return copies or counts. The getMarkupsFor
 * variants keep only markups whose enclosing MarkupRoot lies on a layer visible in the given view.
 */
package com.alvozo.markup;

import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import java.util.WeakHashMap;

public class MarkupIndex  {
   /**
    * Documents are weak keys, so a document's list goes away once nothing else references that
    * document. Each value is a Vector in which a markup appears at most once.
    */
   private WeakHashMap markupsByElement = new WeakHashMap();
   private Vector listeners = new Vector();
   
   // ==================================
   // Attachement and Removal
   // ==================================
   
   // Replaces the document's markups with the given one
   public void addMarkup(MarkupObject mx, Document2 dc) {
      if (dc == null) return;
      // Clearing fires a type 2 event only if the document already had markups. The empty vector
      // is then created, so the document is recorded even when mx is null.
      clearMarkups(dc);
      Vector mc = (Vector)markupsByElement.get(dc);
      if (mc == null) {
         mc = new Vector();
         markupsByElement.put(dc, mc);
      }

      if (mx != null)
         attachMarkup(mx, dc);
   }
   
   public void addMarkups(Vector ms, Document2 ibx) {

      if (ibx == null) return;
      // The old markups are cleared first, then each markup is attached in order. A markup
      // repeated in ms is stored and reported once.
      clearMarkups(ibx);

      for (Iterator i = ms.iterator(); i.hasNext(); ) {
         MarkupObject mx = (MarkupObject)i.next();
         attachMarkup(mx, ibx);
      }
   }
   
   public void attachMarkup(MarkupObject mx, Document2 g) {
      if (mx == null) return;
      
      if (g == null) return;
      
      Vector mc = (Vector)markupsByElement.get(g);
      if (mc == null) {
         mc = new Vector();
         markupsByElement.put(g, mc);
      }

      // contains uses equals, so a markup equal to one already stored is neither added nor
      // reported.
      if (!mc.contains(mx)) {
         mc.add(mx);
         // type 0: markup added
         fireEvent(new MarkupEvent(this, 0, mx, g));
      }
   }
   
   public void attachMarkups(Vector ms, Document2 ibx) {
      if (ms == null) return;
      for (int i = 0, n = ms.size(); i < n; i++) {
         MarkupObject mx = (MarkupObject)ms.get(i);
            attachMarkup(mx, ibx);
      }
   }
   
   public void removeMarkup(MarkupObject mx, Document2 ibx) {
      Vector mc = (Vector)markupsByElement.get(ibx);
      // Nothing is fired when the document is unknown or the markup was not in its list.
      if (mc != null) {
         // type 1: markup removed
         if (mc.remove(mx))
            fireEvent(new MarkupEvent(this, 1, mx, ibx));
      }
   }
   
   public void removeMarkups(Vector ms, Document2 ibx) {
      if (ms == null) return;
         for (Iterator i = ms.iterator(); i.hasNext(); ) {
         MarkupObject mx = (MarkupObject)i.next();
         removeMarkup(mx, ibx);
      }
   }
   
   // ==================================
   // Access / Count / Index
   // ==================================
   
   public Vector getMarkups(Document2 ibx) {
   
      // A new Vector is returned, so callers can change it without touching the index. The markups
      // themselves are shared, not copied.
      Vector result = new Vector();
      
      Vector d = (Vector)markupsByElement.get(ibx);
      if (d != null)
         result.addAll(d);
      
      return result;
   }
   
   public Vector getMarkupsFor(DocumentView dv) {
   
      Vector v = new Vector();
   
      Vector mx = getMarkups(dv.getDocument());
      for (Iterator i = mx.iterator(); i.hasNext(); ) {
         // Find the enclosing MarkupRoot
         MarkupObject b = (MarkupObject)i.next();
         // The walk starts at the parent, so a markup is never its own root. A markup with no
         // MarkupRoot ancestor is left out, as is one whose root's canvas layer is hidden in dv.
         MarkupObject p = b.getParent();
         while ((p != null) && !(p instanceof MarkupRoot)) {
            p = p.getParent();
         }
         if ((p != null) && dv.isLayerVisible(((MarkupRoot)p).getCanvas())) {
            v.add(b);
         }
      }
      return v;
   }
   
   public int countMarkups(Document2 ibx) {
   
      Vector d = (Vector)markupsByElement.get(ibx);
      return (d == null) ? 0 : d.size();
   }
   
   public boolean hasMarkup(MarkupObject mx, Document2 ibx) {
   
      Vector d = (Vector)markupsByElement.get(ibx);
      return (d != null) ? d.contains(mx) : false;
   }
   
   // ==================================
   // Clear
   // ==================================
   
   public void clearMarkups(Document2 ibx) {
      Vector d = (Vector)markupsByElement.get(ibx);
      // An already empty or unknown document produces no event.
      if (d != null && !d.isEmpty()) {

         d.removeAllElements();

         // type 2: markups cleared
         fireEvent(new MarkupEvent(this, 2, null, ibx));
      }
   }
   
   public void clearAll() {
      // Only the vectors are emptied and the map's keys are not removed. One type 2 event is fired
      // for each document that had markups.
      for (Iterator i = markupsByElement.keySet().iterator(); i.hasNext(); ) {
         Document2 ibx = (Document2)i.next();
         Vector d = (Vector)markupsByElement.get(ibx);
         if (d != null && !d.isEmpty()) {
            d.removeAllElements();
            fireEvent(new MarkupEvent(this, 2, null, ibx));
         }
      }
   }
   
   // ==================================
   // Listener Support
   // ==================================
   
   public void addListener(MarkupIndexListener l) {
      listeners.add(l);
   }
   
   public void removeListener(MarkupIndexListener l) {
      listeners.remove(l);
   }
   
   public void fireEvent(MarkupEvent e) {
   
      // Listeners run synchronously, in the order they were added, on the caller's thread.
      for (Iterator i = listeners.iterator(); i.hasNext(); ) {
         ((MarkupIndexListener)i.next()).onChange(e);
      }
   }
   // ==================================
   // Convenience
   // ==================================
   
   public boolean hasEditableMarkups
      (Document2 ibx) { return anyEditable(getMarkups(ibx)); }
   
   public boolean hasEditableMarkupsIn
      (DocumentView comp) { return anyEditable(getMarkupsFor(comp)); }
   
   private boolean anyEditable(Vector markups) {
   
      boolean result = false;
   
      // The loop stops at the first editable markup; an empty vector gives false.
      for (ListIterator li = markups.listIterator(); li.hasNext() && !result; ) {
         MarkupObject b = (MarkupObject)li.next();
         result = b.getState().canEdit();
      }
      
      return result;
   }
   
   public boolean hasNonForcedMarkups
      (Document2 ibx) { return anyNonForced(getMarkups(ibx)); }
   
   public boolean hasNonForcedMarkupsIn
      (DocumentView comp) { return anyNonForced(getMarkupsFor(comp)); }
   
   private boolean anyNonForced(Vector markups) {
   
      boolean result = false;
   
      for (ListIterator li = markups.listIterator(); li.hasNext() && !result; ) {
         MarkupObject b = (MarkupObject)li.next();
         // canView marks a markup as non-forced, so this is true as soon as one markup's state
         // allows viewing.
         result = b.getState().canView();
      }
      
      return result;
   }
   
}
