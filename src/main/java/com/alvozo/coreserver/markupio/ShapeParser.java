/*
 * Turns markup text into geometry: transform strings become an AffineTransform, "(x, y)" strings
 * become points, and space-separated command strings become 2D point paths, 3D point paths or a
 * general path. The three path parsers follow one scheme. The text must begin with M or m, and
 * each token is either a command letter or a number. A bare number is held in
 * savedNumber/numberAvail and becomes the first coordinate of the previous command, repeated.
 * Numeric tokens go through normalizeNumber before Double.parseDouble, and the path parsers
 * rethrow parse and tokenizer failures as MarkupParseException.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Point3D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds no instance state; every method is static and keeps its parsing state in local variables,
 * so calls are independent of each other.
 */
public class ShapeParser
{
  /**
   * Command codes that parsePathShape uses for two jobs: as the current parser state, and as the
   * Short tag in the first element of each recorded path entry.
   */
  static final short MOVE_TO = 1;
  static final short LINE_TO = 2;
  static final short HORIZONTAL_LINE_TO = 3;
  static final short VERTICAL_LINE_TO = 4;
  static final short CURVE_TO = 5;
  static final short SMOOTH_CURVE_TO = 6;
  static final short QUAD_TO = 7;
  static final short SMOOTH_QUAD_TO = 8;
  static final short ARC_TO = 9;
  static final short CLOSE_PATH = 10;

  /**
  * Some numbers within the markup may have a default for infinity, -infinity or NaN. 
  * This is not allowed to be parsed as a number and will cause a NumberFormatException.  
  * Such values are replaced by 0.0.
  * @param  number the number string from the markup text 
  * @return the double number string normalized 
  */
  protected static String normalizeNumber(String number)
  {
    // The match is exact and case-sensitive, so spellings such as "infinity" or "+Infinity" pass
    // through unchanged to the caller's parse.
    if (number.equals("Infinity") || number.equals("-Infinity") || number.equals("NaN"))
      return "0.0";
    else
      return number;
  }
  
  /**
   * Reads a list of name(args) groups and concatenates them left to right, so the last group is
   * applied to a point first. Only matrix and translate take effect; other names are parsed and
   * then ignored. An empty string returns the identity transform.
   */
  public static AffineTransform parseTransform(String transformStr)
  {
    AffineTransform transform = new AffineTransform();
    // Splitting on ")" leaves chunks such as " translate(10,5"; text before "(" is the transform
    // name, and chunks without "(" are skipped.
    StringTokenizer strTokenizer = new StringTokenizer(transformStr,")");
    while (strTokenizer.hasMoreTokens()) {
      String str = strTokenizer.nextToken();
      int firstParen = str.indexOf("(");
      if (firstParen < 0) continue;
      String type = str.substring(0,firstParen).trim();
      // Arguments must be comma-separated; "translate(10 20)" yields the single token "10 20",
      // which fails to parse as a number.
      StringTokenizer strTokenize = new StringTokenizer(str.substring(firstParen+1).trim(),",");
      Vector parms = new Vector();
      while (strTokenize.hasMoreTokens()) {
          // Arguments are converted before the name is checked, so a bad argument throws
          // NumberFormatException even for an ignored transform name. That exception is not
          // wrapped in MarkupParseException.
          parms.addElement(new Double(strTokenize.nextToken().trim()));
      }
      double[] matrix = new double[parms.size()];
      for (int i = 0; i<matrix.length; i++)
          matrix[i] = ((Double)parms.get(i)).doubleValue();
      if (type.equals("matrix")) {
        if (matrix.length<4) continue;
        // The array constructor reads the first four values as the scale/shear part and uses the
        // 5th and 6th as translation only when six are present. Example: "translate(10)
        // matrix(2,0,0,2)" maps (1,1) to (2,2) and then to (12,2).
        transform.concatenate(new AffineTransform(matrix));
      }
      else if (type.equals("translate")) {
        if (matrix.length<1) continue;
        // A single translate value moves only along x, so "translate(7)" equals "translate(7,0)".
        if (matrix.length<2)
          transform.translate(matrix[0],0);
        else transform.translate(matrix[0],matrix[1]);
      }
    }
    return (transform);
  }

