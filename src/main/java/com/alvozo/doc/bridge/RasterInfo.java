package com.alvozo.doc.bridge;

import java.io.Serializable;

/**
 * Header of a raster served by the imaging engine: its size in pixels,
 * placement, resolution and type (0 RGB, 1 bitonal, 2 palette).
 */
public class RasterInfo implements Serializable {

	public int width;

	public int height;

	/** rotation in degrees */
	public int rotation;

	public boolean mirrored;

	public boolean negate;

	public double hRes;

	public double vRes;

	public int type;

	public RasterInfo(int width, int height, int rotation, boolean mirrored,
			boolean negate, double hRes, double vRes, int type) {
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.mirrored = mirrored;
		this.negate = negate;
		this.hRes = hRes;
		this.vRes = vRes;
		this.type = type;
	}
}
