package com.alvozo.doc2d.layer;

import com.alvozo.cache2.Tool;

import java.awt.Point;
import java.awt.geom.AffineTransform;

/**
 * Interface implemented by handleable objects to pass in signal to use
 * user-modifiable handles.
 */
public interface HandleFinder
{
  public Tool findHandle(Point point, Layer layer, AffineTransform t);
}
