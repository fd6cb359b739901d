/*
 * Builds shared unit shapes centred on the origin, each spanning -0.5 to 0.5 on both axes, and
 * names them once in static blocks.
 */
package com.alvozo.markup;

import java.awt.geom.GeneralPath;

/**
 * Standard unit-sized named shapes
 */
public class StandardShapes
{
	public static final LabeledRectangle rectangle = new LabeledRectangle(-.5, -.5, 1, 1);

	public static final NamedEllipse circle;

	/**
	 * Static fields and blocks run in source order, so rectangle exists before this block names
	 * it, and circle is assigned here.
	 */
	static
	{
		rectangle.setName("Rectangle");
		circle = new NamedEllipse(-.5, -.5, 1, 1);
		circle.setName("Circle");
	}

	public static final LabeledPath diamond = new LabeledPath(GeneralPath.WIND_NON_ZERO, 5);

	static
	{
		diamond.moveTo(0, -.5);
		diamond.lineTo(.5, 0);
		diamond.lineTo(0, .5);
		diamond.lineTo(-.5, 0);
		diamond.closePath();
		diamond.setName("Diamond");
	}

	public static final LabeledPath triangle = new LabeledPath(GeneralPath.WIND_NON_ZERO, 4);

	static
	{
		triangle.moveTo(-.5, .5);
		triangle.lineTo(0, -.5);
		triangle.lineTo(.5, .5);
		triangle.closePath();
		triangle.setName("Triangle");
	}

	public static final LabeledPath crossout = new LabeledPath(GeneralPath.WIND_NON_ZERO, 4);

	static
	{
		// The second moveTo starts a new subpath with no closePath, so the shape is two separate
		// crossing strokes rather than a closed outline.
		crossout.moveTo(-.5, -.5);
		crossout.lineTo(.5, .5);
		crossout.moveTo(-.5, .5);
		crossout.lineTo(.5, -.5);
		crossout.setName("Crossout");
	}
}