  /**
   * Accepts "(x, y)", for example "(3.5, -2)" gives (3.5, -2.0), and returns null for any string
   * not starting with "(". Input without a comma or a closing ")" makes substring throw
   * StringIndexOutOfBoundsException.
   */
  public static Point2D parsePoint(String pointStr)
  {
    Point2D point = null;
    if (pointStr.trim().startsWith("(")) {
      int comma = pointStr.indexOf(",");
      double x = Double.parseDouble(pointStr.substring(1,comma).trim());
      double y = Double.parseDouble(pointStr.substring(comma+1,pointStr.indexOf(")")).trim());
      point = new Point2DDouble(x,y);
    }
    return (point);
  }
    
  /**
   * Builds an open or closed polyline from absolute coordinates; upper and lower case letters mean
   * the same thing here. Example: "M 0 0 L 10 0 20 5 Z" gives points (0,0), (10,0) and (20,5),
   * with closed set.
   */
  public static PointPath parseLineShape(String lineShapeStr) 
	throws MarkupParseException
  {
    PointPath path = new PointPath();
    String command = null;
    boolean moveToEntered = false;
    boolean closePath = false;
    boolean numberAvail = false;
    double savedNumber = 0.0;
    if (lineShapeStr.trim().startsWith("M") || lineShapeStr.trim().startsWith("m")) {
      // Only single spaces separate tokens, so command letters must stand alone: "M10 20" makes
      // the token "M10", which fails as a number.
      StringTokenizer tokenizer = new StringTokenizer(lineShapeStr," ");
      while (tokenizer.hasMoreTokens()) {
        // Once Z has been read, any further token is an error, even trailing numbers.
        if (closePath)
          throw new MarkupParseException("Line shape has been closed, no additional commands allowed");
        String param = tokenizer.nextToken().trim();
        if (param.equals("M") || param.equals("m"))
          command = new String("MoveTo");
        else if (param.equals("L") || param.equals("l"))
          command = new String("LineTo");
        else if (param.equals("Z") || param.equals("z"))
          command = new String("ClosePath");
        else {
          // a bare number repeats the previous command
          try {
            savedNumber = Double.parseDouble(normalizeNumber(param));
            numberAvail = true;
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("invalid data type in Line shape text - " + except.getMessage());
          }
        }
        // When the token was a number, command keeps its previous value, so the number is the x of
        // a repeated MoveTo or LineTo. A repeated MoveTo hits the single-MoveTo rule, so "M 0 0 10
        // 10" throws, and the second point needs an L.
        if (command.equals("MoveTo")) {
          if (moveToEntered)
            throw new MarkupParseException("Line shape only permits one MoveTo");
          moveToEntered = true;
          try {
            // get the Move x y
            double xVal;
            // The saved number is consumed here and the flag cleared, so the next numeric token
            // starts a new point and is not reused.
            if (numberAvail) {
              xVal = savedNumber;
              numberAvail = false;
            }
            else  {
              String sx = tokenizer.nextToken();
              xVal = Double.parseDouble(normalizeNumber(sx));
            }
            String sy = tokenizer.nextToken();
            double yVal = Double.parseDouble(normalizeNumber(sy));
            path.addPoint(new Point2DDouble(xVal,yVal));
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("Line shape MoveTo requires values of type double - " + except.getMessage());
          }
          catch (NoSuchElementException except) {
            throw new MarkupParseException("Line shape MoveTo requires X and Y - " + except.getMessage());
          }
          catch (Exception except) {
            throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
          }
        }
        else if (command.equals("LineTo")) {
          try {
            // get the Line x y
            double xVal;
            if (numberAvail) {
              xVal = savedNumber;
              numberAvail = false;
            }
            else {
              String sx = tokenizer.nextToken();
              xVal = Double.parseDouble(normalizeNumber(sx));
            }
            String sy = tokenizer.nextToken();
            double yVal = Double.parseDouble(normalizeNumber(sy));
            path.addPoint(new Point2DDouble(xVal,yVal));
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("Line shape LineTo requires values of type double - " + except.getMessage());
          }
          catch (NoSuchElementException except) {
            throw new MarkupParseException("Line shape LineTo requires X and Y - " + except.getMessage());
          }
          catch (Exception except) {
            throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
          }
        }
        else if (command.equals("ClosePath")) {
          // Marks the path closed without adding a point back to the start.
          closePath = true;
          path.setClosed(true);
        }
        else
          throw new MarkupParseException("Unknown command in LineShape");
      } // while hasmoretokens

    }
    else
      throw new MarkupParseException("Line shape must start with an M or m (i.e. MoveTo)");
    return path;
  }


