package com.alvozo.doc2d.layer;

import com.alvozo.doc2d.bridge.FontConfig;
import com.alvozo.doc2d.bridge.FontSpec;
import com.alvozo.util.Status;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Map;

/** A <code>Font</code> factory producing fonts from attribute maps.
 *  The <code>create()</code> method provides this functionality.
 * 
 */
public class FontFactory extends Font implements Externalizable  {
   // An attribute map describing the font
   Map attributes;

   /** Create an invalid <code>Font</code>. Required for extending
    *  by <code>Externalizable</code>.
    */
   public FontFactory () {
      // Font has no no-argument constructor, so this placeholder exists only because
      // Externalizable needs a public one; readResolve replaces the instance after reading.
      super ("SansSerif", 12, 0);
   }

   /** Protected constructor used for instances of this class.
    *  @param map The attribute map describing the font.
    */
   protected FontFactory (Map map) {
      super (map);
      // Stays null until setAttributes is called, as create does on its final font.
      attributes = null;
   }

   /** Assign a copy of the attributes initially used to create this font.
    *  Note this is required for the proper serialization.
    */
   void setAttributes (Map attributes) {
      if (attributes instanceof HashMap) {
         // Cloned so later edits to the caller's HashMap do not change what is serialized; other
         // map types are kept by reference.
         this.attributes = (Map) ((HashMap) attributes).clone();
      } else {
         this.attributes = attributes;
      }
   }

   /** Create a new font by applying the supplied transform on top of the
    *  current font.
    *  @param transform The transform to apply.
    *  @return The new <code>FontFactory</code>.
    */
   public FontFactory applyTransform (AffineTransform transform) {
      AffineTransform at = getTransform();
      // getTransform returns a copy, so concatenating here leaves this font unchanged; the
      // argument acts on glyph space before the existing transform.
      at.concatenate (transform);
      Map attrs = getAttributes();
      attrs.put (TextAttribute.TRANSFORM, at);
      return new FontFactory (attrs);
   }

   /** Create a new font using the attribute map supplied. If the family is not
    *  available it is looked up in the font configuration; if no match is
    *  found there, a generic fallback font is used.
    *  @param map The attribute defining the font.
    *  @param fullCompliance If <code>true</code>,
    *         Times-New-Roman will be tried before falling back to the generic
    *         font of sansserif.
    *  @return The size matched <code>Font</code> object.
    */
   protected static FontFactory buildFont (Map map, boolean fullCompliance) {
      // Copy the map if it is a HashMap so the caller's map is not modified
      Map copyMap;
      if (map instanceof HashMap) {
         // The clone lets the fallback loop rewrite FAMILY, SIZE and other keys freely.
         copyMap = (Map) ((HashMap) map).clone();
      } else {
         copyMap = map;
      }

      // Get the desired font
      String originalFamily = (String) copyMap.get (TextAttribute.FAMILY);
      boolean defaultFontUsed = false;

      // Font configuration used to resolve unknown families
      FontConfig fontConfig = new FontConfig();
      String currentFamily = originalFamily;
      FontSpec fontSpec = null;


      // Each configuration hit replaces the family and scales the attributes again, so chained
      // entries compound the scaling. A failed lookup sets defaultFontUsed, and the next pass
      // always returns.
      while (true) {
         if (defaultFontUsed) {
            if (fullCompliance) {
               // Try to fall back to Times-New-Roman for a replacement
               String dummyFamily = new String("Times New Roman");
               copyMap.put (TextAttribute.FAMILY, dummyFamily);
               FontFactory newFont = new FontFactory (copyMap);
               if (newFont.getFamily().equals (dummyFamily)) return newFont;
            }
            // Fall back to the generic "sansserif"
            copyMap.put (TextAttribute.FAMILY, "sansserif");
            return new FontFactory (copyMap);
         } else {
            FontFactory newFont = new FontFactory (copyMap);
            // Font substitutes a default family for an unavailable one, so a family mismatch means
            // the requested font is missing.
            if (newFont.getFamily().equals (currentFamily)) return newFont;
            if (newFont.getFamily().toLowerCase().equals (
                                          currentFamily.toLowerCase())) {
               Status.log (2, "Case insensitive comparison used"
                                    + " to match font: " + currentFamily);
               return newFont;
            }
            // Lookup the current font in the configuartion
            fontSpec = fontConfig.findFontSpec (currentFamily);
            if (fontSpec != null) {
               // Found font specs, resolve them
               currentFamily = fontSpec.getFamily();
               copyMap.put (TextAttribute.FAMILY, currentFamily);
               // Scale the width
               float width = ((Float) 
                           (copyMap.get (TextAttribute.WIDTH) != null
                           ? copyMap.get (TextAttribute.WIDTH)
                           : TextAttribute.WIDTH_REGULAR)).floatValue();
               // Missing WIDTH counts as WIDTH_REGULAR (1.0); e.g. a scale of 0.9 gives 0.9.
               width *= fontSpec.getWidthScale();
               copyMap.put (TextAttribute.WIDTH, new Float (width));
               // Scale the height
               float height = ((Float) 
                           (copyMap.get (TextAttribute.SIZE) != null
                           ? copyMap.get (TextAttribute.SIZE)
                           : new Float (12))).floatValue();
               // Missing SIZE counts as 12; e.g. a height scale of 1.5 gives 18.
               height *= fontSpec.getHeightScale();
               copyMap.put (TextAttribute.SIZE, new Float (height));
               // Adjust the slant
               float slant = ((Float) 
                           (copyMap.get (TextAttribute.POSTURE) != null
                           ? copyMap.get (TextAttribute.POSTURE)
                           : TextAttribute.POSTURE_REGULAR)).floatValue();
               slant += fontSpec.getSlant();
               // Capped at 0.2, the value of POSTURE_OBLIQUE; e.g. regular 0.0 plus a slant of 0.3
               // stores 0.2.
               if (slant > 0.2) {
                  slant = (float) 0.2;
               }
               copyMap.put (TextAttribute.POSTURE, new Float (slant));
               // Scale the weight
               float spacing = ((Float) 
                           (copyMap.get (TextAttribute.WEIGHT) != null
                           ? copyMap.get (TextAttribute.WEIGHT)
                           : TextAttribute.WEIGHT_REGULAR)).floatValue();
               // Scales WEIGHT, not spacing; e.g. WEIGHT_REGULAR 1.0 times 2.0 gives 2.0, which is
               // WEIGHT_BOLD.
               spacing *= fontSpec.getSpacing();
               copyMap.put (TextAttribute.WEIGHT, new Float (spacing));

            } else {
               if (Status.willLog (2)) {
                  Status.log (2, "Missing Font Key: " 
                                                        + currentFamily); 
               }
               defaultFontUsed = true;
            }
         }
      }
   }

