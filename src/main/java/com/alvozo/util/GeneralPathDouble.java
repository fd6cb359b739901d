package com.alvozo.util;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class represents a shape based on double arithmetic.
 * @see PathIterator
 * @see GeneralPath
 * @see GeneralPathDoubleIterator
 */
public class GeneralPathDouble implements Shape,Externalizable {

  /**
   * This variable contains a set of coordinates for points currently
   * managed by the shape.  The array is used depending upon the Segment type
   * of the path iterator segment.
   */  
  double coords[][];

  /**
   * This array holds the segment type of each entry in <code>coords</code>.
   * A close segment has no coordinates.
   */
  byte segmentTypes[];

  /**
   * The winding rule.
   */
  int windingRule;

  /**
   * The number of segments.
   */
  int segmentCount;

  /**
   * If <code>true</code> coordinates are serialized as doubles, otherwise as floats.
   * Read from the DoublePrecision property of the Document config.
   */
  public static boolean doublePrecision=Config.load("Document").getBoolean("DoublePrecision");

  /**
   * Constructor
   */
  public GeneralPathDouble() {
  }

  /**
   * Constructor
   */
  public GeneralPathDouble(int rule,int capacity){
    // The capacity is fixed. Every segment, including close segments, needs a slot, and adding one
    // past capacity throws ArrayIndexOutOfBoundsException.
    windingRule=rule;
    coords=new double[capacity][];
    segmentTypes=new byte[capacity];
    segmentCount=0;
  }

  /**
   * Add a segment to the shape.
   */
  public void moveTo(double x,double y){
    coords[segmentCount]=new double[] { x, y };
    segmentTypes[segmentCount]=(byte)PathIterator.SEG_MOVETO;
    segmentCount++;
  }

  /**
   * Add a segment to the shape.
   */
  public void moveTo(Point2D pt){
    moveTo(pt.getX(),pt.getY());
  }

  /**
   * Add a segment to the shape.
   */
  public void lineTo(double x,double y){
    coords[segmentCount]=new double[] { x, y };
    segmentTypes[segmentCount]=(byte)PathIterator.SEG_LINETO;
    segmentCount++;
  }

  /**
   * Add a segment to the shape.
   */
  public void lineTo(Point2D pt){
    lineTo(pt.getX(),pt.getY());
  }

  /**
   * Add a segment to the shape.
   */
  public void curveTo(double x1,double y1,double x2,double y2,double x3,double y3){
    coords[segmentCount]=new double[] { x1, y1, x2, y2, x3, y3 };
    segmentTypes[segmentCount]=(byte)PathIterator.SEG_CUBICTO;
    segmentCount++;
  }

  /**
   * Add a segment to the shape.
   */
  public void curveTo(double coords[]){
    // Only the first six entries are read, in the order x1,y1,x2,y2,x3,y3. quadTo(double[]) reads
    // the first four.
    curveTo(coords[0],coords[1],coords[2],coords[3],coords[4],coords[5]);
  }

  /**
   * Add a segment to the shape.
   */
  public void quadTo(double x1,double y1,double x2,double y2){
    coords[segmentCount]=new double[] { x1, y1,x2, y2};
    segmentTypes[segmentCount]=(byte)PathIterator.SEG_QUADTO;
    segmentCount++;
  }

  /**
   * Add a segment to the shape.
   */
  public void quadTo(double coords[]){
    quadTo(coords[0],coords[1],coords[2],coords[3]);
  }

  /**
   * Add a segment to the shape.
   */
  public void closePath(){
    // A close segment stores no coordinates and leaves its coords slot as it was.
    segmentTypes[segmentCount]=(byte)PathIterator.SEG_CLOSE;
    segmentCount++;
  }

  /**
   * This method replaces the contents of this path with the shape
   * transformed by the transform.
   */
  public void copyTransformedShape(Shape shape,AffineTransform transform){
    // The first pass counts segments without the transform, since an affine transform never
    // changes the count. The arrays are sized exactly to that count.
    PathIterator pi=shape.getPathIterator(null);
    int count=0;
    while( !pi.isDone() ) {
       pi.next();
       ++count;
    }
    
    windingRule=pi.getWindingRule();
    // The contents are replaced, so the cached bounds must be recomputed.
    bounds=null;
    coords=new double[count][];
    segmentTypes=new byte[count];
    segmentCount=0;
    // This buffer is reused for every segment. moveTo, lineTo, quadTo and curveTo copy the values
    // into new arrays, so later segments do not alter earlier ones.
    double coords2[]=new double[]{0,0,0,0,0,0};
    for(pi=shape.getPathIterator(transform);!pi.isDone();pi.next()) {
      switch(pi.currentSegment(coords2)){
      case PathIterator.SEG_MOVETO:
        moveTo(coords2[0],coords2[1]);
        break;
      case PathIterator.SEG_LINETO:
        lineTo(coords2[0],coords2[1]);
        break;
      case PathIterator.SEG_QUADTO:
        quadTo(coords2);
        break;
      case PathIterator.SEG_CUBICTO:
        curveTo(coords2);
        break;
      case PathIterator.SEG_CLOSE:
        closePath();
        break;
      }
    }
  }

   /**
    * This method returns the winding rule for this shape.
    */
   public int getWindingRule(){
     return windingRule;
   }

   transient Rectangle2D bounds;
   
