package com.alvozo.util;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * This class is returned by an Shape to iterate over the points of
 * the shape.
 */
class GeneralPathDoubleIterator implements PathIterator {

  /**
   * This is local reference to the shape to iterate over the segments of.
   */
  GeneralPathDouble path;

  /**
   * This is the current index into the path segements.
   */
  int index;

  /**
   * This is the transform used to transform points as they are iterated over.
   */
  AffineTransform transform;

  /**
   * Constructor
   * @param path the GeneralPathDouble reference to determine the points.
   * @param transform the AffineTransform to use to transform points
   * of the segments returned.
   */
  public GeneralPathDoubleIterator(GeneralPathDouble path,AffineTransform transform){
     this.path=path;
     this.transform=transform;
     index=0;
    }

  /**
   * This method returns the winding rule of the shape;
   */
  public int getWindingRule(){
    return path.windingRule;
  }

  /**
   * This method returns true if no more points to be iterated
   * over.
   */
  public boolean isDone(){
    return index >= path.segmentCount;
  }

  /**
   * This method increments the internal index into the points.
   */
  public void next(){
    index++;
  }

  /**
   * This method returns the type of segment and the coordinates in
   * the parameter array.
   */
  public int currentSegment(float[] coords){
    byte type=path.segmentTypes[index];
    if(type == PathIterator.SEG_CLOSE){
      return type;
    }
    double[] varr=(double[])path.coords[index];
    if(transform==null) {
      for(int i=0; i<varr.length; i++){
         coords[i]=(float)varr[i];
      }
      return type;
    }
    transform.transform(varr,0,coords,0,varr.length/2);
    return type;
  }

  /**
   * This method returns the type of segment and the coordinates in
   * the parameter array.
   */
  public int currentSegment(double[] coords){
    byte type=path.segmentTypes[index];
    if(type == PathIterator.SEG_CLOSE){
      return type;
    }
    double[] varr=path.coords[index];
    if(transform==null) {
      for(int i=0; i<varr.length; i++){
         coords[i]=varr[i];
      }
      return type;
    }
    transform.transform(varr,0,coords,0,varr.length/2);
    return type;
  }
}
