/*
 * A tool whose shape is the Transformable's paint bounds mapped through the transform the model
 * supplies, so it covers the element as currently placed. It paints nothing itself, shows a text
 * cursor, and hands input to a MarkupOverlay session.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/** Tool covering the transformed outline of a Transformable. */
public class TransformHandle implements MarkupTool {
    Transformable transformable;

    /* Selection state required by matches(). */
    boolean selected = false;

    public TransformHandle(Transformable transformable) {
        this.transformable = transformable;
    }

    /**
     * Matches only unselected requests while the flag keeps its initial false.
     */
    public boolean matches(Vector elements, boolean selected) {
        if (elements.contains(transformable) && selected == this.selected) {
            return true;
        }
        return false;
    }

    public Shape getShape(DocumentView model) {
        // Recomputed on every call from the model's current transform, so the shape follows
        // transform changes without any cached state.
        return transformable.getTransform(model)
            .createTransformedShape(transformable.getGeometry().getPaintBounds());
    }

    public Rectangle2D getBounds(DocumentView model) {
        return null;
    }

    public void draw(Graphics2D g, DocumentView model) { 
    }

    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    }

    public MarkupToolSession createSession(DocumentView model, Vector elements) {
        return new MarkupOverlay(this, model, elements);
    }

    public int getMarginWidth() {
        return 0;
    }
    
}
