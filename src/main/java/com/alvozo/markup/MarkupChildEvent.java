package com.alvozo.markup;

import java.io.Serializable;

/**
* This object represents changes to an item within the markup hierarchy, i.e. a
* child being added or removed.
**/

public class MarkupChildEvent implements Serializable {
   public static final int CHILD_ADDED = 0;
   public static final int CHILD_REMOVED = 1;
	
   private int type;
	private Object child;
   
   public MarkupChildEvent(int type, Object child) {
		this.type = type;
		this.child = child; }
   
   public int getType() { return type; }
   public Object getChild() { return child; }
   
}
