/*
 * Holds the raw geometry of a rounded rectangle, rectangle, polygon or ellipse and builds the
 * matching Shape on the first getShape call, keeping the result for later calls. type picks the
 * builder; the rectangle-like types read position and size from the first points, and polygons
 * read one run of points per ring. Serialization writes the built Shape too, using Utility's
 * GeneralPath writer for polygons, so a read object returns it without rebuilding.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Ellipse2DDouble;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.RoundRectangle2DDouble;
import com.alvozo.util.Utility;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class that stores geometry for vector shapes to allow for Shape objects to
 * be constructed on demand and to allow for caching of objects so as to reduce
 * heap usage.
 */

public class ShapeGeometry implements Serializable
{
  // shape types
  public final static int TYPE_NONE = 0;
  public final static int TYPE_ROUND_RECT = 1;
  public final static int TYPE_RECT = 2;
  public final static int TYPE_POLYGON = 3;
  public final static int TYPE_ELLIPSE = 4;
  
  public final static int MODE_0 = 0;
  public final static int MODE_1 = 1;
  public final static int MODE_2 = 2;
  public final static int MODE_3 = 3;
  public final static int MODE_4 = 4;
  public final static int MODE_5 = 5;

  public final static int OPTION_1 = 1;
  public final static int OPTION_2 = 2;

  // generic object construction vectors
  int type;
  int windingRule;
  int vertexCount;
  int[] pointCounts;
  Point2D[] points;
  transient Shape cachedShape;
  /**
   * Serialized with the default fields, unlike the transient cachedShape, which writeObject
   * handles itself.
   */
  boolean built;

  public ShapeGeometry(int type, int windingRule, int vertexCount,
                  int[] pointCounts, Point2D[] points)
  {
    this.type = type;
    this.windingRule = windingRule;
    this.vertexCount = vertexCount;
    this.pointCounts = pointCounts;
    this.points = points;
    cachedShape = null;
    built = false;
  }

  /**
   * Return a Shape constructed on demand from the internal geometric
   * representation of the Shape. Shapes are cached once created so as to
   * reduce computation.
   */
  public Shape getShape()
  {
    // built is set before building, so a null result for an unknown type or too few points is kept
    // as well and never retried.
    if(!built)
    {
      built = true;
      switch (type)
      {
        case TYPE_ROUND_RECT:
          cachedShape = createRoundRect();
          break;
        case TYPE_RECT:
          cachedShape = createRect();
          break;
        case TYPE_POLYGON:
          cachedShape = createPolygon();
          break;
        case TYPE_ELLIPSE:
          cachedShape = createEllipse();
          break;
        default:
          cachedShape = null;
          break;
      }
    }
    return cachedShape;
  }

  /**
   * points[0] holds x and y, points[1] width and height and points[2] the arc width and height; a
   * first count under three gives null, and an empty pointCounts gives null too.
   */
  private Shape createRoundRect()
  {
    RoundRectangle2DDouble rrdd = null;
    if (pointCounts.length > 0)
    {
      if (pointCounts[0] < 3)
      {
        return null;
      }
      double x = points[0].getX();
      double y = points[0].getY();
      double width = points[1].getX();
      double height = points[1].getY();
      double arcWidth = points[2].getX();
      double arcHeight = points[2].getY();
      rrdd = new RoundRectangle2DDouble(x, y, width, height, arcWidth, arcHeight);
    }
    return rrdd;
  }
  
  /**
   * Reads x and y from points[0] and width and height from points[1], returning null when the
   * first count is under two or pointCounts is empty.
   */
  private Shape createRect()
  {
    Rectangle2DDouble rdd = null;
    if (pointCounts.length > 0)
    {
      if (pointCounts[0] < 2)
      {
        return null;
      }
      double x = points[0].getX();
      double y = points[0].getY();
      double width = points[1].getX();
      double height = points[1].getY();
      rdd = new Rectangle2DDouble(x, y, width, height);
    }
    return rdd;
  }
  
  /**
   * Each pointCounts entry is the point count of one ring, taken in order from points; e.g. counts
   * {4, 3} build ring 0 from points 0 to 3 and ring 1 from points 4 to 6.
   */
  private Shape createPolygon()
  {
    int lineSize = pointCounts.length;
    GeneralPath[] lines = new GeneralPath[lineSize];
    int windingRule = GeneralPath.WIND_EVEN_ODD;
    // Winding code 2 selects non-zero; any other value gives even-odd.
    if (this.windingRule == 2)
    {
      windingRule = GeneralPath.WIND_NON_ZERO;
    }
    int absoluteIndex = 0;
    for (int i = 0; i < lineSize; i++)
    {
      int seriesCount = pointCounts[i];
      lines[i] = new GeneralPath (windingRule);
      // A zero count leaves an empty ring and consumes no points.
      if (seriesCount > 0)
      {
        lines[i].moveTo((float)points[absoluteIndex].getX(),
          (float)points[absoluteIndex].getY());
        int pointsNum = absoluteIndex + seriesCount - 1;
        while (absoluteIndex < pointsNum)
        {
          absoluteIndex++;
          lines[i].lineTo((float)points[absoluteIndex].getX(),
            (float)points[absoluteIndex].getY());
        }
        lines[i].closePath();
        absoluteIndex++;
      }
    }
    // union all subpaths into one area
    Area area = null;
    // Rings are merged with Area.add, a union, so a ring lying inside another adds nothing rather
    // than cutting a hole; an empty pointCounts yields null.
    if (lines.length > 0)
    {
      area = new Area(lines[0]);
      for (int i = 1; i < lines.length; i++)
      {
        Area a = new Area(lines[i]);
        area.add(a);
      }
    }
    if (area == null)
    {
      return null;
    }
    GeneralPath path = new GeneralPath(windingRule);
    path.append(area.getPathIterator(null), false);
    return path;
  }
  
  /**
   * Same point layout and null checks as createRect.
   */
  private Shape createEllipse()
  {
    Ellipse2DDouble edd = null;
    if (pointCounts.length > 0)
    {
      if (pointCounts[0] < 2)
      {
        return null;
      }
      double x = points[0].getX();
      double y = points[0].getY();
      double width = points[1].getX();
      double height = points[1].getY();
      edd = new Ellipse2DDouble(x, y, width, height);
    }
    return edd;
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.defaultWriteObject();
    // The boolean tells readObject which form follows, so both methods must keep the order default
    // fields, flag, shape; GeneralPath results go through Utility and other shapes, including
    // null, are written as plain objects.
    if (cachedShape != null && cachedShape instanceof GeneralPath)
    {
      // GeneralPath is written through Utility
      out.writeBoolean(true);
      Utility.writeGeneralPath(out, cachedShape);
    }
    else
    {
      out.writeBoolean(false);
      out.writeObject(cachedShape);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException,
    ClassNotFoundException
  {
    in.defaultReadObject();
    if (in.readBoolean())
    {
      cachedShape = Utility.readGeneralPath(in);
    }
    else
    {
      cachedShape = (Shape)in.readObject();
    }
  }
}
