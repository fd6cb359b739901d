/*
 * Draws a translucent grey frame, margin units wide, around an element's shape bounds. getShape
 * subtracts the bounds from the same rectangle grown by margin on each side, leaving a ring. Its
 * session is a NullInteraction, so the frame marks the selection but handles no input.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class SelectionOutline implements MarkupTool {
    static final Color OUTLINE_COLOR = new Color(0x80, 0x80, 0x80, 0x80);

    MarkupObject element;
    int margin;
    /**
     * Starts true, unlike the handles' false, so matches only pairs this outline with
     * selected=true calls.
     */
    boolean selected = true;

    public SelectionOutline(MarkupObject element, int margin) {
        this.element = element;
        this.margin = margin;
    }

    public boolean matches(Vector elements, boolean selected) {
        if (elements.contains(element) && selected == this.selected) {
            return true;
        }
        return false;
    }

    public Shape getShape(DocumentView model) {
        // Casts element to DraggableShape and uses only the axis-aligned bounds of its shape.
        Rectangle2D r = ((DraggableShape) element).getShape3(model).getBounds2D();
        Area clipArea = new Area(r);
        // Example: bounds (10,10,20,20) with margin 3 give outer (7,7,26,26); removing the inner
        // rectangle leaves a ring 3 units wide, and a margin of 0 leaves an empty area.
        Area a = new Area(new Rectangle2D.Double(r.getMinX() - margin,
                                                r.getMinY() - margin,
                                                r.getWidth() + margin * 2,
                                                r.getHeight() + margin * 2));
        a.subtract(clipArea);
        return a;
    }

    public Rectangle2D getBounds(DocumentView model) {
        return getShape(model).getBounds2D();
    }

    public void draw(Graphics2D g, DocumentView model) {
        g.setColor(OUTLINE_COLOR);
        g.fill(getShape(model));
    }

    public Cursor getCursor() {
        return null;
    }

    public MarkupToolSession createSession(DocumentView model, Vector elements) {
        return new NullInteraction(this, margin, model, elements);
    }

    public int getMarginWidth() {
        return 0;
    }
    
}
