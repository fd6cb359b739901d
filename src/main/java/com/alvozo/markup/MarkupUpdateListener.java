/*
 * Listener that asks its MarkupRoot to repaint its views on every structure event, whatever its
 * type; the constructor's tag argument is unused.
 */
package com.alvozo.markup;

class MarkupUpdateListener implements MarkupListener {
   
	private final MarkupRoot owner;
	
   private MarkupUpdateListener(MarkupRoot mr) {
	   owner = mr;
   }
   
   public void handleMarkupEvent(StructureEvent e) {
      owner.repaintViews();
   }
   
   MarkupUpdateListener(MarkupRoot mr, ConstructorTagB tag) {
      this(mr);
   }
}
