/*
 * Abstract markup base whose only requirement is reporting whether it is editable.
 */
package com.alvozo.cache2;

public abstract class Markup {
	
    public abstract boolean isEditable();
	
}