   /**
    * Control points are included, so a curve's bounds can exceed its drawn extent. Null entries
    * are skipped. An empty path gives a zero rectangle at 0,0. For points (2,3) and (5,-1) the
    * result is x=2, y=-1, w=3, h=4.
    */
   void recalcBounds() {
      double x0=0,y0=0;
      double x1=0,y1=0;
      boolean first=true;
      for(int i=0; i<segmentCount; i++) {
        double[] c=coords[i];
        if( c != null ) {
          for(int j=0; j+1<c.length; j+=2) {
            if( c[j] > x1 || first ) { x1=c[j]; }
            if( c[j] < x0 || first ) { x0=c[j]; }
            if( c[j+1] > y1 || first ) { y1=c[j+1]; }
            if( c[j+1] < y0 || first ) { y0=c[j+1]; }
            first=false;
          }
        }
      }
      bounds=new Rectangle2D.Double(x0,y0,x1-x0,y1-y0);
   }
   
   /**
    * This method returns the bounding rectangle of this path.
    */
   public Rectangle getBounds(){
      if( bounds == null ) {
         recalcBounds();
      }
      // Each value is truncated toward zero. A minX of -1.5 becomes -1 and a width of 2.7 becomes
      // 2.
      return new Rectangle((int)bounds.getMinX(),(int)bounds.getMinY(),(int)bounds.getWidth(),(int)bounds.getHeight());
   }

   /**
    * This method returns the bounding rectangle of this path.
    */
   public Rectangle2D getBounds2D(){
      if( bounds == null ) {
         recalcBounds();
      }
      return bounds;
   }

  /**
   * This method is delegated to a GeneralPath based on this shape.
   */
  public boolean contains(double x,double y){
    // A new GeneralPath is built on every call. It holds float coordinates.
    return new GeneralPath(this).contains(x,y);
  }

  /**
   * This method is delegated to a GeneralPath based on this shape.
   */
  public boolean contains(Point2D pt){
    return new GeneralPath(this).contains(pt);
  }

  /**
   * This method returns true if the specified rectangular area
   * intersects the bounding rectangle of this path.
   */
  public boolean intersects(double x,double y,double w,double h){
     // Only the bounding rectangle is tested. A rectangle inside the bounds but away from the path
     // still counts as intersecting.
     return getBounds2D().intersects(x,y,w,h);
  }

  /**
   * This method returns true if the specified rectangular area
   * intersects the bounding rectangle of this path.
   */
  public boolean intersects(Rectangle2D r){
     return getBounds2D().intersects(r);
  }

  /**
   * This method is delegated to a GeneralPath based on this shape.
   */
  public boolean contains(double x,double y,double w,double h){
    return new GeneralPath(this).contains(x,y,w,h);
  }

  /**
   * This method is delegated to a GeneralPath based on this shape.
   */
  public boolean contains(Rectangle2D r){
    return new GeneralPath(this).contains(r);
  }

  /**
   * This method returns a PathIterator for this shape in its original coordinate
   * system.
   * @param transform if non-null, an AffineTransform used to transform the
   * shape by
   * @see GeneralPathDoubleIterator
   */
  public PathIterator getPathIterator(AffineTransform transform){
    return new GeneralPathDoubleIterator(this,transform);
  }

  /**
   * This method returns a PathIterator for this shape in its original coordinate
   * system. The flatness is not used in this case.
   * @param transform if non-null, an AffineTransform used to transform the
   * shape by
   * @see GeneralPathDoubleIterator
   */
  public PathIterator getPathIterator(AffineTransform transform,double flatness){
    // Curves are returned unflattened, exactly as getPathIterator(transform) returns them.
    return new GeneralPathDoubleIterator(this,transform);
  }

  /**
   * This method saves all of the internal information of this object
   * as float or double values depending on <code>doublePrecision</code>.
   *
   * @param out the ObjectOutput being serialized.
   * @exception IOException Any exception thrown by the underlying OutputStream.
   */
   public void writeExternal( ObjectOutput out ) throws IOException {
     // Stream layout: count, winding rule, then for each segment a type byte, a short length and
     // that many values. No precision flag is written, so the reader must have the same
     // doublePrecision setting.
     out.writeInt(segmentCount);
     out.writeInt(windingRule);
     for(int i=0;i<segmentCount;i++){
        out.writeByte(segmentTypes[i]);
        if( null != coords[i] ) {
          int len=coords[i].length;
          out.writeShort(len);
          if( doublePrecision) {
	          for(int j=0;j<len;j++) {
        	      out.writeDouble(coords[i][j]);
	          }
          } else {
             for(int j=0;j<len;j++) {
                // In float mode, values lose precision beyond float range and digits.
                out.writeFloat((float)coords[i][j]);
             }
          }
        } else {
          // A null coords entry is written as length 0 and read back as null.
          out.writeShort(0);
        }
     }
   }
    
  /**
   * This method reads the float or double values and reconstitutes them based on
   * the segment type and array length.
   *
   * @param in the ObjectInput being serialized.
   * @exception IOException Any exception thrown by the underlying InputStream.
   * @exception ClassNotFoundException if the object class is not recognized.
   */
  public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
     segmentCount=in.readInt();
     windingRule=in.readInt();
     segmentTypes=new byte[segmentCount];
     coords=new double[segmentCount][];
     for(int i=0;i<segmentCount;i++){
        segmentTypes[i]=in.readByte();
        int len=in.readShort();
        // A length of 0 or less leaves the entry null, which matches close segments.
        if( len >0 ) {
          coords[i]=new double[len];
          if( doublePrecision ) {
	          for(int j=0;j<len;j++) {
	             coords[i][j]=in.readDouble();
	          }
          } else {
            for(int j=0;j<len;j++) {
              coords[i][j]=in.readFloat();
            }
          }
        }
     }
  }
}
