package com.alvozo.markup;

class MarkupUpdateListener implements MarkupListener {
   
	private final MarkupRoot owner;
	
   private MarkupUpdateListener(MarkupRoot mr) {
	   owner = mr;
   }
   
   public void handleMarkupEvent(StructureEvent e) {
      owner.repaint2();
   }
   
   MarkupUpdateListener(MarkupRoot mr, ConstructorTagB tag) {
      this(mr);
   }
}
