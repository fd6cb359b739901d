/*
 * Holds group slots in a fixed-size array, where put places each slot at the position its own
 * index names.
 */
package com.alvozo.doc2d.layer;

import java.io.Serializable;

/** A static table of group slots where one group is at one index.
 */
class SlotTable implements Serializable {
   GroupSlot[] slots;

   public SlotTable (int size) {
      slots = new GroupSlot[size];
   }
   
   public int size() {
      return slots.length;
   }

   public boolean contains (Integer index) {
      for (int i = 0; i < slots.length; i++) {
         if (slots[i] != null) {
            if (slots[i].getIndex().intValue() == index.intValue()) {
               return true;
            }
         }
      }
      return false;
   }

   public GroupSlot get (int index) {
      return slots[index];
   }
   
   public void put (GroupSlot slot) {
      if (slot != null) {
         // An index outside 0 to size()-1 throws; a later slot with the same index replaces the
         // earlier one.
         slots[slot.getIndex().intValue()] = slot;
      }
   }

}
