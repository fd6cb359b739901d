/*
 * Adds a name string to a double-precision general path and keeps that name through
 * externalization, writing it after the path data.
 */
package com.alvozo.markup;

import com.alvozo.util.GeneralPathDouble;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Path that implements the NamedShape interface
 */
class LabeledPath 
   extends GeneralPathDouble 
   implements NamedShape {
   
   String text;
   
   public LabeledPath(int rule, int capacity) {
      super(rule, capacity);
   }
   
   public LabeledPath() { super(); }
   
   public String getName() { return text; }
   
   public void setName(String str) 
      { text = str; }
   
   /**
    * The name is written after the path and read back in the same order; it may be null.
    */
   public void writeExternal(ObjectOutput out) throws IOException {
      super.writeExternal(out);
      out.writeObject(text);
   }
   
   public void readExternal(ObjectInput in) 
      throws IOException, ClassNotFoundException {
         
      super.readExternal(in);
      text = (String)in.readObject();
   }
   
}
