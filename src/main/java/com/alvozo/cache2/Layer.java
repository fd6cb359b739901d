/*
 * Abstract serializable layer with a name, index and description; compareTo is abstract, so each
 * subclass defines its own ordering.
 */
package com.alvozo.cache2;

import java.io.Serializable;

public abstract class Layer implements Serializable,Comparable
{   public abstract String getName();
	public static Layer parse(String  tpString){return null;};
    public abstract int getIndex();
    public abstract String getDescription();
    public abstract int compareTo(Object o) ;
}
