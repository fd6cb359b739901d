package com.alvozo.util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Line2DDouble extends Line2D.Double implements Externalizable {
  /**
   * Read once when the class loads. Both writeExternal and readExternal branch on it, so data must
   * be read back with the same setting it was written with.
   */
  static public boolean doublePrecision = Config.load("Document").getBoolean("DoublePrecision");

  // Returns the intersection point of 2 line segments, or null if they do not
  // intersect.  Lines joining at endpoints are considered to intersect.
  static Point2D getSegmentsIntersection(Point2D s1a, Point2D s1b, Point2D s2a, Point2D s2b) {
    // Set max error margin
    double epsilon = 1e-2;

    // Create vectors describing each segment
    double x = s1b.getX() - s1a.getX();
    double y = s1b.getY() - s1a.getY();
    Point2D line1 = new Point2DDouble(x, y);
    x = s2b.getX() - s2a.getX();
    y = s2b.getY() - s2a.getY();
    Point2D line2 = new Point2DDouble(x, y);

    // Generate vector "Q", perpendicular to line2
    x = -line2.getY();
    y = line2.getX();
    Point2D line2Perpendicular = new Point2DDouble(x, y);

    // Compute 'denominator' by the scalar product of line1 and line2Perpendicular
    double denominator = line1.getX()*line2Perpendicular.getX() + line1.getY()*line2Perpendicular.getY();
    // If denominator is close to zero, consider segments parallel
    if (Math.abs(denominator) <= 1e-5) return null;

    // Calculate 'numerator', the vector from S1.a to S2.a
    x = s2a.getX() - s1a.getX();
    y = s2a.getY() - s1a.getY();
    Point2D lineP = new Point2DDouble(x, y);
    // Numerator equals scalar product of lineP and line2Perpendicular
    double numerator = lineP.getX()*line2Perpendicular.getX() + lineP.getY()*line2Perpendicular.getY();

    // Calculate 't', the distance from S1.a to intersection as a factor of line1
    double t = numerator / denominator;
    // Epsilon gives t and u some slack outside [0,1]. This lets segments that meet at or just past
    // an endpoint count as intersecting; t=1.005 is accepted.
    if (t < -epsilon) return null;
    if (t > 1+epsilon) return null;

    // Calculate 'u', the distance from S2.a to intersection as a factor of line2
    double u = (lineP.getY()*line1.getX() - lineP.getX()*line1.getY()) / denominator;
    if (u < -epsilon) return null;
    if (u > 1+epsilon) return null;

    // The point is placed along segment 1. When t is inside the slack range, it can lie slightly
    // beyond that segment's ends.
    x = s1a.getX() + t * line1.getX();
    y = s1a.getY() + t * line1.getY();

    return new Point2DDouble(x, y);
  }

  public Line2DDouble() {
    super(0, 0, 0, 0);
  }

  public Line2DDouble(double x1, double y1, double x2, double y2) {
    super(x1, y1, x2, y2);
  }

  public Line2DDouble(Point2D pt1, Point2D pt2) {
    super(pt1, pt2);
  }

  public void writeExternal(ObjectOutput obj_out ) throws IOException {
    if (doublePrecision) {
      obj_out.writeDouble(x1);
      obj_out.writeDouble(y1);
      obj_out.writeDouble(x2);
      obj_out.writeDouble(y2);
    } else {
      // Float mode writes 16 bytes per line instead of 32, at the cost of precision.
      obj_out.writeFloat((float)x1);
      obj_out.writeFloat((float)y1);
      obj_out.writeFloat((float)x2);
      obj_out.writeFloat((float)y2);
    }
  }

  public void readExternal(ObjectInput obj_in ) throws IOException, ClassNotFoundException {
    if (doublePrecision) {
      x1 = obj_in.readDouble();
      y1 = obj_in.readDouble();
      x2 = obj_in.readDouble();
      y2 = obj_in.readDouble();
    } else {
      x1 = obj_in.readFloat();
      y1 = obj_in.readFloat();
      x2 = obj_in.readFloat();
      y2 = obj_in.readFloat();
    }
  }
}
