package com.alvozo.util;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The Arc2DDouble class is an implementation of Arc2D.Double that makes
 * it serializable by handling the actual reading and writing of the
 * data values.
 *
 * @see Arc2D.Double
 */

public class Arc2DDouble extends Arc2D.Double implements Serializable {

/**
 * @see Arc2D.Double#Arc2D.Double(double, double, double, double, double, double, int) 
 */

    public Arc2DDouble(double x, double y, double w, double h,
                       double start, double extent,
                       int type) {
        super(x, y, w, h, start, extent, type);
    }

/**
 * @see Arc2D.Double#Arc2D.Double(Rectangle2D, double, double, int) 
 */

    public Arc2DDouble(Rectangle2D ellipseBounds,
                       double start, double extent, int type) {
        super(ellipseBounds, start, extent, type);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();

	out.writeDouble(x);
	out.writeDouble(y);
	out.writeDouble(width);
	out.writeDouble(height);
	out.writeDouble(start);
	out.writeDouble(extent);
	out.writeInt(getArcType());
    }

    private void readObject(ObjectInputStream in)
	 throws IOException, ClassNotFoundException {
	in.defaultReadObject();

	x = in.readDouble();
	y = in.readDouble();
	width = in.readDouble();
	height = in.readDouble();
	start = in.readDouble();
	extent = in.readDouble();
	setArcType(in.readInt());
    }
}
