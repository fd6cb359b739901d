/*
 * Pairs a string key with a string value; equality and hash both come from the two strings, so
 * pairs can serve as hash-map keys.
 */
package com.alvozo.cache2;

import java.io.Serializable;

public class NameValuePair implements Serializable
{   public String key;
    public String value;

    public NameValuePair(String key, String value){
        this.key = key;
        this.value = value;
    }

    public boolean equals(Object obj){
        if(obj instanceof NameValuePair){
            NameValuePair pair = (NameValuePair) obj;
            if(this.key.equals(pair.key) && this.value.equals(pair.value)) return true;
        }
        return false;
    }

    public int hashCode(){
        // Summing makes swapped pairs such as ("a","b") and ("b","a") hash alike; a null key or
        // value throws NullPointerException.
        return value.hashCode() + key.hashCode();
    }
}
