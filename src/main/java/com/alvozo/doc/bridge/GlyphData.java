package com.alvozo.doc.bridge;

/**
 * Outline of one glyph: its contours as lists of (x, y) points, and its
 * advance width.
 */
public class GlyphData {

	public double[][][] data;

	public double advanceWidth;

	public GlyphData(double[][][] data, double advanceWidth) {
		this.data = data;
		this.advanceWidth = advanceWidth;
	}
}
