/*
 * Draws a hatch line family: parallel lines at a fixed spacing, which may be solid or dashed,
 * clipped to a shape. Each constructor stores the settings once and computes the total dash
 * length. paint() rotates and translates the Graphics2D into a local frame where every line is
 * vertical. It draws lines across the clip's bounds, steps the dash phase by shift for each line,
 * and restores the antialiasing hint, transform and clip before it returns.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/** HatchLine is one of two classes used to implement hatch patterns.
 *  It represents a basic primitive of a line that repeats. It is immutable.
 *  Several HatchLines together form a pattern.
 *
 */
public class HatchLine implements Serializable {
   // This the default dash if a solid line is requested in a pattern
   private static final float DEFAULT_DASH = 25.0f;

   private double originX, originY;
   private Color color;
   // Angle of the line in degrees
   private double angle;
   private double spacing;
   private double shift;
   // This is an array of dash lengths
   private float[] dashes;
   private boolean scaleWithZoom;
   private double lineWidth;

   // The following fields are cached for performance purposes
   private double dashPeriod;

   public HatchLine (double originX, double originY, Color color, 
                     double lineWidth, double angle, double spacing, 
                     double shift, double[] dashes, boolean scaleWithZoom) {
      this.originX = originX;
      this.originY = originY;
      this.color = color;
      this.angle = angle;
      this.spacing = spacing;
      this.shift = shift;
      this.lineWidth = lineWidth;
      this.scaleWithZoom = scaleWithZoom;
      // A leading zero dash is replaced by DEFAULT_DASH and the other entries are made absolute,
      // so {0, 5} becomes {25, 5}; a lone {0} becomes {25}, which paint draws as a solid line.
      if (dashes[0] == 0.0) {
         // This is a SOLID hatch line
         this.dashes = new float[dashes.length];
         this.dashes[0] = DEFAULT_DASH;
         for (int i = 1; i < dashes.length; i++) {
            this.dashes[i] = (float) Math.abs (dashes[i]);
         }
      } else {
         this.dashes = new float[dashes.length];
         for (int i = 0; i < dashes.length; i++) {
            this.dashes[i] = (float) Math.abs (dashes[i]);
         }
      }

      // dashPeriod is the sum of the stored dash lengths, {25, 5} giving 30; paint wraps the dash
      // offset by it.
      dashPeriod = 0.0;
      for (int i = 0; i < dashes.length; i++) {
         dashPeriod += this.dashes[i];
      }
   }


   public HatchLine (double originX, double originY, Color color, 
                     double angle, double spacing, double shift, 
                     double[] dashes, boolean scaleWithZoom) {
      this (originX, originY, color, 1, angle, spacing, shift, 
                dashes, scaleWithZoom);
   }

   public HatchLine (double angle, double spacing, double shift, 
                     double[] dashes) {
      this (0, 0, Color.black, 1, angle, spacing, shift, dashes, true);
   }

   public HatchLine (double lineWidth, double angle, double spacing, 
                     double shift, double[] dashes) {
      this (0, 0, Color.black, lineWidth, angle, spacing, shift, dashes, true);
   }

   public void clip (Shape shape) {
   }

   /**
    * Unlike the % operator, this stays in [0, b) for negative a when b is positive, e.g.
    * modulo(-3, 15) = 12.
    */
   double modulo (double a, double b) {
      return a - b * Math.floor (a / b);
   }

   public void paint (Graphics2D g2, Shape clip, boolean drawOutline) {
     // Turn on anti-aliasing
      Object prevAA = g2.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, 
                           RenderingHints.VALUE_ANTIALIAS_ON);
      AffineTransform initTransform = g2.getTransform();
      // curScale is the inverse of the device x scale, so at zoom 2 a width of 1 becomes 0.5 user
      // units and keeps a constant device width.
      double curScale = 1.0 / Utility.calculateTransformScaleX (initTransform);
      AffineTransform originTransform = new AffineTransform();
      originTransform.translate (originX, originY);
      // In this rotated frame every hatch line is a segment of constant x, placed at multiples of
      // the spacing from the origin.
      originTransform.rotate (Math.toRadians (-90.0 - angle));
      AffineTransform invert = null;
      try {
         invert = originTransform.createInverse();
      } catch (NoninvertibleTransformException e) {
      }
      // The clip is mapped into the local frame so its bounds give the x range across lines and
      // the y range along them.
      Shape clipLocal = invert.createTransformedShape (clip);

      AffineTransform xform = new AffineTransform (initTransform);
      xform.concatenate (originTransform);
      g2.setTransform (xform);

      Rectangle2D boundingRect = clipLocal.getBounds2D();
      double xi = boundingRect.getMinX();
      double xn = boundingRect.getMaxX();
      double yi = boundingRect.getMinY();
      double yn = boundingRect.getMaxY();

      double actualSpacing = spacing;
      double actualShift = shift;
      if (scaleWithZoom) {
         actualSpacing *= curScale;
         actualShift *= curScale;
      }

      // Round up to next real line location
      double iLine = Math.ceil (xi / actualSpacing);
      // The first line is the first multiple of the spacing not below xi: with xi = 7 and spacing
      // 5, iLine is 2 and imax is 10. This keeps lines anchored to the origin whatever the clip.
      double imax = iLine * actualSpacing;

      // Clip drawing to the shape
      Shape orgClip = g2.getClip();
      g2.clip (clipLocal);


      Object line = null;

      float width = (float) (lineWidth * curScale);

      // With fewer than two dash entries the line is drawn solid.
      if (dashes.length < 2) {
         // Solid line
         g2.setStroke (new BasicStroke (width, BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_BEVEL, 1));
         Line2D lineSolid = new Line2D.Double();
         double xj = imax;
         while (xj < xn) {
            lineSolid.setLine (xj, yi, xj, yn);
            g2.draw (lineSolid);
            xj += actualSpacing;
         }
      } else {
         double dashOffset = 0;
         // Calculate inital shift if a dashed line
         if (dashes.length != 0 && dashPeriod != 0) {
            // The phase depends on the line's index and yi, so dashes line up with the origin:
            // iLine 2, shift 3, yi 4 and period 15 give (6 + 4) mod 15 = 10.
            dashOffset = modulo ((iLine * actualShift) + yi, dashPeriod);
         }

         double xj = imax;
         while (xj < xn) {
            g2.setStroke (new BasicStroke (width, BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_BEVEL, 1, 
                                        dashes, (float) dashOffset));

            g2.draw (new Line2D.Double (xj, yi, xj, yn));
            if (dashPeriod != 0) {
               dashOffset = modulo (dashOffset + actualShift, dashPeriod);
            } else {
               dashOffset = 0;
            }
            xj += actualSpacing;
         }
      }

      // The caller's clip, transform and antialiasing hint are restored, leaving the Graphics2D as
      // it was received.
      g2.setClip (orgClip);
      g2.setTransform (initTransform);
      g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, prevAA);
   }

}