  /**
   * Same grammar as parseLineShape, but each MoveTo or LineTo takes three values, x y z. For
   * example, "M 0 0 0 L 1 2 3" yields two Point3D entries.
   */
  public static LineShape3DData parseLineShape3D(String lineShapeStr)
  throws MarkupParseException
  {
    LineShape3DData path = new LineShape3DData();
    String command = null;
    boolean moveToEntered = false;
    boolean closePath = false;
    boolean numberAvail = false;
    double savedNumber = 0.0;
    if (lineShapeStr.trim().startsWith("M") || lineShapeStr.trim().startsWith("m")) {
      StringTokenizer tokenizer = new StringTokenizer(lineShapeStr," ");
      while (tokenizer.hasMoreTokens()) {
        if (closePath)
          throw new MarkupParseException("Line shape has been closed, no additional commands allowed");
        String param = tokenizer.nextToken().trim();
        if (param.equals("M") || param.equals("m"))
          command = new String("MoveTo");
        else if (param.equals("L") || param.equals("l"))
          command = new String("LineTo");
        else if (param.equals("Z") || param.equals("z"))
          command = new String("ClosePath");
        else {
          // a bare number repeats the previous command
          try {
            savedNumber = Double.parseDouble(normalizeNumber(param));
            numberAvail = true;
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("invalid data type in Line shape text - " + except.getMessage());
          }
        }
        if (command.equals("MoveTo")) {
          if (moveToEntered)
            throw new MarkupParseException("Line shape only permits one MoveTo");
          moveToEntered = true;
          try {
            // parse the three values
            double xVal;
            if (numberAvail) {
              xVal = savedNumber;
              numberAvail = false;
            } else  {
              String sx = tokenizer.nextToken();
              xVal = Double.parseDouble(normalizeNumber(sx));
            }
            // y and z always come from the next tokens, so only the x of a repeated point can come
            // from the saved number.
            String sy = tokenizer.nextToken();
            double yVal = Double.parseDouble(normalizeNumber(sy));
            String sz = tokenizer.nextToken();
            double zVal = Double.parseDouble(normalizeNumber(sz));
            path.addPoint(new Point3D(xVal,yVal,zVal));
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("Line shape MoveTo requires values of type double - " + except.getMessage());
          }
          catch (NoSuchElementException except) {
            throw new MarkupParseException("Line shape MoveTo requires X and Y - " + except.getMessage());
          }
          catch (Exception except) {
            throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
          }
        }
        else if (command.equals("LineTo")) {
          try {
            // parse three values
            double xVal;
            if (numberAvail) {
              xVal = savedNumber;
              numberAvail = false;
            } else {
              String sx = tokenizer.nextToken();
              xVal = Double.parseDouble(normalizeNumber(sx));
            }
            String sy = tokenizer.nextToken();
            double yVal = Double.parseDouble(normalizeNumber(sy));
            String sz = tokenizer.nextToken();
            double zVal = Double.parseDouble(normalizeNumber(sz));
            path.addPoint(new Point3D(xVal,yVal,zVal));
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("Line shape LineTo requires values of type double - " + except.getMessage());
          }
          catch (NoSuchElementException except) {
            throw new MarkupParseException("Line shape LineTo requires X, Y and Z - " + except.getMessage());
          }
          catch (Exception except) {
            throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
          }
        } else if (command.equals("ClosePath")) {
          closePath = true;
          path.setClosed(true);
        } else
          throw new MarkupParseException("Unknown command in LineShape3D");
      } // while hasmoretokens
    }
    else
      throw new MarkupParseException("Line shape must start with an M or m (i.e. MoveTo)");
    return path;
  }

