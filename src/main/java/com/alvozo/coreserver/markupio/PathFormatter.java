/*
 * Converts transforms, points and paths into the strings written into XML attributes.
 * formatTransform gives a six-value matrix() form. The path methods give SVG-style commands:
 * formatPath and formatPath3D take point arrays and return M, then L with the remaining points,
 * and a trailing z when closed. formatShape walks a shape's path iterator segment by segment.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Point2DDouble;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Utility to convert various objects to a string representation
 * for XML formatting.
 * 
 */
public class PathFormatter {

	// ---------------
	// Static Methods
	// ---------------
	
	/**
	 * Format AffineTransform
	 * 
	 * @param xform
	 */
	public static String formatTransform(AffineTransform xform){
		double[] matrix= new double[6];
		// getMatrix fills the array in the order m00, m10, m01, m11, m02, m12.
		xform.getMatrix(matrix);
		
		// The identity transform yields "matrix(1.0,0.0,0.0,1.0,0.0,0.0)".
		return ("matrix(" + matrix[0]   + "," + matrix[1] + "," +
							matrix[2] + "," + matrix[3] + "," +
							matrix[4] + "," + matrix[5] + ")");
	}
	
	/**
	 * Format Point2D 
	 * 
	 * @param pos
	 */
	public static String formatPoint(Point2D pos){
		// For x=1, y=2 this returns "(1.0,2.0)".
		return ("(" + pos.getX() + "," + pos.getY() + ")");
	}
	
	/**
	 * Format PointPath. 
	 * 
	 * @param path
	 */
		public static String formatPath(PointPath path){
		String output = new String();
		

		// A null points array is replaced on the caller's path object itself by two origin points,
		// so the output becomes "M 0.0 0.0 L 0.0 0.0" and the path stays changed.
		if(path.points==null)
		{
			path.points = new Point2D[2];
			path.points[0] = new Point2DDouble(0.0,0.0);
			path.points[1] = new Point2DDouble(0.0,0.0);
		}
		
		// An empty points array returns "" with no z, even if the path is closed.
		if (path.points.length > 0){
			output += "M ";
			output += Double.toString(path.points[0].getX());
			output += " ";
			output += Double.toString(path.points[0].getY());
			
			// For points (1,2) and (3,4) on a closed path, the output is "M 1.0 2.0 L 3.0 4.0 z";
			// a single point gives only the M part.
			if(path.points.length > 1){
				output +=" L";
				for(int i = 1; i < path.points.length; i++){
					output += ' ';
					output += Double.toString(path.points[i].getX());
					output += ' ';
					output += Double.toString(path.points[i].getY());
				}
			}
			if (path.closed){
					output += " z";					
			}
		}
		
		return output;
	}
		
	/**
	 * Format 3D PointPath. 
	 * 
	 * @param path
	 */
	public static String formatPath3D(LineShape3DData path){

		String output = new String();
		
		// Same layout as formatPath with a z value added to each point. A null points array is not
		// replaced here, so it throws NullPointerException.
		if (path.points.length > 0){
			output += "M ";
			output += Double.toString(path.points[0].getX());
			output += ' ';
			output += Double.toString(path.points[0].getY());
			output += ' ';
			output += Double.toString(path.points[0].getZ());
	
			if(path.points.length > 1){
				output +=" L";
				for(int i = 1; i < path.points.length; i++){
					output += ' ';
					output += Double.toString(path.points[i].getX());
					output += ' ';
					output += Double.toString(path.points[i].getY());
					output += ' ';
					output += Double.toString(path.points[i].getZ());
				}
			}
			if (path.closed){
					output += " z";					
			}
		}
		
		return output;
	}

	/**
	 * Format Shape as string 
	 * 
	 * @param shape
	 */
	public static String formatShape(GeneralPathDouble shape) {
		String str =new String("");
		double[] coords = new double[6];
		
		// A null transform makes the iterator return the shape's own coordinates.
		PathIterator pathItr =  shape.getPathIterator(null);
		
		while(!pathItr.isDone()){
			// Each segment type uses only its own number of coordinate pairs: one for M and L, two
			// for Q and three for C. Any values left over in the array are ignored.
			switch(pathItr.currentSegment(coords)){
				case PathIterator.SEG_MOVETO:
					str += " M ";
					str += Double.toString(coords[0]);
					str += ' ';
					str += Double.toString(coords[1]);
					break;					
				case PathIterator.SEG_LINETO:
					str += " L ";
					str += Double.toString(coords[0]);
					str += ' ';
					str += Double.toString(coords[1]);
					break;					
				case PathIterator.SEG_QUADTO:
					str += " Q ";
					str += Double.toString(coords[0]);
					str += ' ';
					str += Double.toString(coords[1]);
					str += ' ';
					str += Double.toString(coords[2]);
					str += ' ';
					str += Double.toString(coords[3]);
					break;					
				case PathIterator.SEG_CUBICTO:
					str += " C ";
					str += Double.toString(coords[0]);
					str += ' ';
					str += Double.toString(coords[1]);
					str += ' ';
					str += Double.toString(coords[2]);
					str += ' ';
					str += Double.toString(coords[3]);
					str += ' ';
					str += Double.toString(coords[4]);
					str += ' ';
					str += Double.toString(coords[5]);
					break;					
				case PathIterator.SEG_CLOSE:
					// A close segment carries no coordinates.
					str += " z";
					break;					
			}
			
			pathItr.next();
		}
		// Every command starts with a space, so trim removes the leading one: a move to (0,0), a
		// line to (5,0) and a close give "M 0.0 0.0 L 5.0 0.0 z".
		return str.trim();
	}
}
