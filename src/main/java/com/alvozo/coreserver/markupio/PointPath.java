/*
 * Holds a 2D point sequence and a closed flag.
 */
package com.alvozo.coreserver.markupio;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class PointPath {
	
	public Point2D[] points;
	public boolean closed;
	
	/**
	 * Copies the array but shares the Point2D objects; for null pts, points stays null and closed
	 * stays false.
	 */
	public PointPath(Point2D[] pts, boolean closed) {
		if(pts!=null) {
			points = new Point2D[pts.length];
			for(int i= 0;i< pts.length;i++) {
				points[i] = pts[i];
			}		
			this.closed = closed;
		}
	}
	
	public PointPath() {
		points=null;
		closed=false;
	}
	
	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	
	/**
	 * Rebuilds the array one element longer on each call; when points is null it starts a
	 * one-element array.
	 */
	public void addPoint(Point2D point) {
		if(this.points!=null) {
			ArrayList list = new ArrayList(points.length);
			for(int i= 0;i< points.length;i++) 
				list.add(points[i]);
			list.add(point);
			points = new Point2D[list.size()];
			list.toArray(points);
		} else {
			points = new Point2D[1];
			points[0] = point;
		}
	}

}
