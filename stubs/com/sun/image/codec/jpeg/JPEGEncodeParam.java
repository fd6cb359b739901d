/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGEncodeParam (see JPEGCodec):
 * the quality, from 0 to 1, that the encoder writes with.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	float quality = 0.75f;

	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = Math.max(0f, Math.min(1f, quality));
	}
}
