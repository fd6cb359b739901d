package com.alvozo.util;

import javax.vecmath.Point3d;

/**
 * A serializable 3D point (x, y, z), the 3D twin of Point2DDouble.
 *
 * @see Point2DDouble
 */
public class Point3D extends Point3d {

	public Point3D(double x, double y, double z) {
		super(x, y, z);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
