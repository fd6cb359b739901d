/*
 * Declares access to a leader line's anchor point, elbow point and line color.
 */
package com.alvozo.markup;

import java.awt.Color;
import java.awt.geom.Point2D;

public interface LineAnchored {
    public Point2D getAnchorPos();

    public Point2D getElbowPos();

    public Color getLineColor();

    public void setLineColor(Color color);
}
