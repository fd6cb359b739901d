package com.alvozo.doc2d.layer;

import java.io.Serializable;

/** An entry of a group table: a group together with its index.
 */
class GroupSlot implements Serializable {
   Integer index;
   ObjectGroup group;

   GroupSlot() {
      index = new Integer (-1);
      group = null;
   }

   GroupSlot (Integer i, ObjectGroup grp) {
      index = i;
      group = grp;
   }

   Integer getIndex() {
      return index;
   }

   ObjectGroup getGroup() {
      return group;
   }
}
