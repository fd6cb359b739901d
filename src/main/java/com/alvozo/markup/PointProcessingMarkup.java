package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Point;

/**
 * A markup built from the points that the mouse gives on a view.
 */
public interface PointProcessingMarkup extends MarkupObject {
    /** Builds the markup from the points, in the view's pixels, while they
        are still being drawn (temporary) or at the end; ended tells that the
        drawing was closed by a double click. Returns 0 while more points are
        needed. */
    int processPoints(DocumentView view, Point[] points, boolean temporary, boolean ended);
}
