/*
 * Paints a path with one of several fill kinds, an optional tiled texture and an optional outline,
 * all under the shape's own optional transform. paint selects the fill by fillType, reading hatch
 * patterns from layer.bevels and line styles from layer.backgrounds; computeBounds caches the
 * transformed bounds plus the outline width until setShape clears them. Custom writeObject and
 * readObject store the path, style indices, colors as ARGB integers, the transform, gradient data
 * as counted lists and the texture, and the two methods must keep the same field order.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Config;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Status;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.MissingResourceException;

/**
 * Shape with a solid, background, translucent, pattern or gradient fill,
 * an optional texture and an optional outline from the backgrounds list.
 */
public class FilledShape extends LayerElement implements Serializable {
  /**
   * Fill kinds compared against fillType in paint; FILL_NONE and any value not handled there paint
   * no fill.
   */
  public static short FILL_NONE = 0;
  public static short FILL_SOLID = 1;
  public static short FILL_BACKGROUND = 2;
  public static short FILL_TRANSLUCENT = 3;
  public static short FILL_PATTERN = 4;
  public static short FILL_GRADIENT = 9;
  public static short FILL_GRADIENT_ALT = 10;

  GeneralPath shape;
  /**
   * Index into layer.backgrounds of the outline style, or -1 for no outline.
   */
  short lineStyle;
  short fillType;
  short patternIndex;
  Color lineColor;
  Color fillColor;
  AffineTransform transform; //transform of the shape
  Point2D[] gradientPoints;
  Color[] gradientColors;
  
  // texture painted over the fill
  ImageLayer texture;
  
  static Config config;
  
  static boolean antiAlias;

  
  static {
    try {
      config = Config.load("Document");
    } catch (MissingResourceException ex) {
      Status.log(2, ex.getMessage());
    }
    
    try {
      antiAlias = config != null && config.getBoolean("Vector.AntiAlias", false);
    } catch (MissingResourceException ex) {
      Status.log(2, ex.getMessage());
      System.err.println(ex);
      antiAlias = false;
    }
  }

  private transient Rectangle2D boundsCache;
  
  
  
  
  public FilledShape(short order, GeneralPath shape, short lineStyle,
      short fillType, short patternIndex,
      Color lineColor, Color fillColor, AffineTransform transform, 
      Point2D[] gradientPoints, Color[] gradientColors,
      ImageLayer texture) {
    super(order);
    this.shape = shape;
    this.lineStyle = lineStyle;
    this.fillType = fillType;
    this.patternIndex = patternIndex;
    this.lineColor = lineColor;
    this.fillColor = fillColor;
    this.transform = transform;
    this.gradientPoints = gradientPoints;
    this.gradientColors = gradientColors;
    this.texture = texture;
    
    // Negative pattern indices are clamped to 0, so paint then looks up the first hatch pattern.
    if (this.patternIndex < 0) {
      this.patternIndex = 0;
    }
  }

  public void paint(Layer layer, Graphics2D g2, LayerViewer viewer) {
    viewer.setOrder(order);
    if (!viewer.isVisible()) {
      return;
    }
    if (!viewer.isDraft()) {
      if (antiAlias) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      } else {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      }
    }
    
    // Kept both to restore after the shape transform and to scale the texture tile.
    AffineTransform savedTransform = g2.getTransform();
    if(transform != null) {
       g2.transform(transform);
    }
    
