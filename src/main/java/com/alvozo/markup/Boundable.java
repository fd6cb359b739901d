package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.geom.Rectangle2D;

/**
 * A markup that can be resized to given bounds.
 */
public interface Boundable {
    /** Returns the bounds of the markup in the view's pixels */
    Rectangle2D getBounds5(DocumentView view);

    /** Resizes the markup to the given bounds in the view's pixels;
        a temporary change is not reported as a property change */
    void applyBounds(DocumentView view, Rectangle2D bounds, boolean temporary);
}
