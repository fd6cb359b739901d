package com.alvozo.doc2d.layer;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.io.Serializable;

/** This class implements a <code>Color</code> with custom serialization so that
 *  it serializes to a single int holding the RGB value in the low 24 bits.
 *  The alpha is stored as 8-bits in the high byte.
 * 
 */
public class SerializableColor extends Color implements Serializable {
   public static final int LEVEL_LOW = 0xdf;
   public static final int LEVEL_HIGH = 0xff;

   /** Creates an opaque sRGB color with the specified red, green, and blue values in the range (0 - 255).
    *  The actual color used in rendering depends on finding the best match
    *  given the color space available for a given output device.
    *  Alpha is defaulted to 255.
    *  @param r the red component
    *  @param g the green component
    *  @param b the blue component
    */
   public SerializableColor (int r, int g, int b) {
      super (r, g, b);
   }

   /** Creates an sRGB color with the specified red, green, blue, and alpha values in the range (0 - 255).
    *  @param r the red component
    *  @param g the green component
    *  @param b the blue component
    *  @param a the alpha component
    */
   public SerializableColor(int r, int g, int b, int a) {
      super (r, g, b, a);
   }

   /** Creates an sRGB color with the specified combined RGBA value consisting of the
    *  alpha component in bits 24-31, the red component in bits 16-23, the green
    *  component in bits 8-15, and the blue component in bits 0-7.
    *  @param rgba the combined RGBA components
    *  @param hasAlpha <code>true</code> if the alpha bits are valid;
    *                 <code>false</code> otherwise
    */
   public SerializableColor(int rgba, boolean hasAlpha) { 
      super(rgba, hasAlpha); 
   }

   /** The implementation of the custom serializing method.
    */
   Object writeReplace () throws ObjectStreamException {
      return new IndexHolder (getRGB() & 0xffffff | getAlpha() << 24);
   }
}
