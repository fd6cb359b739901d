/*
 * Identifies one 3D view as a cache layer. It is either a named full-3D view with page number -1,
 * or a page projection whose label is always "projection". The name, description and hash all
 * branch on whether the page number is non-negative. Ordering and equality compare the page number
 * and then the label, and parse2 picks the constructor from a string.
 */
package com.alvozo.extra3d.doc3d;

import com.alvozo.cache2.Layer;

public class Doc3DViewEssence extends Layer
{
   // Constructors
   public Doc3DViewEssence( String label ) {
      this.label = label;
      pageNumber = -1;
   }

   public Doc3DViewEssence( int pageNumber ) {
      this.label = "projection";
      this.pageNumber = pageNumber;
   }

   // Layer implementation
   @Override
public int getIndex() {
      return pageNumber;
   }

   @Override
public String getName() {
      return pageNumber >= 0 ? Integer.toString(pageNumber) : label;
   }

   @Override
public String getDescription() {
      return pageNumber >= 0 ? "3DPage" : "3D";
   }

   /**
    * A string that parses as an integer, such as "12", gives a page view, and anything else, such
    * as "front", gives a named view. A negative number such as "-3" still takes the page
    * constructor, and getName then falls back to "projection".
    */
   public static Layer parse2( String string ) {
      try {
         Integer page = new Integer(string);
         return new Doc3DViewEssence(page.intValue());
      }
      catch (NumberFormatException x) {
         return new Doc3DViewEssence(string);
      }
   }

   // Comparable implementation
   @Override
public int compareTo( Object o ) {
      if ( o instanceof Doc3DViewEssence) {
         final Doc3DViewEssence that = (Doc3DViewEssence)o;

         final String thatLabel = that.label;
         final int thatPageNumber = that.pageNumber;
         // The page number decides first, so every full-3D view (-1) sorts before any page, and
         // labels only break ties.
         if (pageNumber > thatPageNumber) {
            return 1;
         }
         if (pageNumber < thatPageNumber) {
            return -1;
         }
         return label.compareTo(thatLabel);
      }
      return 1;
   }

   // Object overrides
   @Override
public boolean equals( Object o ) {
      if ( o instanceof Doc3DViewEssence) {
         final Doc3DViewEssence that = (Doc3DViewEssence)o;
         return that.pageNumber == pageNumber && that.label.equals(label);
      }
      return false;
   }

   @Override
public int hashCode() {
      int result = label.hashCode();
      // The label hash is scaled and the page is added, with the multiplication wrapping on int
      // overflow.
      result *= 1000000;
      if (pageNumber >= 0) {
         result += pageNumber;
      }
      return result;
   }

   /**
    * Label for this view.
    */
   String label;

   /**
    * Page number or -1 if in full 3D.
    */
   int pageNumber;
}
