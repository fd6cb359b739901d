/*
 * Builds a markup shape with a translucent fill from a shape, colour, transform and label, and
 * clones it by rebuilding from those fields.
 */
package com.alvozo.markup;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public class FillShape extends MarkupShape {
    public FillShape(Shape shape, Color fillColor, AffineTransform unscaledBounds, String label) {
        super(shape, null, -1, null, fillColor, -1, unscaledBounds, label);
        // This is set after the superclass constructor runs, so it replaces any fill style that
        // constructor set.
        fillStyle=MarkupShape.FILL_TRANSLUCENT;
    }

    /** Clones this object. */
	public Object clone() {
		// The copy uses the current transform and title, so later changes to them carry over to
		// the clone.
		return new FillShape(shape, fillColor, 
							xform, getTitle());
	}
}
