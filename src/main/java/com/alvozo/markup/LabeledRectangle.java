/*
 * A rectangle that also carries a text label, exposed as its name, and writes that label after the
 * rectangle's own externalized fields.
 */
package com.alvozo.markup;

import com.alvozo.util.Rectangle2DDouble;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class LabeledRectangle 
   extends Rectangle2DDouble 
   implements NamedShape {
   
   String text;
   
   public LabeledRectangle(double x, double y, double w, double h) {
      super(x, y, w, h);
   }
   
   public LabeledRectangle() { super(0, 0, 0, 0); }
   
   public String getName() { return text; }
   
   public void setName(String str) 
      { text = str; }
   
   public void writeExternal(ObjectOutput out) throws IOException {
      super.writeExternal(out);
      out.writeObject(text);
   }
   
   /**
    * The fields are read in the order writeExternal wrote them: the rectangle data first, then the
    * label.
    */
   public void readExternal(ObjectInput in) 
      throws IOException, ClassNotFoundException {
         
      super.readExternal(in);
      text = (String)in.readObject();
   }
   
}
