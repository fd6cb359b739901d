/*
 * Draws Java2D shapes with a line style that is either a solid stroke, a dash array applied by
 * BasicStroke, or a pattern of drawn pieces built once into a cached path and stamped along each
 * straight segment. drawWithOptions picks the route from the style and the x scale of the
 * Graphics2D transform. The two dash routes first split the shape into subpaths through a static
 * cache that all renderers share and that holds each shape weakly as its key. Capped styles are
 * drawn after switching the Graphics2D to an identity transform and mapping the shape into device
 * space, and the caller's transform is put back afterwards. Straight Line2D shapes are clipped to
 * a wide square around the clip before drawing.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Config;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.WeakHashMap;

/**
 * Line style that draws shapes with plain, dashed or element based strokes.
 */

public class LineStyleRenderer implements Serializable
{
  /**
   * Aliases of the BasicStroke cap and join codes, so cap and join values can go straight into the
   * BasicStroke constructors.
   */
  public final static int CAP_BUTT = BasicStroke.CAP_BUTT;

  public final static int CAP_ROUND = BasicStroke.CAP_ROUND;

  public final static int CAP_SQUARE = BasicStroke.CAP_SQUARE;

  public final static int JOIN_MITER = BasicStroke.JOIN_MITER;

  public final static int JOIN_ROUND = BasicStroke.JOIN_ROUND;

  public final static int JOIN_BEVEL = BasicStroke.JOIN_BEVEL;
  
  /** Cache of shapes that have already been subdivided into seperate subpaths */
  private static Map cache = Collections.synchronizedMap(new WeakHashMap());

  /**
   * Must be non-null, since the constructor reads its value; scaledValue with the current
   * transform gives each stroke's width.
   */
  private ScaleFactors width = null;

  /** Lengths of the LineElements or segments (array of integers) */
  private ValueSeries style = null;

  /** End cap formatting (ArrowCaps handled with LineElements) */
  private int cap;

  /** Line join formatting */
  private int join;

  /** Cache of Path necessary to draw LineStyle */
  private GeneralPath pathCache = null;

  static Config config = null;

  static boolean antiAlias;
  
  /**
   * Runs once per class; if the "Document" resource is missing the error is logged and config
   * stays null.
   */
  static
  {
    try
    {
      config = Config.load("Document");
    }
    catch (MissingResourceException e)
    {
      Status.log(2, e.getMessage());
    }
    // read properties for initialization
    try
    {
      // config is checked for null first because a failed load above leaves it null, and then
      // antiAlias is false.
      antiAlias = config != null && config.getBoolean("Vector.AntiAlias", false);
    }
    catch(MissingResourceException e)
    {
      Status.log(2, e.getMessage());
      System.err.println(e);
      antiAlias = false;
    }
  }

  /**
   * Join codes 10 to 13 are mapped to BasicStroke joins and any other value is kept as given, so
   * it must already be a valid BasicStroke join when a solid stroke is built from it.
   */
  public LineStyleRenderer(ScaleFactors width, ValueSeries style, int cap, int join)
  {
    this.width = width;
    this.style = style;
    this.cap = cap;
    this.join = join;
    pathCache = null; // lazy instantiation
    
    // map extended join codes onto BasicStroke joins
    if (this.join == 10)
    {
      // Both 10 and 13 end up as a miter join.
      this.join = JOIN_MITER;
    }
    else if (this.join == 11)
    {
      this.join = JOIN_BEVEL;
    }
    else if (this.join == 12)
    {
      this.join = JOIN_ROUND;
    }
    else if (this.join == 13)
    {
      this.join = JOIN_MITER;
    }
    // replace an unset width with a unit width
    if (this.width.getValue() == Float.MIN_VALUE)
    {
      // Float.MIN_VALUE marks an unset width here, which is replaced by a ScaleFactors built from
      // 1, 1 and true.
      this.width = new ScaleFactors(1D, 1D, true);
    }
  }