    // do the fill
    if (fillType == FILL_SOLID) {
      g2.setColor(viewer.adjustColor(fillColor));
      g2.fill(shape);
    } else if (fillType == FILL_BACKGROUND) {
      g2.setColor(viewer.adjustColor((g2.getBackground())));
      g2.fill(shape);
    } else if (fillType == FILL_TRANSLUCENT) {
      Color color = viewer.adjustColor(fillColor);
      // Alpha 223 of 255 keeps the fill color's RGB at about 87 percent opacity.
      g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 223));
      g2.fill(shape);
    } else if (fillType == FILL_PATTERN) {
      HatchPattern hatch = (HatchPattern)layer.bevels.get(patternIndex);
      g2.setColor(viewer.adjustColor(fillColor));
      hatch.paint(g2, shape, true);
    } else if (fillType == FILL_GRADIENT || fillType == FILL_GRADIENT_ALT) {
      try {
        // Only the first two gradient points and colors are used; an exception from missing or
        // short arrays is printed and painting goes on with the texture and outline.
        g2.setPaint(new GradientPaint(gradientPoints[0], gradientColors[0], gradientPoints[1], gradientColors[1]));
        g2.fill(shape);
      } catch (Exception ex) {
        // In case there is an error with the gradient then we catch it.
        ex.printStackTrace();
      }
    }

    // tile the texture image over the shape
    if(texture != null && texture.image != null) {
      // The tile size divides the texture's pixel size by the outer transform's scale; with no
      // shape transform, a 64-pixel-wide texture at scale 2 gets a 32-unit tile that covers 64
      // device pixels.
      Rectangle2DDouble bounds = new Rectangle2DDouble(0, 0, texture.width / savedTransform.getScaleX(), texture.height / savedTransform.getScaleY());
      g2.setPaint(new TexturePaint(texture.image, bounds));
      g2.fill(shape);
    }

    // outline
    if (lineStyle != -1) {
      g2.setColor(viewer.adjustColor(lineColor));
      ((LineStyleRenderer)layer.backgrounds.get(lineStyle)).draw(layer, g2, shape);
    }
    
    // Restored only when a transform was applied, since g2 is otherwise left unchanged by the
    // shape.
    if(transform != null) {
        g2.setTransform(savedTransform);
    }
  }

    /**
     * Bounds of the transformed shape, widened by the outline width; cached.
     */
  public Rectangle2D computeBounds(Layer layer) {
    if (boundsCache == null) {
      Shape result;
      if(transform != null) {
        // Area applies the transform to its own copy for measuring, leaving the stored path in its
        // untransformed coordinates.
        Area area = new Area(shape);
        area.transform(transform);
        result = area;
      } else {
        result = shape;
      }
      
      boundsCache = result.getBounds2D();
      // The outline margin is the full style width on every side, not the half width used by
      // getExtent.
      if (lineStyle != -1) {
        double width = ((LineStyleRenderer)layer.backgrounds.get(lineStyle)).getWidth();
        boundsCache = new Rectangle2DDouble(boundsCache.getX() - width, boundsCache.getY() - width, 
            boundsCache.getWidth() + width * 2, boundsCache.getHeight() + width * 2);
      }
    }
    return boundsCache;
  }

  public double getExtent(Layer layer) {
    if (lineStyle == -1) {
      return 0;
    } else { 
      return ((LineStyleRenderer)layer.backgrounds.get(lineStyle)).getHalfWidth();
    }
  }
  
  /**
   * Returns a transformed Area when a transform is set, otherwise the stored path object itself.
   */
  public Shape getShape(Layer layer) { 
    Shape result;
    if(transform != null) {
      Area area = new Area(shape);
      area.transform(transform);
      result = area;
    } else {
      result = shape;
    }
    return result; 
  }
  
  public void setShape(GeneralPath shape) {
    this.shape= shape;
    // Dropping the cache makes the next computeBounds measure the new path.
    boundsCache = null;
  }
    
  
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeShape(out, shape);
    out.writeShort(lineStyle);
    out.writeShort(fillType);
    out.writeShort(patternIndex);
    // Packs the low 24 RGB bits with the alpha in the top byte, read back by Color(value, true).
    out.writeInt((lineColor.getRGB()&0xffffff)|(lineColor.getAlpha()<<24));
    out.writeInt((fillColor.getRGB()&0xffffff)|(fillColor.getAlpha()<<24));
    out.writeObject(transform);
    
    // Gradient points are written as a count followed by x,y pairs; a null array is written as
    // count 0.
    if(gradientPoints != null) {
      out.writeInt(gradientPoints.length);
      for(int i = 0; i < gradientPoints.length; i++) {
        out.writeDouble(gradientPoints[i].getX());
        out.writeDouble(gradientPoints[i].getY());
      }
    } else {
      out.writeInt(0);
    }
    if(gradientColors != null) {
      out.writeInt(gradientColors.length);
      for(int i = 0; i < gradientColors.length; i++) {
        out.writeInt(gradientColors[i].getRGB());
      }
    } else {
      out.writeInt(0);
    }
    
    out.writeObject(texture);
        
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    shape = readPath(in);
    lineStyle = in.readShort();
    fillType = in.readShort();
    patternIndex = in.readShort();

    int value = in.readInt();
    lineColor = new Color(value, true);
    value = in.readInt();
    fillColor = new Color(value, true);

    transform = (AffineTransform)in.readObject();

    int length = in.readInt();
    // A count of 0 yields null, so an empty array written earlier is read back as null too.
    if(length != 0) {
      gradientPoints = new Point2DDouble[length];
      for(int i = 0; i < length; i++) {
        gradientPoints[i] = new Point2DDouble(in.readDouble(), in.readDouble());
      }
    } else {
      gradientPoints = null;
    }
    
    length = in.readInt();
    if(length != 0) {
      gradientColors = new Color[length];
      for(int i = 0; i < length; i++) {
        int rgb = in.readInt();
        gradientColors[i] = new Color(rgb, true);
      }
    } else {
      gradientColors = null;
    }
    // boundsCache is transient and null here, so bounds are recomputed on the next computeBounds
    // call.
    texture = (ImageLayer)in.readObject(); 
  }
}
