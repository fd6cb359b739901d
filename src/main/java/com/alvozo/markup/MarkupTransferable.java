/*
 * A clipboard transferable for markups. Its single flavor is built from this class under the name
 * "Markups", and getTransferData hands back the transferable itself. The markups are cloned when
 * they are copied in and cloned again on every paste, so the same clipboard contents can be pasted
 * many times as independent objects. Each pasted markup goes into the target session's root for
 * the layer that the view finds from the markup's label.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class MarkupTransferable implements Transferable, ClipboardOwner {
   
   Vector markups = new Vector();
   
   public MarkupTransferable(Vector mx) {
      
      for (Iterator i = mx.iterator(); i.hasNext(); ) {
         MarkupObject m = (MarkupObject)i.next();
         try {
            // A markup that cannot be cloned is reported and skipped; the rest are still copied.
            m = (MarkupObject)m.clone();
         } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            continue;
         }
         markups.add(m);
      }
   }
   
   public Vector pasteTo(MarkupSession session, DocumentView target) {
   
      Vector v = new Vector();
      
      for (Iterator i = markups.iterator(); i.hasNext(); ) {
         MarkupObject m = (MarkupObject)i.next();
         try {
            // A fresh clone on every paste keeps the stored copies untouched, so pasting twice
            // gives two independent sets.
            m = (MarkupObject)m.clone();
         } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            continue;
         }
         // The layer is found by the markup's label in the target view. If the session has no root
         // for that layer yet, one is created and attached.
         session.getOrCreateMarkup(target.findLayer(m.getLabel())).addChild(m);
         v.add(m);
      }
      
      return v;
   }
   
   public DataFlavor[] getTransferDataFlavors() {
   
      return new DataFlavor[] {new DataFlavor(getClass(), "Markups")};
   }
   
   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return flavor.equals(new DataFlavor(getClass(), "Markups"));
   }
   
   public Object getTransferData(DataFlavor flavor) 
      throws UnsupportedFlavorException, IOException {
   
         if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
            
         // The receiver gets this object back and calls pasteTo to place the markups.
         return this;
   }
   
   public void lostOwnership(Clipboard clipboard, Transferable contents) { }

}