  /**
   * Parses SVG-style path text in two passes. First, each drawn segment is recorded as a list of
   * [Short code, Point2D] or [CLOSE_PATH]. Then the entries are replayed into a GeneralPathDouble.
   * Unlike parseLineShape, several MoveTo entries are allowed, and extra pairs after M add more
   * MoveTo entries.
   */
  public static GeneralPathDouble parsePathShape(String pathShapeStr, int windingRule) 
	throws MarkupParseException
  {
    ArrayList dataList = new ArrayList();
    // Relative offsets and H/V commands read from lastPoint, which starts at the origin, so a
    // leading "m 10 10" lands on (10,10).
    Point2D lastPoint = new Point2DDouble(0.0,0.0);
    short command = 0;
    boolean relative = false;
    boolean numberAvail = false;
    double savedNumber = 0.0;
    if (pathShapeStr.trim().startsWith("M") || pathShapeStr.trim().startsWith("m")) {
      StringTokenizer tokenizer = new StringTokenizer(pathShapeStr," ");
      while (tokenizer.hasMoreTokens()) {
        String strToken = tokenizer.nextToken();
        strToken = strToken.trim();
        // must use equalsIgnoreCase since parameters can be upper or lower case
        boolean priorRelative = relative;
        // A token counts as relative when lowercasing leaves it unchanged. That is true for
        // lowercase letters and also for most numbers, which is why the number branch restores the
        // earlier flag.
        if (strToken.toLowerCase().equals(strToken))
          relative = true;
        else
          relative = false;
        // parse the commands
        if (strToken.equalsIgnoreCase("M")) {
          command = MOVE_TO;
        }
        else if (strToken.equalsIgnoreCase("L")) {
          command = LINE_TO;
        }
        else if (strToken.equalsIgnoreCase("H")) {
          command = HORIZONTAL_LINE_TO;
        }
        else if (strToken.equalsIgnoreCase("V")) {
          command = VERTICAL_LINE_TO;
        }
        else if (strToken.equalsIgnoreCase("C")) {
          command = CURVE_TO;
        }
        else if (strToken.equalsIgnoreCase("S")) {
          command = SMOOTH_CURVE_TO;
        }
        else if (strToken.equalsIgnoreCase("Q")) {
          command = QUAD_TO;
        }
        else if (strToken.equalsIgnoreCase("T")) {
          command = SMOOTH_QUAD_TO;
        }
        else if (strToken.equalsIgnoreCase("A")) {
          command = ARC_TO;
        }
        else if (strToken.equalsIgnoreCase("Z")) {
          command = CLOSE_PATH;
        }
        else {
          // a bare number repeats the previous command
          try {
            savedNumber = Double.parseDouble(normalizeNumber(strToken));
            numberAvail = true;
            // Numbers keep the relative or absolute mode of the command they repeat, so in "l 5 0
            // 5 0" both pairs are offsets.
            relative = priorRelative;
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("invalid data type in path shape text");
          }
        }
        // process the command
        switch (command) {
        case MOVE_TO :
          try {
            // get the Move x y
            double xVal;
            if (numberAvail) { // if a value was previously saved
              xVal = savedNumber;
              numberAvail = false;
            }
            else {
              String sx = tokenizer.nextToken();
              xVal = Double.parseDouble(normalizeNumber(sx));
            }
            String sy = tokenizer.nextToken();
            double yVal = Double.parseDouble(normalizeNumber(sy));
            // Relative values are offsets from the previous endpoint. Example: "M 10 10 l 5 0 v
            // -3" gives (10,10), then (15,10), then (15,7).
            if (relative) {
              xVal += lastPoint.getX();
              yVal += lastPoint.getY();
            }
            Point2D point = new Point2DDouble(xVal,yVal);
            ArrayList iList = new ArrayList();
            iList.add(new Short(MOVE_TO));
            iList.add(point);
            dataList.add(iList);
            lastPoint = point;
          }
          catch (NumberFormatException except) {
            throw new MarkupParseException("Path shape MoveTo requires values of type double - " + except.getMessage());
          }
          catch (NoSuchElementException except) {
            throw new MarkupParseException("Path shape MoveTo requires X and Y - " + except.getMessage());
          }
          catch (Exception except) {
            throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
          }
          break;
        case LINE_TO :
          {
            try {
              // get the Line x y
              double xVal;
              if (numberAvail) {
                xVal = savedNumber;
                numberAvail = false;
              }
              else  {
                String sx = tokenizer.nextToken();
                xVal = Double.parseDouble(normalizeNumber(sx));
              }
              String sy = tokenizer.nextToken();
              double yVal = Double.parseDouble(normalizeNumber(sy));
              if (relative) {
                xVal += lastPoint.getX();
                yVal += lastPoint.getY();
              }
              Point2D point = new Point2DDouble(xVal,yVal);
              ArrayList iList = new ArrayList();
              iList.add(new Short(LINE_TO));
              iList.add(point);
              dataList.add(iList);
              lastPoint = point;
            }
            catch (NumberFormatException except) {
              throw new MarkupParseException("Path shape LineTo requires values of type double - " + except.getMessage());
            }
            catch (NoSuchElementException except) {
              throw new MarkupParseException("Path shape LineTo requires X and Y - " + except.getMessage());
            }
            catch (Exception except) {
              throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
            }
          }
          break;
        case HORIZONTAL_LINE_TO :
          {
            try {
              // get the Line x
              double xVal;
              if (numberAvail) {
                xVal = savedNumber;
                numberAvail = false;
              }
              else  {
                String sx = tokenizer.nextToken();
                xVal = Double.parseDouble(normalizeNumber(sx));
              }
              // Only x changes; y is copied from lastPoint, and the segment is stored as a plain
              // LINE_TO.
              if (relative) {
                xVal += lastPoint.getX();
              }
              double yVal = lastPoint.getY();
              Point2D point = new Point2DDouble(xVal,yVal);
              ArrayList iList = new ArrayList();
              iList.add(new Short(LINE_TO));
              iList.add(point);
              dataList.add(iList);
              lastPoint = point;
            }
            catch (NumberFormatException except) {
              throw new MarkupParseException("Path shape Horizontal LineTo requires values of type double - " + except.getMessage());
            }
            catch (NoSuchElementException except) {
              throw new MarkupParseException("Path shape Horizontal LineTo requires X - " + except.getMessage());
            }
            catch (Exception except) {
              throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
            }
          }
          break;
        case VERTICAL_LINE_TO :
          {
            try {
              // get the Line y
              double yVal;
              if (numberAvail) {
                yVal = savedNumber;
                numberAvail = false;
              }
              else  {
                String sy = tokenizer.nextToken();
                yVal = Double.parseDouble(normalizeNumber(sy));
              }
              if (relative) {
                yVal += lastPoint.getY();
              }
              // Mirror of the horizontal case: x is kept from lastPoint and the entry is stored as
              // LINE_TO.
              double xVal = lastPoint.getX();
              Point2D point = new Point2DDouble(xVal,yVal);
              ArrayList iList = new ArrayList();
              iList.add(new Short(LINE_TO));
              iList.add(point);
              dataList.add(iList);
              lastPoint = point;
            }
            catch (NumberFormatException except) {
              throw new MarkupParseException("Path shape Vertical LineTo requires values of type double - " + except.getMessage());
            }
            catch (NoSuchElementException except) {
              throw new MarkupParseException("Path shape Vertical LineTo requires Y - " + except.getMessage());
            }
            catch (Exception except) {
              throw new MarkupParseException("Unknown exception: class=" + except.getClass() + " text=" + except.getMessage());
            }
          }
          break;
        case CURVE_TO :
					//XXX - not supported yet
          break;
        case SMOOTH_CURVE_TO :
					//XXX - not supported yet
          break;
        case QUAD_TO :
					//XXX - not supported yet
          break;
        case SMOOTH_QUAD_TO :
					//XXX - not supported yet
          break;
        case ARC_TO :
					//XXX - not supported yet
          break;
        // Records the close only; lastPoint stays at the last drawn point, so a following relative
        // command is offset from there.
        case CLOSE_PATH :
          {
            ArrayList iList = new ArrayList();
            iList.add(new Short(CLOSE_PATH));
            dataList.add(iList);
          }
          break;
        default :
          throw new MarkupParseException("Unknown command in Path Shape");
        }
      } // while hasmoretokens
    }
    else
      throw new MarkupParseException("Path shape must start with an M or m (i.e. MoveTo)");

    // at this point, the string has been parsed and shape values saved into the dataList
		GeneralPathDouble path = new GeneralPathDouble(windingRule,dataList.size());
		Point2D point;
		// Only MOVE_TO, LINE_TO and CLOSE_PATH codes are ever stored, because H and V were already
		// turned into LINE_TO. The replay therefore needs just these three cases.
		ListIterator lIter = dataList.listIterator();
		while (lIter.hasNext()) {
			ArrayList pathData = (ArrayList)lIter.next();
			Short code = (Short)pathData.get(0);
			// Entries are replayed in recorded order, so the path segments follow the order of the
			// source text.
			switch (code.shortValue()) {
			case MOVE_TO :
				point = (Point2D)pathData.get(1);
				path.moveTo(point);
				break;
			case LINE_TO :
				point = (Point2D)pathData.get(1);
				path.lineTo(point);
				break;
			case CLOSE_PATH :
				path.closePath();
				break;
			}
		}
		return path;
  }
}
