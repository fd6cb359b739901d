/*
 * Draws a straight line with an arrowhead at its end point and an optional one at its start, in a
 * color and line style taken from the layer. buildShapes turns the stored points into a line and
 * one or two arrow paths once and keeps them in transient fields, which paint and computeBounds
 * both use; after deserialization those fields are null and are rebuilt on first use. The line
 * style is looked up by styleId in layer.backgrounds and supplies the stroke, the full width for
 * the bounds margin and the half width reported as the extent.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Config;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Status;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.MissingResourceException;

public class ArrowLine extends LayerElement implements Serializable {
    short styleId;
    Color color;
    Point2D startPoint;
    Point2D endPoint;
    /**
     * Arrow wing points: entries 0 and 1 belong to the end arrow, entries 2 and 3 to the start
     * arrow, so four entries are needed when hasStartArrow is set.
     */
    Point2D[] arrowPoints;
    boolean hasStartArrow;
    boolean filledArrows;
    boolean closed;

    private transient Rectangle2D boundsCache;
    private transient Shape lineShape;
    private transient Shape endArrowShape;
    private transient Shape startArrowShape;

    static Config config;
    static boolean antiAlias;

    static {
        // If the Document config cannot be loaded, config stays null and anti-aliasing falls back
        // to off.
        try {
            config = Config.load("Document");
        } catch (MissingResourceException ex) {
            Status.log(2, ex.getMessage());
        }
        try {
            antiAlias = config != null && config.getBoolean("Vector.AntiAlias", false);
        } catch (MissingResourceException ex) {
            Status.log(2, ex.getMessage());
            System.err.println(ex);
            antiAlias = false;
        }
    }

    public ArrowLine(short order, Point2D startPoint, Point2D endPoint, Point2D[] arrowPoints, boolean hasStartArrow,
            boolean filledArrows, boolean closed, short styleId, Color color) {
        super(order);
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.arrowPoints = arrowPoints;
        this.hasStartArrow = hasStartArrow;
        this.filledArrows = filledArrows;
        this.closed = closed;
        this.styleId = styleId;
        this.color = color;
    }

    public void paint(Layer layer, Graphics2D g2, LayerViewer viewer) {
        viewer.setOrder(order);
        if (!viewer.isVisible()) { return; }

        // Draft viewing leaves the graphics context's current anti-aliasing hint untouched.
        if (!viewer.isDraft()) {
            if (antiAlias) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }

        g2.setColor(viewer.adjustColor(color));

        buildShapes();
        LineStyleRenderer lineStyle = (LineStyleRenderer) layer.backgrounds.get(styleId);
        lineStyle.draw(layer, g2, lineShape);

        // Filled arrows are painted as solid closed triangles; otherwise the open wing-tip-wing
        // path is stroked with the line style.
        if (filledArrows) {
            g2.fill(endArrowShape);
        } else {
            lineStyle.drawWithOptions(layer, g2, endArrowShape, false);
        }
        if (hasStartArrow) {
            if (filledArrows) {
                g2.fill(startArrowShape);
            } else {
                lineStyle.drawWithOptions(layer, g2, startArrowShape, false);
            }
        }
    }

    void buildShapes() {
        // Built only while lineShape is null, so the shapes stay as first computed from the
        // points.
        if (lineShape == null) {
            lineShape = new Line2D.Double(startPoint, endPoint);
            endArrowShape = createArrowPath(endPoint, arrowPoints[0], arrowPoints[1], filledArrows);
            if (hasStartArrow) {
                startArrowShape = createArrowPath(startPoint, arrowPoints[2], arrowPoints[3], filledArrows);
            }
        }
    }

    Shape createArrowPath(Point2D tip, Point2D wingA, Point2D wingB, boolean closeShape) {
        // The path runs wing A, tip, wing B; closing it when closeShape is true gives a triangle
        // that fill can paint.
        GeneralPathDouble gpd = new GeneralPathDouble(1, closeShape ? 4 : 3);
        gpd.moveTo(wingA);
        gpd.lineTo(tip);
        gpd.lineTo(wingB);
        if (closeShape) {
            gpd.closePath();
        }
        return gpd;
    }

    /**
     * update the bounds cache
     */
    public Rectangle2D computeBounds(Layer layer) {
        if (boundsCache == null) {
            buildShapes();
            boundsCache = lineShape.getBounds2D();
            boundsCache = boundsCache.createUnion(endArrowShape.getBounds2D());
            if (hasStartArrow) {
                boundsCache = boundsCache.createUnion(startArrowShape.getBounds2D());
            }

            double width = ((LineStyleRenderer) layer.backgrounds.get(styleId)).getWidth();

            // The union is grown by the full style width on every side, e.g. line bounds
            // (10,10,20,0) with width 2 become (8,8,24,4).
            boundsCache = new Rectangle2DDouble(boundsCache.getX() - width, boundsCache.getY() - width,
                    boundsCache.getWidth() + width * 2, boundsCache.getHeight() + width * 2);
        }

        return boundsCache;
    }

    public double getExtent(Layer layer) {
        // Extent is half the stroke width, the distance an outline reaches past the geometry.
        return ((LineStyleRenderer) layer.backgrounds.get(styleId)).getHalfWidth();
    }
}
