package com.alvozo.doc.bridge;

/**
 * Colour table of a raster served by the imaging engine.
 */
public class Palette {

	public byte[] red;

	public byte[] green;

	public byte[] blue;

	public Palette(byte[] red, byte[] green, byte[] blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
