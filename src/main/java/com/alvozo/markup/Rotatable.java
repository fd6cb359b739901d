package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** Markup object whose bounds can be rotated */
public interface Rotatable {

    /* Bounds used to find the rotation center */
    Rectangle2D getBounds6(DocumentView model);
    
    /** Rotates by 'angle' (in radians) about 'center'; 'temp' is true
        while the drag is still in progress */
    void rotate(DocumentView model, double angle, Point2D center,
                boolean temp);
}
