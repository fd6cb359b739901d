/*
 * Abstract base for layer elements that carry a color: it builds two shared gray palettes when the
 * class initializes, keeps its own color, and leaves painting, preparation, bounds and shape to
 * subclasses.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Config;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.IndexColorModel;

public abstract class ColoredObject extends LayerElement {
  public static final int MODE_PLAIN = 0;
  public static final int MODE_INVERTED = 1;
  public static final int MODE_OUTLINE = 2;
  
  static Config config = Config.load("Document");
  
  static IndexColorModel grayPalette;
  static IndexColorModel invertedPalette;

  /**
   * Stays null until setColor is called.
   */
  protected Color color = null;
  
  static {
    // Index i maps to gray level i in pal and 255 - i in pal2, so index 10 gives 10 and 245.
    byte[] pal = new byte[256];
    byte[] pal2 = new byte[256];
    for (int i = 0; i < 256; i++) {
      pal[i] = (byte)i;
      pal2[i] = (byte)(0xff - i);
    }
    
    grayPalette = new IndexColorModel(8, 256, pal, pal, pal);
    invertedPalette = new IndexColorModel(8, 256, pal2, pal2, pal2);
  }

  
  
  
  
  public ColoredObject(short order) {
    super(order);
  }

  public void setColor(Color color) {
    // Builds a new Color from the RGBA components; a null argument throws NullPointerException.
    this.color = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
  }

  public abstract void paint(Layer layer, Graphics2D g2, LayerViewer viewer);
  public abstract void prepare();
  
  

  
  public abstract Rectangle2D computeBounds(Layer layer); 
  public abstract Shape getShape(Layer layer);

}
