/*
 * Splits a path into its subpaths one at a time and measures each one's length for dashing. Each
 * constructor call reads segments from a shared PathIterator until a close or the next move. It
 * copies them into its own shape and leaves the iterator where the next Subpath can continue.
 * getLength flattens the stored shape, sums straight-line distances and caches the total after the
 * first call.
 */
package com.alvozo.doc2d.layer;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Class for storing PathIterator objects for use in dashed line styles
 */

class Subpath
{
  private final LineStyleRenderer parent;

  /**
   * Holds exactly the segments this subpath consumed, starting with at most one move.
   */
  Shape shape;

  /**
   * Set only when the subpath ended with a close segment.
   */
  boolean closed;

  private double length;

  private boolean lengthCached;

  /**
   * Constructor receives PathIterator and the stroke to which it belongs and
   * stores segment.
   */
  public Subpath(LineStyleRenderer stroke, PathIterator it)
  {
    parent = stroke;
    lengthCached = false;
    closed = false;

    int type;
    float[] lastSeg;

    GeneralPath segment = new GeneralPath(it.getWindingRule());
    boolean subpathStarted = false;
    boolean subpathFinished = false;
    lastSeg = new float[6];
    // Runs until the iterator is exhausted or this subpath has ended; for a path M L L Z M L, the
    // first Subpath takes M L L Z and the second takes M L.
    while (!it.isDone() && !subpathFinished)
    {
      // examine only current segment
      type = it.currentSegment(lastSeg);
      switch (type)
      {
        case PathIterator.SEG_MOVETO:
          // can only add one SEG_MOVETO
          if (!subpathStarted)
          {
            subpathStarted = true;
            segment.moveTo(lastSeg[0], lastSeg[1]);
          }
          else
          {
            // stop accruing path
            subpathFinished = true;
          }
          break;
        case PathIterator.SEG_LINETO:
          segment.lineTo(lastSeg[0], lastSeg[1]);
          break;
        case PathIterator.SEG_QUADTO:
          segment.quadTo(lastSeg[0], lastSeg[1],
            lastSeg[2], lastSeg[3]);

          break;
        case PathIterator.SEG_CUBICTO:
          segment.curveTo(lastSeg[0], lastSeg[1], lastSeg[2],
            lastSeg[3], lastSeg[4], lastSeg[5]);

          break;
        case PathIterator.SEG_CLOSE:
          segment.closePath();
          closed = true;
          subpathFinished = true;
          break;
      }
      // leave the next SEG_MOVETO for the following subpath
      if (subpathFinished && !closed)
      {
        break;
      }
      it.next();
    }
    shape = segment;
  }

  /**
   * Returns length of subpath
   */
  public double getLength()
  {
    if (lengthCached)
    {
      return length;
    }
    // A flattening iterator yields only moves, lines and closes, so curves are measured as short
    // chords within 1e-06 of the curve.
    PathIterator it = shape.getPathIterator(null, 1e-06);
    int type;
    double[] lastSeg;
    double[] first = new double[2];
    double[] current = new double[2];
    lastSeg = new double[6];
    length = 0;
    while (!it.isDone())
    {
      // examine only current segment
      type = it.currentSegment(lastSeg);
      switch (type)
      {
        case PathIterator.SEG_MOVETO:
          first[0] = lastSeg[0];
          first[1] = lastSeg[1];
          break;
        case PathIterator.SEG_LINETO:
          double localLen = (Math.sqrt((lastSeg[0] - current[0]) *
            (lastSeg[0] - current[0]) +
            (lastSeg[1] - current[1]) *
            (lastSeg[1] - current[1])));
          length += localLen;
          break;
        case PathIterator.SEG_CLOSE:
          // finish by adding close distance
          localLen = (Math.sqrt((first[0] - current[0]) *
            (first[0] - current[0]) +
            (first[1] - current[1]) *
            (first[1] - current[1])));
          length += localLen;
          break;
      }
      // Tracks the end of the previous segment, from which each line's distance is measured.
      current[0] = lastSeg[0];
      current[1] = lastSeg[1];
      it.next();
    }
    lengthCached = true;
    return length;
  }
}
