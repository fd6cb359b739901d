package com.alvozo.doc2d.layer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** A container for holding a list of the required glyphs per font. It is
 *  necessary to hold all the required unsupported glyphs for a print job
 *  before they are requested from the remote font server.
 * 
 */
class PendingGlyphs implements Serializable {
   // A set of lists of glyph codes indexed by font key.
   Map glyphs;
   Map styles;
   transient boolean useDefaultSerialization;

   /** Create an empty list of glyphs.
    */
   public PendingGlyphs () {
      glyphs = new Hashtable();
      styles = new Hashtable();
      useDefaultSerialization = false;
   }

   /** Selects default serialization instead of the compact linear form.
    */
   public void setUseDefaultSerialization (boolean useDefaultSerialization) {
      this.useDefaultSerialization = useDefaultSerialization;
   }

   /** Add some unsupported glyphs for a specific font key.
    *  @param fontKey The key for the font.
    *  @param style The style of the font.
    *  @param codes A list of glyph code values.
    */
   public void addGlyphs (String fontKey, short style, final short[] codes) {
      Set fontSet = (Set) glyphs.get (fontKey);
      Short styleObject = new Short (style);
      if (fontSet == null) {
         // There are no codes registered for this font yet
         fontSet = new TreeSet ();
         glyphs.put (fontKey, fontSet);
         styles.put (fontKey, styleObject);
      }
      for (int index = 0; index < codes.length; index++) {
         fontSet.add (new Short (codes[index]));
      }

   }

   /** Flush the list of required glyphs to the specified glyph cache.
    *  @param cache The cache to flush to.
    *  @exception LayerException If the cache fails to accept the list of glyphs
    *             or if there is a failure when communicating with the font
    *             server.
    */
   public void flushTo (GlyphCache cache) throws LayerException {
      short[] array;
      Iterator iterator;
      Object set;
      short style;
      for (Iterator keyI = glyphs.keySet().iterator(); keyI.hasNext();) {
         String fontKey = (String) keyI.next();
         set = glyphs.get (fontKey);

         style = ((Short) styles.get (fontKey)).shortValue();
         if (set instanceof Set) {
            // This is the default case when the fonts are in a set
            array = new short[((Set) set).size()];
            int index = 0;
            for (iterator = ((Set) set).iterator(); iterator.hasNext(); ) {
               array[index++] = ((Short) iterator.next()).shortValue();
            }
         } else {
            // Glyph codes read back in linear form
            array = (short[]) set;
         }
         cache.ensureGlyphs (fontKey, style, array);
      }
   }

   private void writeObject (ObjectOutputStream out) throws IOException {
      out.writeBoolean (useDefaultSerialization);
      if (!useDefaultSerialization) {
         // Write linear form
         out.writeShort (glyphs.size());
         for (Iterator keys = glyphs.keySet().iterator(); keys.hasNext();) {
            // Write out the font key
            String key = (String) keys.next();
            out.writeUTF (key);
            out.writeShort (((Short) styles.get (key)).shortValue());
            Set glyphSet = (Set) glyphs.get (key);
            // Write out the glyph array size
            out.writeShort (glyphSet.size());
            // Write out each short value
            for (Iterator iterator = glyphSet.iterator(); iterator.hasNext(); ) {
               Short value = (Short) iterator.next();
               out.writeShort (value.shortValue());
            }
         }
      } else {
         out.defaultWriteObject();
      }
   }

   private void readObject (ObjectInputStream in) 
                  throws IOException, ClassNotFoundException {
      useDefaultSerialization = in.readBoolean();
      if (!useDefaultSerialization) {
         // Read linear form
         glyphs = new Hashtable();
         styles = new Hashtable();
         // Read key array size
         short keySize = in.readShort();
         for (int keyIndex = 0; keyIndex < keySize; keyIndex++) {
            // Read key
            String key = in.readUTF();
            short style = in.readShort();
            styles.put (key, new Short (style));
            // Read glyph array size
            short glyphSize = in.readShort();
            short[] glyphArray = new short [glyphSize];
            for (int glyphIndex = 0; glyphIndex < glyphSize; glyphIndex++) {
               glyphArray[glyphIndex] = in.readShort();
            }
            // Add this font
            
            glyphs.put (key, glyphArray);
         }
      } else {
         in.defaultReadObject();
      }
   }
}