  /**
   * Set Graphics2D attributes (Stroke and Color) and draw shape.
   */
  public void draw(Layer layer, Graphics2D g2, Shape shape)
  {
    drawWithOptions(layer, g2, shape, true);
  }

  /**
   * Set Graphics2D attributes (Stroke and Color) and draw shape. Provides
   * option that allows for dashed segments to be set off.
   * option is for use with Symbol previews (which are sized to a known
   * object and thus which do not "view" with a continous aspect when scaled)
   */
  public void drawWithOptions(Layer layer, Graphics2D g2, Shape shape, boolean isDashed)
  {
    // The hint is set on every call from the class-wide Vector.AntiAlias setting, overwriting
    // whatever the caller had.
    if(antiAlias)
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    else 
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_OFF);
    
    // determine if line has dashes or has length elements
    if (style != null && isDashed)
    {
      // Only the x scale of the transform is used; when style.scale reports below 1 and the style
      // isn't capped, the pattern routes are skipped and drawPlain draws the style's plain dash
      // array instead.
      double scale = Utility.calculateTransformScaleX(g2.getTransform());
      // don't calculate length in lower resolutions (less than 1:1)
      if (style.scale(scale) >= 1F || style.isCapped())
      {
        // Styles with elements take the path-stamping route; otherwise only normalized or capped
        // styles get the fitted dashes of drawDashed, and anything else falls through to
        // drawPlain.
        if (style.hasElements())
        {
          drawDashedByPath(layer, g2, shape);
          return;
        }
        if (style.isNormalized() || style.isCapped())
        {
          drawDashed(g2, shape, isDashed, style);
          return;
        }
      }
    }
    // if a solid line (or dashed with less than 1:1 scale ...
    drawPlain(g2, shape, isDashed, style);
  }

  /**
   * With a style and isDashed set, the stroke uses the style values as a BasicStroke dash array
   * with butt caps, round joins and zero phase, ignoring the stored cap and join; otherwise it is
   * a solid stroke with them.
   */
  private void drawPlain(Graphics2D g2, Shape shape, boolean isDashed,
                         ValueSeries style)
  {
    // capped styles are drawn in untransformed device space
    Shape capShape = null;
    AffineTransform originalTransform = null;
    Shape drawShape = shape;
    AffineTransform transform = g2.getTransform();
    BasicStroke cStroke;
    if (style != null && isDashed)
    {
      if (style.isCapped())
      {
        // The shape is mapped through the old transform and the Graphics2D reset to identity, so
        // width and dash lengths are measured in device pixels instead of scaling with the view.
        originalTransform = transform;
        transform = new AffineTransform();
        g2.setTransform(transform);
        drawShape = originalTransform.createTransformedShape(shape);
      }
      cStroke = new BasicStroke((float)width.scaledValue(transform), BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_ROUND, 0.0f, style.getValues(), 0.0f);
    }
    else
    {
      cStroke = new BasicStroke((float)width.scaledValue(transform), cap, join);
    }
    g2.setStroke(cStroke);
    // A null result means a Line2D lying wholly outside the widened clip, and nothing is drawn.
    Shape clippedShape = clipLine(drawShape, g2);
    if (clippedShape != null)
      g2.draw(clippedShape);
    if (originalTransform != null)
      g2.setTransform(originalTransform);
  }

  /**
   * Draws each subpath with a dash pattern fitted to its length, so the dashes meet neatly at the
   * ends instead of being cut wherever the pattern runs out.
   */
  private void drawDashed(Graphics2D g2, Shape shape, boolean isDashed,
                          ValueSeries style)
  {
    // The key is the shape itself, so a hit depends on the shape's equals and hashCode, and an
    // entry built by one renderer is reused by all others.
    ShapeSubpaths basePaths = (ShapeSubpaths)cache.get(shape);
    if(basePaths == null)
    {
      basePaths = new ShapeSubpaths(this, shape);
      cache.put(shape, basePaths);
    }
    Shape drawShape = null;
    for (int i = 0; i < basePaths.segments.length; i++)
    {
      drawShape = basePaths.segments[i].shape;

      // capped styles are drawn in untransformed device space
      AffineTransform originalTransform = null;
      AffineTransform transform = g2.getTransform();
      if (style.isCapped())
      {
        originalTransform = transform;
        transform = new AffineTransform();
        g2.setTransform(transform);
        drawShape = originalTransform.createTransformedShape(drawShape);
      }

      // length is the subpath's length and total the length of one full pattern of dashes and
      // gaps.
      double length = basePaths.segments[i].getLength();
      float total = style.getTotal();
      BasicStroke cStroke;
      BasicStroke gapStroke = null;
      if (basePaths.segments[i].closed)
      {
        if (length < 2 * total)
        {
          cStroke = new BasicStroke((float) width.scaledValue(transform), cap, join);
        }
        else
        {
          // scale dash/gap so that whole patterns fit the closed length
          // floor must be used to reliably leave gap
          float[] values = new float[style.getValues().length];
          // Stretches the pattern so a whole number of repeats covers the closed loop and the last
          // gap meets the first dash; e.g. length 25 and total 10 give floor(2.5) = 2 repeats and
          // multiple 25 / 2 / 10 = 1.25, so each pattern becomes 12.5 long.
          double multiple = length / Math.floor(length / total) / total;
          for (int k = 0; k < style.getValues().length; k++)
          {
            values[k] = (float) (style.getValues()[k] * multiple);
          }
          cStroke = new BasicStroke((float) width.scaledValue(transform), BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND, 0.0f, values, 0.0f);
        }
      }
      else if (length < total)
      {
        // too short for a whole pattern: draw solid
        cStroke = new BasicStroke((float) width.scaledValue(transform), cap, join);
      }
      else
      {
        // Centers the pattern on an open subpath so both ends get matching dashes: with values {6,
        // 4}, total 10 and length 35, gapDist = 17.5 % 5 + 3 = 5.5 and offset = 10 - (5.5 - 6) =
        // 10.5, a phase 0.5 into the first dash, so the line starts and ends with 5.5-long dashes.
        float gapDist = (float)(length / 2D %
          (total / 2F) + style.getValues()[0] / 2F);
        float offset = total - (gapDist - style.getValues()[0]);
        cStroke = new BasicStroke((float) width.scaledValue(transform), BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_ROUND,
          0.0f, style.getValues(), offset);
        // a leftover partial dash is drawn with its own pattern
        if (gapDist > style.getValues()[0])
        {
          // When gapDist exceeds the first dash the ends would begin in a gap, so this stroke
          // draws gapDist-long dashes at both ends with one long gap between; e.g. length 38 gives
          // gapDist 7 and offset 9, and this stroke covers 0 to 7 and 31 to 38, filling the 1-long
          // gaps before the end dashes.
          float[] values = new float[2];
          values[0] = gapDist;
          values[1] = (float) (length - 2F * gapDist);
          gapStroke = new BasicStroke((float) width.scaledValue(transform), BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND,
            0.0f, values, 0.0f);
        }
      }
      g2.setStroke(cStroke);
      Shape clippedShape = clipLine(drawShape, g2);
      if (clippedShape != null)
      {
        g2.draw(clippedShape);
      }
      if (gapStroke != null)
      {
        g2.setStroke(gapStroke);
        g2.draw(drawShape);
      }
      // Restored per subpath, since the next iteration reads the transform again as the original.
      if (originalTransform != null)
        g2.setTransform(originalTransform);
    }
  }

  /**
   * Stamps the cached pattern path along each straight segment through drawSegment, while
   * quadratic and cubic pieces fall back to drawPlain's dash array.
   */
  private void drawDashedByPath(Layer layer, Graphics2D g2, Shape shape)
  {
    // Built on the first call with that call's layer and reused by every later call, whatever
    // layer is passed.
    if (pathCache == null)
    {
      pathCache = buildPath(layer, g2);
    }

    ShapeSubpaths basePaths = (ShapeSubpaths)cache.get(shape);
    if(basePaths == null)
    {
      basePaths = new ShapeSubpaths(this, shape);
      cache.put(shape, basePaths);
    }
    Shape drawShape = null;

    for (int i = 0; i < basePaths.segments.length; i++)
    {
      drawShape = basePaths.segments[i].shape;

      // capped styles are drawn in untransformed device space
      AffineTransform originalTransform = null;
      AffineTransform transform = g2.getTransform();
      if (style.isCapped())
      {
        originalTransform = transform;
        g2.setTransform(new AffineTransform());
        drawShape = originalTransform.createTransformedShape(drawShape);
      }

      // lastPoint carries the end of the previous segment so each line, curve and close starts
      // from it; firstPoint keeps the latest move point for the closing segment.
      PathIterator iterator = drawShape.getPathIterator(null);
      float[] val = new float[6];
      float[] firstPoint = new float[2];
      float[] lastPoint = new float[2];
      while (!iterator.isDone())
      {
        int segType = iterator.currentSegment(val);
        switch (segType)
        {
          case PathIterator.SEG_MOVETO:
            firstPoint[0] = val[0];
            firstPoint[1] = val[1];
            break;
          case PathIterator.SEG_LINETO:
            drawSegment(g2, lastPoint, val);
            break;
          case PathIterator.SEG_QUADTO:
          {
            // curves are drawn with the plain dashed stroke
            GeneralPath tempPath = new GeneralPath(iterator.getWindingRule());
            tempPath.moveTo(lastPoint[0], lastPoint[1]);
            tempPath.quadTo(val[0], val[1], val[2], val[3]);
            drawPlain(g2, tempPath, true, style);
            break;
          }
          case PathIterator.SEG_CUBICTO:
          {
            // curves are drawn with the plain dashed stroke
            GeneralPath tempPath = new GeneralPath(iterator.getWindingRule());
            tempPath.moveTo(lastPoint[0], lastPoint[1]);
            tempPath.curveTo(val[0], val[1], val[2], val[3],
              val[4], val[5]);
            drawPlain(g2, tempPath, true, style);
            break;
          }
          case PathIterator.SEG_CLOSE:
            drawSegment(g2, lastPoint, firstPoint);
            break;
        }
        // The end point is at val[2..3] for a quad, val[4..5] for a cubic and val[0..1] otherwise,
        // so a move also sets lastPoint to the move point.
        int endIndex = segType == PathIterator.SEG_QUADTO ? 2 :
          (segType == PathIterator.SEG_CUBICTO ? 4 : 0);
        lastPoint[0] = val[endIndex];
        lastPoint[1] = val[endIndex + 1];
        iterator.next();
      }
      if (originalTransform != null)
        g2.setTransform(originalTransform);
    }
  }

  /**
   * Lays one pattern repeat along the x axis at y = 0 from 0 to the pattern total: each value
   * takes its element's outline shifted to its start, or without an element a line on even indexes
   * and nothing on odd ones; e.g. values {5, 3} with no elements give a line from 0 to 5 and a gap
   * from 5 to 8.
   */
  private GeneralPath buildPath(Layer layer, Graphics2D g2)
  {
    GeneralPath path = new GeneralPath();
    float[] values = style.getValues();
    // implemented as a running total for more accurate placement along path
    float cur = 0;
    float last = 0;
    for (int i = 0; i < values.length; i++)
    {
      cur += values[i];
      // even index values are drawn (odd indexes considered gaps)
      LayerElement element = style.getElement(i);
      if (element != null)
      {
        // Elements other than VectorLayer add nothing, leaving a gap of that length.
        if (element instanceof VectorLayer)
        {
          VectorLayer vector2d = (VectorLayer)element;
          GeneralPath elementPath = vector2d.getOutline(layer, values[i]);
          // translate element and append to path
          AffineTransform trans = new AffineTransform();
          trans.setToTranslation(last, 0);
          path.append((GeneralPath)elementPath.createTransformedShape(trans), false);
        }
      }
      else if (i % 2 == 0)
      {
        path.moveTo(last, 0);
        path.lineTo(cur, 0);
      }
      last = cur;
    }
    return path;
  }

  /**
   * Repeats the pattern path from p1 toward p2, one copy per full pattern length, then draws what
   * is left as a straight line with the style's dash array.
   */
  private void drawSegment(Graphics2D g2, float[] p1, float[] p2)
  {
    SlopeLine sL = new SlopeLine(p1, p2);
    double distance = (float)sL.length();
    double total = style.getTotal();
    Point2D.Float currentPoint = new Point2D.Float(p1[0], p1[1]);
    AffineTransform originalTransform = g2.getTransform();
    AffineTransform transform = (AffineTransform) originalTransform.clone();
    GeneralPath partPath = new GeneralPath(pathCache);
    double angle = sL.angle();
    // isVert becomes true for any nonzero angle not exactly 90, 180 or 270 degrees, and while it
    // is true the repeat loop is skipped, so such segments get only the dashed line from p1 to p2.
    boolean isVert = false;
    if (angle != 0)
    {
      AffineTransform rotate = new AffineTransform();
      rotate.rotate(angle);
      partPath = (GeneralPath)partPath.createTransformedShape(rotate);
      isVert = (angle != Math.toRadians(90) &&
        angle != Math.toRadians(180) &&
        angle != Math.toRadians(270));
    }
    g2.setStroke(new BasicStroke((float) width.scaledValue(originalTransform), cap, join));
    transform.translate(p1[0], p1[1]);
    // Each pass draws one copy at the current origin and, if length remains, moves the origin
    // total further along the line; e.g. distance 25 and total 10 draw copies at 0 and 10, leaving
    // 5 drawn from 20 to p2.
    while ((!isVert && (distance > total)))
    {
      g2.setTransform(transform);
      g2.draw(partPath);
      distance -= total;
      if (distance > 0)
      {
        Point2D.Float newPoint = sL.pointAtDistance(currentPoint, total);
        transform.translate(newPoint.x - currentPoint.x, newPoint.y -
          currentPoint.y);
        currentPoint.x = newPoint.x;
        currentPoint.y = newPoint.y;
      }
    }
    g2.setTransform(originalTransform);
    // A positive distance means a partial pattern remains, so the tail from currentPoint to p2 is
    // drawn in the original transform.
    if (distance > 0)
    {
      g2.setStroke(new BasicStroke((float) width.scaledValue(originalTransform), BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_ROUND, 0.0f, style.getValues(), 0.0f));
      GeneralPath firstSegPath = new GeneralPath();
      firstSegPath.moveTo(currentPoint.x, currentPoint.y);
      firstSegPath.lineTo(p2[0], p2[1]);
      g2.draw(firstSegPath);
    }
  }

  /**
   * Retrieve width factor for use in building cached Shapes.
   */
  public double getWidth()
  {
    return width.getValue();
  }

  /**
   * Retrieve half of width for use in building cached Shapes.
   */
  public double getHalfWidth()
  {
    return width.getMagnitude()/2;
  }

  /**
   * Utility method that clips a line to a wide area around the current clip
   * bounds before it is drawn.
   */
  public static Shape clipLine(Shape shape, Graphics2D g2)
  {
    // Only a Line2D drawn with a BasicStroke under a non-null clip is clipped; any other shape
    // comes back unchanged.
    Stroke pen = g2.getStroke();
    if (!(pen instanceof BasicStroke))
      return shape;
    if (!(shape instanceof Line2D))
      return shape;
    Line2D line = (Line2D)shape;
    float width = ((BasicStroke)pen).getLineWidth();
    Shape clip = g2.getClip();
    if (clip == null)
      return shape;
    Rectangle2D viewBounds = clip.getBounds2D();
    // need to increase viewBounds by at least half of width - will use entire
    // view -- Add to be sure
    double factor = (viewBounds.getWidth() + viewBounds.getHeight() + width) * 10;
    double cX = viewBounds.getCenterX();
    double cY = viewBounds.getCenterY();
    // The square reaches factor on each side of the clip center; e.g. a 100 by 50 clip with a
    // 2-wide stroke gives factor (100 + 50 + 2) * 10 = 1520, a 3040-wide square.
    Rectangle2D largeBounds =
            new Rectangle2DDouble(cX - factor, cY - factor, factor * 2,
                                         factor * 2);
    // Returns null when the line lies wholly outside the square.
    return clipLineToRect(line, largeBounds);
  }

  /**
   * Cuts the line to the rectangle by moving outside endpoints onto its edges one at a time,
   * returning a new Line2D.Double, or null once both endpoints are outside on a shared side.
   */
  public static Line2D clipLineToRect(Line2D line, Rectangle2D viewport)
  {
    double x1 = line.getX1();
    double y1 = line.getY1();
    double x2 = line.getX2();
    double y2 = line.getY2();
    int out1 = viewport.outcode(x1, y1);
    int out2 = viewport.outcode(x2, y2);
    while ((out1 & out2) == 0)
    {
      // Swapping makes point 1 the outside one, so only it is moved.
      if (out1 == 0)
      {
        if (out2 == 0)
        {
          return new Line2D.Double(x1, y1, x2, y2);
        }
        double tempd = x1;
        x1 = x2;
        x2 = tempd;
        tempd = y1;
        y1 = y2;
        y2 = tempd;
        int temp = out1;
        out1 = out2;
        out2 = temp;
      }
      if ((out1 & (Rectangle2D.OUT_LEFT | Rectangle2D.OUT_RIGHT)) != 0)
      {
        double x = viewport.getX();
        if ((out1 & Rectangle2D.OUT_RIGHT) != 0)
        {
          x += viewport.getWidth();
        }
        y1 += (x - x1) * (y2 - y1) / (x2 - x1);
        x1 = x;
        // Only the top and bottom bits are kept, so the point just placed on a left or right edge
        // isn't flagged against that edge again.
        out1 = viewport.outcode(x1, y1) & (Rectangle2D.OUT_TOP | Rectangle2D.OUT_BOTTOM);
      }
      else if ((out1 & (Rectangle2D.OUT_TOP | Rectangle2D.OUT_BOTTOM)) != 0)
      {
        double y = viewport.getY();
        if ((out1 & Rectangle2D.OUT_BOTTOM) != 0)
        {
          y += viewport.getHeight();
        }
        x1 += (y - y1) * (x2 - x1) / (y2 - y1);
        y1 = y;
        out1 = viewport.outcode(x1, y1) & (Rectangle2D.OUT_LEFT | Rectangle2D.OUT_RIGHT);
      }
    }
    return null;
  }

  /**
   * Two renderers are equal when width, style, cap and join all match; a null style matches only
   * another null style.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof LineStyleRenderer)
    {
      LineStyleRenderer fm2dStroke = (LineStyleRenderer)obj;
      if (style != null)
      {
        if (width.equals(fm2dStroke.width) &&
          style.equals(fm2dStroke.style) && cap == fm2dStroke.cap &&
          join == fm2dStroke.join)
        {
          return true;
        }
      }
      else
      {
        if (width.equals(fm2dStroke.width) && style == fm2dStroke.style &&
          cap == fm2dStroke.cap && join == fm2dStroke.join)
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Mixes the same fields equals compares, leaving style out when it is null, so equal renderers
   * hash alike; the sums may wrap on overflow, which only changes the value.
   */
  public int hashCode()
  {
    if (style != null)
    {
      return width.hashCode() * 10000 + style.hashCode() * 100 +
        cap * 5 + join;
    }
    else
    {
      return (width.hashCode() * 10000 + cap * 5 + join);
    }
  }
}