   /** Same as <code>create (map, false);</code>
    */
   public static FontFactory create (Map map) {
      return create (map, false);
   }

   /** Create a new font using the attribute map supplied and apply the
    *  layout attributes (absolute size, intercharacter spacing and
    *  character rotation) found in the map.
    *  @param map The attribute defining the font.
    *  @param fullCompliance If <code>true</code>,
    *         Times-New-Roman will be tried before falling back to the generic
    *         font of sansserif.
    *  @return The size matched <code>Font</code> object.
    */
   public static FontFactory create (Map map, boolean fullCompliance) {
      FontFactory newFont = buildFont (map, fullCompliance);
      // Get font size in glyph space
      FontRenderContext frc = new FontRenderContext (
                                    new AffineTransform(), true, true);
      Rectangle2D bounds = newFont.getMaxCharBounds (frc);

      // Scale to the document metric height if specified
      Float absoluteHeight = (Float) map.get (LayoutAttribute.ABSOLUTE_HEIGHT);
      if (absoluteHeight != null) {
         // The font metric size must be scaled to match
         double scaleFactor = absoluteHeight.floatValue() / bounds.getHeight();
         // Without ABSOLUTE_WIDTH the x scale matches the y scale, keeping the aspect ratio.
         double scaleX = scaleFactor;
         // Also check for the width
         Float absoluteWidth= (Float) map.get (LayoutAttribute.ABSOLUTE_WIDTH);
         if (absoluteWidth != null) {
            scaleX = absoluteWidth.floatValue() / bounds.getWidth();
         }

         AffineTransform heightScale = new AffineTransform();
         heightScale.scale (scaleX, scaleFactor);
         newFont = newFont.applyTransform (heightScale);
      }

      AffineTransform affineTransform = null;

      // Apply interglyph spacing if specified
      Float charSpacing = (Float) 
                           map.get (LayoutAttribute.INTERCHARACTER_SPACING);
      if (charSpacing != null) {
         if (affineTransform == null) {
            affineTransform = new AffineTransform();
         }
         affineTransform.translate (charSpacing.floatValue(), 0);
      }

      // Apply character roation if specified
      Float rotation = (Float) map.get (LayoutAttribute.CHARACTER_ROTATION);

      if (rotation != null) {
         if (affineTransform == null) {
            affineTransform = new AffineTransform();
         }
         // Translate forward so the rotation point becomes the baseline
         affineTransform.translate (newFont.getMaxCharBounds (frc).getWidth() *
                         (1 - Math.cos (rotation.floatValue())) , 0);
         affineTransform.rotate (rotation.floatValue());
      }
      if (affineTransform != null) {
         newFont = newFont.applyTransform (affineTransform);
      }
      // Stores the caller's original map, including the layout attributes, so readResolve can
      // replay create. It must come last because applyTransform returns new instances whose
      // attributes are null.
      newFont.setAttributes (map);
      return newFont;
   }

   // ==========================================================
   // Externalizable implementation
   // ==========================================================

   /** Implementation of the <code>writeExternal</code> method for
    *  Externalizeable.
    */
   public void writeExternal (ObjectOutput out) throws IOException {
      // Only the attribute map is written; all Font state is rebuilt from it.
      out.writeObject (attributes);
   }

   /** Implementation of the <code>readExternal</code> method for
    *  Externalizeable.
    */
   public void readExternal (ObjectInput in) throws IOException, 
                                                    ClassNotFoundException {
      attributes = (Map) in.readObject();
   }

   /** Implementation of the <code>readResolve</code> method for serializable.
    */
   Object readResolve() throws ObjectStreamException {
      // Deserialization rebuilds the font through create with fullCompliance false, re-running
      // family resolution and layout scaling on the stored map.
      return create (attributes);
   }
}
