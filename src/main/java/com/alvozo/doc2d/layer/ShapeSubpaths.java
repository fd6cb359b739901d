package com.alvozo.doc2d.layer;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.Vector;

/**
 * Class for storing Shape subpaths for use in dashed line styles.
 */

class ShapeSubpaths
{
  private final LineStyleRenderer parent;

  Subpath[] segments = null;

  /**
   * Constructor receives the owning stroke and a Shape and splits the Shape
   * into its subpaths.
   */
  public ShapeSubpaths(LineStyleRenderer stroke, Shape s)
  {
    parent = stroke;

    Vector tempVector = new Vector();

    // build object
    PathIterator i = s.getPathIterator(null);
    while (!i.isDone())
    {
      tempVector.add(new Subpath(parent, i));
    }
    segments = new Subpath[tempVector.size()];
    for (int j = 0; j < tempVector.size(); j++)
    {
      segments[j] = (Subpath)tempVector.get(j);
    }
    // a single subpath keeps the original shape
    if (tempVector.size() == 1)
    {
      segments[0].shape = s;
    }
  }
}
