/*
 * Pairs a Shape with a double advance value in one serializable object, set once by the
 * constructor.
 */
package com.alvozo.doc2d.layer;

import java.awt.Shape;
import java.io.Serializable;

public class Glyph implements Serializable
{
	Shape shape;
	double advance;
	
	public Glyph(Shape shape, double advance)
	{
		this.shape = shape;
		this.advance = advance;
	}
}
