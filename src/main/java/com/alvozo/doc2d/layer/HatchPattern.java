package com.alvozo.doc2d.layer;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/** HatchPattern is one of two classes used to implement hatch patterns.
 *  It represents several HatchLines together to form a pattern.
 *
 */
public class HatchPattern implements Serializable {
   String name;
   Vector lines;

   public HatchPattern (String name) {
      this.name = name;
      lines = new Vector();
   }

   public void addLine (HatchLine hl) {
      lines.add (hl);
   }

   public void paint (Graphics2D g2d, Shape clip, boolean drawOutline) {
      HatchLine hl;
      for (Iterator it = lines.iterator(); it.hasNext();) {
         hl = (HatchLine) it.next();
         hl.paint (g2d, clip, drawOutline);
      }
   }

   public void clip (Shape shape) {
      HatchLine hl;
      for (Iterator it = lines.iterator(); it.hasNext();) {
         hl = (HatchLine) it.next();
         hl.clip (shape);
      }
   }   
}
