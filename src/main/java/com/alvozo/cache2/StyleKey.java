package com.alvozo.cache2;

import java.io.Serializable;

public class StyleKey implements Serializable
{   public String name;
    public short size;
    public String style;

    public StyleKey(String name, short size, String style){
        this.name = name;
        this.size = size;
        this.style = style;
    }

    /**
     * Another instance of this object is equal to this object if it has the same name,
     * size and style
     * @param obj Another instance of this object
     * @return True if two instances are the same (name,size,style). False otherwise.
     */
    public boolean equals(Object obj) {
        if(obj instanceof StyleKey){
            StyleKey k = (StyleKey) obj;
            // Name and style must be non-null, or this throws NullPointerException.
            if(this.name.equals(k.name) && this.size==k.size && this.style.equals(k.style)) return true;
        }
        return false;
    }

    /**
     * Return a hashcode for this object. Equal objects have the same hashcode.
     * @return The hashcode
     */
    public int hashCode() {
        // Int overflow wraps silently. Example: name "a" (97), style "b" (98), size 12 gives 98 +
        // 97000 + 12 = 97110.
        int  hc= style.hashCode() + name.hashCode()*1000 + size;
        return hc;
    }

}
