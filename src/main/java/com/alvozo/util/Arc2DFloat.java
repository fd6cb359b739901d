package com.alvozo.util;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The Arc2DFloat class is an implementation of Arc2D.Float that makes
 * it serializable by handling the actual reading and writing of the
 * data values. It is the float twin of Arc2DDouble.
 *
 * @see Arc2D.Float
 * @see Arc2DDouble
 */

public class Arc2DFloat extends Arc2D.Float implements Serializable {

/**
 * @see Arc2D.Float#Arc2D.Float(float, float, float, float, float, float, int)
 */

	public Arc2DFloat(float x, float y, float w, float h,
			float start, float extent,
			int type) {
		super(x, y, w, h, start, extent, type);
	}

/**
 * @see Arc2D.Float#Arc2D.Float(Rectangle2D, float, float, int)
 */

	public Arc2DFloat(Rectangle2D ellipseBounds,
			float start, float extent, int type) {
		super(ellipseBounds, start, extent, type);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(width);
		out.writeFloat(height);
		out.writeFloat(start);
		out.writeFloat(extent);
		out.writeInt(getArcType());
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		x = in.readFloat();
		y = in.readFloat();
		width = in.readFloat();
		height = in.readFloat();
		start = in.readFloat();
		extent = in.readFloat();
		setArcType(in.readInt());
	}
}
