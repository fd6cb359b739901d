package com.alvozo.doc2d.layer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * An interface for supplying data for use in creation of ImageLayers. Used in
 * classes that deal with raw data from which ImageLayers are created.
 */
public interface LayerSource
{
  /** 
   * Return name of layer.
   */
  public String getName();
  
  /**
   * Return bounds of layer.
   */
  public Rectangle2D getBounds(int density, int pageNumber);
  
  /**
   * Return Transform of image infomation.
   */
  public AffineTransform getTransform();
  
  /**
   * True if visible, false if invisiblized.
   */
  public boolean isVisible();
}
