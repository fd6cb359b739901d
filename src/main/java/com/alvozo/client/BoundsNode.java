/*
 * Pairs a Rectangle2D bounds with an untyped LinkedList of items, both stored as passed.
 */
package com.alvozo.client;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

class BoundsNode {
	Rectangle2D bounds;
	LinkedList items;
	
	public BoundsNode(LinkedList items, Rectangle2D bounds) {
		this.bounds = bounds;
		this.items = items;
	}
}
