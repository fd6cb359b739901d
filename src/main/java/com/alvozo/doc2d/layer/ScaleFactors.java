package com.alvozo.doc2d.layer;

import com.alvozo.util.Utility;

import java.awt.geom.AffineTransform;
import java.io.Serializable;

/** An immutable class holding the scale of an object. Note that this is
 *  considered the object's <i>nominal</i> size at a 100% zoom level in
 *  the document <code>Space</code>.
 * 
 */
public class ScaleFactors implements Serializable {
   boolean inverseScaled;
   double value;

   public ScaleFactors (double scaleFactor, double actualSize, 
                        boolean inverseScaled) {
      value = scaleFactor * actualSize;
      this.inverseScaled = inverseScaled;
   }

   public double scaledValue (AffineTransform currentTransform) {
      if (currentTransform == null) return value;
      if (!inverseScaled) {
         // Scale markers with zoom level
         // The scaled value may be used for on/off display
         // in which case it makes sense to use the same logic as 
         // for the unzoomed inverse-scaled case
         double currentScale = 
                        Utility.calculateTransformScaleX (currentTransform);
         if (value*currentScale > 1.0) return value;
         return 1.0 / currentScale;
      } else {
         // Do not scale markers appearance with zoom level
         return value / Utility.calculateTransformScaleX (currentTransform);
      }
   }

   public double getValue() {
      return value;
   }

   /** This is the same as <code>getValue() </code>.
    */
   public double getMagnitude() {
      return value;
   }

   public boolean isInverseScaled() {
      return inverseScaled;
   }

   public boolean equals (Object o) {
      if (o instanceof ScaleFactors) {
         ScaleFactors sf = (ScaleFactors) o;
         if (inverseScaled == sf.inverseScaled && value == sf.value) {
            return true;
         }
      }
      return false;
   }

   public int hashCode() {
      return (int) (value + (inverseScaled ? 1 : 0));
   }


   public String toString() {
      return "" + value;
   }
}
