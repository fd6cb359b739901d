/*
 * Holds a 3D point list and a closed flag for a line shape, with a constructor that copies the
 * given array and a method that appends one point at a time.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.util.Point3D;

import java.util.ArrayList;

class LineShape3DData {

    public Point3D[] points;
    public boolean closed;

    /**
     * A new array is made but the Point3D objects are shared. With a null array both fields keep
     * their defaults, null and false, and the closed argument is ignored.
     */
    public LineShape3DData(Point3D[] points, boolean closed) {
        if (points != null) {
            this.points = new Point3D[points.length];
            for (int i = 0; i < points.length; i++) {
                this.points[i] = points[i];
            }
            this.closed = closed;
        }
    }

    public LineShape3DData() {
        this.points = null;
        this.closed = false;
    }

    public void setClosed(boolean value) {
        this.closed = value;
    }

    /**
     * Each call rebuilds the array one slot longer, so appending n points one by one copies on the
     * order of n squared elements. The first call on a null array starts a one-element array.
     */
    public void addPoint(Point3D pt) {
        if (points != null) {
            ArrayList list = new ArrayList(points.length);
            for (int i = 0; i < points.length; i++) {
                list.add(points[i]);
            }
            list.add(pt);
            points = new Point3D[list.size()];
            list.toArray(points);
            return;
        } else {
            points = new Point3D[1];
            points[0] = pt;
        }
    }
}
