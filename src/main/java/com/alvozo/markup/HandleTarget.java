package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A markup with vertices that can be dragged one by one.
 */
public interface HandleTarget {
    /** Moves the given vertex to a point of the view; a temporary move is
        not reported as a property change */
    void moveHandle(DocumentView view, Point p, int handle, boolean temporary);

    /** Returns the given vertex in the view's pixels */
    Point2D getHandlePoint(DocumentView view, int handle);
}
