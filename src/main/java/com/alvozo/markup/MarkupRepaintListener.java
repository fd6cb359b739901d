/*
 * Listener that repaints every view of its owning MarkupManager when a type 1 structure event
 * reports a removed MarkupSession. It ignores all other events; the tag argument is unused.
 */
package com.alvozo.markup;

class MarkupRepaintListener implements MarkupListener {
   
   private final MarkupManager owner;
   
   private MarkupRepaintListener(MarkupManager mm) {
	   owner = mm;
   }
   
   public void handleMarkupEvent(StructureEvent e) {
      // type 1: a session was removed
      if (e.getType() == 1 &&
          e.getValue() instanceof MarkupSession) {
         owner.repaintAll();
      }
   }
   
   MarkupRepaintListener(MarkupManager mm, ConstructorTagA tag) {
      this(mm);
   }
}
