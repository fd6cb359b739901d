/*
 * A map key that pairs an Integer id with a name. Equality compares the ids' hash codes, which for
 * Integer are their values, together with the names, and hashCode adds both hashes. Two keys (7,
 * "Visible") are therefore equal and hash alike.
 */
package com.alvozo.markup;

public class PropertyKey {
   
   public Integer uid;
   public String name;
   
   public PropertyKey(Integer i, String s) {
      uid = i;
      name = s;
   }
   
   public boolean equals(Object o) {
   
      if (o instanceof PropertyKey) {
         PropertyKey k = (PropertyKey)o;
         if (uid.hashCode() == k.uid.hashCode() &&
             name.equals(k.name)) {
            return true;
         }
      }
      return false;
   }
   
   public int hashCode() {
      return uid.hashCode() + name.hashCode();
   }
   
}
