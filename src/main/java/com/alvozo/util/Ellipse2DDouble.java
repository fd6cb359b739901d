package com.alvozo.util;

import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This subclass of Ellipse2D.Double add serialization based on double precision.
 */
public class Ellipse2DDouble extends Ellipse2D.Double implements Serializable {

   /**
    * Constructor
    */
   public Ellipse2DDouble(double x,double y,double w,double h) {
      super(x,y,w,h);
   }

   /**
    * This method writes <code>x</code>, <code>y</code>, <code>width</code>, and <code>height</code> to <code>out</code>
    * with double precision (64-bit IEEE 754).
    */
   private void writeObject(ObjectOutputStream out)throws IOException {
      out.defaultWriteObject();
      out.writeDouble(x);
      out.writeDouble(y);
      out.writeDouble(width);
      out.writeDouble(height);
   }

   /**
    * This method reads <code>x</code>, <code>y</code>, <code>width</code>, and <code>height</code> from <code>in</code>
    * with double precision (64-bit IEEE 754).
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      x=in.readDouble();
      y=in.readDouble();
      width=in.readDouble();
      height=in.readDouble();
   }
}
